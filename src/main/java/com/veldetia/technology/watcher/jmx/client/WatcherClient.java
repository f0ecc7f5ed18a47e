package com.veldetia.technology.watcher.jmx.client;

import com.veldetia.cs.grc.GRCFile;
import com.veldetia.cs.grc.GRCFileInfo;
import com.veldetia.cs.grc.GRCParam;
import com.veldetia.cs.grc.GRCReader;
import com.veldetia.technology.watcher.WatcherException;
import com.veldetia.technology.watcher.WatcherMainMBean;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The <code>WatcherClient</code> class provides access to Watcher 
 * JMX implementation from outside the Watcher Java Virtual Machine.
 */
public class WatcherClient 
{
  private MBeanServerConnection connection;
  private JMXConnector connector;
  private String watcherName="com.veldetia.ad:type=Watcher";
  private static final String MANAGEMENT_PORT = "MANAGEMENT_PORT";
  private static final String DISPATCHER_GRC_SECTION = "dispatcher";
  private Logger log = Logger.getLogger("com.veldetia.technology.watcher.jmx.client.WatcherClient");
  private GRCReader grc;
  private GRCFileInfo grcFileInfo; 

  /**
   * Constructs a {@link WatcherClient} which reads the GRC file given by the
   * RCFILE system property and connects to localhost on the port given by the
   * MANAGEMENT_PORT environment variable.
   * 
   * @throws WatcherException if the JMX argument generation raised an exception.
   */
  public WatcherClient() throws WatcherException
  {
    try 
    {

      // Only this constructor loads the GRC file. With the other constructors grc stays null, so
      // getParameter always returns null.
      initGRC();
      String manPortS = System.getenv(MANAGEMENT_PORT);
      if(null == manPortS)
      {
        log.severe("Unable to get environment variable MANAGEMENT_PORT");
        throw new WatcherException("Unable to get environment variable MANAGEMENT_PORT");
      }
      log.config("Management port is: "+manPortS);
      
      int jmxPort = 0;
      try 
      {
        jmxPort = Integer.parseInt(manPortS);
      } 
      catch (NumberFormatException nfe) 
      {
        log.severe(manPortS+" is not a valid number: "+nfe.getMessage());
        throw new WatcherException(nfe);
      }
      
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"+jmxPort+"/jmxrmi");
      
      this.connection = connect(url);
    } 
    catch (WatcherException e) 
    {
      throw e;
    } 
    catch (Exception e) 
    {
      log.log(Level.WARNING, "Exception caught while initialising", e);
      throw new WatcherException("Failed to construct JMX URL", e);
    }
  }

  /**
   * Constructs a {@link WatcherClient} which connects to localhost
   * 
   * @param port port of the RMI connection/registry.
   * @throws WatcherException if the JMX argument generation raised an exception.
   */
  public WatcherClient(int port) throws WatcherException
  {
    this("localhost", port);
  }

  /**
   * Constructs a {@link WatcherClient}.
   * 
   * @param host host of the RMI connection/registry.
   * @param port port of the RMI connection/registry.
   * @throws WatcherException if the JMX argument generation raised an exception.
   */
  public WatcherClient(String host, int port) throws WatcherException
  {
    try
    {
      // The connector is looked up in the RMI registry at host and port, as in the default
      // constructor.
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"+host+":"+port+"/jmxrmi");
      this.connection = connect(url);
    } 
    catch (WatcherException e) 
    {
      throw e;
    }
    catch (Exception e) 
    {
      log.log(Level.WARNING, "Exception caught while initialising", e);
      throw new WatcherException("Failed to construct JMX URL", e);
    }
  }
  
  /**
   * Constructs a {@link WatcherClient}.
   * 
   * @param serviceURL JMX service URL, for example, 
   * service:jmx:rmi:///jndi/rmi://localhost:9089/jmxrmi
   * @throws WatcherException if the JMX argument generation raised an exception.
   */  
  public WatcherClient(JMXServiceURL serviceURL) throws WatcherException
  {
    this.connection = connect(serviceURL);
  }

