package pk.com.obbemex.tradingterminal.core;

import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * A quote feed: updates the securities from the market data it receives.
 */
public interface IFeed {

	/** Adds a security to the securities the feed updates. */
	public void subscribe(Security security);

	/** Removes a security from the securities the feed updates. */
	public void unSubscribe(Security security);

	/** Starts the feed. */
	public void start();
}
