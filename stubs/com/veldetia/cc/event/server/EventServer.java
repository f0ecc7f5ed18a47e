/*
 * Stand-in for the event manager, a server that can't be had here: it listens on the port it is
 * given, prints each event line that it receives and answers it with a new event id.
 */
package com.veldetia.cc.event.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EventServer {

    public static void main(String[] args) throws IOException {
        long lastId = 0;
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Event manager stand-in listening on port " + server.getLocalPort());
            for (;;) {
                try (Socket socket = server.accept();
                     PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                     BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    String line = in.readLine();
                    if (line != null) {
                        lastId++;
                        System.out.println("Event " + lastId + ": " + line);
                        out.println(lastId);
                    }
                } catch (IOException e) {
                    System.out.println("Connection failed: " + e);
                }
            }
        }
    }
}
