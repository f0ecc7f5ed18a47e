/*
 * Tests WatcherBase through TestWatcher, a watcher whose run does nothing. The tests cover event
 * delivery to every listener, cancelling a scheduled watcher, client ids, clear limits and the
 * text of AdNotificationMessage. The other watcher tests reuse TestWatcher.
 */
package com.veldetia.technology.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldetia.ad.watcher.AdNotificationMessage;
import com.veldetia.cc.event.client.vo.AlarmEvent;
import com.veldetia.cc.event.client.vo.AlarmSeverity;
import com.veldetia.cc.event.client.vo.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WatcherBaseTest {

    static class TestWatcher extends WatcherBase {
        public String getID() {
            return "test";
        }

        public long getPeriod() {
            return 1;
        }

        public void run() {
        }
    }

    @Test
    public void everyListenerGetsTheEvent() {
        List<Event> first = new ArrayList<Event>();
        List<Event> second = new ArrayList<Event>();
        WatcherBase watcher = new TestWatcher();
        // A method reference is enough as a listener; each list records what its own listener
        // received.
        watcher.addNotificationListener(first::add);
        watcher.addNotificationListener(second::add);
        Event event = new AlarmEvent("node1-disk", "full");
        watcher.sendEvent(event);
        assertEquals(List.of(event), first);
        assertEquals(List.of(event), second);
    }

    @Test
    public void cancelStopsTheScheduleAndLowersTheCount() {
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        WatcherBase watcher = new TestWatcher();
        // The one-hour delay keeps run from firing during the test. The future is handed over
        // before cancel so that cancel has a schedule to stop.
        ScheduledFuture<?> future = ses.scheduleAtFixedRate(watcher, 1, 1, TimeUnit.HOURS);
        watcher.setScheduledFuture(future);
        // The count is static, so the test compares against its value just before cancel rather
        // than against a fixed number.
        int count = WatcherBase.getItemCount();
        watcher.cancel();
        assertTrue(future.isCancelled());
        assertEquals(count - 1, WatcherBase.getItemCount());
        ses.shutdown();
    }

    @Test
    public void clientIdAndClearLimit() {
        WatcherBase watcher = new TestWatcher();
        // hostInfo is static, so the expected id is built from it: with hostInfo "node1" it is
        // "node1-disk", and with an empty hostInfo just "disk".
        String expected = WatcherBase.hostInfo.isEmpty() ? "disk" : WatcherBase.hostInfo + "-disk";
        assertEquals(expected, watcher.getClientId("disk"));
        // Both pairs fit the first argument being a signed percentage of the second: 1000 plus 5%
        // is 1050, and 1000 minus 10% is 900.
        assertEquals(1050, watcher.calculateClearLimit(5, 1000));
        assertEquals(900, watcher.calculateClearLimit(-10, 1000));
    }

    @Test
    public void notificationMessageText() {
        AdNotificationMessage msg = new AdNotificationMessage();
        assertEquals("EID: NONE", msg.toString());
        msg.setErrorId("E1");
        msg.setSeverity(AlarmSeverity.MAJOR);
        msg.setMessage("disk full");
        assertEquals("EID: E1 SEV: MAJOR MSG: disk full", msg.toString());
    }
}
