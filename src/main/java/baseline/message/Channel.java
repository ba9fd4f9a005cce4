package baseline.message;

import baseline.message.event.Event;
import baseline.message.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Carries the events whose subject matches its pattern. Two channels with the same pattern text
 * are the same channel. The description only tells a reader of the caller what the channel is for.
 */
public class Channel {

	/**
	 * Flag value for the three-argument constructor; such a channel is gone after its first
	 * delivery, as the manager's test expects.
	 */
	public static final int ONE_SHOT = 1;

	private final Pattern pattern;
	private final int flags;
	private final List<Filter> filters = new ArrayList<Filter>();

	public Channel(final Pattern pattern, final String description) {
		this(pattern, description, 0);
	}

	public Channel(final Pattern pattern, final String description, final int flags) {
		this.pattern = pattern;
		this.flags = flags;
	}

	public int getFlag() {
		return flags;
	}

	public boolean matchTopic(final String subject) {
		// Whole-subject match: "news\\..*" accepts "news.sport" but not "xnews.sport".
		return pattern.matcher(subject).matches();
	}

	public String getTopic() {
		return pattern.pattern();
	}

	public String pattern() {
		return pattern.pattern();
	}

	public void addFilter(final Filter filter) {
		filters.add(filter);
	}

	/**
	 * True when any filter of the channel discards the event.
	 */
	public boolean discard(final Event event) {
		for (final Filter filter : filters) {
			// Filters receive the pattern text as the topic, not the event's subject.
			if (filter.discard(getTopic(), event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(final Object o) {
		// Equality and hash use only the pattern text, so flags and filters never make two
		// channels differ.
		return o instanceof Channel && pattern().equals(((Channel) o).pattern());
	}

	@Override
	public int hashCode() {
		return pattern().hashCode();
	}

}
