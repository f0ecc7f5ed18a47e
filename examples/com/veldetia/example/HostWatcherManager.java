/*
 * Builds the watchers for the hostwatcher section of the RCFILE. init reads the config file named
 * there and creates one HostWatcher per host:port line, and every one of them reports through the
 * single alarm listener that init creates. getWatchers then hands out that list, which stays empty
 * until init has run.
 */
package com.veldetia.example;

import com.veldetia.ad.watcher.AdNotificationListener;
import com.veldetia.technology.watcher.WatcherBase;
import com.veldetia.technology.watcher.WatcherException;
import com.veldetia.technology.watcher.WatcherManager;
import com.veldetia.technology.watcher.WatcherUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Example manager: one HostWatcher for each host:port line of the file named by configfile in
 * this manager's RCFILE section, polling every interval seconds.
 */
public class HostWatcherManager implements WatcherManager {
    private List<WatcherBase> watchers = new LinkedList<WatcherBase>();

    @Override
    public String getName() {
        return "hostwatcher";
    }

    @Override
    public boolean init() throws WatcherException {
        Map<String, Object> rc = WatcherUtility.readRC(getName());
        // The cast holds because readRC returns the interval as a Long, for example 60L for
        // interval=60.
        long interval = (Long) rc.get("pollingInterval");
        AdNotificationListener listener = WatcherUtility.initializeAlarm(getName());
        try {
            for (String line : Files.readAllLines(Paths.get((String) rc.get("configFile")))) {
                String[] hostPort = line.trim().split(":");
                // A line such as "db1:5432" splits into two parts. Blank lines, and lines with no
                // colon or with several colons, are skipped.
                if (hostPort.length == 2) {
                    WatcherBase watcher = new HostWatcher(hostPort[0], Integer.parseInt(hostPort[1]), interval);
                    watcher.addNotificationListener(listener);
                    watchers.add(watcher);
                }
            }
        } catch (IOException e) {
            throw new WatcherException("Failed to read " + rc.get("configFile"), e);
        }
        return true;
    }

    @Override
    public List<WatcherBase> getWatchers() {
        return watchers;
    }
}
