package io.github.zenlerix.commons.io;

/**
 * Callback for progress while a stream is read.
 */
public interface StreamFetcher {

    public void start();

    public void fetch(long bytes);

    public void finish();
}
