/*
 * Lets the user choose which contributed columns a view shows, and in what order. createDialogArea
 * reads the ids saved under columnsPref into shownIds and puts every other registry id in
 * availableIds. The Add and Remove buttons move the selected ids from one id list to the other,
 * and fill then redraws both SWT lists from those id lists. okPressed pairs each old id with its
 * old width by position and saves the widths before the ids.
 */
package pk.com.obbemex.tradingterminal.core.ui.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

import pk.com.obbemex.tradingterminal.core.ui.LabelProvidersRegistry;
import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;

/**
 * Chooses the columns of a view. The columns offered are the label providers of the
 * LabelProvidersRegistry; the chosen ids are written to the view's preference, joined by ";",
 * and the column widths are kept for the columns that stay.
 */
public class ColumnsOptionDialog extends Dialog {
	private LabelProvidersRegistry registry;
	/**
	 * The preference value holds ids, each followed by ";", e.g. "A;B;".
	 */
	private String columnsPref;
	private String sizesPref;
	private IPreferenceStore preferences;

	private org.eclipse.swt.widgets.List available;
	private org.eclipse.swt.widgets.List shown;
	/**
	 * Entry i of each id list is item i of its SWT list, because fill adds the names in list
	 * order; the button handlers rely on this to turn selection indices into ids.
	 */
	private List<String> availableIds = new ArrayList<String>();
	private List<String> shownIds = new ArrayList<String>();

	/**
	 * @param view the view whose columns are edited
	 * @param columnsPref preference key of the column ids
	 * @param sizesPref preference key of the column widths
	 * @param preferences the store holding both keys
	 */
	public ColumnsOptionDialog(IViewPart view, String columnsPref, String sizesPref, IPreferenceStore preferences) {
		// The view's site supplies the parent shell; the registry gets the site id, which it uses
		// only in its warnings.
		super(view.getSite());
		this.registry = new LabelProvidersRegistry(view.getSite().getId());
		this.columnsPref = columnsPref;
		this.sizesPref = sizesPref;
		this.preferences = preferences;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ColumnsOptionDialog_Title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		// There are three columns: the available list, the buttons and the shown list; the empty
		// label keeps the headings above their lists.
		content.setLayout(new GridLayout(3, false));

		new Label(content, SWT.NONE).setText(Messages.ColumnsOptionDialog_Available);
		new Label(content, SWT.NONE);
		new Label(content, SWT.NONE).setText(Messages.ColumnsOptionDialog_Shown);

		available = new org.eclipse.swt.widgets.List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 150;
		gridData.heightHint = 250;
		available.setLayoutData(gridData);

		Composite buttons = new Composite(content, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		Button add = createButton(buttons, Messages.ColumnsOptionDialog_Add);
		Button remove = createButton(buttons, Messages.ColumnsOptionDialog_Remove);

		shown = new org.eclipse.swt.widgets.List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 150;
		gridData.heightHint = 250;
		shown.setLayoutData(gridData);

		shownIds.clear();
		// split drops trailing empty strings, so "A;B;" gives [A, B]; an unset or empty preference
		// gives [""], which the length test skips, as it does the empty entries from ";;".
		String[] ids = preferences.getString(columnsPref).split(";"); //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].length() > 0)
				shownIds.add(ids[i]);
		}
		availableIds.clear();
		// Only ids that are not already shown are offered, so a freshly opened dialog lists each
		// registered id on one side only.
		String[] all = registry.getIds();
		for (int i = 0; i < all.length; i++) {
			if (!shownIds.contains(all[i]))
				availableIds.add(all[i]);
		}
		fill();

		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ids are gathered before anything is removed, so the selection indices still
				// match the lists.
				int[] selection = available.getSelectionIndices();
				List<String> moved = new ArrayList<String>();
				for (int i = 0; i < selection.length; i++)
					moved.add(availableIds.get(selection[i]));
				// removeAll matches by equals, so it drops every copy of a moved id; the moved ids
				// are added at the end of the other list.
				availableIds.removeAll(moved);
				shownIds.addAll(moved);
				fill();
			}
		});
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] selection = shown.getSelectionIndices();
				List<String> moved = new ArrayList<String>();
				for (int i = 0; i < selection.length; i++)
					moved.add(shownIds.get(selection[i]));
				shownIds.removeAll(moved);
				availableIds.addAll(moved);
				fill();
			}
		});
		return content;
	}

	private Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	private void fill() {
		available.removeAll();
		for (int i = 0; i < availableIds.size(); i++)
			available.add(registry.getName(availableIds.get(i)));
		shown.removeAll();
		for (int i = 0; i < shownIds.size(); i++)
			shown.add(registry.getName(shownIds.get(i)));
	}

	/**
	 * Writes the widths first, so that the view, which rebuilds its table when the column ids
	 * change, finds the widths of the new columns.
	 */
	protected void okPressed() {
		// Example: the old ids "A;B;" and the old sizes "80;120;" give A→80 and B→120; if B and C
		// are now shown, the new values are "B;C;" and "120;;", and C has no width yet.
		Map<String, String> widths = new HashMap<String, String>();
		String[] oldIds = preferences.getString(columnsPref).split(";"); //$NON-NLS-1$
		String[] oldSizes = preferences.getString(sizesPref).split(";"); //$NON-NLS-1$
		// If either array is shorter, the loop stops there; ids with no matching size get no
		// entry.
		for (int i = 0; i < oldIds.length && i < oldSizes.length; i++)
			widths.put(oldIds[i], oldSizes[i]);

		StringBuffer ids = new StringBuffer();
		StringBuffer sizes = new StringBuffer();
		for (int i = 0; i < shownIds.size(); i++) {
			ids.append(shownIds.get(i) + ";"); //$NON-NLS-1$
			String width = widths.get(shownIds.get(i));
			sizes.append((width != null ? width : "") + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		preferences.setValue(sizesPref, sizes.toString());
		preferences.setValue(columnsPref, ids.toString());
		// Closes the dialog with the OK return code, after both preferences are written.
		super.okPressed();
	}
}
