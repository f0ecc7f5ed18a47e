package com.veldetia.technology.watcher;

import java.util.List;

/**
 * All watcher managers must implement this interface and then set the
 * appropriate property (e.g. com.veldetia.technology.watcher.manager)
 * so that when the main scheduler is started the appropriate
 * class can be loaded
 *
 */
public interface WatcherManager {

    /**
     * Returns manager name
     *
     * @return String
     */
    public String getName();

    /**
     * Initialises this manager
     *
     * @return boolean
     */
    public boolean init() throws WatcherException;

    /**
     * Returns a list of WatcherBase implementations for scheduling
     *
     * @return List<WatcherBase>
     */
    public List<WatcherBase> getWatchers();
}
