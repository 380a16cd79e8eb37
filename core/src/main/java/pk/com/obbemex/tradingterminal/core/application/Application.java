/*
 * Runs the workbench on a new display until it closes and turns its return code into the exit
 * code; stop closes a running workbench from outside.
 */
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
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// RETURN_RESTART maps to EXIT_RESTART, RETURN_OK to EXIT_OK; any other code is passed
			// on as an Integer.
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return returnCode == PlatformUI.RETURN_OK ? IApplication.EXIT_OK : Integer.valueOf(returnCode);
		} finally {
			// The display is disposed on every exit path, including an exception from the
			// workbench.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Display display = PlatformUI.getWorkbench().getDisplay();
		// stop may run off the UI thread, so closing goes through syncExec; the check covers a
		// display disposed before the runnable runs.
		display.syncExec(() -> {
			if (!display.isDisposed())
				PlatformUI.getWorkbench().close();
		});
	}
}
