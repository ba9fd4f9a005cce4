/*
 * Checked exception that ChannelManager.addChannel throws when the channel is already registered.
 * The cause constructors keep only the cause's message text, not the cause itself.
 */
package baseline.message;

public class AlreadyExistChannel extends Exception {

	private static final long serialVersionUID = -2530371667639870338L;
	
	public AlreadyExistChannel(final String detailMessage) {
        super(detailMessage);
    }
	
	public AlreadyExistChannel(final Throwable throwable) {
        super(throwable.getMessage());
    }
	
	public AlreadyExistChannel(final String detailMessage, final Throwable throwable) {
        super(detailMessage + ": " +throwable.getMessage());
    }
}
