package pk.com.obbemex.tradingterminal.kseServer;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the login dialog and the general preference page, read from messages.properties
 * beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "pk.com.obbemex.tradingterminal.kseServer.messages"; //$NON-NLS-1$

	public static String LoginDialog_Caption;
	public static String LoginDialog_UserName;
	public static String LoginDialog_Password;
	public static String LoginDialog_Server;
	public static String LoginDialog_SavePassword;
	public static String LoginDialog_Title;
	public static String LoginDialog_Description;

	public static String GeneralPreferencesPage_UserName;
	public static String GeneralPreferencesPage_Password;
	public static String GeneralPreferencesPage_WarningMessage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
