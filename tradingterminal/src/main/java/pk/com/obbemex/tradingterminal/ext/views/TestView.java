/*
 * Shows a single Feed button that sets the last price of one security from the repository to a
 * pseudo-random value and passes it to verifyAdd on the waterfall ticker view, opening that view
 * if needed.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class TestView extends ViewPart {

	public void createPartControl(Composite parent) {
		Button btn = new Button(parent, SWT.PUSH);
		btn.setText("Feed");
		// The fixed seed of 300 makes every new view produce the same sequence of prices, each in
		// the range 0 inclusive to 1 exclusive.
		final Random r = new Random(300);
		btn.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				Security s = CorePlugin.getRepository().getSecurity("KSE",
						"REG", "PSO");
				s.getQuote().setLast(r.nextDouble());
			
				try {
					WaterfallTickerView view = (WaterfallTickerView) PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().showView(
									"pk.com.obbemex.tradingterminal.ext.views.WaterfallTickerView");
					view.verifyAdd(s);
				} catch (PartInitException e1) {
					
					e1.printStackTrace();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

	}

	public void setFocus() {

	}

}
