package pk.com.obbemex.tradingterminal.kseServer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class of the KSE server plug-in.
 */
public class KSEServerPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "pk.com.obbemex.tradingterminal.kseServer";
	
    public static final String PREFS_SHOW_SUBSCRIBERS_ONLY = "SHOW_SUBSCRIBERS_ONLY";
    public static final String PREFS_UPDATE_HISTORY = "UPDATE_HISTORY";
	public static final String USERNAME_PREFS = "USERNAME";
	public static final String PASSWORD_PREFS = "PASSWORD";
	public static final String SERVER_IDX_PREFS = "SERVER_IDX";
	
	//The shared instance.
	private static KSEServerPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public KSEServerPlugin() {
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static KSEServerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
