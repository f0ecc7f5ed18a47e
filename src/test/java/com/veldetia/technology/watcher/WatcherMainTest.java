/*
 * Tests WatcherMain and WatcherScheduler with two managers named through a system property:
 * TestManager, whose one watcher releases a latch when it runs, and IdleManager, whose init fails.
 * The start test sets up a JMX server on MANAGEMENT_PORT and runs start on its own thread. It then
 * reads the status and an RCFILE parameter through WatcherClient and shuts the program down over
 * JMX. System properties are JVM-wide, so each test sets or clears the ones it relies on.
 */
package com.veldetia.technology.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetia.technology.watcher.jmx.client.WatcherClient;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WatcherMainTest {

    /**
     * Count of one: the first run of the watcher releases the waiting test, and later runs change
     * nothing.
     */
    static final CountDownLatch watcherRan = new CountDownLatch(1);

    public static class TestManager implements WatcherManager {
        public String getName() {
            return "test";
        }

        public boolean init() {
            return true;
        }

        public List<WatcherBase> getWatchers() {
            return List.of(new WatcherBaseTest.TestWatcher() {
                public void run() {
                    watcherRan.countDown();
                }
            });
        }
    }

    public static class IdleManager extends TestManager {
        public boolean init() {
            return false;
        }

        public List<WatcherBase> getWatchers() {
            throw new AssertionError("init() returned false, yet watchers were asked for");
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs "start" as the program does, on the MANAGEMENT_PORT that the build reserves, and reaches
     * it as "status" and "stop" do.
     */
    @Test
    public void startStatusStop() throws Exception {
        // MANAGEMENT_PORT must be set to a number, or parseInt fails before anything starts.
        int port = Integer.parseInt(System.getenv("MANAGEMENT_PORT"));
        LocateRegistry.createRegistry(port);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"),
                null, ManagementFactory.getPlatformMBeanServer());
        connector.start();
        File rc = folder.newFile("watcher.rc");
        // The [test] section matches TestManager's name, so its configfile is the value that
        // getParameter reads back below.
        Files.write(rc.toPath(), List.of("[test]", "configfile=hosts.txt"));
        System.setProperty("RCFILE", rc.getPath());
        System.setProperty(WatcherManagerFactory.WATCHER_MANAGER_NAME_PROPERTY, TestManager.class.getName());

        // startWatcher blocks until shutdown, so it runs on a separate thread that the test joins
        // after shutdown.
        Thread start = new Thread(() -> new WatcherMain().startWatcher(new String[]{"start"}));
        start.start();
        assertTrue(watcherRan.await(10, TimeUnit.SECONDS));
        WatcherClient client = new WatcherClient();
        WatcherMainMBean proxy = client.getWatcherProxy();
        assertEquals("RUNNING", proxy.getStatus());
        assertEquals("RUNNING", new WatcherClient(port).getWatcherProxy().getStatus());
        assertEquals("hosts.txt", client.getParameter("test", "configfile"));

        assertTrue(proxy.shutdown(false));
        start.join(10000);
        assertFalse(start.isAlive());
        assertEquals("STOPPED", proxy.getStatus());
        connector.stop();
    }

    @Test(expected = WatcherException.class)
    public void schedulerNeedsTheManagerProperty() throws Exception {
        System.clearProperty(WatcherManagerFactory.WATCHER_MANAGER_NAME_PROPERTY);
        new WatcherScheduler();
    }

    @Test
    public void managerThatFailsInitGetsNoWatchersScheduled() throws Exception {
        System.setProperty(WatcherManagerFactory.WATCHER_MANAGER_NAME_PROPERTY, IdleManager.class.getName());
        // IdleManager inherits the name "test". The test passes only if neither the constructor
        // nor getManagerName asks IdleManager for its watchers.
        assertEquals("test", new WatcherScheduler().getManagerName());
    }
}
