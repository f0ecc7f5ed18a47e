/*
 * Polls one host:port each period through WatcherUtility.verifyHost and turns changes in
 * reachability into events. The down field keeps the previous run's outcome, so only transitions
 * send anything: an alarm when the host stops answering, a clear when it answers again.
 */
package com.veldetia.example;

import com.veldetia.ad.watcher.AdNotificationMessage;
import com.veldetia.cc.event.client.vo.AlarmEvent;
import com.veldetia.cc.event.client.vo.AlarmSeverity;
import com.veldetia.cc.event.client.vo.ClearEvent;
import com.veldetia.technology.watcher.WatcherBase;
import com.veldetia.technology.watcher.WatcherUtility;

/**
 * Example watcher: raises an alarm when its host and port stop answering and clears it when they
 * answer again.
 */
public class HostWatcher extends WatcherBase {
    private String host;
    private int port;
    private long period;
    /**
     * Starts false, so a host that fails on the very first run raises an alarm. For runs that give
     * down, down, up, the events are alarm, nothing, clear.
     */
    private boolean down = false;

    public HostWatcher(String host, int port, long period) {
        this.host = host;
        this.port = port;
        this.period = period;
    }

    @Override
    public String getID() {
        return host + ":" + port;
    }

    @Override
    public long getPeriod() {
        return period;
    }

    @Override
    public void run() {
        boolean up = WatcherUtility.verifyHost(host, port);
        if (!up && !down) {
            AdNotificationMessage msg = new AdNotificationMessage();
            msg.setErrorId("HOST_DOWN");
            msg.setSeverity(AlarmSeverity.MAJOR);
            msg.setMessage(getID() + " does not answer");
            // The text sent reads like "EID: HOST_DOWN SEV: MAJOR MSG: db1:5432 does not answer".
            sendEvent(new AlarmEvent(getClientId(getID()), msg.toString()));
        } else if (up && down) {
            sendEvent(new ClearEvent(getClientId(getID()), getID() + " answers again"));
        }
        // Set only after both checks, so that each run compares against the run before it.
        down = !up;
    }
}
