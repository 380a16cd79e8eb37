/*
 * Command handler that fetches a URL from FinnacialDataCommon and opens it in the workbench's
 * external browser. The URL is built from the financial-data username, password, IP, client and
 * base URL held in Resources. validateValues checks four of those same static fields and reports
 * the first bad one in an error dialog. Exceptions in execute are logged at info level and not
 * rethrown.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.FinnacialDataCommon;
import pk.com.obbemex.tradingterminal.core.Resources;

public class FinnancialDataAction extends AbstractHandler {

	public static final int CONNECTON_TIMEOUT_MILLISECONDS = 60000;

	private Log logger = LogFactory.getLog(this.getClass());

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {

			// Logs the configured username, IP and client before the request; the password is not
			// part of this line.
			logger.info("" + "%%%%%%%%%%############$%$#&&&&&&&&&&&&&&&&&&&&&&$%### AppGlobal.ALFALAH / ZAFAR / BMA / SHAJARPAK / FOUNDAION/ ELIXIR / BIPL / " +
					Resources.finDataUserName +
					Resources.finDataIP + Resources.finDataClient +"" + " end of values");

			String strResponse = "";
			// The last argument is false, whereas AnnouncementDataAction passes true to the same
			// helper.
			strResponse = FinnacialDataCommon.getFinnancialDataUrl(Resources.finDataUserName,
				Resources.finDataPassword, Resources.finDataIP, Resources.finDataClient, Resources.finDataUrl, false);

			logger.info("" + "Response : " + strResponse);

			// A null response skips the browser step. An invalid URL string is caught by the inner
			// try and only logged.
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

	/**
	 * Checks username, password, IP and client in that order, and returns false at the first one
	 * that is null or empty, after showing an error dialog and logging it. For example, an empty
	 * username with a null IP reports only the username. finDataUrl is not checked.
	 */
	public boolean validateValues() {
		String strMessage = "";
		boolean result = true;
		if ((Resources.finDataUserName == null) || Resources.finDataUserName.isEmpty()) {
			strMessage = "UserName cannot be null";
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Invalid Parameters:", strMessage);
			logger.info("" + "Invalid Finnancial Data UserName");
			return false;
		}
		if ((Resources.finDataPassword == null) || Resources.finDataPassword.isEmpty()) {
			strMessage = "Password cannot be null";
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Invalid Parameters:", strMessage);
			logger.info("" + "Invalid Finnancial Data Password");
			return false;
		}
		if ((Resources.finDataIP == null) || Resources.finDataIP.isEmpty()) {
			strMessage = "IP cannot be null";
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Invalid Parameters:", strMessage);
			logger.info("" + "Invalid Finnancial Data IP");
			return false;
		}
		if ((Resources.finDataClient == null) || Resources.finDataClient.isEmpty()) {
			strMessage = "Client cannot be null";
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Invalid Parameters:", strMessage);
			logger.info("" + "Invalid Finnancial Data Client");
			return false;
		}

		// result is still true here, because every failing check has already returned false.
		return result;

	}

}
