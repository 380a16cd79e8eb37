package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import pk.com.obbemex.tradingterminal.kseServer.KSEServerPlugin;

/**
 * The kseServer preference pages under Window &gt; Preferences keep what the user enters.
 */
public class ServerPreferencesTest {

	/** Opens Window &gt; Preferences on the page, as the menu's command does. */
	static Shell openPreferences(String pageId) {
		UI.async(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			try {
				ParameterizedCommand command = workbench.getService(ICommandService.class)
						.deserialize("org.eclipse.ui.window.preferences(preferencePageId=" + pageId + ")");
				workbench.getService(IHandlerService.class).executeCommand(command, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return UI.shell("Preferences");
	}

	@Test
	public void pagesKeepTheUserNameAndTheHistoryUpdate() {
		IPreferenceStore store = KSEServerPlugin.getDefault().getPreferenceStore();

		Shell dialog = openPreferences("pk.com.obbemex.tradingterminal.kseServer.general");
		String stored = store.getString("USERNAME");
		Text userName = UI.all(dialog, Text.class).stream()
				.filter(text -> UI.sync(() -> text.getText().equals(stored) && text.isEnabled())).findFirst().get();
		UI.type(userName, "TRADER1");
		UI.press(UI.button(dialog, "Apply and Close"));
		UI.waitFor("the preferences to close", () -> !UI.isOpen(dialog));
		assertEquals("TRADER1", store.getString("USERNAME"));

		boolean updateHistory = store.getBoolean("UPDATE_HISTORY");
		Shell history = openPreferences("pk.com.obbemex.tradingterminal.kseServer.plugin");
		Button check = UI.all(history, Button.class).stream()
				.filter(button -> UI.sync(() -> (button.getStyle() & SWT.CHECK) != 0)).findFirst().get();
		UI.sync(() -> {
			check.setSelection(!updateHistory);
			return null;
		});
		UI.press(UI.button(history, "Apply and Close"));
		UI.waitFor("the preferences to close", () -> !UI.isOpen(history));
		assertTrue(store.getBoolean("UPDATE_HISTORY") != updateHistory);
	}
}
