/*
 * Contract for a named writer that sends text or raw bytes, either to its own output stream or to
 * one the caller passes in, and reports whether it is closed.
 */
package io.github.zenlerix.commons.socket;

import java.io.OutputStream;
import java.io.PrintWriter;

public interface IWrite {
    boolean write(String message);
    boolean write(PrintWriter writer, String message);
    boolean writeToByte(byte[] b);
    boolean writeToByte(OutputStream outputStream,byte[] b);
    boolean close();
    String getName();
    boolean isClose();
    long getStartDurationNow();
    OutputStream getOutputStream();
}
