package com.veldetia.technology.watcher;

/**
 * The scheduler uses getPeriod as both the initial delay and the fixed rate in seconds, so it must
 * be positive or scheduling throws IllegalArgumentException.
 */
public interface WatcherInterface extends Runnable {

    /**
     * Returns a unique identifier for this Watcher.
     * This can not be null or an empty string
     *
     * @return String Watcher Id
     */
    public String getID();

    /**
     * Each derived watcher is (normally) responsible for notifying
     * interested parties that an exceptional situation has occurred.
     * This is done by invoking the sendEvent method of the implementations
     * of the NotificationListenerInterface
     * @see NotificationListenerInterface
     *
     * @param nli
     */
    void addNotificationListener(NotificationListenerInterface nli);

    /**
     * Each watcher must be able to return its interval value.
     * The return value here MUST be in seconds.
     *
     * @return long Interval (in seconds)
     */
    public long getPeriod();
}
