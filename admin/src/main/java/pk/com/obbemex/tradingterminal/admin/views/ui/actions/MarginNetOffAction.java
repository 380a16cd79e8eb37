/*
 * Command handler that opens a new modal dialog per invocation; unlike the sibling handlers, it
 * gives the dialog a parent shell.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import pk.com.obbemex.tradingterminal.admin.dialog.MarginNetOffDialog;

/** Opens the MarginNetOffDialog, which calculates the margins and sends the margin calls. */
public class MarginNetOffAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Display.getCurrent returns the display only on the UI thread, where handlers run; the
		// active shell parents the dialog so it opens over the focused window.
		MarginNetOffDialog dialog = new MarginNetOffDialog(Display.getCurrent().getActiveShell());
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
