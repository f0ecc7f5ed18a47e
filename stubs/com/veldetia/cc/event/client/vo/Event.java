/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client.vo;

/**
 * An event about one item: its kind, the item's client id and the text that tells what happened.
 */
public abstract class Event {
    private final String kind;
    private final String clientId;
    private final String text;

    protected Event(String kind, String clientId, String text) {
        this.kind = kind;
        this.clientId = clientId;
        this.text = text;
    }

    /**
     * The event as the event manager reads it, for example "ALARM node1-disk EID: E1 MSG: full".
     */
    @Override
    public String toString() {
        return kind + " " + clientId + " " + text;
    }
}
