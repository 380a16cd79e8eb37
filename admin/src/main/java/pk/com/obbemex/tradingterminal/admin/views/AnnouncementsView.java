/*
 * Eclipse view registered under VIEW_ID. It builds no controls and does nothing on focus, so the
 * part shows empty.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class AnnouncementsView extends ViewPart {

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.AnnouncementsView";
	
	@Override
	public void createPartControl(Composite parent) {
	}
	
	@Override
	public void setFocus() {
		
	}
}
