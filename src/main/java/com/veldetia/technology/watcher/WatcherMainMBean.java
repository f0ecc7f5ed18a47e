/*
 * JMX management interface for reading the watcher state and requesting a shutdown.
 */
package com.veldetia.technology.watcher;

public interface WatcherMainMBean
{

    public String getStatus();

    public boolean shutdown(boolean dirty);

}
