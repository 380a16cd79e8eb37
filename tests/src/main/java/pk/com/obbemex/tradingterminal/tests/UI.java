package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the running workbench from the test thread: runs code on the UI thread, waits for
 * shells, finds widgets and presses buttons the way a user does.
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

	/** Waits for a visible shell whose title is the given text. */
	public static Shell shell(String title) {
		Shell[] found = new Shell[1];
		waitFor("shell " + title, () -> (found[0] = sync(() -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText()))
					return shell;
			}
			return null;
		})) != null);
		return found[0];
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

	public static Button button(Composite parent, String text) {
		for (Button button : all(parent, Button.class)) {
			if (text.equals(sync(() -> button.getText().replace("&", "")))) //$NON-NLS-1$ //$NON-NLS-2$
				return button;
		}
		throw new AssertionError("no button " + text);
	}

	/** Types the text: sets it and sends the key release that listeners validate on. */
	public static void type(Text text, String value) {
		sync(() -> {
			text.setText(value);
			text.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
	}

	/** Presses the button; its listener may open a modal dialog, so this does not wait. */
	public static void press(Button button) {
		send(button, SWT.Selection);
	}

	public static void send(Widget widget, int eventType) {
		async(() -> widget.notifyListeners(eventType, new Event()));
	}

	/** The message text of a message dialog: its longest label. */
	public static String message(Shell dialog) {
		String message = ""; //$NON-NLS-1$
		for (Label label : all(dialog, Label.class)) {
			String text = sync(label::getText);
			if (text.length() > message.length())
				message = text;
		}
		return message;
	}

	/** Waits for the message dialog with the title, reads its message and closes it. */
	public static String closeMessage(String title) {
		Shell dialog = shell(title);
		String message = message(dialog);
		close(dialog);
		return message;
	}

	public static void close(Shell shell) {
		sync(() -> {
			shell.close();
			return null;
		});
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
