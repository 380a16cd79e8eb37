/*
 * A workbench preference page for the login user name and password. init() loads both values from
 * the plugin preference store into strings. createContents() builds a two-column grid of labels
 * and text fields filled from those strings. performOk() writes the fields back before the normal
 * OK handling. The page relies on init() running before createContents(), because the fields'
 * setText uses the loaded strings.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Text userName, password;

	/**
	 * Filled by loadDescriptors(); they stay null if reading the store throws.
	 */
	private String userNameStr, passwordStr;

	public void init(IWorkbench workbench) {
		loadDescriptors();
	}

	@Override
	protected Control createContents(Composite parent) {

		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);

		Label label = new Label(content, SWT.NONE);
		label.setText(Messages.GeneralPreferencesPage_UserName);
		// A width hint of 125 pixels keeps the labels and fields aligned in both rows.
		label.setLayoutData(new GridData(125, SWT.DEFAULT));

		userName = new Text(content, SWT.BORDER);
		userName.setText(userNameStr);
		userName.setLayoutData(new GridData(125, SWT.DEFAULT));

		label = new Label(content, SWT.NONE);
		label.setText(Messages.GeneralPreferencesPage_Password);
		label.setLayoutData(new GridData(125, SWT.DEFAULT));

		// SWT.PASSWORD masks the typed characters.
		password = new Text(content, SWT.BORDER | SWT.PASSWORD);
		password.setText(passwordStr);
		password.setLayoutData(new GridData(125, SWT.DEFAULT));

		label = new Label(content, SWT.NONE);
		label.setText(Messages.GeneralPreferencesPage_WarningMessage);
		// Spans both columns and takes the extra vertical space, so the warning sits at the bottom
		// of the page.
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, true,
				2, 1));

		return content;
	}

	@Override
	public boolean performOk() {
		// Saving comes first so the store holds the new values before the default OK handling
		// runs.
		saveDescriptors();
		return super.performOk();
	}

	/**
	 * Any exception is printed and swallowed, so OK still closes the page even when saving fails.
	 */
	public void saveDescriptors() {
		try {
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(
					KSEServerPlugin.USERNAME_PREFS,
					userName.getText());
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(
					KSEServerPlugin.PASSWORD_PREFS,
					password.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDescriptors() {
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault()
					.getPreferenceStore();
			userNameStr = preferences
					.getString(KSEServerPlugin.USERNAME_PREFS);
			passwordStr = preferences
					.getString(KSEServerPlugin.PASSWORD_PREFS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
