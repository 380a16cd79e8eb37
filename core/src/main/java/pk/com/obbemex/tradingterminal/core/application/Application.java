package pk.com.obbemex.tradingterminal.core.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The trading terminal application: creates the display and runs the workbench.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		Thread hook = new Thread(() -> closeWorkbench(display), "workbench shutdown hook");
		Runtime.getRuntime().addShutdownHook(hook);
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return returnCode == PlatformUI.RETURN_OK ? IApplication.EXIT_OK : Integer.valueOf(returnCode);
		} finally {
			try {
				Runtime.getRuntime().removeShutdownHook(hook);
			} catch (IllegalStateException shuttingDown) {
				// the hook is already running
			}
			display.dispose();
		}
	}

	/**
	 * Closes the workbench when the process is terminated (SIGTERM).
	 */
	private static void closeWorkbench(Display display) {
		if (!PlatformUI.isWorkbenchRunning() || display.isDisposed())
			return;
		display.syncExec(() -> {
			if (PlatformUI.isWorkbenchRunning())
				PlatformUI.getWorkbench().close();
		});
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed())
				PlatformUI.getWorkbench().close();
		});
	}
}
