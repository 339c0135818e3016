package io.github.zenlerix.commons.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Writes each content's string form in the charset, then flushes, and closes the stream if asked.
     */
    public static void write(OutputStream out, String charset, boolean closeAfter, Object... contents) throws IOException {
        try {
            for (Object content : contents) {
                if (content != null) {
                    out.write(content.toString().getBytes(charset));
                }
            }
            out.flush();
        } finally {
            if (closeAfter) {
                out.close();
            }
        }
    }
}
