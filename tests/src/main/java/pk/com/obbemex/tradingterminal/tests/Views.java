package pk.com.obbemex.tradingterminal.tests;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.ui.views.WebBrowserView;

/**
 * Opens and closes views the way Window &gt; Show View does, and reads and drives their widgets
 * from the test thread.
 */
public class Views {

	/** The secondary id the terminal's views open the web browser view with. */
	static final String BROWSER_SECONDARY_ID = "pk.com.obbemex.tradingterminal.ext"; //$NON-NLS-1$

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	static IViewPart open(String id) {
		return UI.sync(() -> page().showView(id));
	}

	static void close(IViewPart view) {
		UI.sync(() -> {
			page().hideView(view);
			return null;
		});
	}

	/** The composite the view was created in (the views keep it in their field parent). */
	static Composite parent(IViewPart view) {
		return (Composite) field(view, "parent"); //$NON-NLS-1$
	}

	static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses Enter in the text. */
	static void enter(Text text) {
		UI.async(() -> {
			Event event = new Event();
			event.character = SWT.CR;
			event.keyCode = SWT.CR;
			text.notifyListeners(SWT.KeyDown, event);
		});
	}

	/** Runs the action of the view's menu that has the text. */
	static void runMenuAction(IViewPart view, String text) {
		UI.async(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
				if (item instanceof ActionContributionItem
						&& text.equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
			}
		});
	}

	/** Waits for the table to have the number of rows and returns their texts. */
	static List<List<String>> rows(Table table, int count) {
		UI.waitFor(count + " rows", () -> UI.sync(table::getItemCount) == count);
		return UI.sync(() -> {
			List<List<String>> rows = new ArrayList<List<String>>();
			for (TableItem item : table.getItems()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < table.getColumnCount(); i++)
					row.add(item.getText(i));
				rows.add(row);
			}
			return rows;
		});
	}

	static double number(String text) {
		return Double.parseDouble(text.replace(",", "").replace("(", "-").replace(")", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** Waits for the terminal's web browser view to show the page and closes the view. */
	static void closeBrowserOn(String url) {
		Browser[] browser = new Browser[1];
		UI.waitFor("the web browser view", () -> (browser[0] = UI.sync(() -> {
			IViewReference ref = page().findViewReference(WebBrowserView.VIEW_ID, BROWSER_SECONDARY_ID);
			return ref == null || ref.getView(false) == null ? null : (Browser) field(ref.getView(false), "browser"); //$NON-NLS-1$
		})) != null);
		UI.waitFor("the page " + url, () -> url.equals(UI.sync(browser[0]::getUrl)));
		UI.waitFor("the page's text", () -> UI.sync(browser[0]::getText).contains("<h2>")); //$NON-NLS-1$
		UI.sync(() -> {
			page().hideView(page().findViewReference(WebBrowserView.VIEW_ID, BROWSER_SECONDARY_ID));
			return null;
		});
	}
}
