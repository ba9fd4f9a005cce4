/*
 * Decides whether an event is dropped for a topic; true means discard.
 */
package baseline.message.filter;

import baseline.message.event.Event;

public interface Filter {

	boolean discard(final String topic, final Event event);
}
