package baseline.message.event;

/**
 * Something published on a subject; a higher priority goes out first.
 */
public class Event implements Comparable<Event> {

	public static final int NORMAL = 5;

	public final String subject;
	public final Object payload;
	public final int priority;

	public Event(final String subject, final Object payload, final int priority) {
		this.subject = subject;
		this.payload = payload;
		this.priority = priority;
	}

	@Override
	public int compareTo(final Event other) {
		// Reversed arguments sort by descending priority: an event of 9 comes before one of 1.
		return Integer.compare(other.priority, priority);
	}
}
