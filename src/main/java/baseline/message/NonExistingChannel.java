/*
 * Checked exception for a subscribe-by-subject call that matches no channel. The Throwable
 * constructors copy only the cause's message, so its stack trace is not chained.
 */
package baseline.message;

public class NonExistingChannel extends Exception {

	private static final long serialVersionUID = -5488341549140708526L;

	public NonExistingChannel(final String detailMessage) {
        super(detailMessage);
    }
	
	public NonExistingChannel(final Throwable throwable) {
        super(throwable.getMessage());
    }
	
	public NonExistingChannel(final String detailMessage, final Throwable throwable) {
        super(detailMessage + ": " +throwable.getMessage());
    }
	
}
