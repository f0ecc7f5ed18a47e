package com.veldetia.technology.watcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread that owns the executor running every watcher. run() only waits for a shutdown request and
 * then drains the pool.
 */
public class WatcherScheduler extends Thread {

    /**
     * At most this many watcher executions run at once, and others wait for a free thread.
     */
    private final int POOLSIZE = 10;

    private ScheduledThreadPoolExecutor ses;
    private List<ScheduledFuture> scheduledItems;
    /**
     * Set by shutdown() from another thread and polled by run().
     */
    private volatile boolean shutdown = false;
    private volatile boolean dirty = false;
    private static final Logger log = Logger.getLogger("com.veldetia.technology.watcher.WatcherScheduler");
    private final Object shutdownLock = new Object();
    private String managerName = null;


    /**
     * All watchers are scheduled here, so they start running before start() is called on this
     * thread.
     */
    public WatcherScheduler() throws WatcherException{
        super("WatcherScheduler");

        ses = new ScheduledThreadPoolExecutor(POOLSIZE);
        scheduledItems = new LinkedList<ScheduledFuture>();
        
        WatcherManager manager = WatcherManagerFactory.createWatcherManager();
        if(null == manager){
            log.severe("Failed to load WatcherManager. See log file for more details");
            throw new WatcherException("Failed to load WatcherManager. See log file for more details");
        }else{            
            managerName = manager.getName();
        }

        // init() returning false is not an error. The scheduler is built with no watchers, and
        // run() just waits for shutdown.
        boolean initOK = false;
        try{
            //initialise the manager
            initOK = manager.init();            
        }catch(WatcherException we){
            log.log(Level.SEVERE,"Failed to initialise manager: {0}",we.getMessage());
            throw we;
        }catch(Exception e){
            log.log(Level.SEVERE,"Failed to initialise manager: {0}",e.getMessage());
            throw new WatcherException("Manager initialisation failed",e);
        }

         //only get watchers if manager initialisation was problem free
        if(true == initOK){

             //get a list of watchers from the manager
            List<WatcherBase> items = manager.getWatchers();

             //paranoid check for a null list -- should never happen
            if(null == items){
                log.severe("Got a null while expecting a list of watcher items for scheduling.");
                throw new WatcherException("No watchers to schedule even if init() was OK");
            }
            log.log(Level.INFO, "Got {0} watchers to schedule.", items.size());
            ScheduledFuture future;

            Iterator<WatcherBase> it = items.listIterator();
            while (it.hasNext()) {
                WatcherBase wi = it.next();
                log.log(Level.INFO,
                        "Scheduling {0} at rate: {1} (seconds)",
                        new Object[]{wi.getID(), wi.getPeriod()});
                // First run after one period, then every period. A watcher whose run throws is not
                // executed again.
                future = ses.scheduleAtFixedRate(wi, wi.getPeriod(),
                        wi.getPeriod(), TimeUnit.SECONDS);
                // Lets the watcher cancel its own schedule through WatcherBase.cancel.
                wi.setScheduledFuture(future);
                scheduledItems.add(future);
            }
        }//initOK == true
    }

    //return manager name or null
    public String getManagerName(){
       return managerName;
    }

    /**
     * Main scheduler thread will wait around indefinitely until it is told
     * to shutdown. Shutdown is initiated only by a public shutdown() method
     * call.
     *
     * @see shutdown
     *
     */
    @Override
    public void run() {
        synchronized (shutdownLock) {
            while (shutdown == false) {
                try {
                    // shutdown() sets the flag without notifying, so this timed wait notices it
                    // within about a second.
                    shutdownLock.wait(1000);
                } catch (InterruptedException ie) {
                }
            }

            if (shutdown == true) {
                log.info("Instructing thread pool to shutdown");
                // With the executor's default policy, periodic watchers are not run again after
                // this. A clean shutdown lets executions already in progress finish, and a dirty
                // one interrupts them.
                if (dirty) {
                    ses.shutdownNow();
                } else {
                    ses.shutdown(); //complete work in queue and terminate
                }
            }

            try {
                // Polls until the pool terminates while still holding shutdownLock, so shutdown()
                // callers block until a long-running watcher returns. Any exception ends the wait
                // silently.
                for (;;) {
                    //returns true if shutdown has been called
                    //and all tasks have completed execution
                    if (true == ses.isTerminated()) {
                        break;
                    }
                    log.fine("Waiting for thread pool to terminate");
                    if (true == ses.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                        break;
                    }
                }
            } catch (Exception ee) {
            }

            log.fine("Thread pool terminated");

        }
    }

    /**
     * MUST be invoked if you wish to correctly shutdown this Scheduler
     *
     * @param dirty indicates whether or not to perform a clean or dirty shutdown
     */
    public void shutdown(boolean dirty) {
        synchronized (shutdownLock) {
            this.dirty = dirty;
            shutdown = true;
        }
    }
}
