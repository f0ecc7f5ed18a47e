/*
 * Tests WatcherUtility against temporary RCFILEs. It covers the values readRC returns and the
 * cases where it fails, delivery of events to an event manager whose address comes from the
 * dispatcher section, and verifyHost on listening and closed ports. A small socket server inside
 * the test plays the event manager: it reads one line per connection and answers with an id.
 */
package com.veldetia.technology.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldetia.cc.event.client.vo.AlarmEvent;
import com.veldetia.cc.event.client.vo.ClearEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WatcherUtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new file and repoints RCFILE at it, replacing whatever earlier calls set.
     */
    private void writeRC(String... lines) throws Exception {
        File rc = folder.newFile();
        Files.write(rc.toPath(), List.of(lines));
        System.setProperty("RCFILE", rc.getPath());
    }

    private void assertReadRCFails() {
        try {
            WatcherUtility.readRC("disk");
            // fail throws AssertionError, which the catch below does not swallow, so only a
            // WatcherException lets the call pass.
            fail("WatcherException expected");
        } catch (WatcherException expected) {
        }
    }

    @Test
    public void readRCReturnsTheFiveValues() throws Exception {
        writeRC("[dispatcher]", "hostname=emhost", "em10port=9400",
                "[disk]", "configfile=/etc/disk.conf", "interval=60");
        Map<String, Object> rc = WatcherUtility.readRC("disk");
        assertEquals(System.getProperty("RCFILE"), rc.get("rcFileName"));
        assertEquals("/etc/disk.conf", rc.get("configFile"));
        // assertEquals on objects compares types too, so the interval must come back as a Long and
        // the port as an Integer.
        assertEquals(60L, rc.get("pollingInterval"));
        assertEquals("emhost", rc.get("hostname"));
        assertEquals(9400, rc.get("port"));
    }

    @Test
    public void readRCFailsOnMissingParameterUnsetRCFileAndBadInterval() throws Exception {
        // Three failing setups in turn: an interval that isn't a number, no RCFILE property at
        // all, and a dispatcher section without em10port.
        writeRC("[dispatcher]", "hostname=emhost", "em10port=9400",
                "[disk]", "configfile=/etc/disk.conf", "interval=often");
        assertReadRCFails();
        System.clearProperty("RCFILE");
        assertReadRCFails();
        writeRC("[dispatcher]", "hostname=emhost", "[disk]", "configfile=/etc/disk.conf", "interval=60");
        assertReadRCFails();
    }

    @Test
    public void alarmsAndClearsReachTheEventManagerNamedByTheRCFile() throws Exception {
        List<String> received = new ArrayList<String>();
        try (ServerSocket eventManager = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                // Exactly two accepts, because each event sent arrives on its own connection. The
                // ids 1 and 2 answer them the way the event manager would.
                for (int id = 1; id <= 2; id++) {
                    try (Socket s = eventManager.accept();
                         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                         PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                        received.add(in.readLine());
                        out.println(id);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            server.start();
            writeRC("[dispatcher]", "hostname=localhost", "em10port=" + eventManager.getLocalPort(), "distname=test");
            WatcherBase watcher = new WatcherBaseTest.TestWatcher();
            watcher.addNotificationListener(WatcherUtility.initializeAlarm("disk"));
            watcher.sendEvent(new AlarmEvent("node1-disk", "EID: E1 MSG: full"));
            watcher.sendEvent(new ClearEvent("node1-disk", "EID: E1"));
            // Joining inside the try keeps the server socket open while the events are read. The
            // join also makes the server thread's additions to received visible here.
            server.join(5000);
        }
        // Each line is the event's kind, client id and text, joined by spaces.
        assertEquals(List.of("ALARM node1-disk EID: E1 MSG: full", "CLEAR node1-disk EID: E1"), received);
    }

    @Test(expected = WatcherException.class)
    public void initializeAlarmFailsWithoutPort() throws Exception {
        writeRC("[dispatcher]", "hostname=localhost", "distname=test");
        WatcherUtility.initializeAlarm("disk");
    }

    @Test
    public void verifyHostTellsListeningFromClosedPorts() throws Exception {
        int closed;
        try (ServerSocket listening = new ServerSocket(0)) {
            assertTrue(WatcherUtility.verifyHost("localhost", listening.getLocalPort()));
            // The port is kept after the socket is closed, so the same port now refuses
            // connections.
            closed = listening.getLocalPort();
        }
        assertFalse(WatcherUtility.verifyHost("localhost", closed));
    }
}
