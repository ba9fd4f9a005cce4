/*
 * Delivers published events to subscribers on one background worker thread. Events wait in a
 * priority queue, and the worker takes them one at a time. For each event it finds every channel
 * whose topic matches the subject and whose filters keep the event, then calls that channel's
 * subscribers with the payload. Channels map to their subscriber lists in a synchronized map.
 * start builds the queue and worker, publish adds events and wakes the worker, and stop ends the
 * worker and drops pending events; publishing while stopped does nothing.
 */
package baseline.message;

import baseline.message.event.Event;
import baseline.platform.ConsoleLog;
import baseline.platform.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

public class ChannelManager {
	
	private PriorityBlockingQueue<Event> queue;
	
	private Thread worker;
	private volatile boolean running = false;
	
	/**
	 * Default order delegates to Event.compareTo.
	 */
	private Comparator<Event> comparator = new Comparator<Event>() {

		@Override
		public int compare(final Event event1, final Event event2) {
			return event1.compareTo(event2);
		}

	};
	
	/**
	 * Initial size of the queue only; PriorityBlockingQueue grows past it, so it bounds nothing.
	 */
	private int capacity = 10;
	
	/**
	 * Guards the worker loop. The worker holds it while delivering and gives it up only inside
	 * wait, so publish, stop and removeChannel block until the worker is idle.
	 */
	private Object lock = new Object();
	
	private Map<Channel, List<Subscriber>> map = Collections.synchronizedMap(new HashMap<Channel, List<Subscriber>>());
	
	private Runnable channelRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized(lock) {
				while(running) {
					// Waits in a loop because a wake-up or an ignored interrupt can come while the
					// queue is still empty; running is rechecked so that stop can end the wait.
					while(queue.isEmpty() && running) {
						try {
							lock.wait();
						} catch(InterruptedException ie) {
							// Do Nothing
						}
					}
					if (!running) {
						return;
					}
					final Event event = queue.poll();
					final Set<Channel> keySet = map.keySet();
					
					// Set once any channel delivers the event, so an event that no channel takes
					// is logged once rather than once per channel.
					boolean flag = false;
					
					synchronized(map) {
						// The map is locked while iterating so that removing the ONE_SHOT channels
						// doesn't raise a concurrent modification exception.
						for(Iterator<Channel> it = keySet.iterator(); it.hasNext();) {
							final Channel channel = it.next();
							if(!channel.matchTopic(event.subject)) {
								continue;
							}
							if (channel.discard(event)) {
								log.debug(String.format("Event with subject %s, priority %s, payload %s was dropped " +
										"because do not pass at least one filter in channel %s", event.subject, event.priority,
	    								event.payload, channel.getTopic()));
								continue;
							}
							final List<Subscriber> subscribers = map.get(channel);
							for (final Subscriber subscriber : subscribers) {
								// Subscribers run on the worker thread while lock and map are
								// held, so a slow subscriber holds up every later event. One that
								// throws is logged, and delivery goes on.
								try {
									subscriber.notify(event.payload);
								} catch (RuntimeException e) {
									log.error(String.format("Subscriber failed on event with subject %s", event.subject), e);
								}
							}
							// A ONE_SHOT channel is removed after its first delivered event; an
							// event its filters drop leaves it in place.
							if((channel.getFlag() & Channel.ONE_SHOT) > 0) {
								it.remove();
							}
							flag = true;
						}
					}
					if (!flag) {
						log.debug(String.format("Event with subject %s, priority %s, payload %s was dropped. " +
								"There is not matching channel or doesn't pass the filters", event.subject, event.priority, event.payload));
					}
				}
			}
		}
		
	};

	private Log log;
	
	public ChannelManager(final Log log) {
		this.log = log;
	}
	
	public ChannelManager(final Log log, int capacity) {
		this.log = log;
		this.capacity = capacity;
	}
	
	public ChannelManager() {
		this(new ConsoleLog());
	}
	
	public void setComparator(final Comparator<Event> comparator) {
		this.comparator = comparator;
	}
	
	public void start() {
		if (running) {
			return;
		}
		// A fresh queue on each start picks up the current comparator and capacity, so
		// setComparator takes effect only from the next start.
		queue = new PriorityBlockingQueue<Event>(capacity, comparator);
		running = true;
		worker = new Thread(channelRunnable);
		worker.start();
	}
	
	public void stop() {
		if(!running) {
			return;
		}
		// Cleared before notifying so that the woken worker sees running as false and returns.
		// join then waits for it, and only afterwards is the queue cleared, dropping undelivered
		// events.
		running = false;
		synchronized(lock) {
			lock.notifyAll();
		}
		
		try {
			worker.join();
		} catch (InterruptedException e) {
			log.debug("Error joining worker at stop.", e);
		}
		worker = null;
		synchronized(lock) {
			queue.clear();
		}
	}
	
	/**
	 * Existing subscribers are kept. A channel not yet added is registered here as well. Subscriber
	 * lists are copied on write, so a subscriber may subscribe while an event is being delivered.
	 */
	public void subscribe(final Channel channel, final Subscriber subscriber) {
		synchronized(map) {
			List<Subscriber> subscribers = map.get(channel);
			if (subscribers == null) {
				subscribers = new CopyOnWriteArrayList<Subscriber>();
			}
			subscribers.add(subscriber);
			map.put(channel, subscribers);
		}
	}
	
	/**
	 * Adds the subscriber to every channel whose topic matches the subject.
	 * 
	 * @throws NonExistingChannel if no channel matches the subject
	 */
	public void subscribe(final String subject, final Subscriber subscriber) throws NonExistingChannel {
		// Adds to every match without checking for a duplicate subscriber. The key set is iterated
		// under the map's own lock, as synchronizedMap requires.
		final Set<Channel> keySet = map.keySet();
		boolean flag = false;
		synchronized(map) {
			for(final Channel channel : keySet) {
				if (channel.matchTopic(subject)) {
					final List<Subscriber> subscribers = map.get(channel);
					subscribers.add(subscriber);
					flag = true;
				}
			}
		}
		if (flag) {
			return;
		}
		
		throw new NonExistingChannel(String.format("There is no channel matching with %s topic.", subject));
	}
	
	public void addChannel(final Channel channel) throws AlreadyExistChannel {
		synchronized(map) {
			// Uses Channel's own equals, so a channel equal to an existing one is rejected rather
			// than replacing its subscribers.
			if(map.containsKey(channel)) {
				throw new AlreadyExistChannel(String.format("Already exist a channel with same pattern %s.", channel.pattern()));
			}
			map.put(channel, new CopyOnWriteArrayList<Subscriber>());
		}
	}
	
	public void removeChannel(final Channel channel) {
		// Held on lock, so removal waits until no event is being delivered.
		synchronized(lock) {
			map.remove(channel);
		}
	}
	
	public void publish(final Event event) {
		if (!running) {
			return;
		}
		queue.add(event);
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
	public void publish(final List<Event> events) {
		if(!running) {
			return;
		}
		queue.addAll(events);
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
	public List<Channel> getChannels(){
		Set<Channel> set = map.keySet();
		if (set == null) {
			return new ArrayList<Channel>();
		}
		// Returns a copy, so callers can change the list without touching the registered channels.
		return new ArrayList<Channel>(set);
	}
}
