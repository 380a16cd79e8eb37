/*
 * Registers an empty view that builds no controls and does nothing when focused.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class FinnancialDataView extends ViewPart {
	
	public static final String VIEW_ID="pk.com.obbemex.tradingterminal.admin.views.FinnancialDataView";
	
	public FinnancialDataView(){
		
	}

	@Override
	public void createPartControl(Composite parent) {
		
	}

	@Override
	public void setFocus() {

	}

}
