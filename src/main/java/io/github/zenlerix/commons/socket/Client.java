/*
 * Connects to a socket server and hands each incoming message to the registered handlers. start()
 * adds a DefaultMessageHandler if none was registered and opens the socket. It then calls
 * startedEvent, applies keep-alive and the read timeout, wraps the socket in a Session and calls
 * connectedEvent. Last, it starts a "receiver" thread that reads messages while status is 1 and
 * the socket is open. If any of this fails, the socket is closed and cleared and a
 * RuntimeException is thrown. Subclasses supply the two event callbacks.
 */
package io.github.zenlerix.commons.socket;

import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.socket.handler.DefaultMessageHandler;
import io.github.zenlerix.commons.socket.handler.MessageHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public abstract class Client {

    private final static Logger LOGGER = Log.get(Client.class);
    private int port = 8888;
    private InetAddress ipAddress;
    private Socket socket;
    private int status;
    /**
     * Read timeout in milliseconds (180000 is three minutes), passed to setSoTimeout. Like
     * keepAlive, it only takes effect if set before start().
     */
    private int timeout = 180000;
    private boolean keepAlive = false;
    private Session session;
    private List<MessageHandler> handlers = new ArrayList<MessageHandler>();

    public Client(String ip, int port) throws UnknownHostException {
        this(InetAddress.getByName(ip),port);
    }

    public Client(InetAddress bindAddr,int port){
        // Ports outside 0 to 65535 fail at construction rather than at connect time.
        if(port<0 || port>65535){
            throw Lang.wrapThrow(new Exception("端口必须是0~65535之间"));
        }
        this.port = port;
        this.ipAddress = bindAddr;
    }

    public void addHandler(MessageHandler handler){
        this.handlers.add(handler);
    }

    public abstract void startedEvent();



    public abstract void connectedEvent(Session session);


    public void start(){
        if(CollectionUtil.isEmpty(handlers)){
            LOGGER.warn("MessageHandler is empty, DefaultMessageHandler is used by default.");
            this.handlers.add(new DefaultMessageHandler());
        }
        try{
            // A second start() returns here once a socket exists, but the empty-handler check
            // above has already run.
            if(socket != null){
                return;
            }
            socket = new Socket(ipAddress, port);
            startedEvent();
            socket.setKeepAlive(keepAlive);
            socket.setSoTimeout(timeout);
            status = 1;
            LOGGER.info("服务器连接成功");
            this.session = new Session(socket);
            connectedEvent(session);
            accept();
        }catch (Exception e){
            status = 0;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            // Clearing the socket lets a later start() try to connect again instead of returning
            // early.
            socket = null;
            LOGGER.error("Server connect error.");
            throw new RuntimeException( "Server connect error.", e);
        }
        LOGGER.info("Server connect successful.");
    }

    private void accept()throws IOException {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                while (status == 1 && !isClose()) {
                    // Session.read() closes the socket itself when no heartbeat happened within
                    // its heartbeat time. It returns null or an empty string at end of line or
                    // when closed.
                    str = session.read();
                    if (StringUtil.isBlank(str)) {
                        continue;
                    }
                    LOGGER.info("消息："+str);
                    // Each received message refreshes the session heartbeat, which keeps the
                    // session from timing out while traffic flows.
                    session.heartBeat();
                    if (str != null) {
                        doHandler(session,str);
                    }
                }
                LOGGER.info("消息接收完毕");
            }
        }, "receiver");
        reader.start();
    }

    private void doHandler(Session session, String body){
        // Handlers run in the order they were added, on the receiver thread.
        for(MessageHandler handler: handlers){
            handler.receive(session, body);
        }
    }

    public boolean isClose() {
        return socket == null || socket.isClosed() || !socket.isConnected();
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
