/*
 * Checked exception for watcher setup and configuration failures, with an optional message and
 * cause.
 */
package com.veldetia.technology.watcher;

public class WatcherException extends Exception {

    /**
     * Constructs a new WatcherException
     */
    public WatcherException(String msg){
        super(msg);
    }

    public WatcherException(Exception e) {
        super(e);
    }

    public WatcherException(String msg, Exception e) {
        super(msg, e);
    }
}
