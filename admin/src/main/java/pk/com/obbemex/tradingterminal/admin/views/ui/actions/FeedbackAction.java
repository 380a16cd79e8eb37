/*
 * Command handler that builds a new dialog on every invocation, so no dialog state carries over
 * between runs.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import pk.com.obbemex.tradingterminal.admin.dialog.Feedback;

/** Opens the Feedback dialog. */
public class FeedbackAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Feedback dialog = new Feedback();
		// With blocking on, open returns only after the user closes the dialog.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
