package pk.com.obbemex.tradingterminal.core;

import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * A history feed: asks for the price history of a security.
 */
public interface IHistoryFeed {

	/**
	 * Asks for the history of a security.
	 * @param periodicity 8 for the daily history, any other value for the intraday history
	 */
	public void updateHistory(Security security, int periodicity);
}
