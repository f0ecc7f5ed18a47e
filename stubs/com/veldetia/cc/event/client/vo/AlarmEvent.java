/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client.vo;

/**
 * Tells that something is wrong with an item.
 */
public class AlarmEvent extends Event {

    public AlarmEvent(String clientId, String text) {
        super("ALARM", clientId, text);
    }
}
