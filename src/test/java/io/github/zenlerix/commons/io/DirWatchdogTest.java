/*
 * Checks that a DirWatchdog thread on a temporary folder calls doOnChange once a file's
 * modification time changes, not before, and ends when interrupted.
 */
package io.github.zenlerix.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirWatchdogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void callsDoOnChangeWhenModifiedAndStopsOnInterrupt() throws Exception {
        File file = tmp.newFile("a.txt");
        // Fixed timestamps 10 seconds apart make the change visible however coarse the file
        // system's clock is, and keep the first scans from seeing a change.
        file.setLastModified(1500000000000L);
        final CountDownLatch changed = new CountDownLatch(1);
        DirWatchdog watchdog = new DirWatchdog(tmp.getRoot().getPath()) {
            public void doOnChange() {
                changed.countDown();
            }
        };
        watchdog.setDelay(20);
        watchdog.start();
        Thread.sleep(200);
        // After 200 ms of polling with no change, the latch must still be at 1.
        assertEquals(1, changed.getCount());
        file.setLastModified(1500000010000L);
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        // Interrupting must end the polling loop; join waits up to 5 s before the check.
        watchdog.interrupt();
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
    }
}
