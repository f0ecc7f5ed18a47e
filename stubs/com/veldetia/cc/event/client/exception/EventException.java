/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client.exception;

/**
 * Failure to set up an event producer or to send an event.
 */
public class EventException extends Exception {

    public EventException(String msg) {
        super(msg);
    }

    public EventException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
