/*
 * Command handler that opens one new modal dialog per invocation and returns null as the command's
 * result.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import pk.com.obbemex.tradingterminal.admin.dialog.LiquidateStockDialog;

/** Opens the LiquidateStockDialog, which liquidates the holdings of a program. */
public class LiquidateStockAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LiquidateStockDialog dialog = new LiquidateStockDialog();
		// Blocking makes open run the dialog's event loop and return only when the dialog closes.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
