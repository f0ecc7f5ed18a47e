package com.veldetia.ad.watcher;

import com.veldetia.cc.event.client.vo.AlarmSeverity;
import com.veldetia.technology.watcher.NotificationMessage;

/**
 * Notification text with an error id, which defaults to "NONE", and an optional severity.
 */
public class AdNotificationMessage extends NotificationMessage {
    private AlarmSeverity severity;
    private String errorId = "NONE";

    /**
     * Sets the severity level for this notification message
     * @param sev severity
     */
    public void setSeverity(AlarmSeverity sev) {
        severity = sev;
    }

    /**
     * Returns the severity level of this notification message
     * @return severity
     */
    public AlarmSeverity getSeverity() {
        return severity;
    }

    /**
     * Sets the error id for this notification message
     * @param id error id
     */
    public void setErrorId(String id) {
        errorId = id;
    }

    /**
     * Returns the error id for this notification message
     * @return error id
     */
    public String getErrorId() {
        return errorId;
    }

    /**
     * Example: error id "E1" with severity set and message "disk full" gives "EID: E1 SEV:
     * <severity> MSG: disk full". With no severity and an empty message it gives just "EID: E1".
     */
    @Override
    public String toString() {
        //Builds a text made of the error id, the severity (if set)
        //and the message (if not empty)
        StringBuilder sb = new StringBuilder(128);
        sb.append("EID: ");
        sb.append(errorId);
        if(null != severity){
            sb.append(" SEV: ");
            sb.append(severity);
        }
        String msg = getMessage();
        if(null != msg && !msg.equals("")){
            sb.append(" MSG: ");
            sb.append(getMessage());
        }
        return sb.toString();
    }
}
