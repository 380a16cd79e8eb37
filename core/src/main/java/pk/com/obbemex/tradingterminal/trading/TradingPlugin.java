package pk.com.obbemex.tradingterminal.trading;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import pk.com.obbemex.tradingterminal.core.CorePlugin;

/**
 * Gives the trading views the images of the core plug-in.
 */
public class TradingPlugin {

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(CorePlugin.PLUGIN_ID, path);
	}
}