  /**
   * Creates a connection to the JMX server using the given <code>serviceURL</code>.
   * 
   * @param serviceURL JMX service URL.
   * @return MBeanServerConnection instance
   * @throws WatcherException if a connection could not be 
   * established to the JMX server.
   */
  private MBeanServerConnection connect(JMXServiceURL serviceURL) throws WatcherException 
  {
    try 
    {
      // The connector is kept so that close() can release it.
      connector = JMXConnectorFactory.connect(serviceURL);
      
      return connector.getMBeanServerConnection();
    } 
    catch (Exception e) 
    {
      log.log(Level.WARNING, "Exception caught while connecting to "+serviceURL, e);
      throw new WatcherException("Failed to connect to "+serviceURL, e);
    }
  }

  /**
   * Creates a proxy for the Watcher MBean registered in the target
   * server.
   * 
   * @return a proxy instance for the Watcher MBean.
   * @throws WatcherException if the proxy instance could not be
   * created. For example, if there is no Watcher instance 
   * registered in the JMX server.
   */
  public WatcherMainMBean getWatcherProxy() throws WatcherException 
  {
    try 
    {
    	// The pattern matches a Watcher MBean in any domain. When several are registered, only the
    	// first one returned by the set's iterator is used, so which one is picked is not fixed.
    	// Each call overwrites watcherName with that canonical name.
    	Set<ObjectName> names = connection.queryNames(null, new ObjectName("*:type=Watcher,*"));
    	if(names == null || 0 == names.size())
    		throw new WatcherException("Unable to find any registered watchers");
    	Iterator<ObjectName> it = names.iterator();
    
    	if(it.hasNext())
    	{
    		ObjectName tempName = it.next();
    		watcherName = tempName.getCanonicalName();
    	}
    	
      // Passing true makes the proxy also implement NotificationBroadcaster, so callers can
      // register JMX notification listeners through it.
      return MBeanServerInvocationHandler.newProxyInstance(connection,
                                                           new ObjectName(watcherName),
                                                           WatcherMainMBean.class, 
                                                           true);
    } 
    catch (Exception e) 
    {
      log.log(Level.WARNING, "Failed to create Watcher proxy", e);
      throw new WatcherException("Failed to create Watcher proxy", e);
    }
  }
  
  /**
   * Closes the connection to the JMX server.
   * 
   * @throws WatcherException if the connection could not be closed.
   */
  public void close() throws WatcherException
  {
    try 
    {
      connector.close();
    } 
    catch (Exception e) 
    {
      throw new WatcherException("Failed to close the connection", e);
    }
  }

  /**
   * RCFILE is read as a Java system property, while the port comes from an environment variable.
   * If RCFILE is unset, construction fails before any connection is tried.
   */
  private synchronized void initGRC() throws WatcherException
  {
    
    String grcFile = System.getProperty("RCFILE");
    if(grcFile == null)
    {
      log.severe("RCFILE system property is not set");
      throw new WatcherException("RCFILE system property is not set");
    }
  
    try 
    {
      // The file info supplies both the directory that GRCFile is opened from and the context used
      // later in parameter lookups.
      grcFileInfo = GRCFile.getFileInfo(grcFile);
      grc = new GRCFile(grcFileInfo.getDirectory());
    } 
    catch (Exception e) 
    {
      log.log(Level.SEVERE, "Failed to read grc file: "+grcFile, e);
      throw new WatcherException("Failed to read grc file", e);
    }
  }
  
  /**
   * Looks the parameter up in the "dispatcher" section.
   */
  public synchronized String getParameter(String name)
  {
    return getParameter(DISPATCHER_GRC_SECTION, name);
  }


  /**
   * Never throws. It returns null when the GRC was not loaded, when the parameter is missing, or
   * when the lookup fails, so callers cannot tell these cases apart.
   */
  public synchronized String getParameter(String section, String name)
  {
    try 
    {
      if(grc == null)
        return null;
      GRCParam param = grc.getParameter(name, section, grcFileInfo.getContext());
    
      if(param == null)
      {
        log.warning("GRC parameter "+name+" not found from section "+section);
        return null;
      }
   
      return param.getValue();
    } 
    catch (Exception e) 
    {
      log.log(Level.WARNING, "Exception caught while getting grc parameter "+name, e);
      return null;
    }
  }

}
