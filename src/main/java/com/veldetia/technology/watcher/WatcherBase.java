package com.veldetia.technology.watcher;

import com.veldetia.cc.event.client.vo.Event;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for scheduled watchers. It counts instances, fans events out to its own listeners and keeps
 * the future used to cancel itself.
 */
public abstract class WatcherBase implements WatcherInterface {
    //Each (derived) watcher must maintain their own notifications
    private List<NotificationListenerInterface> notifiable = new LinkedList<NotificationListenerInterface>();
    private static final Logger log = Logger.getLogger(WatcherBase.class.getName());
    private ScheduledFuture future; //for cancelling watchers
    //Keep a count of the number of scheduled watchers
    private static int itemCount = 0;
    /**
     * Guards itemCount, which all watcher instances share and which constructors and cancel()
     * change from different threads.
     */
    private static Object lockObject = new Object();
    //hostname of server on which the watcher is running
    //initialised once via a static initialiser block
    public static final String hostInfo;


    //Using static initializers to get static fields populated
    //as soon as the class is loaded
    static {
        // Stays empty if the local host name cannot be resolved, and getClientId then leaves out
        // the host prefix.
        String temp = "";
        try{
            temp = InetAddress.getLocalHost().getHostName();
        }catch (UnknownHostException ex){
            log.warning("Failed to obtain host info.");
        }
        hostInfo = temp;
    }


    /**
     * Every construction counts as a scheduled item, even before a future is set. Only cancel()
     * with a future decreases the count.
     */
    public WatcherBase() {
        increaseItemCount();
    }

    /**
     * Increases the count of scheduled items
     *
     */
    private static void increaseItemCount() {
        synchronized (lockObject) {
            itemCount++;
            log.log(Level.FINEST,"ScheduledItemCount = {0} after increase",itemCount);
        }
    }

    /**
     * Decreases the count of scheduled items
     *
     */
    private static void decreaseItemCount() {
        synchronized (lockObject) {
            itemCount--;
            log.log(Level.FINEST,"ScheduledItemCount = {0} after decrease",itemCount);
            if (itemCount == 0) {
                log.warning("There are no Watchers left to schedule");
            }
        }
    }

    /**
     * Returns the number of scheduled items
     *
     */
    public static int getItemCount() {
        synchronized (lockObject) {
            return itemCount;
        }
    }
    /**
     * Adds a new notification listener
     * @param nli
     */
    @Override
    public void addNotificationListener(NotificationListenerInterface nli) {
        // The list is not synchronized, so register listeners before the watcher is scheduled,
        // because sendEvent iterates the same list.
        notifiable.add(nli);
    }

    /**
     * Send an event to each of the listeners
     * @param e
     */
    public void sendEvent(Event e) {
        // Listeners are called in registration order on the caller's thread, and an exception from
        // one stops delivery to the rest.
        Iterator<NotificationListenerInterface> it = notifiable.iterator();
        while(it.hasNext()) {
            NotificationListenerInterface nli = it.next();
            nli.sendEvent(e);
        }

    }

    /**
     * Stores a future created by the scheduling process
     *
     * @param future Scheduled task
     *
     */
    public void setScheduledFuture(ScheduledFuture future) {
        this.future = future;
    }

    /**
     * Used to stop a scheduled task
     *
     */
    public void cancel() {
        // Without a stored future nothing is cancelled and the count is left unchanged.
        if (future != null) {
            log.log(Level.FINE, "Cancelling scheduled task for task id: {0}", getID());
            // true interrupts an execution that is already running.
            future.cancel(true);
            decreaseItemCount();
        }
    }

    /**
     * Builds correct identifier for the item being watched. In case no host information
     * was obtained this function will just return the identifier as is.
     *
     * @param clientInfo
     *
     * @return String
     */
    public String getClientId(String clientInfo) {
        // Example: host "node1" and clientInfo "disk" give "node1-disk".
        if (hostInfo.isEmpty()) {
            return clientInfo;
        } else {
            return hostInfo + "-" + clientInfo;
        }
    }

    /**
     * Calculates clear limit based on given limit and clear limit percentage
     *
     * @param clearLimitPercentage percentage value to add to the limit
     * @param limit limit
     *
     * @return long clearLimit
     */
    protected long calculateClearLimit(double clearLimitPercentage, long limit) {
        // Example: limit 1000 and 5 percent give round(1000 * 1.05) = 1050. A negative percentage
        // lowers the limit, so -10 gives 900.
        return (Math.round(limit * (1 + clearLimitPercentage / 100)));

    }
}
