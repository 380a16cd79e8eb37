/*
 * Command handler that opens a TradeConfirmDlg hosting a new TradeConfirmWizard on the current
 * display's active shell.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import pk.com.obbemex.tradingterminal.admin.dialog.TradeConfirmDlg;
import pk.com.obbemex.tradingterminal.admin.dialog.TradeConfirmWizard;

public class TradeConfirmAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TradeConfirmDlg dialog = new TradeConfirmDlg(Display.getCurrent().getActiveShell(), new TradeConfirmWizard());
		// With blocking on, open() returns only after the dialog is closed, so execute finishes
		// after the user is done with the wizard.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
