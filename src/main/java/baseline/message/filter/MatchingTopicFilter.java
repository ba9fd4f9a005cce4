/*
 * Discards any event whose subject differs from the topic, ignoring case, so "Orders" keeps an
 * event with subject "orders".
 */
package baseline.message.filter;

import baseline.message.event.Event;

public class MatchingTopicFilter implements Filter {

	@Override
	public boolean discard(final String topic, final Event event) {
		return !topic.equalsIgnoreCase(event.subject);
	}

}
