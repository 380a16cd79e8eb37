/*
 * Configures the workbench: windows open on PERSPECTIVE_ID, and each window is set up by an
 * ApplicationWorkbenchWindowAdvisor.
 */
package pk.com.obbemex.tradingterminal.core.application;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window on the admin perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public static final String PERSPECTIVE_ID = "pk.com.obbemex.tradingterminal.admin.perspective"; //$NON-NLS-1$

	public void initialize(IWorkbenchConfigurer configurer) {
		// With save and restore off, the window layout is neither saved at exit nor restored at
		// startup, so each launch starts on the initial perspective.
		configurer.setSaveAndRestore(false);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}
}
