/*
 * Runs requests asynchronously through a ChannelManager. Each publish registers a private channel
 * under a random subject and subscribes a callback that runs the request synchronously through
 * RequestExecutor and reports success or failure. It then posts events whose priority orders them
 * in the manager's queue. All request work and callbacks happen one at a time on the manager's
 * worker thread. start must come before publish, because the manager drops events while stopped
 * even though the channel and subscriber are still registered.
 */
package baseline.request;

import baseline.message.AlreadyExistChannel;
import baseline.message.Channel;
import baseline.message.ChannelManager;
import baseline.message.Subscriber;
import baseline.message.event.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class PipelinedRequestExecutor {
	
	private RequestExecutor requestExecutor;
	private ChannelManager channelManager;


	public PipelinedRequestExecutor(final RequestExecutor requestExecutor, final ChannelManager channelManager) {
		if(requestExecutor == null) {
			throw new IllegalArgumentException("Request Exectuor can't be null.");
		}
		if(channelManager == null) {
			throw new IllegalArgumentException("Channel Manager can't be null.");
		}
		this.requestExecutor = requestExecutor;
		this.channelManager = channelManager;
	}
	
	public void start() {
		channelManager.start();
	}

	public void stop() {
		channelManager.stop();
	}
	
	public <T> void publish(final Request<T> request, final RequestExecutor.ExecutorListener<T, RequestException> callback) {
		publish(request, Event.NORMAL, callback);
	}

	public <T> void publish(final Request<T> request, final int priority, final RequestExecutor.ExecutorListener<T, RequestException> callback) {
		// The random UUID makes the subject unique, and its letters, digits, underscores and
		// hyphens have no regex meaning, so the compiled pattern matches only this subject.
		final String subject = "ONE_SHOT_CHANNEL_" + UUID.randomUUID();
		final Channel channel = new Channel(Pattern.compile(subject), "Private channel, only one event will use this channel.", Channel.ONE_SHOT);
		try {
			channelManager.addChannel(channel);
		} catch (AlreadyExistChannel e) {
			// Do nothing
		}
		channelManager.subscribe(channel, new Subscriber() {
			
			@Override
			public void notify(final Object payload) {
				try {
					// Runs the captured request and ignores the payload; the ONE_SHOT channel is
					// removed after this first delivery.
					final T result = requestExecutor.sync(request);
					callback.succeed(result);
				} catch (RequestException e) {
					callback.failure(e);
				}
			}
		});
		channelManager.publish(new Event(subject, request, priority));
	}
	
	public <T> void publish(final List<Request<T>> requests, final RequestExecutor.ExecutorListener<T, RequestException> callback) {
		publish(requests, Event.NORMAL, callback);
	}
	
	public <T> void publish(final List<Request<T>> requests, final int priority, final RequestExecutor.ExecutorListener<T, RequestException> callback) {
		final String subject = "LIST_CHANNEL_" + UUID.randomUUID();
		// Has no ONE_SHOT flag, so the channel stays registered. Its one subscriber handles every
		// event in the list, taking each request from the payload, and the callback fires once per
		// request.
		final Channel channel = new Channel(Pattern.compile(subject), "Private channel, a list of event with same payload type will use this channel.");
		try {
			channelManager.addChannel(channel);
		} catch (AlreadyExistChannel e) {
			// Do nothing
		}
		channelManager.subscribe(channel, new Subscriber() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void notify(final Object payload) {
				try {
					final T result = requestExecutor.sync((Request<T>) payload);
					callback.succeed(result);
				} catch (RequestException e) {
					callback.failure(e);
				}
			}
		});
		final List<Event> events = new ArrayList<Event>();
		for (final Request<T> request : requests) {
			events.add(new Event(subject, request, priority));
		}
		channelManager.publish(events);
	}
}
