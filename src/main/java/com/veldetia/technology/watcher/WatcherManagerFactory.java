package com.veldetia.technology.watcher;

import java.util.logging.Logger;

/**
 * Builds the WatcherManager whose class name is given by a system property.
 */
public class WatcherManagerFactory {

    //The value of this property MUST be set with a command line
    //argument so that the entire process can know what to do
    public static final String WATCHER_MANAGER_NAME_PROPERTY = "com.veldetia.technology.watcher.manager";

    /**
     * Logger instance for this class
     */
    static Logger log = Logger.getLogger("com.veldetia.technology.watcher");

    /**
     * Static method used to instantiate a class implementing WatcherManager.
     * Name of the class to be loaded MUST be supplied through property com.veldetia.technology.watcher.manager
     *
     * @return WatcherManager reference (or null)
     */
    public static WatcherManager createWatcherManager(){
        WatcherManager manager = null;
        String className = System.getProperty(WATCHER_MANAGER_NAME_PROPERTY);
        // A null or empty property is logged and yields null, which WatcherScheduler turns into a
        // WatcherException.
        if(null != className && 0 != className.length()){
            try{
                log.fine("Trying to load class: "+className);
                Class c = Class.forName(className);
                log.fine("Class "+className+" found. Now instantiating it using the default constructor");
                // The class needs an accessible no-argument constructor and must implement
                // WatcherManager. Otherwise the cast throws ClassCastException, which is not
                // caught here.
                manager = (WatcherManager)c.newInstance();
                log.fine("WatcherManager instantiated.");
            } catch(ClassNotFoundException cnfe){
                log.severe("Could not locate class ["+className+
                            "] Error: "+cnfe.getMessage());
            } catch(IllegalAccessException iae){
                log.severe("Could not access class ["+className+
                            "] Error: "+iae.getMessage());
            } catch(InstantiationException ie){
                log.severe("Could not instantiate class ["+className+
                            "] Error: "+ie.getMessage());
            }
        }else{            
            log.severe("The watcher manager classname property has not been defined. Cannot continue.");
        }
        return manager;
    }
}
