/*
 * Watches a fixed set of files and calls the subclass's doOnChange whenever one of their
 * modification times moves forward. The constructors fix that set, seed a baseline of timestamps
 * and mark the thread as a daemon; they do not start it, so the caller must call start(). Each
 * pass of run sleeps for delay milliseconds and then compares every file with the stored
 * timestamps.
 */
package io.github.zenlerix.commons.io;

import io.github.zenlerix.commons.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Daemon thread that periodically checks a set of files and calls
 * {@link #doOnChange()} when one of them was modified.
 */
public abstract class DirWatchdog extends Thread {

    private static final Logger LOGGER = Log.get(DirWatchdog.class);

    public static final long DEFAULT_DELAY = 60 * 1000;
    protected long delay = DEFAULT_DELAY;
    File[] files;
    Map<File, Long> lastModifMap = new HashMap<>();
    Map<File, Boolean> warnedAlreadyMap = new HashMap<>();
    boolean interrupted = false;


    protected DirWatchdog(String path) {
        super("DirWatchdog");
        // Only the directory's direct children, listed once here, are watched; a path that is not
        // a directory leaves files null, and each later check then does nothing.
        File file = new File(path);
        if (file.isDirectory()) {
            files = file.listFiles();
        }
        setDaemon(true);
        // On this first pass the timestamp map is empty, so every file only records its baseline
        // and doOnChange is never called from the constructor.
        checkAndConfigure();
    }

    protected DirWatchdog(File[] files) {
        super("DirWatchdog");
        this.files = files;
        setDaemon(true);
        checkAndConfigure();
    }

    /**
     * Set the delay to observe between each check of the file changes.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    abstract public void doOnChange();

    private void checkAndConfigure() {
        if (files == null) {
            return;
        }
        boolean fileExists = false;
        boolean warnedAlready = false;
        for (File file : files) {
            warnedAlready = warnedAlreadyMap.get(file) != null;
            try {
                fileExists = file.exists();
            } catch (SecurityException e) {
                LOGGER.warn("Was not allowed to read check file existance, file:[{}].", file.getName());
            }
            if (fileExists) {
                long l = file.lastModified();
                // A file seen for the first time is compared with its own time: a file first seen
                // at 1000 stores 1000 without firing, and a later 2000 fires once.
                long lastModif = lastModifMap.get(file) == null ? l : lastModifMap.get(file).longValue();
                if (l > lastModif) {
                    // This runs once for each changed file, so several changes in one pass give
                    // several calls.
                    doOnChange();
                }
                lastModifMap.put(file, l);
            } else if (!warnedAlready) {
                LOGGER.debug("[{}] does not exist.", file.getName());
                // Once set, this mark is never cleared, so each missing file is logged at most
                // once.
                warnedAlreadyMap.put(file, true);
            }
        }
    }

    @Override
    public void run() {
        while (!interrupted) {
            try {
                Thread.sleep(delay);
                checkAndConfigure();
            } catch (InterruptedException e) {
                LOGGER.error("DirWatchdog is runnig catch an exception. ");
                interrupted = true;
            }
        }
    }
}
