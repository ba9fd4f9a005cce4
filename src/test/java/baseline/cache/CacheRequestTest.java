/*
 * Exercises CacheRequest over an in-memory store, using a request that counts its runs. Each real
 * execution yields a new value (value1, value2, ...), while an answer served from the cache
 * repeats the earlier one. The tests cover forcing, clearing, the replacement policy and the
 * filter that decides whether a result is kept.
 */
package baseline.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import baseline.request.BaseRequestTest;

import org.junit.Test;

/**
 * CacheRequest over InMemoryCacheStorage.
 */
public class CacheRequestTest {

    /** Answers "value" and how many times it ran, or null when answer is null. */
    private static final class Counter extends BaseRequestTest.TextRequest {
        int runs;
        String answer = "value";

        Counter() {
            super(HttpMethod.GET, "/counter", "");
        }

        @Override
        public String execute() {
            runs++;
            // With answer "value", the third run returns "value3"; a null answer makes every run
            // return null.
            return answer == null ? null : answer + runs;
        }
    }

    @Test
    public void aKeptResultIsServedAgainUntilForcedOrCleared() throws Exception {
        CacheRequest cache = new CacheRequest(new InMemoryCacheStorage());
        // Setting a keep-everything filter and then null still leaves results kept, as the
        // repeated value1 below shows.
        cache.setFilter((request, response) -> true);
        cache.setFilter(null);
        Counter counter = new Counter();

        assertEquals("value1", cache.get(counter));
        assertEquals("value1", cache.get(counter));
        // exists returns the kept value without running the request, so runs stays at 1.
        assertEquals("value1", cache.exists(counter));
        assertEquals(1, counter.runs);

        assertEquals("value2", cache.force(counter));
        assertEquals("value2", cache.get(counter));

        cache.clear();
        assertNull(cache.exists(counter));
        assertEquals("value3", cache.get(counter));
    }

    @Test
    public void theReplacementPolicyExpiresAnEntryAndNullIsNeverKept() throws Exception {
        long before = System.currentTimeMillis();
        long[] created = new long[1];
        // The policy receives the entry's creation time and content. Returning true for value1
        // makes the next get run again, while value2 is kept and served.
        CacheRequest cache = new CacheRequest(new InMemoryCacheStorage(), (creationTime, content) -> {
            created[0] = creationTime;
            return "value1".equals(content);
        });
        cache.setFilter((request, response) -> true);
        Counter counter = new Counter();

        cache.get(counter);
        assertEquals("value2", cache.get(counter));
        // The creation time lies within the test's run, since CacheElement stamps it from the
        // clock when it is built.
        assertTrue(created[0] >= before && created[0] <= System.currentTimeMillis());
        assertEquals("value2", cache.get(counter));

        counter.answer = null;
        cache.clear();
        // A null result is returned but not stored, so exists still finds nothing.
        assertNull(cache.get(counter));
        assertNull(cache.exists(counter));
    }

    @Test
    public void theDefaultFilterKeepsNothing() throws Exception {
        CacheRequest cache = new CacheRequest(new InMemoryCacheStorage());
        Counter counter = new Counter();

        cache.get(counter);
        assertEquals("value2", cache.get(counter));
        // With no filter set nothing is kept, so the second get runs the request again and exists
        // stays null.
        assertNull(cache.exists(counter));
    }
}
