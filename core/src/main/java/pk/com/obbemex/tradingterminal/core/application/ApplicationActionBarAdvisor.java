/*
 * Builds the menu bar with File, a top-level additions group and Window; the workbench calls
 * makeActions before fillMenuBar, so both action fields are set by the time the menus are filled.
 */
package pk.com.obbemex.tradingterminal.core.application;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menu bar: File &gt; Exit; Window &gt; Open Perspective, Show View and Preferences.
 * Plug-ins add their menus at the additions group.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();

		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		fileMenu.add(exitAction);

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
		MenuManager perspectiveMenu = new MenuManager("&Open Perspective", "openPerspective"); //$NON-NLS-1$ //$NON-NLS-2$
		perspectiveMenu.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		MenuManager viewMenu = new MenuManager("Show &View", "showView"); //$NON-NLS-1$ //$NON-NLS-2$
		viewMenu.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(perspectiveMenu);
		windowMenu.add(viewMenu);
		// This marker lets plug-ins insert items into the Window menu between Show View and
		// Preferences.
		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		windowMenu.add(preferencesAction);

		menuBar.add(fileMenu);
		// The top-level additions marker places contributed menus between File and Window.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
	}

	private IWorkbenchAction exitAction;
	private IWorkbenchAction preferencesAction;

	protected void makeActions(IWorkbenchWindow window) {
		// QUIT and PREFERENCES are the workbench's standard exit and preferences actions, created
		// for this window.
		exitAction = ActionFactory.QUIT.create(window);
		// Registering hands the action to the advisor, which binds its key shortcut and disposes
		// it with the action bars.
		register(exitAction);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
	}
}
