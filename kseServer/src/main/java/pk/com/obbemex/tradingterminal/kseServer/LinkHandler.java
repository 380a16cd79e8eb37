/*
 * Reads the terminal's configuration properties file from the platform workspace location and uses
 * it to fill shared static settings in Resources before the login dialog is shown. getInstance
 * lazily creates a single LinkHandler, whose constructor installs a new FIFOQueue as
 * Resources.tradeQueue and gives that queue to a MessageCollector. init follows the login path
 * only while Resources.loginStatus is false. openLoginDialog calls loadProperties first, because
 * loadConnections and loadExpiredNewsUrls both read configProps, and then passes the collected
 * connection strings to LoginDialog.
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

public class LinkHandler
{
        public static final String NO_OF_CONNECTIONS_TAG = "NO_OF_CONNECTIONS";
        public static final String CONNECTION_TAG = "CONNECTION";
        public static final String TIME_ZONE_TAG = "TIME_ZONE";
        public static final String FEED_DUMP_FILE_TAG = "FEED_DUMP_FILE";
        public static final String READ_LOCAL_FEED_TAG = "READ_LOCAL_FEED";
        public static final String NO_OF_PORTS_TAG = "NO_OF_PORTS";
        public static final String PORT_TAG = "PORT";
        public static final String PARSER_PORT_TAG = "PARSER_PORT";
        public static final String IP_WEB_SERVICE_PATH_TAG = "IP_WEB_SERVICE_PATH";
        public static final String REGISTRATION_WEB_SERVICE_PATH_TAG = "REGISTRATION_WEB_SERVICE_PATH";
        public static final String WEB_SERVICE_PATH_TAG = "WEB_SERVICE_PATH";
        public static final String IGNORE_AUTOUPDATE_URL_TAG = "IGNORE_AUTOUPDATE_URL";
        /**
         * Filled by loadProperties and read by loadConnections and loadExpiredNewsUrls; it stays
         * empty if the file cannot be read.
         */
        Properties configProps = new Properties();
        private static LinkHandler instance = null;
        private String userName = "";
        private String password = "";
        /**
         * Holds the values of CONNECTION1 to CONNECTIONn in order; it stays null until
         * loadConnections sees a positive count.
         */
        private String[] connectionStrings = null;
        private MessageCollector messageCollector;
        private Log log = LogFactory.getLog(getClass());

        /**
         * Replaces Resources.tradeQueue on construction, so the collector and other users of
         * Resources.tradeQueue share one queue object.
         */
        private LinkHandler() {
                Resources.tradeQueue = new FIFOQueue();
                this.messageCollector = new MessageCollector(
                                Resources.tradeQueue);
        }

        public void init() {
                if (!Resources.loginStatus) {
                        openLoginDialog();
                }
        }

        /**
         * Creates the instance on the first call, and later calls return that same object, so the
         * queue and the collector are built once.
         */
        public static LinkHandler getInstance() {
                if (instance == null) {
                        instance = new LinkHandler();
                }
                return instance;
        }

        /**
         * Returns false only when the dialog closes with something other than OK. If the
         * properties cannot be loaded, no dialog is shown and the method returns true.
         */
        private boolean openLoginDialog() {
                if (loadProperties()) {
                        loadConnections();
                        loadExpiredNewsUrls();
                        LoginDialog dlg = new LoginDialog(connectionStrings);
                        if (dlg.open() != IDialogConstants.OK_ID) {
                                return false;
                        }

                }

                return true;
        }

        private boolean loadProperties() {
                try {
                        // The path is the workspace location string with Resources.configFile
                        // appended directly, with no separator inserted between them.
                        FileInputStream inputStream = new FileInputStream(
                                        Platform.getLocation().toPortableString()
                                                        + Resources.configFile);

                        this.configProps.load(inputStream);
                        inputStream.close();

                        return true;
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return false;
        }

        private void loadConnections() {
                // Integer.parseInt throws NumberFormatException if NO_OF_CONNECTIONS is absent or
                // is not a number.
                int noOfConnections = Integer.parseInt(this.configProps
                                .getProperty(NO_OF_CONNECTIONS_TAG));
                if (noOfConnections > 0) {
                        this.connectionStrings = new String[noOfConnections];
                        for (int i = 0; i < noOfConnections; i++) {
                                // Keys are 1-based. With NO_OF_CONNECTIONS=2, CONNECTION1 and
                                // CONNECTION2 go into indexes 0 and 1, and an absent key leaves
                                // null in its slot.
                                this.connectionStrings[i] = this.configProps
                                                .getProperty(CONNECTION_TAG + (i + 1));
                        }
                } else {
                        MessageDialog
                                        .openError(
                                                        null,
                                                        "Trading Terminal",
                                                        "Connection Failed:\nInvalid number of connections defined in the configuration file.");

                        // A count of zero or less shows the error and then ends the application.
                        System.exit(0);
                }

                Resources.feedDumpFile = this.configProps
                                .getProperty(FEED_DUMP_FILE_TAG);
                if ((Resources.feedDumpFile != null)
                                && (!Resources.feedDumpFile.trim().equals(""))) {
                        // A non-blank name is resolved against the workspace directory and stored
                        // back as an absolute path; for example, feed.dat becomes
                        // <workspace>/feed.dat.
                        File f = new File(Platform.getLocation().toFile(),
                                        Resources.feedDumpFile);
                        Resources.feedDumpFile = f.getAbsolutePath();
                }
                // Only YES, in any letter case, sets the flag. Any other value leaves
                // Resources.localFeedOption at the value it already held.
                if ((this.configProps.getProperty(READ_LOCAL_FEED_TAG) != null)
                                && (this.configProps.getProperty(READ_LOCAL_FEED_TAG)
                                                .equalsIgnoreCase("YES"))) {
                        Resources.localFeedOption = true;
                }
                this.log.debug("Local Feed option " + Resources.localFeedOption);

                this.log.debug("Feed Dump File " + Resources.feedDumpFile);
                if (Resources.localFeedOption) {
                        // Ports are read only for the local feed. PORTi and PARSER_PORTi fill
                        // parallel arrays at index i-1, and a count that is not positive leaves
                        // both arrays unchanged.
                        int noOfPorts = Integer.parseInt(this.configProps
                                        .getProperty(NO_OF_PORTS_TAG));
                        if (noOfPorts > 0) {
                                Resources.udpPorts = new String[noOfPorts];
                                Resources.udpPortsParsers = new String[noOfPorts];
                                for (int i = 0; i < noOfPorts; i++) {
                                        Resources.udpPorts[i] = this.configProps
                                                        .getProperty(PORT_TAG + (i + 1));
                                        Resources.udpPortsParsers[i] = this.configProps
                                                        .getProperty(PARSER_PORT_TAG + (i + 1));
                                }

                        }

                }

                Resources.smsWebServicePath = this.configProps
                                .getProperty(WEB_SERVICE_PATH_TAG);
                // Unlike the SMS path above, these two settings default to an empty string when
                // they are absent.
                Resources.ipWebServicePath = this.configProps
                                .getProperty(IP_WEB_SERVICE_PATH_TAG, "");
                this.log.debug("IP Web Service " + Resources.ipWebServicePath);

                Resources.registrationWebServicePath = this.configProps
                                .getProperty(REGISTRATION_WEB_SERVICE_PATH_TAG, "");
                this.log.debug("Registration Web Service "
                                + Resources.registrationWebServicePath);

                // The default value false never equals YES, so only an explicit YES turns this
                // setting on.
                Resources.ignoreAutoUpdateUrl = this.configProps.getProperty(
                                IGNORE_AUTOUPDATE_URL_TAG, "false").equalsIgnoreCase("YES");

                this.log.info("Ignore Autoupdate URL "
                                + Resources.ignoreAutoUpdateUrl);
        }

        /**
         * Adds the news provider Urls to be ignored: two fixed ones plus
         * any listed in the configuration file as EXPIRED_URL_LINK_n.
         */
        private void loadExpiredNewsUrls() {
                // The two fixed entries are added before the configuration is read, so they are
                // present even when no count is configured.
                Resources.IGNORE_NEWS_PROVIDER_URL_SET.add("www.brecorder.com");
                Resources.IGNORE_NEWS_PROVIDER_URL_SET
                        .add("feeds.feedburner.com/com/YEor");
                String noOfUrlsStr = this.configProps
                                .getProperty("NO_OF_EXPIRED_NEWS_URL_LINKS");
                // A missing or empty count ends the method here, while a non-numeric count throws
                // NumberFormatException.
                if (noOfUrlsStr == null || "".equalsIgnoreCase(noOfUrlsStr))
                        return;
                int noOfExpiredNewsUrl = Integer.parseInt(noOfUrlsStr);
                if (noOfExpiredNewsUrl > 0) {
                        String url;
                        for (int i = 0; i < noOfExpiredNewsUrl; i++) {
                                url = this.configProps
                                                .getProperty("EXPIRED_URL_LINK_" + (i + 1));
                                // Missing or empty EXPIRED_URL_LINK_i entries are skipped rather
                                // than added to the set.
                                if (url != null && !"".equalsIgnoreCase(url)) {
                                        Resources.IGNORE_NEWS_PROVIDER_URL_SET.add(url);
                                }
                        }

                }
        }
}
