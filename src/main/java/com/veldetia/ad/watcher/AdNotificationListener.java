/*
 * Connects watchers to the event dispatcher. At construction it reads the dispatcher host and port
 * from the file named by the RCFILE system property, puts them into producer properties and
 * obtains an EventProducer. sendEvent then uses that producer for each event. If the file cannot
 * be read or a value is missing, construction fails with an EventException, so no instance exists
 * without both settings.
 */
package com.veldetia.ad.watcher;

import com.veldetia.cc.event.client.EventManager;
import com.veldetia.cc.event.client.EventProducer;
import com.veldetia.cc.event.client.exception.EventException;
import com.veldetia.cc.event.client.vo.AlarmEvent;
import com.veldetia.cc.event.client.vo.ClearEvent;
import com.veldetia.cc.event.client.vo.Event;
import com.veldetia.cs.grc.GRCException;
import com.veldetia.cs.grc.GRCFile;
import com.veldetia.cs.grc.GRCFileInfo;
import com.veldetia.cs.grc.GRCParam;
import com.veldetia.technology.watcher.NotificationListenerInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdNotificationListener implements NotificationListenerInterface{

    private static final String RC_PARAM_DISPATCHER     = "dispatcher";
    private static final String RC_PARAM_DISTNAME       = "distname";
    private static final String RC_PARAM_DISPPORT       = "em10port";
    private static final String RC_PARAM_HOST           = "hostname";

    /**
     * Set once in the constructor and shared by every later sendEvent call.
     */
    private EventProducer sender;
    private static final Logger log = Logger.getLogger(AdNotificationListener.class.getName());

    public AdNotificationListener(String subSystemName) throws EventException {
        Properties properties = null;

        try{
            log.info("Reading properties...");
            // A GRCException from the file layer is rethrown as an EventException with the
            // original as its cause.
            properties = readConfig();
            log.info("Properties read");
        }catch(GRCException grce){
            log.log( Level.SEVERE,
                     "Failed to read RCFILE: {0}", grce.getMessage() );
            throw new EventException("Failed to read RCFILE",grce);
        }
        // readConfig returns null, not an exception, when RCFILE is unset or empty or when the
        // host or port is missing, so this check turns those cases into a failed construction.
        if(properties == null){
            throw new EventException("Initialisation of Event Producer failed.");
        }
        // The producer is configured only through the alarm.em.host and alarm.em.port entries
        // built by readConfig.
        sender = EventManager.getEventProducer(properties);
    }

    private Properties readConfig() throws GRCException{
        Properties props = new Properties();
        GRCParam param;
        
        String rcFileName = System.getProperty("RCFILE");
        // An empty value is treated the same as an unset property.
        if( rcFileName != null && !rcFileName.equals("") ){

            log.log(Level.INFO,"RCFILE = {0}", rcFileName);
        
            // The directory locates the file and the context is passed to each parameter lookup
            // below.
            GRCFileInfo info = GRCFile.getFileInfo(rcFileName);
    
            GRCFile rcFile = new GRCFile(info.getDirectory());

            param = rcFile.getParameter(RC_PARAM_DISTNAME, RC_PARAM_DISPATCHER, info.getContext());

            // Host and port are both read from the dispatcher section.
            param = rcFile.getParameter(RC_PARAM_HOST, RC_PARAM_DISPATCHER, info.getContext());
            if (param != null && param.getValue() != null) {
                props.put("alarm.em.host", param.getValue() );
            } else {
                log.warning("Failed to read param: " + RC_PARAM_HOST +
                            " from RCFILE");
                // Returning null instead of a partial Properties makes the constructor fail rather
                // than build a producer without a host.
                return null;
            }

            param = rcFile.getParameter(RC_PARAM_DISPPORT, RC_PARAM_DISPATCHER, info.getContext());
            if (param != null && param.getValue() != null) {
                props.put("alarm.em.port", param.getValue());
            } else {
                log.warning("Failed to read param: " + RC_PARAM_DISPPORT + " from RCFILE section " + RC_PARAM_DISPATCHER);
                return null;
            }
            return props;
        }else{
            log.severe("RCFILE property is not defined");
            return null;
        }
    }

    @Override
    public void sendEvent(Event event) {
        try{
            // send returns the event id used in the log lines; events that are neither alarms nor
            // clears are still sent but not logged.
            String eventId = sender.send(event);
            if(event instanceof AlarmEvent){
                log.log(Level.INFO,
                        "Sending alarm event successful (event id: {0})", eventId);

            }else if(event instanceof ClearEvent){
                log.log(Level.INFO,
                        "Sending clear event successful (event id: {0})", eventId);
            }
        }catch(EventException ex){
            // The failure is logged and not rethrown, so callers never see it and any later
            // listeners in WatcherBase.sendEvent still receive the event.
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
