package com.veldetia.technology.watcher;

public class NotificationMessage {

    /**
     * Starts as an empty string, not null, though setMessage may still store null.
     */
    private String message = "";

    /**
     * Set the message for this notification
     * @param msg
     */
    public void setMessage(String msg){
        message = msg;
    }

    /**
     * Returns the message for this notification
     * @return Notification message
     */
    public String getMessage(){
        return message;
    }
}
