/*
 * Checks ProxyMock. A proxy of an interface answers null or zero until it is stubbed. After
 * when(call).thenReturn it answers the stub, and after thenThrowException it throws the given
 * exception.
 */
package baseline.request.proxymock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import baseline.request.BaseRequest;
import baseline.request.Request;
import baseline.request.RequestException;

import org.junit.Test;

/**
 * A mocked Request answers what it was stubbed with.
 */
public class ProxyMockTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aMockedRequestAnswersWhatItWasStubbedWith() throws Exception {
        ProxyMock proxyMock = new ProxyMock();
        Request<String> request = proxyMock.mock(Request.class);

        // Before stubbing, a method that returns an object answers null.
        assertNull(request.getPath());
        proxyMock.when(request.getPath()).thenReturn("/stubbed");
        proxyMock.when(request.getMethod()).thenReturn(BaseRequest.HttpMethod.PUT);
        RequestException refused = new RequestException("refused");
        proxyMock.when(request.execute()).thenThrowException(refused);

        assertEquals("/stubbed", request.getPath());
        assertEquals(BaseRequest.HttpMethod.PUT, request.getMethod());
        // assertSame proves that the thrown exception is the very object that was stubbed, not a
        // wrapper around it.
        assertSame(refused, assertThrows(RequestException.class, request::execute));
    }

    /** An interface whose methods return primitives other than int. */
    public interface Primitives {
        long count();
        double ratio();
    }

    /**
     * Primitive returns cannot be null, so an unstubbed long or double must come back as zero.
     */
    @Test
    public void unstubbedPrimitivesOfAnyInterfaceAnswerZero() {
        Primitives primitives = new ProxyMock().mock(Primitives.class);

        assertEquals(0L, primitives.count());
        assertEquals(0d, primitives.ratio(), 0d);
    }
}
