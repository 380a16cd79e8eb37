/*
 * Checks the admin market actions against the test server in a fixed order, set by NAME_ASCENDING
 * and the methods' letter prefixes: cancelling and pushing orders, trade confirmations, margin net
 * off, liquidation, custody transfer, web links and the message reload. The tests share server
 * state, so the orders one test cancels or pushes are what the next one sees, until
 * z_reloadMessagesReloadsTheServersOrderAndTradeData brings back the data file's orders 1001 1002
 * 1003. fetchOrders reads the order numbers from the cancel order form and is how the tests look
 * at the server's orders. Tests that cut the link with CorePlugin.closeSockets log back in as
 * ADMIN in finally.
 */
package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pk.com.obbemex.messages.NotificationResponse;
import pk.com.obbemex.tradingterminal.admin.dialog.ReloadMessagesDialog;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Event;

/**
 * Issue 9, logged in as ADMIN: the order jobs first, the market, trade confirmations, margins,
 * liquidation, custody and the web links; the last test reloads the server's order and trade
 * data, which the others changed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminMarketTest {

	private static final String VIEWS = "pk.com.obbemex.tradingterminal.admin.views.";

	/** Opens the cancel order form, fetches and returns the order numbers it shows. */
	private static String fetchOrders() {
		Composite view = UI.control(UI.show(VIEWS + "CancelOrderFormView"));
		Button fetch = UI.button(view, "Fetch Orders");
		UI.press(fetch);
		// The sleep lets Fetch Orders disable its button first, so the wait for it to be enabled
		// marks the end of the fetch rather than the state before it.
		UI.sleep(300);
		UI.waitFor("the orders", () -> UI.sync(fetch::isEnabled));
		StringBuilder orders = new StringBuilder();
		for (String row : UI.rows(UI.find(view, Table.class, 0)))
			orders.append(row.split("\\|")[0]).append(' ');
		return orders.toString().trim();
	}

	@Test
	public void a_cancelOrderFormFetchesAndCancelsTheCheckedOrders() {
		Composite view = UI.control(UI.show(VIEWS + "CancelOrderFormView"));
		try {
			assertTrue(UI.sync(UI.find(view, Combo.class, 0)::getText).startsWith("MS Link"));
			// With no order checked the form must refuse to cancel.
			assertEquals("No order selected for cancellation.", UI.press(view, "Cancel Orders", "Cancel Orders"));
			assertEquals("1001 1002 1003", fetchOrders());
			Table table = UI.find(view, Table.class, 0);
			UI.select(table, "1002|C002|HUBC|500|94.5|SELL|");
			// The selected row is also checked, since the form cancels checked orders.
			UI.exec(() -> table.getItem(table.getSelectionIndex()).setChecked(true));
			UI.press(UI.button(view, "Cancel Orders"));
			UI.confirm("Cancel Order(s)");
			// The repository's event list is read inside the wait, so a remark arriving after the
			// confirmation is still seen; the last event must report one order cancelled.
			List<Event> events = CorePlugin.getRepository().allEvents();
			UI.waitFor("the cancel remarks", () -> !events.isEmpty()
					&& "1 order(s) cancelled.".equals(events.get(events.size() - 1).getLongMessage()));
			// Only order 1002 is gone from the server's orders.
			assertEquals("1001 1003", fetchOrders());
		} finally {
			UI.hide(VIEWS + "CancelOrderFormView");
		}
	}

	/**
	 * Closing the market cancels the pending orders; the off-hour orders wait, and once it opens
	 * they move to the regular market.
	 */
	@Test
	public void b_pushOffHourOrdersMovesThemToTheRegularMarketOnceItOpens() {
		try {
			UI.menu("Admin", "Close Market");
			UI.confirm("Close Market");
			UI.menu("Admin", "Push Off Hour Orders");
			UI.confirm("Push Off Hour Order");
			// Closing the market cancelled the pending orders, and pushing while it is closed
			// moves nothing, so the form is empty.
			assertEquals("", fetchOrders());
			UI.menu("Admin", "Open Market");
			UI.confirm("Open Market");
			UI.menu("Admin", "Push Off Hour Orders");
			UI.confirm("Push Off Hour Order");
			// Once the market is open the off-hour orders 1004 and 1005 arrive; a wait is needed
			// as they show up after the push.
			UI.waitFor("the pushed orders", () -> fetchOrders().equals("1004 1005"));
		} finally {
			UI.hide(VIEWS + "CancelOrderFormView");
		}
	}

	/** With the link lost, Fetch and a confirmed Cancel say so and stay enabled for another try. */
	@Test
	public void c_cancelOrderFormKeepsItsButtonsWhenNothingWasSent() {
		try {
			// Fetched first so the table has a row to check before the link is cut.
			fetchOrders();
			Composite view = UI.control(UI.show(VIEWS + "CancelOrderFormView"));
			Table table = UI.find(view, Table.class, 0);
			UI.exec(() -> table.getItem(0).setChecked(true));
			CorePlugin.closeSockets();
			for (String button : new String[] { "Fetch Orders", "Cancel Orders" }) {
				UI.press(UI.button(view, button));
				if (button.equals("Cancel Orders"))
					UI.confirm("Cancel Order(s)");
				assertTrue(UI.closeMessage("Connection Error").startsWith("You seem to be disconnected"));
				// The pause lets the button's state settle after the error before it is checked.
				UI.sleep(300);
				assertTrue(button, UI.sync(UI.button(view, button)::isEnabled));
			}
		} finally {
			UI.hide(VIEWS + "CancelOrderFormView");
			// Logging in again restores the link closed above.
			UI.login("ADMIN");
		}
	}

	@Test
	public void d_tradeConfirmationsAreSentForTheClientsTradesOfTheDay() {
		// Today's date in the pattern the wizard asks for.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		UI.menu("Admin", "Trade Confirmations...");
		Shell wizard = UI.shell("Sent Trade Confirmations");
		// Text 1 is the date; a 31st of February must be refused.
		UI.type(UI.text(wizard, 1), "31/02/2020");
		assertEquals("Invalid date pattern. Expected : dd/MM/yyyy", UI.press(wizard, "Execute", "Invalid Parameters"));
		UI.type(UI.text(wizard, 1), today);
		UI.type(UI.text(wizard, 0), "C001");
		assertEquals("No trades of C001 on " + today + ".", UI.press(wizard, "Execute", "Trade Confirmation Response"));
		// The client code is typed in lower case, and the reply names it in upper case.
		UI.type(UI.text(wizard, 0), "c003");
		assertEquals("Trade confirmations of " + today + " sent: C003 (1 trade(s), kamran@mail.example)",
				UI.press(wizard, "Execute", "Trade Confirmation Response"));
		// A successful execute closes the wizard.
		UI.waitFor("the wizard to close", () -> !UI.isOpen(wizard));
	}

	/** The margin positions, then the clients under margin, whose margin call the server records. */
	@Test
	public void e_marginNetOffCalculatesAndSendsMarginCalls() {
		UI.menu("Admin", "Margin Net Off...");
		Shell dialog = UI.shell("Margin Net Off");
		try {
			// The first run only calculates positions; its reply must count one client under
			// margin, C003.
			UI.exec(() -> UI.button(dialog, "Calculate client margin positions").setSelection(true));
			UI.press(UI.button(dialog, "Execute"));
			assertTrue(UI.message(other(dialog, false)).endsWith("1 under margin (C003)."));
			UI.close(other(dialog, false));
			for (int call = 1; call <= 2; call++) {
				UI.exec(() -> {
					UI.button(dialog, "Calculate client margin positions").setSelection(false);
					UI.button(dialog, "Send email notifications to clients").setSelection(true);
				});
				UI.activate(dialog);
				UI.press(UI.button(dialog, "Execute"));
				Shell notifications = other(dialog, true);
				Table table = UI.find(notifications, Table.class, 0);
				String row = UI.select(table, "|C003|KAMRAN MALIK|BR03|");
				// The cell before KSE is empty in the first round and 1 in the second, after the
				// first round's margin call was sent with Continue.
				assertTrue(row, row.endsWith("|" + (call == 1 ? "" : "1") + "|KSE|"));
				if (call == 2) {
					// The second round's notifications are dismissed without sending, so only one
					// call is recorded.
					UI.exec(notifications::dispose);
					break;
				}
				UI.exec(() -> table.getItem(0).setChecked(true));
				UI.activate(notifications);
				UI.press(UI.button(notifications, "Continue"));
				UI.waitFor("the notifications to close", () -> UI.sync(notifications::isDisposed));
			}
		} finally {
			UI.close(dialog);
		}
	}

	/**
	 * Another shell titled Margin Net Off than the dialog: the notification dialog (with a table)
	 * or a message.
	 */
	private static Shell other(Shell dialog, boolean table) {
		// For table true the shell needs at least one Table, for false none; the dialog itself is
		// always skipped.
		return UI.shell("Margin Net Off", shell -> shell != dialog && UI.all(shell, Table.class).isEmpty() != table);
	}

	@Test
	public void f_liquidateStockSellsTheProgramsHoldings() {
		Resources.progResponse = null; // as before the first ProgramsResponse: the dialog waits for its own
		UI.menu("Admin", "Liquidate Stock...");
		Shell dialog = UI.shell("Liquidate Stock");
		try {
			// Pressed before a program is chosen, the form must refuse.
			assertEquals("Please Provide Program Selection!", UI.press(dialog, "Liquidate Stock", "Invalid Form Fill"));
			Combo programs = UI.find(dialog, Combo.class, 0);
			UI.waitFor("the programs", () -> UI.sync(programs::getItemCount) == 2);
			UI.choose(programs, "Portfolio Management");
			// Two presses in a row must get the server's two replies in turn: first posted, then
			// not available.
			for (String status : new String[] { "Posted Successfully", "Service Not Available!" }) {
				UI.press(UI.button(dialog, "Liquidate Stock"));
				UI.waitFor(status, () -> UI.sync(UI.text(dialog, 1)::getText).equals("Confirmation Liquidate Stock " + status));
			}
			// a request that could not be sent leaves the button enabled for another try
			CorePlugin.closeSockets();
			UI.press(UI.button(dialog, "Liquidate Stock"));
			UI.waitFor("the status", () -> UI.sync(UI.text(dialog, 1)::getText).startsWith("NO Server Link"));
			// The button stays enabled after a request that could not be sent.
			assertTrue(UI.sync(UI.button(dialog, "Liquidate Stock")::isEnabled));
		} finally {
			UI.close(dialog, "Cancel");
			UI.login("ADMIN");
		}
	}

	/** Its checks in their order, a transfer, and a refusal of the server. */
	@Test
	public void g_transferCustodyChecksItsFieldsAndTheServerMovesTheShares() {
		UI.menu("Admin", "Transfer Custody...");
		Shell dialog = UI.shell("Transfer Custody");
		try {
			// Each round presses Submit with one more field filled: all empty names the client
			// code, then after c001 the symbol, and so on; the values are lower case and the
			// volume is 0.
			String[] values = { "c001", "pso", "0", "cdc-1001" };
			String[] missing = { "client code", "symbol", "volume", "CDC Investor Account No" };
			for (int i = 0; i < values.length; i++) {
				assertEquals("Invalid Request: Please enter " + missing[i] + ".", UI.press(dialog, "Submit", "Tranfer Custody"));
				UI.type(UI.text(dialog, i), values[i]);
			}
			// With all four fields filled, a volume of 0 is still refused.
			assertEquals("Invalid Request: Invalid volume.", UI.press(dialog, "Submit", "Tranfer Custody"));
			// C001 holds 500 PSO: moving 100 leaves 400, and asking for 1000 exceeds those 400.
			String[][] transfers = { { "100", "CDC-1001", "100 PSO transferred from the custody of C001 to CDC-1001; 400 left in custody." },
					{ "1000", "CDC-1001", "C001 holds only 400 PSO." } };
			for (String[] t : transfers) {
				UI.type(UI.text(dialog, 0), "C001");
				UI.type(UI.text(dialog, 1), "PSO");
				UI.type(UI.text(dialog, 2), t[0]);
				UI.type(UI.text(dialog, 3), t[1]);
				assertEquals(t[2], UI.press(dialog, "Submit", "Tranfer Custody"));
			}
		} finally {
			UI.close(dialog, "Cancel");
		}
	}

	/** The URLs the actions open in the external browser, from the log of each action; and the empty views. */
	@Test
	public void h_webLinksOpenTheFinancialDataServicesUrls() {
		// CopyOnWriteArrayList because the handler may publish from another thread while the waits
		// read the list.
		List<String> urls = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				// Only records starting with "Response : " carry a URL; the prefix is cut off.
				if (r.getMessage().startsWith("Response : "))
					urls.add(r.getMessage().substring("Response : ".length()));
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger("pk.com.obbemex.tradingterminal.admin.views.ui.actions");
		log.addHandler(handler);
		// Saved to be restored in finally, since the StockMate step changes it.
		int systemClient = Resources.systemClient;
		try {
			String service = "http://localhost:" + UI.WEB_PORT + "/findata/page?data=";
			UI.menu("Admin", "Financial Data");
			UI.waitFor("the financial data URL", () -> urls.contains(service + "financial"));
			UI.menu("Admin", "Announcement Data");
			UI.waitFor("the announcements URL", () -> urls.contains(service + "announcements"));
			// Set to 9 for the StockMate action only.
			Resources.systemClient = 9;
			UI.menu("Admin", "StockMate BMA");
			// The auth code is the day without a leading zero, a two-digit month and a four-digit
			// year, followed by the user id, all Base64-encoded.
			String code = Base64.getEncoder().encodeToString((new SimpleDateFormat("dMMyyyy").format(new Date()) + "ADMIN").getBytes());
			UI.waitFor("the StockMate URL", () -> urls.contains(
					"http://www.broker.example/stockmate/authenticateapi.asp?txtUID=ADMIN&authcode=" + code));
			// Each view must open and hide with nothing else done to it.
			for (String view : new String[] { "FinnancialDataView", "AnnouncementsView", "StockMateBMAView" }) {
				UI.control(UI.show(VIEWS + view));
				UI.hide(VIEWS + view);
			}
		} finally {
			Resources.systemClient = systemClient;
			log.removeHandler(handler);
			// without a browser on the machine the workbench says so, once for each URL
			for (int i = 0; i < 30; i++, UI.sleep(100))
				UI.exec(() -> {
					for (Shell shell : UI.display().getShells())
						if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals("Problems Opening Link"))
							shell.close();
				});
		}
	}

	/** A reply that came after the wizard stopped waiting is not taken for the next request's. */
	@Test
	public void d_tradeConfirmationsTakeNoLateReplyForTheNextRequest() {
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		UI.menu("Admin", "Trade Confirmations...");
		Shell wizard = UI.shell("Sent Trade Confirmations");
		try {
			// A NotificationResponse put in the misc messages list before Execute acts as the late
			// reply; the wizard must still report on its own request.
			CorePlugin.getRepository().miscMessagesList().add(new NotificationResponse(2, "A late reply"));
			UI.type(UI.text(wizard, 0), "C001");
			assertEquals("No trades of C001 on " + today + ".", UI.press(wizard, "Execute", "Trade Confirmation Response"));
		} finally {
			UI.close(wizard, "Cancel");
		}
	}

	/** The Reload Messages dialog closed before its interval (made short here) ends: the window's cursor comes back. */
	@Test
	public void y_reloadMessagesDialogRestoresTheCursorAlsoWhenClosed() throws Exception {
		Shell window = UI.window();
		Cursor before = UI.sync(window::getCursor);
		ReloadMessagesDialog reload = UI.sync(() -> new ReloadMessagesDialog(window));
		// The private interval field is set through reflection before the dialog opens.
		Field interval = ReloadMessagesDialog.class.getDeclaredField("interval");
		interval.setAccessible(true);
		interval.setInt(reload, 2000);
		// Opened through async, so the test can go on and press its buttons.
		UI.async(reload::open);
		Shell dialog = UI.shell("Reload Messages");
		UI.press(UI.button(dialog, "  Execute  "));
		// The confirmation is another shell with the same title, told apart from the dialog by
		// identity.
		UI.press(UI.button(UI.shell("Reload Messages", shell -> shell != dialog), "OK"));
		UI.waitFor("the wait cursor", () -> UI.sync(window::getCursor) != before);
		Cursor wait = UI.sync(window::getCursor);
		UI.close(dialog);
		// After the dialog is closed early, the cursor must differ from the wait cursor.
		UI.waitFor("the cursor back", () -> UI.sync(window::getCursor) != wait);
	}

	/** Reload Messages: the server reads its order and trade data again, which the tests above changed. */
	@Test
	public void z_reloadMessagesReloadsTheServersOrderAndTradeData() {
		Composite view = UI.control(UI.show(VIEWS + "ReloadMessagesView"));
		try {
			Button execute = UI.button(view, "  Execute  ");
			UI.press(execute);
			UI.confirm("Reload Messages");
			// The button is disabled once the reload starts.
			UI.waitFor("the button disabled", () -> !UI.sync(execute::isEnabled));
			// After the reload the orders cancelled and pushed above are replaced by the data
			// file's three orders.
			UI.waitFor("the orders of the data file", () -> fetchOrders().equals("1001 1002 1003"));
			UI.hide(VIEWS + "CancelOrderFormView");
			// The button must be enabled again once the reload's interval has passed.
			UI.waitFor("the button again after 10 s", () -> UI.sync(execute::isEnabled));
		} finally {
			UI.hide(VIEWS + "CancelOrderFormView");
			UI.hide(VIEWS + "ReloadMessagesView");
		}
	}
}
