/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client;

import com.veldetia.cc.event.client.exception.EventException;

import java.util.Properties;

/**
 * Hands out producers for the event manager named by the properties alarm.em.host and
 * alarm.em.port.
 */
public class EventManager {

    public static EventProducer getEventProducer(Properties properties) throws EventException {
        String port = properties.getProperty("alarm.em.port");
        try {
            return new EventProducer(properties.getProperty("alarm.em.host"), Integer.parseInt(port));
        } catch (NumberFormatException nfe) {
            throw new EventException("alarm.em.port is missing or not a number: " + port, nfe);
        }
    }
}
