package pk.com.obbemex.tradingterminal.core.util;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets only a price into a field: digits with at most one decimal point.
 */
public class PriceVerifyListener implements VerifyListener {

	public void verifyText(VerifyEvent e) {
		String text = ((Text) e.widget).getText();
		String newText = text.substring(0, e.start) + e.text + text.substring(e.end);
		e.doit = newText.matches("\\d*(\\.\\d*)?");
	}
}
