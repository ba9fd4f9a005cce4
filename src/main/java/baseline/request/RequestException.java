/*
 * Checked base exception for request failures. BaseRequest.execute wraps other exceptions as its
 * cause, so callers need catch only this type.
 */
package baseline.request;

public class RequestException extends Exception {
	
	private static final long serialVersionUID = 4664682816616325339L;

	public RequestException() {
		super();
	}
	
	public RequestException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RequestException(final String detailMessage) {
		super(detailMessage);
	}

	public RequestException(final Throwable throwable) {
		super(throwable);
	}
	
}
