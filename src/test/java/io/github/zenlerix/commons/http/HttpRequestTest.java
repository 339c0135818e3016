/*
 * Runs a local HTTP server that records the last request's method, raw query, Authorization and
 * Content-Type headers and body, then drives HttpRequest against it and checks both what was sent
 * and the HttpResponse. The server thread writes the volatile fields before replying, so each test
 * reads them only after execute has returned.
 */
package io.github.zenlerix.commons.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.zenlerix.commons.exceptions.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpRequestTest {

	private static HttpServer server;
	private static String base;
	/** 服务端最后收到的：方法、原始查询串、Authorization、Content-Type、请求体 */
	private static volatile String method, query, auth, type, received;
	/** 服务端最后收到的请求体字节 */
	private static volatile byte[] raw;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getRawQuery();
			auth = ex.getRequestHeaders().getFirst("Authorization");
			type = ex.getRequestHeaders().getFirst("Content-Type");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads the body a byte at a time until end of stream; a request without a body leaves
			// an empty string.
			for (int b; (b = ex.getRequestBody().read()) != -1;) {
				bytes.write(b);
			}
			raw = bytes.toByteArray();
			received = new String(raw, StandardCharsets.UTF_8);
			byte[] out = ("收到:" + received).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("X-Reply", "ok");
			// The reply is "收到:" plus the body as text, with its length set up front, and status
			// 404 only for the path /missing so error bodies can be checked.
			ex.sendResponseHeaders("/missing".equals(ex.getRequestURI().getPath()) ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getAppendsFormOrBodyToUrl() {
		HttpResponse resp = HttpRequest.get(base + "/q?z=0").form("a", 1)
				.formEncode(Collections.<String, Object> singletonMap("b", "x y&中")).execute();
		assertEquals("GET", method);
		// Parameters follow the existing z=0 after an ampersand, in no fixed order; the space
		// becomes a plus, and the ampersand and the Chinese character are percent-encoded from
		// UTF-8.
		assertTrue(query, query.startsWith("z=0&") && query.contains("a=1") && query.contains("b=x+y%26%E4%B8%AD"));
		assertEquals(200, resp.getStatus());
		// The server sent X-Reply, so this lowercase lookup requires getHeader to ignore case.
		assertEquals("ok", resp.getHeader("x-reply"));

		// body代替form拼到URL上；错误状态的响应体也能读到
		resp = HttpRequest.get(base + "/missing").body("k=v").execute();
		assertEquals("k=v", query);
		assertEquals(404, resp.getStatus());
		assertEquals("收到:", resp.getBody());
	}

	@Test
	public void postWritesFormOrBody() {
		HttpResponse resp = HttpRequest.post(base).form("a", 1, "b", "中").execute();
		assertEquals("POST", method);
		// Form order is not fixed, and the values reach the body as plain UTF-8 text, not
		// percent-encoded.
		assertTrue(received, "a=1&b=中".equals(received) || "b=中&a=1".equals(received));
		assertEquals("application/x-www-form-urlencoded", type);
		assertEquals("收到:" + received, resp.getBody());

		resp = HttpRequest.post(base).body("{\"名\":1}".getBytes(StandardCharsets.UTF_8), "application/json").execute();
		assertEquals("{\"名\":1}", received);
		assertEquals("application/json", type);
		assertEquals("收到:{\"名\":1}", resp.getBody());

		// 二进制内容原样发出
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff };
		HttpRequest.post(base).body(png, "image/png").execute();
		// Bytes that are not valid UTF-8 are compared raw, so they must be sent unchanged.
		assertArrayEquals(png, raw);
	}

	@Test
	public void putWritesItsBody() {
		HttpRequest.put(base).body("k=值").execute();
		assertEquals("PUT", method);
		assertEquals("k=值", received);
	}

	@Test
	public void basicAuthSendsBase64OfUserColonPass() {
		HttpRequest.get(base).basicAuth("user", "pass").execute();
		// The expected header is the Basic scheme followed by the encoded "user:pass" pair.
		assertEquals("Basic dXNlcjpwYXNz", auth);
	}

	@Test(expected = HttpException.class)
	public void unreachablePortThrowsHttpException() throws IOException {
		// Binds a free loopback port and closes it at once, so nothing listens there and the
		// connection fails; the 2000 timeout bounds the wait.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		HttpRequest.get("http://127.0.0.1:" + port + "/").timeout(2000).execute();
	}

}
