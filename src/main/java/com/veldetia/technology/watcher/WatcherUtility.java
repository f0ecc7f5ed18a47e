/*
 * Shared helpers for watchers. One checks whether a host and port are reachable. Another reads a
 * watcher's own settings and the dispatcher host and port from the RCFILE configuration into a
 * single map. A third creates the AdNotificationListener that sends events. readRC throws a
 * WatcherException as soon as a required value is missing or the interval is not a number, so
 * callers never receive a partial map.
 */
package com.veldetia.technology.watcher;

import com.veldetia.ad.watcher.AdNotificationListener;
import com.veldetia.cs.grc.GRCException;
import com.veldetia.cs.grc.GRCFile;
import com.veldetia.cs.grc.GRCFileInfo;
import com.veldetia.cs.grc.GRCParam;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WatcherUtility {

    private static final String RCFILE = "RCFILE";

    private static final String RC_PARAM_CONFIG_FILE = "configfile";//parameter for Configfile
    private static final String RC_PARAM_INTERVAL = "interval";//parameter for Interval Value
    private static final String RC_PARAM_HOST = "hostname";
    private static final String RC_PARAM_PORT = "em10port";

    private static final String RC_SECTION_DISPATCHER   = "dispatcher";

    private static final Logger log = Logger.getLogger(WatcherUtility.class.getName());

    public WatcherUtility() {}

    /**
     * Opens a TCP connection only to test reachability, waiting at most 10000 ms. An I/O failure
     * such as a refused connection or a timeout yields false, and the socket is closed in every
     * case.
     */
    public static boolean verifyHost(String hostname, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(hostname, port), 10000);
            return true;
        } catch (IOException e) {
            log.log( Level.SEVERE,
                     "Invalid Connection to host : {0}", e.getMessage() );
            return false;

        } finally {
            try {
                // A failure to close is only logged, so it never changes the result already
                // chosen.
                socket.close();
            } catch (IOException ex) {
                log.log(Level.WARNING,"Problem Closing Socket: {0}",ex.getMessage());
            }
        }
    }


    /**
     * Reads the RC parameters. Section to read is passed in as an argument
     *
     * @return Map<String,Object>
     *
     * @throws WatcherException
     */
    public static Map<String, Object> readRC(String section) throws WatcherException {
        // Keys and value types on success: rcFileName (String), configFile (String),
        // pollingInterval (Long), hostname (String) and port (Integer).
        Map<String, Object> temp = new HashMap<String, Object>();

        //Later use of the RCFILE will be tied to this System property
        //so store it in the Map
        temp.put("rcFileName", System.getProperty(RCFILE));

        // Only a null value is rejected here; an empty RCFILE value gets past this check.
        if (null == System.getProperty(RCFILE)) {
            log.severe("RCFILE system property has not been properly set");
            throw new WatcherException("RCFILE system property has not been properly set");
        }

        GRCParam param;
        GRCFileInfo info = GRCFile.getFileInfo(System.getProperty(RCFILE));
        try {
            // The section argument is used only for configfile and interval. hostname and em10port
            // always come from the dispatcher section.
            GRCFile rcFile = new GRCFile(info.getDirectory());

            //get external configfile location
            param = rcFile.getParameter(RC_PARAM_CONFIG_FILE, section, info.getContext());

            if (param != null && param.getValue() != null) {
                temp.put("configFile",param.getValue());
            } else {
                log.severe("Failed to read param: " + RC_PARAM_CONFIG_FILE +
                           " from RCFILE");
                throw new WatcherException("Failed to read param: " + RC_PARAM_CONFIG_FILE + " from RCFILE");
            }

            //get polling interval value
            param = rcFile.getParameter(RC_PARAM_INTERVAL,
                                        section, info.getContext());

            if (param != null && param.getValue() != null) {
                try {
                    // Stored as a Long, for example "30" becomes 30L, so readers of
                    // pollingInterval must cast to Long.
                    temp.put("pollingInterval", Long.parseLong( param.getValue() ) );
                } catch (NumberFormatException nfe) {
                    log.log(Level.SEVERE,
                            "RCFILE parameter {0} is not a valid number: {1}", 
                            new Object[]{RC_PARAM_INTERVAL, nfe.getMessage()});
                    throw new WatcherException("RCFILE parameter "+RC_PARAM_INTERVAL+" is not a valid number");
                }
            } else {
                log.severe("Failed to read param: " + RC_PARAM_INTERVAL + " from RCFILE");
                throw new WatcherException("Failed to read param: " + RC_PARAM_INTERVAL + " from RCFILE");
            }

            //Get hostname and port to contact for purposes of sending events
            param = rcFile.getParameter(RC_PARAM_HOST, RC_SECTION_DISPATCHER, info.getContext());
            if (param != null && param.getValue() != null) {
                temp.put("hostname",param.getValue());
            } else {
                log.warning("Failed to read param: " + RC_PARAM_HOST + " from RCFILE");
                throw new WatcherException("Failed to read param: " + RC_PARAM_HOST + " from RCFILE");
            }

            param = rcFile.getParameter(RC_PARAM_PORT, RC_SECTION_DISPATCHER, info.getContext());
            if (param != null && param.getValue() != null) {
                // Stored as an Integer, for example "5000" becomes 5000.
                temp.put("port",Integer.parseInt(param.getValue()));
            } else {
                log.warning("Failed to read param: " + RC_PARAM_PORT + " from RCFILE");
                throw new WatcherException("Failed to read param: " + RC_PARAM_PORT + " from RCFILE");
            }

        } catch (GRCException grce) {
            log.log(Level.SEVERE,"Failed to read RCFILE file: {0}",grce.getMessage());
            // Only the message of the GRCException is kept, in the log; the thrown
            // WatcherException carries no cause.
            throw new WatcherException("Failed to read RCFILE");
        }

        return temp;
    }

    /**
     * Wraps construction so that any exception, checked or unchecked, becomes a WatcherException.
     * The watcher argument is passed on as the subsystem name.
     */
    public static AdNotificationListener initializeAlarm(String watcher) throws WatcherException{
        AdNotificationListener listener = null;
        try{
            listener = new AdNotificationListener(watcher);
        }catch (Exception ee){
            log.severe(ee.getMessage());
        }

        // The listener is still null only when the constructor threw; the original exception
        // message has already been logged.
        if(null == listener){
            log.severe("Failed to initialise AlarmListener");
            throw new WatcherException("Failed to initialise AlarmListener");
        }
        return listener;
    }
}
