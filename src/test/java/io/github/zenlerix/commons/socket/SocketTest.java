/*
 * Starts echo Servers on free loopback ports and connects Clients to them. It checks that replies
 * reach only the matching client's handler, that received messages keep a session alive, that a
 * fixed-length read leaves the rest of a stream, and that an out-of-range port is refused. connect
 * blocks until the client's connectedEvent hands over its Session, so tests write only on
 * connected sessions. STARTED is shared by every server and counts startedEvent calls.
 */
package io.github.zenlerix.commons.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SocketTest {

    private static final AtomicInteger STARTED = new AtomicInteger();

    private static Server server(int port) throws IOException {
        // Binds to the loopback address; startedEvent bumps the shared counter and connectedEvent
        // does nothing.
        return new Server(port, 0, InetAddress.getLoopbackAddress()) {
            public void startedEvent() {
                STARTED.incrementAndGet();
            }

            public void connectedEvent(Session session) {
            }
        };
    }

    /** 在空闲端口上启动回显服务，回显时加上前缀 */
    private static int echoServer(final String prefix) throws IOException {
        int port;
        // Opens and closes a ServerSocket on port 0 just to learn a free port number for the
        // Server.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Server server = server(port);
        // Each message comes back with this server's prefix, so a reply shows which server sent
        // it.
        server.addHandler((session, body) -> session.write(prefix + body));
        server.start();
        return port;
    }

    private static Session connect(int port, final BlockingQueue<String> received) throws Exception {
        final BlockingQueue<Session> connected = new LinkedBlockingQueue<>();
        Client client = new Client("127.0.0.1", port) {
            public void startedEvent() {
            }

            public void connectedEvent(Session session) {
                connected.add(session);
            }
        };
        client.addHandler((session, body) -> received.add(body));
        client.start();
        // Blocks until connectedEvent has run; the test timeout stops a hang.
        return connected.take();
    }

    @Test(timeout = 10000)
    public void echoesEachLineBackToTheClientHandlers() throws Exception {
        // 两对服务端与客户端同时在用，各自的处理器不能串用
        BlockingQueue<String> receivedA = new LinkedBlockingQueue<>(), receivedB = new LinkedBlockingQueue<>();
        int started = STARTED.get();
        Session a = connect(echoServer("A:"), receivedA), b = connect(echoServer("B:"), receivedB);
        // The counter is compared with its value before the two starts, so each server's
        // startedEvent must have run once by the time its client connected.
        assertEquals("each server's startedEvent ran once", started + 2, STARTED.get());
        assertTrue(a.write("one") && a.write("two") && b.write("three"));
        assertEquals("A:one", receivedA.take());
        assertEquals("A:two", receivedA.take());
        assertEquals("B:three", receivedB.take());
        a.close();
        b.close();
    }

    @Test(timeout = 10000)
    public void receivingCountsAsHeartbeatOfTheClient() throws Exception {
        // 客户端只收消息：直接写流不刷新心跳，收到的回显才算心跳
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Session client = connect(echoServer("R:"), received);
        client.setHeartbeatTime(400);
        for (int i = 0; i < 5; i++) {
            client.getOutputStream().write("x\n".getBytes("UTF-8"));
            client.getOutputStream().flush();
            // The reply is the prefix plus x without the newline, so the newline only ends the
            // message.
            assertEquals("R:x", received.take());
            // Five rounds with 150 ms pauses last longer than the heartbeat time of 400, while
            // echoes arrive about every 150; the session stays open only if each received echo
            // refreshes the heartbeat.
            Thread.sleep(150);
        }
        assertFalse(client.isClose());
        client.close();
    }

    @Test(timeout = 10000)
    public void readWithContentLengthLeavesTheRestInTheStream() throws Exception {
        Session session = connect(echoServer(""), new LinkedBlockingQueue<String>());
        InputStream in = new ByteArrayInputStream("abcd".getBytes("UTF-8"));
        // Each call reads exactly two characters and leaves the rest in the stream for the next.
        assertEquals("ab", session.read(in, 2));
        assertEquals("cd", session.read(in, 2));
        session.close();
    }

    @Test(expected = RuntimeException.class)
    public void refusesPortOutOfRange() throws Exception {
        // 70000 is above the highest TCP port, 65535, so the constructor must throw.
        server(70000);
    }
}
