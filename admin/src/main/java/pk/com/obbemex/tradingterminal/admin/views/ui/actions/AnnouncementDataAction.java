/*
 * Eclipse command handler that asks FinnacialDataCommon for a URL, built from the financial-data
 * credentials, IP, client and base URL held in Resources, and opens it in the workbench's external
 * browser. Exceptions are logged at info level rather than thrown, and execute returns null in
 * every case.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.FinnacialDataCommon;
import pk.com.obbemex.tradingterminal.core.Resources;

public class AnnouncementDataAction extends AbstractHandler {

	private Log logger = LogFactory.getLog(this.getClass());

	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {

			logger.info("" + "AnnouncementDataAction");

			String strResponse = "";
			// This is the same call FinnancialDataAction makes, except that the last argument is
			// true here; what that flag selects is decided inside FinnacialDataCommon.
			strResponse = FinnacialDataCommon.getFinnancialDataUrl(Resources.finDataUserName,
					Resources.finDataPassword, Resources.finDataIP, Resources.finDataClient, Resources.finDataUrl, true);

			logger.info("" + "Response : " + strResponse);

			// A null response skips the browser step. A malformed URL string throws inside the
			// inner try and is only printed and logged.
			if (strResponse != null) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(strResponse));

				} catch (Exception e) {
					e.printStackTrace();

					logger.info("" + "Exception in Finnancial Data Link : " + e.getMessage());

				}
			}
		} catch (Exception e) {

			logger.info("" + "Exception : " + e.getMessage());

		}

		return null;
	}

}
