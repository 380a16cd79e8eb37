package pk.com.obbemex.tradingterminal.core.util;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a field.
 */
public class NumberVerifyListener implements VerifyListener {

	public void verifyText(VerifyEvent e) {
		e.doit = e.text.matches("\\d*");
	}
}
