/*
 * Robolectric tests that start a local HTTP server and send requests to it through the client
 * built by client(). The server queues each request's X-Test and Content-Type headers and its body
 * in received, and answers with the body's length; the handler queues each callback in answers.
 * One test checks url-encoded and multipart bodies, the other checks that no callback follows
 * client.a(true) on a request held open at /slow.
 */
package com.facebook.ads.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Starts with no permits, so a /slow request blocks until the test or stopServer releases one.
     */
    private final Semaphore release = new Semaphore(0);
    private HttpServer server;
    private String url;
    private final c handler = new c() {
        @Override
        public void a(int statusCode, String content) {
            answers.add(statusCode + " " + content);
        }

        @Override
        public void a(Throwable error, String content) {
            answers.add("error " + error);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            if (exchange.getRequestURI().getPath().equals("/slow")) release.acquireUninterruptibly();
            // The answer counts the body's characters, e.g. q=a+b gives got 5.
            byte[] answer = ("got " + body.length()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Frees a /slow request that is still blocked before the server is stopped without delay.
        release.release();
        server.stop(0);
    }

    private a client() {
        a client = new a(RuntimeEnvironment.getApplication(), new com.facebook.ads.internal.e());
        client.e.put("X-Test", "1");
        return client;
    }

    @Test
    public void postsParamsUrlEncodedAndMultipartToTheHandler() throws Exception {
        a client = client();
        client.a(url + "/form", new d(Collections.singletonMap("q", "a b")), handler);
        // The space in a b is expected as +, making the five-character body q=a+b.
        assertEquals("1 application/x-www-form-urlencoded; charset=UTF-8\nq=a+b", received.poll(10, TimeUnit.SECONDS));
        assertEquals("200 got 5", answers.poll(10, TimeUnit.SECONDS));

        d params = new d(Collections.singletonMap("q", "a b"));
        params.b.put("file", new d.a(new ByteArrayInputStream("hello".getBytes()), "h.txt", "text/plain"));
        client.a(url + "/multi", params, handler);
        String request = received.poll(10, TimeUnit.SECONDS);
        // The boundary varies, so only this prefix, and below the parts, are checked.
        assertTrue(request, request.startsWith("1 multipart/form-data; boundary="));
        assertTrue(request, request.contains("name=\"q\"\r\n") && request.contains("a b\r\n"));
        assertTrue(request, request.contains("name=\"file\"; filename=\"h.txt\"\r\nContent-Type: text/plain"));
        assertTrue(request, request.contains("hello\r\n"));
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("200 got "));
    }

    @Test
    public void cancelledRequestsOfTheContextReachNoHandler() throws Exception {
        a client = client();
        client.a(url + "/slow", new d(), handler);
        // Waiting for the server to record the request makes sure it is blocked at /slow before
        // client.a(true) is called.
        received.poll(10, TimeUnit.SECONDS);
        client.a(true);
        release.release();
        // No callback within a second counts as none reaching the handler.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }
}
