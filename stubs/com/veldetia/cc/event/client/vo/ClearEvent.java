/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client.vo;

/**
 * Tells that an item's alarm is over.
 */
public class ClearEvent extends Event {

    public ClearEvent(String clientId, String text) {
        super("CLEAR", clientId, text);
    }
}
