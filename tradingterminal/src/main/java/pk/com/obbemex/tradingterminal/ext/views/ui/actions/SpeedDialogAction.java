/*
 * Command handler that opens a SpeedDialog modally over the active shell of the current display.
 */
package pk.com.obbemex.tradingterminal.ext.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import pk.com.obbemex.tradingterminal.ext.dialog.SpeedDialog;

/** Opens the SpeedDialog, from the menu of the news ticker (MarqueeTickerView). */
public class SpeedDialogAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		SpeedDialog dialog = new SpeedDialog(Display.getCurrent().getActiveShell());
		// Blocking makes open() wait until the dialog closes, so execute returns null only after
		// the user is done.
		dialog.setBlockOnOpen(true);
		dialog.open();
		return null;
	}
}
