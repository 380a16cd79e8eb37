package pk.com.obbemex.tradingterminal.core.ui.actions;

import org.eclipse.jface.action.Action;

import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;

/**
 * Deletes the selected items of a view; the view gives what run does.
 */
public class DeleteAction extends Action {

	public DeleteAction() {
		super(Messages.DeleteAction_Text);
	}
}
