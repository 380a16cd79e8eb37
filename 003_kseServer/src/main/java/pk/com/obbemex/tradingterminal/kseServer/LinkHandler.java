/*
 * Holds the one connection setup object, built on the first `getInstance` call. Building it
 * installs a new shared trade queue in `Resources` and a `MessageCollector` reading from it.
 * `init` shows the login dialog only while `Resources.loginStatus` is false. The dialog first
 * needs `loadProperties` to read the configuration file and `loadConnections` to fill the
 * connection list. `loadConnections` also copies the feed dump file, local feed option, UDP ports
 * and web service paths into `Resources`. The entered user name and password are kept in fields.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;
import pk.com.obbemex.tradingterminal.trading.MessageCollector;

/**
 * Handles the connection setup: loads the configuration file
 * and opens the login dialog
 */
public class LinkHandler {
	
	public static final String NO_OF_CONNECTIONS_TAG = "NO_OF_CONNECTIONS";
	public static final String CONNECTION_TAG = "CONNECTION";
	public static final String TIME_ZONE_TAG = "TIME_ZONE";
	public static final String FEED_DUMP_FILE_TAG = "FEED_DUMP_FILE";
	public static final String READ_LOCAL_FEED_TAG = "READ_LOCAL_FEED";
	public static final String NO_OF_PORTS_TAG = "NO_OF_PORTS";
	public static final String PORT_TAG = "PORT";
	public static final String PARSER_PORT_TAG = "PARSER_PORT";
	public static final String IP_WEB_SERVICE_PATH_TAG = "IP_WEB_SERVICE_PATH";
	public static final String WEB_SERVICE_PATH_TAG = "WEB_SERVICE_PATH";
	
	/**
	 * Filled by `loadProperties` and read by `loadConnections`, so the load must come first.
	 */
	Properties configProps = new Properties();
	private static LinkHandler instance = null;
	private String userName = "";
	private String password = "";
	private String[] connectionStrings = null;
    private MessageCollector messageCollector;
	private Log log = LogFactory.getLog(getClass());
	
	private LinkHandler(){
		
		// Runs once per instance. Because `getInstance` reuses the instance, later calls do not
		// replace the queue.
		Resources.tradeQueue = new FIFOQueue();	        
		messageCollector = new MessageCollector(Resources.tradeQueue);
	}
	
	/**
	 * Initializes the Link Handler. 
	 */
	public void init() {
		
	    if ( Resources.loginStatus == false) {
	    	openLoginDialog();
	    }
	}
	
	/**
	 * Returns an instance of Link Handler
	 * @return an instance of LinkHandler
	 */
	public static LinkHandler getInstance() {
	    if (instance == null) {
	        instance = new LinkHandler();
	    }
	    return instance;
	}
	
	/**
	 * Opens the Login Dialog
	 * @return false if the Login Dialog is cancelled
	 */
	private boolean openLoginDialog() {
		
		// If the file cannot be read, no dialog is shown and the method still returns true. Only a
		// cancelled dialog returns false, and `init` does not use the result.
		if(loadProperties()) {
			loadConnections();
			LoginDialog dlg = new LoginDialog(connectionStrings);
			if (dlg.open() != IDialogConstants.OK_ID) {
				return false;
			}
			userName = dlg.getUserName();
			password = dlg.getPassword();
						
		}
		return true;
	}

	/**
	 * Get the pre-defined Connection Information
	 * @return true if the configuration file is loaded successfully 
	 */
	private boolean loadProperties() {
		
		try {
		    // The config file name is appended directly to the workspace location's portable
		    // string, with no separator added.
		    FileInputStream inputStream = new FileInputStream(Platform.getLocation().toPortableString() + Resources.configFile);
			configProps.load(inputStream);
			inputStream.close();			
			return true;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Loads all the Connection Strings defined in the Configuration file	
	 */
	private void loadConnections() {
		
		// A missing or non-numeric count throws `NumberFormatException`, which nothing here
		// catches.
		int noOfConnections = Integer.parseInt(configProps.getProperty(NO_OF_CONNECTIONS_TAG));
		if(noOfConnections > 0) {
			connectionStrings = new String[noOfConnections];
			for(int i=0 ; i < noOfConnections ; i++) {
				// Keys are numbered from 1. A count of 2 reads `CONNECTION1` and `CONNECTION2`,
				// and a missing key leaves a null entry.
				connectionStrings[i] = configProps.getProperty(CONNECTION_TAG + (i+1));
			}
		} else {
			MessageDialog.openError(	null, 
										"Trading Terminal", 
										"Connection Failed:\n"
										+ "Invalid number of connections defined in the configuration file."
									);
			// A count of zero or less ends the whole application after the error dialog.
			System.exit(0);
		}
        Resources.feedDumpFile = configProps.getProperty(FEED_DUMP_FILE_TAG); 
        if(Resources.feedDumpFile != null && !Resources.feedDumpFile.trim().equals(""))
        {
        	// The dump file name is resolved under the workspace directory and stored back as an
        	// absolute path.
        	File f = new File(Platform.getLocation().toFile(), Resources.feedDumpFile);
        	Resources.feedDumpFile = f.getAbsolutePath();
        }
        
        // Only `YES`, in any case, turns the option on. Any other value leaves `localFeedOption`
        // at whatever it already held.
        if(configProps.getProperty(READ_LOCAL_FEED_TAG) != null && configProps.getProperty(READ_LOCAL_FEED_TAG).equalsIgnoreCase("YES")) {
        	Resources.localFeedOption = true;
        }
        log.info("Local Feed option " + Resources.localFeedOption);
        log.info("Feed Dump File "+Resources.feedDumpFile);
		if(Resources.localFeedOption) {
			//Loading Ports configuration
			int noOfPorts = Integer.parseInt(configProps.getProperty(NO_OF_PORTS_TAG));
			if(noOfPorts > 0) {
				Resources.udpPorts = new String[noOfPorts];
				Resources.udpPortsParsers = new String[noOfPorts];
				
				for(int i=0 ; i < noOfPorts ; i++) {
					Resources.udpPorts[i] = configProps.getProperty(PORT_TAG + (i+1));
					Resources.udpPortsParsers[i] = configProps.getProperty(PARSER_PORT_TAG + (i+1));
				}
			}
		}
		
		Resources.smsWebServicePath = configProps.getProperty(WEB_SERVICE_PATH_TAG);
		Resources.ipWebServicePath = configProps.getProperty(IP_WEB_SERVICE_PATH_TAG);
		log.info("IP Web Service " + Resources.ipWebServicePath);
	}
}
