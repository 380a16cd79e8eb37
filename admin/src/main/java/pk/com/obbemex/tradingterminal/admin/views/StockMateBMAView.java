/*
 * Declares an Eclipse workbench view identified by VIEW_ID whose part control and focus handling
 * leave the view empty.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class StockMateBMAView extends ViewPart {

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.StockMateBMAView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {		

	}

	@Override
	public void setFocus() {		

	}

}
