package pk.com.obbemex.tradingterminal.core.util;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Turns the text typed into a field into capital letters.
 */
public class CapitalTextListener implements VerifyListener {

	public void verifyText(VerifyEvent e) {
		e.text = e.text.toUpperCase();
	}
}
