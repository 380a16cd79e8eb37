package pk.com.obbemex.tradingterminal.core.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows a web page in an SWT Browser. Views open it with a secondary id and give it the page
 * to show through setUrl.
 */
public class WebBrowserView extends ViewPart {

	/** The ID of the view as specified by the extension. */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.webbrowser"; //$NON-NLS-1$

	private Browser browser;

	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
	}

	/** Shows the page at the given URL. */
	public void setUrl(String url) {
		browser.setUrl(url);
	}

	public void setFocus() {
		browser.setFocus();
	}
}
