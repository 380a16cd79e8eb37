package pk.com.obbemex.tradingterminal.kseServer.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the plug-in preference page, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "pk.com.obbemex.tradingterminal.kseServer.preferences.messages"; //$NON-NLS-1$

	public static String PluginPreferencesPage_SnapshotUpdate;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
