package pk.com.obbemex.tradingterminal.core;

import pk.com.obbemex.messages.Message;

/**
 * Base class of the trading providers that plug-ins contribute to the core.
 */
public abstract class TradingProvider implements ITradingProvider {

	public abstract boolean send(Message message);
}
