package pk.com.obbemex.tradingterminal.tests;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import pk.com.obbemex.tradingterminal.core.application.ApplicationWorkbenchAdvisor;

/**
 * Starts the stand-in server and the program's own workbench and advisor, runs {@link AllTests}
 * on a thread of its own once the workbench is up, prints "N passed, N failed" and exits with 1
 * on a failure.
 */
public class TestApplication implements IApplication {

	private volatile int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		Process server = startServer();
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				public void postStartup() {
					new Thread(() -> runTests(display), "tests").start();
				}
			});
		} finally {
			server.destroy();
			display.dispose();
		}
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private void runTests(Display display) {
		Result result = new JUnitCore().run(AllTests.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getParent() != null)
					shell.close();
			}
			PlatformUI.getWorkbench().close();
		});
	}

	/**
	 * The stand-in server from the install's server folder, on the ports of the shipped
	 * configuration file.
	 */
	private static Process startServer() throws Exception {
		File app = new File(new URL(Platform.getInstallLocation().getURL(), ".").toURI()); //$NON-NLS-1$
		File server = new File(app, "server"); //$NON-NLS-1$
		String classPath = new File(server, "stubs.jar") + File.pathSeparator //$NON-NLS-1$
				+ new File(server, "pk.com.obbemex.messages.jar"); //$NON-NLS-1$
		Process process = new ProcessBuilder("java", "-cp", classPath, "pk.com.obbemex.stubs.MessageServer", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String.valueOf(UI.SERVER_PORT), String.valueOf(UI.WEB_PORT)).inheritIO().start();
		UI.waitForPort(UI.SERVER_PORT);
		return process;
	}

	public void stop() {
	}
}
