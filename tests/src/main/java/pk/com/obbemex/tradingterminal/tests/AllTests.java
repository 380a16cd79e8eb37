package pk.com.obbemex.tradingterminal.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Every in-workbench test, in the order they run: the login comes first, as in the program.
 */
@RunWith(Suite.class)
@SuiteClasses({
		StartTest.class,
		LoginTest.class,
		ServerPreferencesTest.class,
		FeedTest.class,
		TradingViewsTest.class,
		NewsViewsTest.class,
		AdminUsersTest.class,
		AdminBroadcastTest.class,
		AdminMarketTest.class,
})
public class AllTests {
}
