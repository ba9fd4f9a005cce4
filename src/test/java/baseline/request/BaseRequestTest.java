/*
 * Integration tests that send real HTTP requests to a TestServer on the loopback address, with the
 * static request manager pointed at it before each test. TextRequest is a configurable request
 * that always adds the same two query parameters and returns the answer's text. The server's /echo
 * answer holds method, path with query, and body, so one string checks all three. Other tests
 * cover status codes mapped to exceptions, connection failures, session cookies and the
 * asynchronous executor's listener.
 */
package baseline.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import baseline.cache.CacheRequest;
import baseline.cache.InMemoryCacheStorage;
import baseline.platform.ConsoleLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Requests through RequestManager, Response and RequestExecutor against a server on
 * 127.0.0.1.
 */
public class BaseRequestTest {

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void pointAtTheServer() {
        BaseRequest.setRequestManager(new RequestManager(server.url()));
    }

    /** A text request: two query parameters, the given body, and the answer's text as result. */
    public static class TextRequest extends BaseRequest<String> {
        private final HttpMethod method;
        private final String path;
        private final String body;

        public TextRequest(HttpMethod method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }

        @Override
        protected String processContent(Response response) throws Exception {
            return response.asString();
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getAcceptType() {
            return "text/plain";
        }

        @Override
        public String getContentType() {
            return "text/plain";
        }

        @Override
        public void writeParameter(RequestManager.ParameterBuilder builder) {
            // In the query a space becomes + and í becomes its two UTF-8 bytes %C3%AD, as the echo
            // assertions show.
            builder.add("name", "Ana María").add("n", 2);
        }

        @Override
        public void writeBody(OutputStream outputStream) throws Exception {
            outputStream.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static TextRequest request(BaseRequest.HttpMethod method, String path, String body) {
        return new TextRequest(method, path, body);
    }

    /** A listener that puts each result, or each failure, in the queue. */
    static RequestExecutor.ExecutorListener<String, RequestException> collectingInto(final BlockingQueue<Object> outcomes) {
        // Results and failures share one queue, so a test polls once per call and casts a failure
        // to the exception type it expects.
        return new RequestExecutor.ExecutorListener<String, RequestException>() {
            @Override
            public void succeed(String result) {
                outcomes.add(result);
            }

            @Override
            public void failure(RequestException e) {
                outcomes.add(e);
            }
        };
    }

    @Test
    public void getAndPostSendTheQueryParametersAndThePostBody() throws Exception {
        // The echo is method, path with query, a space, then body. GET and DELETE end at the space
        // because no body is sent, and the absolute URL given to PUT reaches the same path.
        assertEquals("GET /echo?name=Ana+Mar%C3%ADa&n=2 ", request(BaseRequest.HttpMethod.GET, "/echo", "ignored").execute());
        assertEquals("POST /echo?name=Ana+Mar%C3%ADa&n=2 hello", request(BaseRequest.HttpMethod.POST, "/echo", "hello").execute());
        assertEquals("PUT /echo?name=Ana+Mar%C3%ADa&n=2 again", request(BaseRequest.HttpMethod.PUT, server.url() + "/echo", "again").execute());
        assertEquals("DELETE /echo?name=Ana+Mar%C3%ADa&n=2 ", request(BaseRequest.HttpMethod.DELETE, "/echo", "").execute());
    }

    @Test
    public void errorStatusesAndAnUnreadableBodyRaiseExceptions() {
        // A 303 is wrapped: the thrown RequestException has a RedirectException carrying the
        // status as its cause.
        RequestException redirect = assertThrows(RequestException.class, () -> request(BaseRequest.HttpMethod.GET, "/status/303", "").execute());
        assertSame(RedirectException.class, redirect.getCause().getClass());
        assertEquals("status 303", redirect.getCause().getMessage());

        // A 404 throws AuthorizationException directly, without wrapping.
        AuthorizationException refused = assertThrows(AuthorizationException.class, () -> request(BaseRequest.HttpMethod.POST, "/status/404", "").execute());
        assertEquals("status 404", refused.getMessage());

        // A 500 is wrapped with a plain RequestException as its cause.
        RequestException failed = assertThrows(RequestException.class, () -> request(BaseRequest.HttpMethod.POST, "/status/500", "").execute());
        assertSame(RequestException.class, failed.getCause().getClass());
        assertEquals("status 500", failed.getCause().getMessage());

        IOException unreadable = new IOException("unreadable body");
        // An IOException thrown while processing the answer becomes the cause, the very same
        // object.
        RequestException lost = assertThrows(RequestException.class, () -> new TextRequest(BaseRequest.HttpMethod.GET, "/echo", "") {
            @Override
            protected String processContent(Response response) throws IOException {
                throw unreadable;
            }
        }.execute());
        assertSame(unreadable, lost.getCause());
    }

    @Test
    public void noServerOrNoManagerGivesARequestException() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a free port with no listener, so
        // connecting fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        BaseRequest.setRequestManager(new RequestManager("http://127.0.0.1:" + closedPort));
        RequestException down = assertThrows(RequestException.class, () -> request(BaseRequest.HttpMethod.POST, "/echo", "").execute());
        assertTrue(down.getCause() instanceof IOException);

        // With no manager set, the request still fails as a RequestException.
        BaseRequest.setRequestManager(null);
        assertThrows(RequestException.class, () -> request(BaseRequest.HttpMethod.GET, "/echo", "").execute());
    }

    @Test
    public void theSessionCookieIsKeptAndSentBack() throws Exception {
        request(BaseRequest.HttpMethod.POST, "/login", "").execute();
        request(BaseRequest.HttpMethod.GET, "/echo", "").execute();
        request(BaseRequest.HttpMethod.PUT, "/echo", "").execute();

        // Exchanges are read in order: the login request carries no cookie, and the two after it
        // send back the session=abc that the server set at login.
        assertEquals(null, server.next().headers.getFirst("Cookie"));
        assertEquals("session=abc", server.next().headers.getFirst("Cookie"));
        assertEquals("session=abc", server.next().headers.getFirst("Cookie"));
    }

    @Test
    public void asyncReportsSucceedAndFailureToTheListener() throws Exception {
        BlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();
        RequestExecutor.ExecutorListener<String, RequestException> listener = collectingInto(outcomes);
        // No filter is set on this cache, so each request really runs. async answers on a new
        // thread, hence the timed polls.
        RequestExecutor executor = new RequestExecutor(new ConsoleLog(), new CacheRequest(new InMemoryCacheStorage()));

        executor.async(request(BaseRequest.HttpMethod.POST, "/echo", "first"), listener);
        assertEquals("POST /echo?name=Ana+Mar%C3%ADa&n=2 first", outcomes.poll(5, TimeUnit.SECONDS));
        executor.async(request(BaseRequest.HttpMethod.POST, "/status/401", ""), listener);
        // A 401 reaches failure as an AuthorizationException whose message is the status, like the
        // 404 above.
        assertEquals("status 401", ((AuthorizationException) outcomes.poll(5, TimeUnit.SECONDS)).getMessage());
    }
}
