package pk.com.obbemex.tradingterminal.core.ui.actions;

import org.eclipse.jface.action.Action;

import pk.com.obbemex.tradingterminal.core.ui.dialogs.ColumnsOptionDialog;
import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;

/**
 * Opens the dialog that chooses and orders the columns of a view.
 */
public class EditColumnsAction extends Action {
	private ColumnsOptionDialog dialog;

	/**
	 * @param dialog the dialog opened on each run
	 */
	public EditColumnsAction(ColumnsOptionDialog dialog) {
		super(Messages.EditColumnsAction_Text);
		this.dialog = dialog;
	}

	public void run() {
		dialog.open();
	}
}
