/*
 * A workbench preference page with one checkbox bound to the plugin's PREFS_UPDATE_HISTORY flag.
 * createContents shows the stored value, and performOk writes the checkbox state back to the same
 * store.
 */
package pk.com.obbemex.tradingterminal.kseServer.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import pk.com.obbemex.tradingterminal.kseServer.KSEServerPlugin;

public class PluginPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private Button updateHistory;
	
	public void init(IWorkbench workbench) {
		
	}

	/**
	 * The two-column grid has zero margins, and the checkbox spans both columns.
	 */
	protected Control createContents(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);
		
		updateHistory = new Button(content, SWT.CHECK);
		updateHistory.setText(Messages.PluginPreferencesPage_SnapshotUpdate);
		updateHistory.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
		
		IPreferenceStore store = KSEServerPlugin.getDefault().getPreferenceStore();
		updateHistory.setSelection(store.getBoolean(KSEServerPlugin.PREFS_UPDATE_HISTORY));
				
		return content;
	}
	

	/**
	 * Saves the checkbox state before the base class finishes, so the store already holds the new
	 * value when the page closes.
	 */
	public boolean performOk() {
		IPreferenceStore store = KSEServerPlugin.getDefault().getPreferenceStore();
		
		store.setValue(KSEServerPlugin.PREFS_UPDATE_HISTORY, updateHistory.getSelection());
		return super.performOk();
	}
}
