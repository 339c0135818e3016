package io.github.zenlerix.commons.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that is always at its end.
 */
public class NullInputStream extends InputStream {
    @Override
    public int read() throws IOException {
        return -1;
    }
}
