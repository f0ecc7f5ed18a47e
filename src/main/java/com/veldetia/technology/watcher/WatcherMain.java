package com.veldetia.technology.watcher;

import com.veldetia.technology.watcher.jmx.client.WatcherClient;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Entry point and JMX MBean. "start" runs the scheduler in this process, while "stop" and "status"
 * reach a running process through a JMX proxy.
 */
public class WatcherMain implements WatcherMainMBean
{

    /**
     *
     * @param state
     */
    public static void setWatcherState(WatcherState state) {
        currentState = state;
    }

    /**
     * Static, so every instance and the MBean report the same state. The main thread and JMX
     * shutdown calls write it without synchronization.
     */
    private static WatcherState currentState = WatcherState.INITIAL;

    /**
     * Set only on the "start" path. shutdown() uses it to mark a dirty shutdown.
     */
    private ShutdownHook hook; //stores a ShutdownHook reference

    /**
     * Constructs a watcher
     */
    public WatcherMain() {

    }

    /**
     * Enum used to signify current watcher state
     */
    public static enum WatcherState { INITIAL, STARTING, RUNNING, STOPPING, STOPPED };

   /*
    Logger instance for WatcherMainClass
    */
    private static final Logger log = Logger.getLogger(WatcherMain.class.getName());

    private WatcherScheduler ws;

    public void startWatcher(String[] args) {

        setWatcherState(WatcherState.INITIAL);

        //value of the first parameter on the command line determines
        //what to do
        String action = args[0];


        // args[0] is the action, and main guarantees exactly one argument. An unknown action
        // matches no branch and does nothing.
        if (action.equals("start")) {
            setWatcherState(WatcherState.STARTING);

            try{
                // Constructing the scheduler loads the manager and schedules every watcher, and
                // any failure exits with status 1.
                ws = new WatcherScheduler();
            }catch(WatcherException we){
                System.exit(1);
            }catch (Exception e){
                System.exit(1);
            }

           try{
              // Registration reads the manager name from ws, so it must follow scheduler creation.
              initialiseJMX();
           }catch(Exception ee){
              log.log(Level.SEVERE,"Failed to initialise JMX for watcher: {0}",ee.getMessage());
              System.exit(1);
           }

            // The hook is added after start, so JVM termination asks the running scheduler to shut
            // down and waits for it.
            ws.start(); //start scheduler
            hook = new ShutdownHook(ws);
            Runtime.getRuntime().addShutdownHook(hook);

            setWatcherState(WatcherState.RUNNING);

            //wait for the scheduler to terminate
            try {
                // Returns only after a shutdown request arrives through JMX or the hook. An
                // interruption is ignored and the state goes straight to STOPPED.
                ws.join();
            } catch (InterruptedException ie) { }
            setWatcherState(WatcherState.STOPPED);
        } else if (action.equals("stop")) {
            try{
               WatcherClient client = new WatcherClient();
               WatcherMainMBean proxy = client.getWatcherProxy();
               // Requests a clean shutdown of the running process and returns without waiting for
               // it to stop.
               if(false == proxy.shutdown(false)){
                  log.warning("Failed to start watcher shutdown");
               }
               client.close();
            }catch(Exception ee){
               log.log(Level.WARNING,"Failed to get watcher status: {0}",ee.getMessage());
               System.exit(1); 
            }
        }
        else if (action.equals("status")) {
           try{
              WatcherClient client = new WatcherClient();
              WatcherMainMBean proxy = client.getWatcherProxy();
              System.out.println("Status: "+proxy.getStatus());
              client.close();
           }catch(Exception ee){
              log.log(Level.WARNING,"Failed to get watcher status: {0}",ee.getMessage());
              // An unreachable process is reported as STOPPED, with exit status 1.
              System.out.println("Status: STOPPED");
              System.exit(1);
           }          
        }
        else if (action.equals("reconfig")) {
            log.warning("Watchers do not support reconfig");
        }
    }

    public static void main(String[] args) {
        // Exactly one argument is accepted, and any other count exits with status 1.
        if (args.length != 1) {
            System.err.println("No arguments specified");
            System.exit(1);
        }

        WatcherMain wm = new WatcherMain();
        wm.startWatcher(args);
    }

    /**
     * Registers this instance as an MBean with the platform MBean server
     * @throws Exception
      *
     */
    private void initialiseJMX() throws Exception {
         // Example: manager name "disk" gives "com.veldetia.ad:type=Watcher,name=disk". A null name
         // leaves just the type key.
         String name = "com.veldetia.ad:type=Watcher";
         try{
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            if(ws.getManagerName() != null){
               name = name + ",name=" + ws.getManagerName();
            }  
            ObjectName oname = new ObjectName(name);
            server.registerMBean(this,oname);
         }catch(Exception e){
            log.log(Level.WARNING,"Exception caught while registering mbean "+name,e);
            throw e;
         }
     }

    /**
     * Instances of this class are used to implement shutdown support
     * when JVM termination is initiated
     */
    class ShutdownHook extends Thread {

        private WatcherScheduler scheduler;
        /**
         * Set from a JMX shutdown call and read later by the hook thread at JVM exit.
         */
        private boolean dirty = false;

        /**
         * Runs at JVM termination. It requests scheduler shutdown with the recorded dirty flag and
         * waits for the scheduler thread so the pool can drain.
         */
        public ShutdownHook(WatcherScheduler sch) {
            super("ShutdownHook");
            scheduler = sch;
        }

        /**
         * Tell the scheduler that this is a dirty shutdown
         *
         */
        public void setDirty()
        {
            dirty = true;
        }

        /**
         * Method is called by JVM when a shutdown is initiated.
         * This ensures that everything gets done in an orderly fashion
         *
         */
        @Override
        public void run() {
            scheduler.shutdown(dirty);
            try {
                scheduler.join();
            } catch (InterruptedException ie) { System.err.println("Wait interrupted"); }
        }
    }

    @Override
    public String getStatus(){
       return currentState.name();
    }

    @Override
    public boolean shutdown(boolean dirty){
       //First set the watcher state to STOPPING
       setWatcherState(WatcherState.STOPPING);
       // Marks the hook so a later JVM exit repeats the shutdown with the same dirty flag.
       if(true == dirty){
          hook.setDirty();
       }
       // Returns true at once, and the scheduler stops asynchronously.
       ws.shutdown(dirty);
       return true;
    }
}
