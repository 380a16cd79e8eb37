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

/**
 * Sets up the workbench window; once it is open, creates the trading providers that plug-ins
 * contribute to the extension point tradingProviders (creating one starts its login).
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public static final String TRADING_PROVIDERS_ID = "pk.com.obbemex.tradingterminal.core.tradingProviders"; //$NON-NLS-1$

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
		Display.getCurrent().asyncExec(this::createTradingProviders);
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
