/*
 * Lets the user view and edit a username held under the "USERNAME" key of the plugin's preference
 * store, and writes it back when OK is pressed. init() loads the stored value into userNameStr
 * before createContents() builds the text field from it, so that order is needed. The password
 * field starts empty, is disabled, and is never read or saved.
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

public class GeneralPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private Text userName, password;
	private String userNameStr;
	private String passwordStr = "";

	public GeneralPreferencesPage() {
	}

	/**
	 * Runs before createContents(), so userNameStr is filled before the text field reads it.
	 */
	public void init(IWorkbench workbench) {
		loadDescriptors();
	}

	@Override
	protected Control createContents(Composite parent) {

		Composite content = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);



		Label label = new Label(content, SWT.NULL);
		label.setText(Messages.GeneralPreferencesPage_UserName);
		label.setLayoutData(new GridData(125, SWT.DEFAULT));
		userName = new Text(content, SWT.BORDER);
		userName.setText(userNameStr);
		userName.setLayoutData(new GridData(125, SWT.DEFAULT));

		label = new Label(content, SWT.NULL);
		label.setText(Messages.GeneralPreferencesPage_Password);
		label.setLayoutData(new GridData(125, SWT.DEFAULT));
		password = new Text(content, SWT.BORDER | SWT.PASSWORD);
		password.setText(passwordStr);
		password.setLayoutData(new GridData(125, SWT.DEFAULT));
		password.setEnabled(false);

		label = new Label(content, SWT.NULL);
		label.setText(Messages.GeneralPreferencesPage_WarningMessage);
		// Spans both columns and grabs spare vertical space aligned to the end, which keeps the
		// warning at the bottom of the page.
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, true,2,1));
		
		return content;
	}

	@Override
	public boolean performOk() {
		// The value is written before the superclass's own OK handling runs.
		saveDescriptors();
		return super.performOk();
	}

	/**
	 * Reads the userName widget, so it is only usable after createContents() has run.
	 */
	public void saveDescriptors() {
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault().getPreferenceStore();
			preferences.setValue(KSEServerPlugin.USERNAME_PREFS, userName.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDescriptors() {
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault().getPreferenceStore();
			// If nothing is stored under the key, getString gives the store's default, which is an
			// empty string unless a default has been set.
			userNameStr = preferences.getString(KSEServerPlugin.USERNAME_PREFS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
