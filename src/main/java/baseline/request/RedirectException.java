/*
 * RequestException subclass for 3xx statuses. On the normal path, execute wraps it in a new
 * RequestException, so callers find it as the cause.
 */
package baseline.request;

public class RedirectException extends RequestException {
	
	private static final long serialVersionUID = 3709451445130123123L;

	public RedirectException() {
		super();
	}
	
	public RedirectException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RedirectException(final String detailMessage) {
		super(detailMessage);
	}

	public RedirectException(final Throwable throwable) {
		super(throwable);
	}

}
