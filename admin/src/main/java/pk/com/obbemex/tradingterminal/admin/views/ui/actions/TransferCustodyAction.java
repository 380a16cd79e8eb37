/*
 * Command handler that builds a fresh dialog each time it runs and returns null as the command's
 * result.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import pk.com.obbemex.tradingterminal.admin.dialog.TransferCustodyDialog;

/** Opens the TransferCustodyDialog, which moves shares out of a client's custody. */
public class TransferCustodyAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TransferCustodyDialog dialog = new TransferCustodyDialog();
		// open blocks until the dialog is closed, so execute does not return while the dialog is
		// showing.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
