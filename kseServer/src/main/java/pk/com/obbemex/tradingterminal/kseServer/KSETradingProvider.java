/*
 * A trading provider whose constructor gets the `LinkHandler` singleton and runs its `init`, which
 * may show the login dialog. `create` returns this same object. `send` refuses null messages and
 * writes to `Resources.tradeLink` only while `Resources.tcpLink` is true. Otherwise it shows an
 * error dialog and returns false.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.jface.dialogs.MessageDialog;

import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.OrderMessage;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.TradingProvider;

/**
 * Trading Provider related routines to send the message from 
 * trading terminal
 */

public class KSETradingProvider extends TradingProvider implements IExecutableExtensionFactory {

	private LinkHandler linkHandler = null;
	private Log log = LogFactory.getLog(getClass());
	
	public KSETradingProvider() {
		
		super();
		linkHandler = LinkHandler.getInstance();
		linkHandler.init();
	}
	
	/**
	 * Returns the constructed provider itself rather than a new object.
	 */
	public synchronized Object create() throws CoreException {
        return this;
    }
	
	/* (non-Javadoc)
	 * @see pk.com.obbemex.tradingterminal.core.TradingProvider#send(pk.com.obbemex.messages.Message)
	 */
	public boolean send(Message message) {
		
		if ( message == null) {
			log.info("send() : unable to send null message ");
			return false;
		}
		
		if ( message instanceof OrderMessage) {
			message.setStExCode(((OrderMessage) message).getStExCode());
		}
		// While disconnected, nothing is queued. The message is dropped after the dialog, and the
		// caller sees false.
		if ( Resources.tcpLink == true) {
			return Resources.tradeLink.writeData( message );
		}
		else {
			MessageDialog.openError(null, "Connection Error", 
				"You seems to be disconnected from the server");
			return false;
		}
	}
}
