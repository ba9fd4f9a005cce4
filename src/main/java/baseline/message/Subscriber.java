/*
 * Callback that ChannelManager runs with an event's payload on its worker thread.
 */
package baseline.message;

public interface Subscriber {
	
	void notify(Object payload);
}
