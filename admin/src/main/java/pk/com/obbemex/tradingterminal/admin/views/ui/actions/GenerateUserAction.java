/*
 * Command handler that creates a new dialog on each execution and returns null, as the command
 * yields no result.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import pk.com.obbemex.tradingterminal.admin.dialog.GenerateUserDialog;

/** Opens the GenerateUserDialog, which creates a user. */
public class GenerateUserAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		GenerateUserDialog dialog = new GenerateUserDialog();
		// open waits here until the dialog is closed, so execute ends after the user is done.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
