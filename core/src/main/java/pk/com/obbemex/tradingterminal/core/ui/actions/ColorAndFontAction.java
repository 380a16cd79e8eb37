package pk.com.obbemex.tradingterminal.core.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;

/**
 * Opens the workbench's Colors and Fonts preference page on the theme category of a view, where
 * the user changes the colours and fonts the view looks up by key.
 */
public class ColorAndFontAction extends Action {

	/** Id under which the Colors and Fonts page is registered. */
	public static final String PAGE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts"; //$NON-NLS-1$

	private String[] categories;

	/**
	 * @param categories ids of the theme categories of the view; the first one is selected
	 */
	public ColorAndFontAction(String[] categories) {
		super(Messages.ColorAndFontAction_Text);
		setToolTipText(Messages.ColorAndFontAction_Text);
		this.categories = categories;
	}

	public void run() {
		String data = null;
		if (categories != null && categories.length > 0)
			data = "selectCategory:" + categories[0]; //$NON-NLS-1$
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE_ID,
				new String[] { PAGE_ID }, data);
		dialog.open();
	}
}
