package pk.com.obbemex.tradingterminal.core;

import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * A level 2 (order book) feed: updates the bids and asks of the subscribed securities.
 */
public interface ILevel2Feed {

	/** Adds a security to the securities whose order book the feed updates. */
	public void subscribeLevel2(Security security);

	/** Removes a security from the securities whose order book the feed updates. */
	public void unSubscribeLevel2(Security security);

	/** Starts the feed. */
	public void startLevel2();

	/** Stops the feed. */
	public void stopLevel2();

	/** Takes a snapshot of the subscribed order books. */
	public void snapshotLevel2();
}
