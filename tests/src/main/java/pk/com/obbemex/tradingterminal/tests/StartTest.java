package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The start: the window opens on the admin perspective, with its menus.
 */
public class StartTest {

	@Test
	public void windowOpensOnTheAdminPerspectiveWithItsMenus() {
		String perspective = UI.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.getPerspective().getId());
		assertEquals("pk.com.obbemex.tradingterminal.admin.perspective", perspective);

		List<String> file = items("File");
		List<String> window = items("Window");
		assertTrue(file.toString(), file.contains("Exit"));
		assertTrue(window.toString(), window.containsAll(List.of("Open Perspective", "Show View", "Preferences...")));
	}

	/** The labels of a menu of the menu bar, shown as the user opens it. */
	private static List<String> items(String menuName) {
		return UI.sync(() -> {
			List<String> labels = new ArrayList<String>();
			Menu menu = UI.menuBar(menuName);
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem child : menu.getItems())
				labels.add(UI.label(child));
			menu.notifyListeners(SWT.Hide, new Event());
			return labels;
		});
	}
}
