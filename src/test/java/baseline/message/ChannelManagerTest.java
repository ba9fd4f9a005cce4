/*
 * Tests ChannelManager's delivery through one queue that every collecting subscriber feeds. Each
 * test starts with a marker channel. drain() publishes a marker and waits for it, so once it
 * arrives every earlier event has been handled. Assertions then poll without waiting to prove
 * nothing else was delivered. The manager is stopped after each test.
 */
package baseline.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import baseline.message.event.Event;
import baseline.message.filter.MatchingTopicFilter;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ChannelManager's channels, subscriptions, filters and delivery order.
 */
public class ChannelManagerTest {

    private final ChannelManager manager = new ChannelManager();
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
    /**
     * Each delivered payload is appended to received, so next() reads deliveries in the order they
     * happened.
     */
    private final Subscriber subscriber = received::add;

    @Before
    public void addTheMarkerChannel() throws Exception {
        manager.addChannel(new Channel(Pattern.compile("marker"), "last event of a test"));
        manager.subscribe("marker", subscriber);
    }

    @After
    public void stop() {
        manager.stop();
    }

    private Object next() throws InterruptedException {
        // Waits at most five seconds and returns null on timeout, so a missing delivery fails an
        // assertion instead of hanging.
        return received.poll(5, TimeUnit.SECONDS);
    }

    /** Publishes a low-priority marker and waits for it, so every event before it has gone out. */
    private void drain() throws InterruptedException {
        // Event.NORMAL - 1 is 4. Because compareTo puts higher priority first, a NORMAL event
        // waiting at the same time goes out before the marker.
        manager.publish(new Event("marker", "marker", Event.NORMAL - 1));
        assertEquals("marker", next());
    }

    @Test
    public void subscribersGetMatchingEventsHigherPriorityFirst() throws Exception {
        manager.addChannel(new Channel(Pattern.compile("news\\..*"), "news"));
        manager.subscribe("news.sport", subscriber);
        CountDownLatch busy = new CountDownLatch(1);
        // This subscriber signals and then holds the worker for a second, so the next four events
        // are all queued before any is delivered and leave by priority, not publish order.
        manager.subscribe(new Channel(Pattern.compile("slow"), "holds the worker"), payload -> {
            busy.countDown();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        });
        manager.start();

        manager.publish(new Event("slow", null, Event.NORMAL));
        // Waiting on the latch ensures the worker has taken the slow event before the batch is
        // published.
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        manager.publish(Arrays.asList(new Event("news.local", "low", 1), new Event("news.world", "high", 9), new Event("sports", "unmatched", 9), new Event("news.sport", "normal", Event.NORMAL)));

        // Priorities 9, 5 and 1 arrive in that order. "sports" matches no channel, so it never
        // arrives.
        assertEquals("high", next());
        assertEquals("normal", next());
        assertEquals("low", next());
        drain();
        assertNull(received.poll());
    }

    @Test
    public void channelsAreUniqueByPatternAndSubjectsNeedOne() throws Exception {
        // A second channel with the same pattern text is refused, and the message names that
        // pattern.
        AlreadyExistChannel twice = assertThrows(AlreadyExistChannel.class, () -> manager.addChannel(new Channel(Pattern.compile("marker"), "again")));
        assertTrue(twice.getMessage().contains("marker"));
        // Subscribing by subject requires a channel that already exists.
        assertThrows(NonExistingChannel.class, () -> manager.subscribe("nothing", subscriber));

        // A different Channel object removes the marker channel because equality is by pattern
        // text, leaving none.
        manager.removeChannel(new Channel(Pattern.compile("marker"), "same pattern"));
        assertTrue(manager.getChannels().isEmpty());
    }

    @Test
    public void matchingTopicFilterDropsSubjectsOtherThanTheTopic() throws Exception {
        Channel news = new Channel(Pattern.compile("news\\..*"), "news");
        news.addFilter(new MatchingTopicFilter());
        // Subscribing with a Channel registers it as well, since no addChannel call comes first
        // here.
        manager.subscribe(news, subscriber);
        Channel alerts = new Channel(Pattern.compile("alerts"), "alerts");
        alerts.addFilter(new MatchingTopicFilter());
        // Only an event whose subject equals the channel's pattern text gets through: news.sport
        // is dropped under news\..*, while alerts passes under alerts.
        manager.subscribe(alerts, subscriber);
        manager.start();

        manager.publish(new Event("news.sport", "dropped", Event.NORMAL));
        manager.publish(new Event("alerts", "alert", Event.NORMAL));

        assertEquals("alert", next());
        drain();
        assertNull(received.poll());
    }

    @Test
    public void aOneShotChannelDeliversOnceAndIsGone() throws Exception {
        // With ONE_SHOT the channel is removed after its first delivery.
        Channel once = new Channel(Pattern.compile("once"), "one event", Channel.ONE_SHOT);
        manager.subscribe(once, subscriber);
        manager.start();

        manager.publish(new Event("once", "first", Event.NORMAL));
        assertEquals("first", next());
        manager.publish(new Event("once", "second", Event.NORMAL));
        // drain confirms the second event was processed before the check that it never arrived.
        drain();

        assertNull(received.poll());
        assertFalse(manager.getChannels().contains(once));
    }

    @Test
    public void aSubscriberThatSubscribesOrThrowsLeavesTheWorkerRunning() throws Exception {
        Channel work = new Channel(Pattern.compile("work"), "work");
        manager.subscribe(work, payload -> {
            // This subscribes the collector while a delivery is in progress and then throws. The
            // worker must survive both.
            manager.subscribe(work, subscriber);
            throw new IllegalStateException("cannot handle " + payload);
        });
        manager.start();

        manager.publish(new Event("work", "first", Event.NORMAL));
        // drain sees only the marker, so the collector added during the first delivery did not
        // receive "first".
        drain();
        manager.publish(new Event("work", "second", Event.NORMAL));
        // By the second event the collector is registered, so it receives it.
        assertEquals("second", next());
    }

    @Test
    public void nothingIsDeliveredBeforeStartOrAfterStopUntilANewStart() throws Exception {
        // An event published before start is dropped. Had it been kept, its higher priority would
        // put it ahead of the marker and drain would fail.
        manager.publish(new Event("marker", "early", Event.NORMAL));
        manager.start();
        drain();
        manager.stop();
        manager.publish(new Event("marker", "late", Event.NORMAL));

        // Nothing arrives within 200 ms after stop. The drain after the restart shows the late
        // event was not kept for later either, since it would have come before the marker.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
        manager.start();
        drain();
    }
}
