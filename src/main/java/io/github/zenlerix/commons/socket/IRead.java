/*
 * Declares the read side of a connection. It covers text or byte reads from a supplied stream or
 * the connection's own, optionally bounded by a content length. It also covers closing, the closed
 * state, a name, elapsed time and the input stream.
 */
package io.github.zenlerix.commons.socket;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读相关操作
 */
public interface IRead {
	String read(InputStream is,int contentLength) throws IOException;
	String read();
	String read(InputStream is ) throws IOException;
	byte[] readToByte(InputStream is) throws IOException;
	byte[] readToByte(InputStream is,int contentLength) throws IOException;
	byte[] readToByte();
	boolean close();
	boolean isClose();
	String getName();
	long getStartDurationNow();
	InputStream getInputStream();
}
