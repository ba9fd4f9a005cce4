package baseline.request;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * An HTTP server on 127.0.0.1 that keeps each request. /status/N answers status N with the body
 * "status N"; /login sets a session cookie; anything else answers 200 with the method, the path
 * and query, and the body it got.
 */
public class TestServer extends ExternalResource {

    public static class Exchange {
        public String method;
        public String uri;
        public Headers headers;
        public String body;
    }

    private final BlockingQueue<Exchange> requests = new LinkedBlockingQueue<Exchange>();
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so url() is only valid after before() has run.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", http -> {
            Exchange exchange = new Exchange();
            exchange.method = http.getRequestMethod();
            exchange.uri = http.getRequestURI().toString();
            exchange.headers = http.getRequestHeaders();
            exchange.body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Queued before the response is sent, so once a client has its answer, next() already
            // finds the request.
            requests.add(exchange);
            String path = http.getRequestURI().getPath();
            // substring(8) drops "/status/"; a non-numeric tail makes parseInt throw
            // NumberFormatException.
            int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            String answer = status != 200 ? "status " + status : exchange.method + " " + exchange.uri + " " + exchange.body;
            if (path.equals("/login")) {
                http.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, not the character count, so non-ASCII
            // answers aren't cut short.
            http.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        // Delay 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request the server got, waiting for it a few seconds. */
    public Exchange next() throws InterruptedException {
        Exchange exchange = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(exchange);
        return exchange;
    }
}
