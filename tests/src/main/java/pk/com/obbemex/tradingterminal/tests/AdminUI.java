package pk.com.obbemex.tradingterminal.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers of the admin tests: views opened as the workbench opens them, the Admin menu, tables
 * and texts.
 */
class AdminUI {

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Opens the view as the workbench does and returns its control. */
	static Composite show(String id) {
		return view(UI.sync(() -> page().showView(id).getTitle()));
	}

	/** Waits for the open view with the title and returns its control, its tab's control. */
	static Composite view(String title) {
		Composite[] view = new Composite[1];
		UI.waitFor("view " + title, () -> (view[0] = UI.sync(() -> {
			for (CTabFolder folder : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CTabFolder.class))
				for (CTabItem item : folder.getItems())
					if (title.equals(item.getText()) && item.getControl() != null)
						return (Composite) item.getControl();
			return null;
		})) != null);
		return view[0];
	}

	static void hide(String id) {
		UI.sync(() -> {
			page().hideView(page().findView(id));
			return null;
		});
	}

	/** Chooses the item of the Admin menu, as the user does; it may open a modal dialog. */
	static void menu(String label) {
		UI.async(() -> {
			for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
				if (!"Admin".equals(item.getText().replace("&", "")))
					continue;
				Menu menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem child : menu.getItems())
					if (label.equals(child.getText().replace("&", "").split("\t")[0]))
						child.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Chooses the item of the table's popup menu; it may open a modal dialog. */
	static void popup(Table table, String label) {
		UI.async(() -> {
			Menu menu = table.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if (label.equals(item.getText()))
					item.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Makes the shell the active one, for the code that acts on Display.getActiveShell(). */
	static void activate(Shell shell) {
		UI.waitFor("shell " + UI.sync(shell::getText) + " active", () -> UI.sync(() -> {
			shell.forceActive();
			return shell.getDisplay().getActiveShell() == shell;
		}));
	}

	/** The rows of the table, each its cells joined with "|". */
	static List<String> rows(Table table) {
		return UI.sync(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : table.getItems()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < table.getColumnCount(); i++)
					row.append(item.getText(i)).append('|');
				rows.add(row.toString());
			}
			return rows;
		});
	}

	/** Waits for a row holding the text, selects it and returns it. */
	static String select(Table table, String text) {
		UI.waitFor("a row with " + text, () -> rows(table).stream().anyMatch(r -> r.contains(text)));
		List<String> rows = rows(table);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				int index = i;
				UI.sync(() -> {
					table.setSelection(index);
					return null;
				});
				return rows.get(i);
			}
		return null;
	}

	/** The texts of every Text under the composite, joined with "|". */
	static String texts(Composite parent) {
		StringBuilder all = new StringBuilder();
		for (Text text : UI.all(parent, Text.class))
			all.append(UI.<String>sync(text::getText)).append('|');
		return all.toString();
	}
}
