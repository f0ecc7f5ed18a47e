/*
 * Receives each event that a watcher passes on to its registered listeners.
 */
package com.veldetia.technology.watcher;

import com.veldetia.cc.event.client.vo.Event;

public interface NotificationListenerInterface {

    public void sendEvent(Event event);
}
