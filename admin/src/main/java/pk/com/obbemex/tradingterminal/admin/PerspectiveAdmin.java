/*
 * Builds the admin perspective's starting layout: the editor area is hidden, and a folder opened
 * below the part named by EDITOR_AREA reserves a slot for the connected-users view.
 */
package pk.com.obbemex.tradingterminal.admin;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PerspectiveAdmin implements IPerspectiveFactory {
	
	public static final String PERSPECTIVE_ID = "pk.com.obbemex.tradingterminal.admin.perspective"; //$NON-NLS-1$ 
	public static final String EDITOR_AREA = "center"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		
		// hide editor area
		layout.setEditorAreaVisible(false); // disable editor area

		// create bottom folder
		IFolderLayout bottomFolder = layout.createFolder("bottom",  IPageLayout.BOTTOM, 0.70f, PerspectiveAdmin.EDITOR_AREA); //$NON-NLS-1$
		// A placeholder only reserves the position; the view is not opened here, but it appears in
		// this folder whenever it is shown later.
		bottomFolder.addPlaceholder("pk.com.obbemex.tradingterminal.admin.views.ConnectedUsersView"); //$NON-NLS-1$
	}
}
