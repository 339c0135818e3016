/*
 * Wraps one connected Socket and exchanges messages that end in CR or LF. Messages can be read as
 * text or bytes, and writes go out as lines or raw bytes. Liveness is tracked through a heartbeat
 * timestamp. Every read and write first checks isInputShutdown, which calls isClose. isClose
 * closes the socket once no heartbeat was recorded within heartbeatTime. Received messages and
 * successful writes refresh that timestamp. Used as a Runnable, run() keeps reading, pauses on
 * blank reads and passes every other message to each handler.
 */
package io.github.zenlerix.commons.socket;

import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.Stopwatch;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.random.RandomUtil;
import io.github.zenlerix.commons.socket.handler.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

public class Session implements IRead,IWrite, Runnable {
    private static final Logger LOGGER = Log.get(Session.class);
    private List<MessageHandler> handlers = new ArrayList<MessageHandler>();
    private String sessionId;
    private Date createTime;
    private Socket socket;
    private String name;
    private String heartbeatContent;
    /**
     * Starts at the creation time, so a new session gets the full heartbeatTime before it can time
     * out.
     */
    private long lastHeartBeatTimestamp;
    private long heartbeatTime;
    /**
     * Used for decoding reads only; the writer was built with the encoding current at
     * construction, so later changes do not reach writes.
     */
    private String encoding;
    private Stopwatch watch;
    private PrintWriter writer = null;
    private OutputStream out = null;
    public Session(Socket socket) {
        this.sessionId = RandomUtil.getUUID().toUpperCase();
        this.heartbeatContent ="1";
        this.heartbeatTime = 50000L;
        this.encoding = "UTF-8";
        this.watch = new Stopwatch();
        this.createTime = new Date();
        this.lastHeartBeatTimestamp = this.createTime.getTime();
        this.socket = socket;
        this.name = socket.getInetAddress().getHostAddress()+":"+socket.getPort();
        // If the output stream cannot be obtained, writer and out stay null and the failure is
        // only logged.
        try {
            out = this.socket.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(out, encoding));
        } catch (IOException e) {
            LOGGER.error("Session create error.",e);
            e.printStackTrace();
        }
    }

    public void heartBeat() {
        this.lastHeartBeatTimestamp = System.currentTimeMillis();
    }

    public void setHandlers(List<MessageHandler> handlers){
        this.handlers = handlers;
    }

    public SocketAddress getRemoteSocketAddress(){
        return socket.getRemoteSocketAddress();
    }

    @Override
    public long getStartDurationNow(){
        return watch.getStartDurationNow();
    }

    @Override
    public boolean isClose(){
        // Checking for closed also enforces the timeout, so this call can close the socket as a
        // side effect.
        if (isTimeout()) {
            LOGGER.info("Session and that socket in it will be closed, because heartbeat of the session was timeout.");
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.error("Socket close error.",e);
            }
        }
        return socket == null || socket.isClosed() || !socket.isConnected();
    }

    public boolean isInputShutdown(){
        return isClose()||socket.isInputShutdown();
    }

    @Override
    public String read(InputStream is, int contentLength) {
        // This value is returned when decoding throws, e.g. for an unsupported encoding name.
        String str = "\r";
        try {
            str = new String(readToByte(is, contentLength),this.encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public String read(InputStream is) {
        return read(is, 0);
    }

    @Override
    public String read() {
        String str = null;
        // A closed or input-shutdown session yields null, which callers treat as blank.
        if (isInputShutdown()) {
            return str;
        }
        try {
            str = read(socket.getInputStream(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public byte[] readToByte() {
        byte[] bs = null;
        if (isInputShutdown()) {
            return bs;
        }
        try {
            bs = readToByte(socket.getInputStream(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bs;
    }

    @Override
    public byte[] readToByte(InputStream is) {
        return readToByte(is, 0);
    }

    /**
     * Reads one byte at a time until CR (13) or LF (10), end of stream, or contentLength bytes
     * when that is nonzero. The terminator is consumed but not kept. For "ab\r\n", the first call
     * returns "ab" and the next returns an empty array for the lone LF, which callers skip as
     * blank.
     */
    @Override
    public byte[] readToByte(InputStream is, int contentLength) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int intTemp = -1;
        int total = 0;
        try {
            if (contentLength != 0) {
                while (total < contentLength && (intTemp = is.read()) != -1) {
                    if (intTemp == 13 || intTemp == 10) {
                        break;
                    }
                    baos.write((byte) intTemp);
                    total++;
                }
            } else {
                while ((intTemp = is.read()) != -1) {
                    if (intTemp == 13 || intTemp == 10) {
                        break;
                    }
                    baos.write((byte) intTemp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        return baos.toByteArray();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean write(String message) {
        return write(writer,message);
    }

    @Override
    public boolean write(PrintWriter writer, String message) {
        // Returns false without writing once the session counts as closed or its input side is
        // shut down.
        if (isInputShutdown()) {
            return false;
        }
        try {
            // The message is followed by a line break and then an empty line. The peer's byte
            // reader gets the message, then empty reads it skips as blank.
            writer.println(message);
            writer.println();
            writer.flush();
            // A successful write counts as activity and resets the timeout.
            heartBeat();
            return true;
        } catch (Exception e) {
            LOGGER.error("message write error.", e);
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean writeToByte(byte[] bytes) {
        return writeToByte(out,bytes);
    }

    @Override
    public boolean writeToByte(OutputStream os,byte[] bytes) {
        if (isInputShutdown()) {
            return false;
        }
        try {
            os.write(bytes);
            os.flush();
            heartBeat();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public boolean close(){
        // Returns true when already closed; the check may itself be what closes a timed-out
        // socket.
        if(isClose()){
            LOGGER.error("Session["+name+"] 已经关闭.");
            return true;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        LOGGER.error("Session["+name+"] 关闭成功.");
        return true;
    }

    @Override
    public void run() {
        while(!isClose()){
            String str = read();
            if(StringUtil.isBlank(str)){
                // A short random pause, with bounds 100 and 220 ms, between blank reads so the
                // loop does not spin.
                Lang.sleep(RandomUtil.randomInt(100,220));
                continue;
            }
            // Heartbeat messages are not logged but still refresh the timestamp and reach every
            // handler.
            if(!heartbeatContent.equals(str)){
                LOGGER.debug("消息："+str);
            }
            heartBeat();
            doHandler(this, str);
        }
    }

    @Override
    public OutputStream getOutputStream(){
        return out;
    }

    private void doHandler(Session session, String body)
    {
        for (MessageHandler handler : handlers) {
            handler.receive(session, body);
        }
    }

    private boolean isTimeout() {
        // Strictly greater than: with the default 50000 ms, a session whose last beat was at t is
        // still alive at t+50000 and times out at t+50001.
        return System.currentTimeMillis() - this.lastHeartBeatTimestamp > this.heartbeatTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeartbeatContent(String heartbeatContent) {
        this.heartbeatContent = heartbeatContent;
    }

    public long getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
