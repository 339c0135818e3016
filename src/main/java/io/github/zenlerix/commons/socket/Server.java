/*
 * Listens on a port and runs each accepted connection as a Session on a thread pool. start() adds
 * a DefaultMessageHandler if none was registered, opens the ServerSocket, calls startedEvent and
 * creates a fixed pool. It then sets status to 1 and starts a "receiver" thread that loops on
 * accept. Each accepted socket gets the timeout, keep-alive and linger settings and a Session
 * holding the shared handler list. The Session is submitted to the pool before connectedEvent is
 * called. A failure during start closes and clears the server socket and throws a
 * RuntimeException.
 */
package io.github.zenlerix.commons.socket;

import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.socket.handler.DefaultMessageHandler;
import io.github.zenlerix.commons.socket.handler.MessageHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

public abstract class Server {
    private final static Logger LOGGER = Log.get(Server.class);
    private int port = 8888;
    /**
     * When this stays null, ServerSocket binds to all local addresses.
     */
    private InetAddress ipAddress;
    /**
     * Stays 0 unless given; ServerSocket then uses its default backlog for values of 0 or below.
     */
    private int backlog;
    private ServerSocket serverSocket;
    private ExecutorService executorService;
    /**
     * Multiplied by the processor count to size the pool, e.g. 8 processors × 50 gives 400
     * threads. Set it before start().
     */
    private int poolSize = 50;
    private int status;
    private int timeout = 180000;
    private boolean keepAlive = false;

    private List<MessageHandler> handlers = new ArrayList<MessageHandler>();

    public Server(int port, int backlog, InetAddress bindAddr) throws IOException {
        this(port, backlog);
        this.ipAddress = bindAddr;
    }

    public Server(int port, int backlog) throws IOException {
        this(port);
        this.backlog = backlog;
    }

    public Server(int port) throws IOException {
        if(port<0 || port>65535){
            throw Lang.wrapThrow(new Exception("端口必须是0~65535之间"));
        }
        this.port = port;
    }
    /**
     * Keeps the default port 8888, backlog 0 and an unbound address.
     */
    public Server(){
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
            if(serverSocket != null){
                return;
            }
            serverSocket = new ServerSocket(port,backlog,ipAddress);
            startedEvent();
            // Every session occupies one pool thread for its whole read loop. This size therefore
            // caps how many connections are served at once.
            executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * poolSize);
            status = 1;
            LOGGER.info("服务器端口打开成功");
            accept();
        }catch (Exception e){
            status = 0;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
            serverSocket = null;
            LOGGER.error("Server create error.");
            throw new RuntimeException( "Server create error.", e);
        }
        LOGGER.info("server started.");
    }

    private void accept() throws IOException {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs as long as status stays 1.
                while (status == 1) {
                    Session session;
                    try {
                        Socket socket = serverSocket.accept();
                        socket.setSoTimeout(timeout);
                        socket.setKeepAlive(keepAlive);
                        // Linger of 100 seconds: closing this socket may block up to that long
                        // while unsent data is flushed.
                        socket.setSoLinger(true,100);
                        session = new Session(socket);
                        // Every session gets the same list instance, so handlers added after
                        // start() also reach existing sessions.
                        session.setHandlers(handlers);
                        // The pool thread runs Session.run, which reads messages and dispatches
                        // them to the handlers.
                        executorService.execute(session);
                        connectedEvent(session);
                    } catch (Exception e) {
                        LOGGER.error("Socket accept error.");
                    }
                }
                LOGGER.info("消息接收完毕");
            }
        }, "receiver");
        reader.start();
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

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }
}
