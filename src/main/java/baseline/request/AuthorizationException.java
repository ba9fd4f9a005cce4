/*
 * RequestException subclass that checkStatusAndThrow raises for 4xx statuses. BaseRequest.execute
 * rethrows it unwrapped, unlike other failures, so callers can catch it directly.
 */
package baseline.request;

public class AuthorizationException extends RequestException {

	private static final long serialVersionUID = -4822318740969496626L;


	public AuthorizationException() {
		super();
	}
	
	public AuthorizationException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AuthorizationException(final String detailMessage) {
		super(detailMessage);
	}

	public AuthorizationException(final Throwable throwable) {
		super(throwable);
	}
	
}
