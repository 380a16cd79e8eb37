/*
 * Command handler: every execution opens a new dialog and returns null, since the command produces
 * no value.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import pk.com.obbemex.tradingterminal.admin.dialog.UploadUsersDialog;

/** Opens the UploadUsersDialog, which creates the users of a file. */
public class UploadUsersAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		UploadUsersDialog dialog = new UploadUsersDialog();
		// Blocking keeps open from returning until the user closes the dialog.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
