package pk.com.obbemex.tradingterminal.core.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Table;

import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;

/**
 * Sizes each column of a table to fit its header and contents.
 */
public class ResizeColumnsAction extends Action {
	private Table table;

	/**
	 * @param table the table whose columns are resized
	 */
	public ResizeColumnsAction(Table table) {
		super(Messages.ResizeColumnsAction_Text);
		this.table = table;
	}

	public void run() {
		if (table == null || table.isDisposed())
			return;
		for (int i = 0; i < table.getColumnCount(); i++)
			table.getColumn(i).pack();
	}
}
