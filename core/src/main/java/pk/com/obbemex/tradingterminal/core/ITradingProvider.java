package pk.com.obbemex.tradingterminal.core;

import pk.com.obbemex.messages.Message;

/**
 * A trading provider sends the terminal's messages to the broker's server.
 */
public interface ITradingProvider {

	/**
	 * Sends a message to the server.
	 * @return true if the message was sent
	 */
	public boolean send(Message message);
}
