package pk.com.obbemex.tradingterminal.core;

import java.util.HashMap;
import java.util.Map;

import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * Keeps the securities that views show subscribed to their feeds. The quote feed and level 2
 * feed of a security are the ones registered under the ids of its FeedSources (the ids of the
 * plug-ins that contribute the feeds). A security monitored by several views stays subscribed
 * until each has cancelled its monitor.
 */
public class FeedMonitor {

	private static Map<String, IFeed> feeds = new HashMap<String, IFeed>();
	private static Map<String, ILevel2Feed> level2Feeds = new HashMap<String, ILevel2Feed>();
	private static Map<Security, Integer> monitors = new HashMap<Security, Integer>();

	/** Registers a quote feed under its id and subscribes the monitored securities it feeds. */
	public static synchronized void addFeed(String id, IFeed feed) {
		feeds.put(id, feed);
		for (Security security : monitors.keySet())
			subscribe(security);
	}

	/** Registers a level 2 feed under its id and subscribes the monitored securities it feeds. */
	public static synchronized void addLevel2Feed(String id, ILevel2Feed feed) {
		level2Feeds.put(id, feed);
		for (Security security : monitors.keySet())
			subscribe(security);
	}

	/** Subscribes a security to its quote feed and level 2 feed. */
	public static synchronized void monitor(Security security) {
		Integer count = monitors.get(security);
		monitors.put(security, count == null ? 1 : count + 1);
		subscribe(security);
	}

	/** Cancels one monitor of a security; the last one unsubscribes it from its feeds. */
	public static synchronized void cancelMonitor(Security security) {
		Integer count = monitors.get(security);
		if (count == null)
			return;
		if (count > 1) {
			monitors.put(security, count - 1);
			return;
		}
		monitors.remove(security);
		IFeed feed = getFeed(security);
		if (feed != null)
			feed.unSubscribe(security);
		ILevel2Feed level2Feed = getLevel2Feed(security);
		if (level2Feed != null)
			level2Feed.unSubscribeLevel2(security);
	}

	private static void subscribe(Security security) {
		IFeed feed = getFeed(security);
		if (feed != null)
			feed.subscribe(security);
		ILevel2Feed level2Feed = getLevel2Feed(security);
		if (level2Feed != null)
			level2Feed.subscribeLevel2(security);
	}

	private static IFeed getFeed(Security security) {
		return security.getQuoteFeed() == null ? null : feeds.get(security.getQuoteFeed().getId());
	}

	private static ILevel2Feed getLevel2Feed(Security security) {
		return security.getLevel2Feed() == null ? null : level2Feeds.get(security.getLevel2Feed().getId());
	}
}
