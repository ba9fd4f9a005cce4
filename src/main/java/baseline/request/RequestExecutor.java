package baseline.request;

import baseline.cache.CacheRequest;
import baseline.platform.Log;

/**
 * Runs requests through the cache, either on the caller's thread or on a new one that reports to
 * a listener.
 */
public class RequestExecutor {

	private final Log log;
	private final CacheRequest cache;

	public RequestExecutor(final Log log, final CacheRequest cache) {
		this.log = log;
		this.cache = cache;
	}

	public <T> T sync(final Request<T> request) throws RequestException {
		// Runs on the caller's thread; a failure reaches the caller as the thrown exception.
		return cache.get(request);
	}

	/**
	 * With no listener a failure is only logged.
	 */
	public <T> void async(final Request<T> request) {
		run(request, null);
	}

	public <T, E extends RequestException> void async(final Request<T> request, final ExecutorListener<T, RequestException> listener) {
		run(request, listener);
	}

	private <T> void run(final Request<T> request, final ExecutorListener<T, RequestException> listener) {
		// One new thread per call; nothing waits for it or limits how many run at once.
		new Thread() {
			@Override
			public void run() {
				try {
					final T result = cache.get(request);
					// Listener callbacks run on this worker thread, not the caller's.
					if (listener != null) {
						listener.succeed(result);
					}
				} catch (final RequestException e) {
					if (listener != null) {
						listener.failure(e);
					} else {
						log.error(String.format("Request %s failed.", request.getPath()), e);
					}
				}
			}
		}.start();
	}

	public interface ExecutorListener<T, E> {
		void succeed(T result);

		void failure(E e);
	}
}
