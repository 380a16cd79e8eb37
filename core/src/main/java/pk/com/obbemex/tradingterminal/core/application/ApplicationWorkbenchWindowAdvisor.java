package pk.com.obbemex.tradingterminal.core.application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import pk.com.obbemex.tradingterminal.core.FeedMonitor;
import pk.com.obbemex.tradingterminal.core.IFeed;
import pk.com.obbemex.tradingterminal.core.ILevel2Feed;

/**
 * Sets up the workbench window; once it is open, creates and starts the feeds that plug-ins
 * contribute to the extension point feeds, then creates the trading providers that plug-ins
 * contribute to the extension point tradingProviders (creating one starts its login).
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public static final String TRADING_PROVIDERS_ID = "pk.com.obbemex.tradingterminal.core.tradingProviders"; //$NON-NLS-1$

	/**
	 * Id of the extension point of the feeds: &lt;feed id=".." class=".."/&gt; (an IFeed),
	 * &lt;level2Feed id=".." class=".."/&gt; (an ILevel2Feed) and &lt;historyFeed id=".." class=".."/&gt;
	 * (an IHistoryFeed). The id is the one the securities' FeedSources name.
	 */
	public static final String FEEDS_ID = "pk.com.obbemex.tradingterminal.core.feeds"; //$NON-NLS-1$

	private static Log log = LogFactory.getLog(ApplicationWorkbenchWindowAdvisor.class);

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1024, 740));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setTitle("Trading Terminal"); //$NON-NLS-1$
	}

	public void postWindowOpen() {
		createFeeds();
		Display.getCurrent().asyncExec(this::createTradingProviders);
	}

	/** Creates the contributed quote and level 2 feeds, registers them with FeedMonitor and starts them. */
	private void createFeeds() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(FEEDS_ID)) {
			try {
				if (element.getName().equals("feed")) { //$NON-NLS-1$
					IFeed feed = (IFeed) element.createExecutableExtension("class"); //$NON-NLS-1$
					FeedMonitor.addFeed(element.getAttribute("id"), feed); //$NON-NLS-1$
					feed.start();
				} else if (element.getName().equals("level2Feed")) { //$NON-NLS-1$
					ILevel2Feed feed = (ILevel2Feed) element.createExecutableExtension("class"); //$NON-NLS-1$
					FeedMonitor.addLevel2Feed(element.getAttribute("id"), feed); //$NON-NLS-1$
					feed.startLevel2();
				}
			} catch (CoreException e) {
				log.error("unable to create the feed " + element.getAttribute("class"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private void createTradingProviders() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TRADING_PROVIDERS_ID)) {
			try {
				element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				log.error("unable to create the trading provider " + element.getAttribute("class"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
