/*
 * Checks that PipelinedRequestExecutor, started on a ChannelManager and wrapping a RequestExecutor
 * with an in-memory cache, runs each published request and hands its outcome to the listener. The
 * requests are ProxyMock mocks whose execute either returns a string or throws. The listener comes
 * from BaseRequestTest.collectingInto and fills a queue that the test polls with timeouts. start
 * is called before anything is published, and stop ends the test.
 */
package baseline.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import baseline.cache.CacheRequest;
import baseline.cache.InMemoryCacheStorage;
import baseline.message.ChannelManager;
import baseline.platform.ConsoleLog;
import baseline.request.proxymock.ProxyMock;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Requests run on the channel worker, each result reported to the callback.
 */
public class PipelinedRequestExecutorTest {

    /**
     * Builds a mocked Request whose execute throws the answer when it is a Throwable and returns
     * it otherwise, so one helper covers both outcomes. The unchecked warning comes from mocking
     * the raw Request class as a Request<String>.
     */
    @SuppressWarnings("unchecked")
    private static Request<String> answering(Object answer) throws RequestException {
        ProxyMock proxyMock = new ProxyMock();
        Request<String> request = proxyMock.mock(Request.class);
        if (answer instanceof Throwable) {
            proxyMock.when(request.execute()).thenThrowException((Throwable) answer);
        } else {
            proxyMock.when(request.execute()).thenReturn(answer);
        }
        return request;
    }

    @Test
    public void eachRequestsResultOrFailureGoesToTheCallbackOnce() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        RequestExecutor.ExecutorListener<String, RequestException> callback = BaseRequestTest.collectingInto(results);
        PipelinedRequestExecutor pipeline = new PipelinedRequestExecutor(new RequestExecutor(new ConsoleLog(), new CacheRequest(new InMemoryCacheStorage())), new ChannelManager());
        pipeline.start();

        pipeline.publish(answering("one"), callback);
        assertEquals("one", results.poll(5, TimeUnit.SECONDS));

        RequestException refused = new RequestException("refused");
        // Three requests go out in one call, and the failing middle one must not keep the other
        // two from reporting.
        pipeline.publish(Arrays.asList(answering("two"), answering(refused), answering("three")), callback);
        // A set makes the check independent of the order in which the three outcomes arrive.
        Set<Object> listed = new HashSet<Object>();
        for (int i = 0; i < 3; i++) {
            listed.add(results.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("two", refused, "three")), listed);
        // A short empty poll shows that no outcome was delivered twice.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        pipeline.stop();
    }
}
