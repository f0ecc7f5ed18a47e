/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client;

import com.veldetia.cc.event.client.exception.EventException;
import com.veldetia.cc.event.client.vo.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends each event as one text line to the event manager and reads back one line, the event id.
 */
public class EventProducer {
    private final String host;
    private final int port;

    EventProducer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String send(Event event) throws EventException {
        try (Socket socket = new Socket(host, port);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(event);
            String eventId = in.readLine();
            if (eventId == null) {
                throw new EventException("No event id from " + host + ":" + port);
            }
            return eventId;
        } catch (IOException e) {
            throw new EventException("Failed to send event to " + host + ":" + port, e);
        }
    }
}
