/*
 * Checks that two kseServer preference pages write user input to the plugin's preference store:
 * each page opens through Window > Preferences, one field is changed, Apply and Close is pressed
 * and the store is read back; the first dialog has closed before the second opens.
 */
package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import pk.com.obbemex.tradingterminal.kseServer.KSEServerPlugin;

/**
 * The kseServer preference pages under Window &gt; Preferences keep what the user enters.
 */
public class ServerPreferencesTest {

	@Test
	public void pagesKeepTheUserNameAndTheHistoryUpdate() {
		IPreferenceStore store = KSEServerPlugin.getDefault().getPreferenceStore();

		Shell dialog = UI.openPreferences("pk.com.obbemex.tradingterminal.kseServer.general");
		String stored = store.getString("USERNAME");
		// The page may hold several Text fields, so the user name field is the enabled one already
		// showing the stored value.
		Text userName = UI.all(dialog, Text.class).stream()
				.filter(text -> UI.sync(() -> text.getText().equals(stored) && text.isEnabled())).findFirst().get();
		UI.type(userName, "TRADER1");
		UI.close(dialog, "Apply and Close");
		assertEquals("TRADER1", store.getString("USERNAME"));

		// Reading the old value first lets the check box be flipped to its opposite, so the
		// assertion holds only if the page wrote it: stored false, ticked true, store must read
		// true.
		boolean updateHistory = store.getBoolean("UPDATE_HISTORY");
		Shell history = UI.openPreferences("pk.com.obbemex.tradingterminal.kseServer.plugin");
		// The first button whose style has the SWT.CHECK bit is taken as the history check box.
		Button check = UI.all(history, Button.class).stream()
				.filter(button -> UI.sync(() -> (button.getStyle() & SWT.CHECK) != 0)).findFirst().get();
		UI.exec(() -> check.setSelection(!updateHistory));
		UI.close(history, "Apply and Close");
		assertTrue(store.getBoolean("UPDATE_HISTORY") != updateHistory);
	}
}
