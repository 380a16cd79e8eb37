package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.kseServer.LinkHandler;
import pk.com.obbemex.tradingterminal.kseServer.Messages;

/**
 * Drives the running workbench from the test thread: runs code on the UI thread, waits for
 * shells, opens views, finds widgets and presses buttons the way a user does.
 */
public class UI {

	/** The ports of the shipped configuration file (workspace/terminal.properties). */
	public static final int SERVER_PORT = 6789;
	public static final int WEB_PORT = 6790;

	private static final long TIMEOUT = 20000;

	public static Display display() {
		return Display.getDefault();
	}

	/** Runs the code on the UI thread and hands back its result. */
	public static <T> T sync(Callable<T> code) {
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		display().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		if (error[0] instanceof AssertionError)
			throw (AssertionError) error[0];
		if (error[0] != null)
			throw new RuntimeException(error[0]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Runs the code on the UI thread and waits for it. */
	public static void exec(Runnable code) {
		sync(() -> {
			code.run();
			return null;
		});
	}

	/** Runs code on the UI thread without waiting: for presses that open a modal dialog. */
	public static void async(Runnable code) {
		display().asyncExec(code);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(100);
		}
	}

	/** Waits for the code, run on the UI thread, to find something and returns it. */
	public static <T> T await(String what, Callable<T> code) {
		@SuppressWarnings("unchecked")
		T[] found = (T[]) new Object[1];
		waitFor(what, () -> (found[0] = sync(code)) != null);
		return found[0];
	}

	/** Waits for a visible shell whose title is the given text. */
	public static Shell shell(String title) {
		return shell(title, shell -> true);
	}

	/** Waits for a visible shell whose title is the given text and that passes the test. */
	public static Shell shell(String title, Predicate<Shell> test) {
		return await("shell " + title, () -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText()) && test.test(shell))
					return shell;
			}
			return null;
		});
	}

	/** Makes the shell the active one, for the code that acts on Display.getActiveShell(). */
	public static void activate(Shell shell) {
		waitFor("shell " + sync(shell::getText) + " active", () -> sync(() -> {
			shell.forceActive();
			return shell.getDisplay().getActiveShell() == shell;
		}));
	}

	/** The shell of the workbench window. */
	public static Shell window() {
		return sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
	}

	/** The page of the workbench window; on the UI thread. */
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Opens the view as Window &gt; Show View does. */
	public static IViewPart show(String id) {
		return sync(() -> page().showView(id));
	}

	/** Closes the view with the id, if it is open. */
	public static void hide(String id) {
		exec(() -> page().hideView(page().findView(id)));
	}

	/** The control of the open view. */
	public static Composite control(IViewPart view) {
		return view(sync(view::getTitle));
	}

	/** Waits for the open view with the title and returns its control, its tab's control. */
	public static Composite view(String title) {
		return await("view " + title, () -> {
			for (CTabFolder folder : all(window(), CTabFolder.class))
				for (CTabItem item : folder.getItems())
					if (title.equals(item.getText()) && item.getControl() != null)
						return (Composite) item.getControl();
			return null;
		});
	}

	/** Runs the action of the view's menu or toolbar with the text, as a click does; it may open a modal dialog. */
	public static void run(IViewPart view, String action) {
		IAction found = sync(() -> {
			List<IContributionItem> items = new ArrayList<IContributionItem>();
			items.addAll(List.of(view.getViewSite().getActionBars().getMenuManager().getItems()));
			items.addAll(List.of(view.getViewSite().getActionBars().getToolBarManager().getItems()));
			for (IContributionItem item : items) {
				if (item instanceof ActionContributionItem && action.equals(((ActionContributionItem) item).getAction().getText()))
					return ((ActionContributionItem) item).getAction();
			}
			throw new AssertionError("no action " + action);
		});
		async(found::run);
	}

	/** The menu of the menu bar with the label; on the UI thread. */
	public static Menu menuBar(String label) {
		for (MenuItem item : window().getMenuBar().getItems())
			if (label.equals(label(item)))
				return item.getMenu();
		throw new AssertionError("no menu " + label);
	}

	/** The text of the menu item without its mnemonic and accelerator. */
	public static String label(MenuItem item) {
		return item.getText().replace("&", "").split("\t")[0]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Chooses the item of the menu bar's menu, as the user does; it may open a modal dialog. */
	public static void menu(String menu, String label) {
		async(() -> choose(menuBar(menu), label));
	}

	/** Shows the menu as the user opens it and chooses its item with the label; on the UI thread. */
	public static void choose(Menu menu, String label) {
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (label.equals(label(item)))
				item.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens Window &gt; Preferences on the page, as the menu's command does. */
	public static Shell openPreferences(String pageId) {
		async(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			try {
				ParameterizedCommand command = workbench.getService(ICommandService.class)
						.deserialize("org.eclipse.ui.window.preferences(preferencePageId=" + pageId + ")");
				workbench.getService(IHandlerService.class).executeCommand(command, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return shell("Preferences");
	}

	public static boolean isOpen(Shell shell) {
		return sync(() -> !shell.isDisposed() && shell.isVisible());
	}

	/** All controls of the type under the composite, depth first. */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		return sync(() -> {
			List<T> list = new ArrayList<T>();
			collect(parent, type, list);
			return list;
		});
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> list) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				list.add(type.cast(child));
			if (child instanceof Composite)
				collect((Composite) child, type, list);
		}
	}

	public static <T extends Control> T find(Composite parent, Class<T> type, int index) {
		return all(parent, type).get(index);
	}

	public static Text text(Composite parent, int index) {
		return find(parent, Text.class, index);
	}

	/** The texts of the labels or texts under the composite, each followed by "|", read in one go. */
	public static String texts(Composite parent, Class<? extends Control> type) {
		return sync(() -> {
			StringBuilder texts = new StringBuilder();
			for (Control control : all(parent, type))
				texts.append(control instanceof Text ? ((Text) control).getText() : ((Label) control).getText()).append('|');
			return texts.toString();
		});
	}

	/** The rows of the table, each its cells followed by "|". */
	public static List<String> rows(Table table) {
		return sync(() -> {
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

	/** Waits for the table to have the number of rows and returns them. */
	public static List<String> rows(Table table, int count) {
		waitFor(count + " rows", () -> sync(table::getItemCount) == count);
		return rows(table);
	}

	/** Clicks the column's header and says whether its cells are in the order its arrow shows. */
	public static boolean sortedAsShown(Table table, int column, Comparator<String> order) {
		exec(() -> table.getColumn(column).notifyListeners(SWT.Selection, new Event()));
		List<String> cells = new ArrayList<String>();
		for (String row : rows(table))
			cells.add(row.split("\\|", -1)[column]);
		List<String> sorted = new ArrayList<String>(cells);
		sorted.sort(sync(table::getSortDirection) == SWT.UP ? order : order.reversed());
		return cells.equals(sorted);
	}

	/** Waits for a row holding the text, selects it and returns it. */
	public static String select(Table table, String text) {
		waitFor("a row with " + text, () -> rows(table).stream().anyMatch(r -> r.contains(text)));
		List<String> rows = rows(table);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				int index = i;
				exec(() -> table.setSelection(index));
				return rows.get(i);
			}
		return null;
	}

	/** Selects the item of the combo as the user does. */
	public static void choose(Combo combo, String item) {
		exec(() -> {
			combo.select(combo.indexOf(item));
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static Button button(Composite parent, String text) {
		for (Button button : all(parent, Button.class)) {
			if (text.equals(sync(() -> button.getText().replace("&", "")))) //$NON-NLS-1$ //$NON-NLS-2$
				return button;
		}
		throw new AssertionError("no button " + text);
	}

	/** Types the text: sets it and sends the key release that listeners validate on. */
	public static void type(Text text, String value) {
		exec(() -> {
			text.setText(value);
			text.notifyListeners(SWT.KeyUp, new Event());
		});
	}

	/** Presses the button; its listener may open a modal dialog, so this does not wait. */
	public static void press(Button button) {
		send(button, SWT.Selection);
	}

	/** Presses the button and returns the message of the dialog with the title that answers it. */
	public static String press(Composite parent, String button, String title) {
		press(button(parent, button));
		return closeMessage(title);
	}

	/** Presses the OK button of the dialog with the title. */
	public static void confirm(String title) {
		press(button(shell(title), "OK")); //$NON-NLS-1$
	}

	public static void send(Widget widget, int eventType) {
		async(() -> widget.notifyListeners(eventType, new Event()));
	}

	/** The message text of a message dialog: its longest label. */
	public static String message(Shell dialog) {
		return sync(() -> all(dialog, Label.class).stream().map(Label::getText)
				.reduce("", (longest, text) -> text.length() > longest.length() ? text : longest)); //$NON-NLS-1$
	}

	/** Waits for the message dialog with the title, reads its message and closes it. */
	public static String closeMessage(String title) {
		Shell dialog = shell(title);
		String message = message(dialog);
		close(dialog);
		return message;
	}

	public static void close(Shell shell) {
		exec(shell::close);
	}

	/** Presses the dialog's button and waits for the dialog to close. */
	public static void close(Shell dialog, String button) {
		press(button(dialog, button));
		waitFor("the dialog to close", () -> !isOpen(dialog));
	}

	/** Fills the login dialog's user and password and presses OK. */
	public static void submit(Shell dialog, String user, String password) {
		type(text(dialog, 0), user);
		type(text(dialog, 1), password);
		press(button(dialog, "OK")); //$NON-NLS-1$
	}

	/**
	 * Logs the workbench in afresh as the user (password = id): the link closed, the programs
	 * and clients forgotten, and the login dialog opened again as the trading provider opens it.
	 */
	public static void login(String user) {
		CorePlugin.closeSockets();
		Resources.loginStatus = false;
		Resources.progResponse = null;
		CorePlugin.getRepository().allClientList().clear();
		async(() -> LinkHandler.getInstance().init());
		Shell dialog = shell(Messages.LoginDialog_Caption);
		submit(dialog, user, user);
		waitFor("the login as " + user, () -> !isOpen(dialog) && Resources.loginStatus); //$NON-NLS-1$
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void waitForPort(int port) {
		waitFor("port " + port, () -> {
			try (Socket socket = new Socket("localhost", port)) { //$NON-NLS-1$
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
