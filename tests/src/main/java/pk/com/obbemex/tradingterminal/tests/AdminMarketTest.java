package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pk.com.obbemex.messages.MarketState;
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

	private static String press(Composite parent, String button, String title) {
		UI.press(UI.button(parent, button));
		return UI.closeMessage(title);
	}

	private static void confirm(String title) {
		UI.press(UI.button(UI.shell(title), "OK"));
	}

	private static Text text(Composite parent, int index) {
		return UI.find(parent, Text.class, index);
	}

	/** Opens the cancel order form, fetches and returns the order numbers it shows. */
	private static String fetchOrders() {
		Composite view = AdminUI.show(VIEWS + "CancelOrderFormView");
		Button fetch = UI.button(view, "Fetch Orders");
		UI.press(fetch);
		UI.sleep(300);
		UI.waitFor("the orders", () -> UI.sync(fetch::isEnabled));
		StringBuilder orders = new StringBuilder();
		for (String row : AdminUI.rows(UI.find(view, Table.class, 0)))
			orders.append(row.split("\\|")[0]).append(' ');
		return orders.toString().trim();
	}

	@Test
	public void a_cancelOrderFormFetchesAndCancelsTheCheckedOrders() {
		Composite view = AdminUI.show(VIEWS + "CancelOrderFormView");
		try {
			assertTrue(UI.sync(UI.find(view, Combo.class, 0)::getText).startsWith("MS Link"));
			assertEquals("No order selected for cancellation.", press(view, "Cancel Orders", "Cancel Orders"));
			assertEquals("1001 1002 1003", fetchOrders());
			Table table = UI.find(view, Table.class, 0);
			AdminUI.select(table, "1002|C002|HUBC|500|94.5|SELL|");
			UI.sync(() -> {
				table.getItem(table.getSelectionIndex()).setChecked(true);
				return null;
			});
			UI.press(UI.button(view, "Cancel Orders"));
			confirm("Cancel Order(s)");
			List<Event> events = CorePlugin.getRepository().allEvents();
			UI.waitFor("the cancel remarks", () -> !events.isEmpty()
					&& "1 order(s) cancelled.".equals(events.get(events.size() - 1).getLongMessage()));
			assertEquals("1001 1003", fetchOrders());
		} finally {
			AdminUI.hide(VIEWS + "CancelOrderFormView");
		}
	}

	@Test
	public void b_pushOffHourOrdersMovesThemToTheRegularMarket() {
		AdminUI.menu("Push Off Hour Orders");
		confirm("Push Off Hour Order");
		try {
			UI.waitFor("the pushed orders", () -> fetchOrders().equals("1001 1003 1004 1005"));
		} finally {
			AdminUI.hide(VIEWS + "CancelOrderFormView");
		}
	}

	/** Every session is told; closing cancels the pending orders. */
	@Test
	public void c_closeAndOpenMarket() {
		Terminal trader = new Terminal("TRADER1", "TRADER1");
		try {
			AdminUI.menu("Close Market");
			confirm("Close Market");
			MarketState closed = trader.next(MarketState.class);
			assertEquals("REG 7 The Regular Market is Close", closed.getMarketCode() + " " + closed.getState() + " " + closed.getText());
			assertEquals("", fetchOrders());
			AdminUI.menu("Open Market");
			confirm("Open Market");
			assertEquals(4, trader.next(MarketState.class).getState());
		} finally {
			AdminUI.hide(VIEWS + "CancelOrderFormView");
			trader.close();
		}
	}

	@Test
	public void d_tradeConfirmationsAreSentForTheClientsTradesOfTheDay() {
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		AdminUI.menu("Trade Confirmations...");
		Shell wizard = UI.shell("Sent Trade Confirmations");
		UI.type(text(wizard, 1), "31/02/2020");
		assertEquals("Invalid date pattern. Expected : dd/MM/yyyy", press(wizard, "Execute", "Invalid Parameters"));
		UI.type(text(wizard, 1), today);
		UI.type(text(wizard, 0), "C001");
		assertEquals("No trades of C001 on " + today + ".", press(wizard, "Execute", "Trade Confirmation Response"));
		UI.type(text(wizard, 0), "c003");
		assertEquals("Trade confirmations of " + today + " sent: C003 (1 trade(s), kamran@mail.example)",
				press(wizard, "Execute", "Trade Confirmation Response"));
		UI.waitFor("the wizard to close", () -> !UI.isOpen(wizard));
	}

	/** The margin positions, then the clients under margin, whose margin call the server records. */
	@Test
	public void e_marginNetOffCalculatesAndSendsMarginCalls() {
		AdminUI.menu("Margin Net Off...");
		Shell dialog = UI.shell("Margin Net Off");
		try {
			UI.sync(() -> {
				UI.button(dialog, "Calculate client margin positions").setSelection(true);
				return null;
			});
			UI.press(UI.button(dialog, "Execute"));
			assertTrue(UI.message(other(dialog, false)).endsWith("1 under margin (C003)."));
			UI.close(other(dialog, false));
			for (int call = 1; call <= 2; call++) {
				UI.sync(() -> {
					UI.button(dialog, "Calculate client margin positions").setSelection(false);
					UI.button(dialog, "Send email notifications to clients").setSelection(true);
					return null;
				});
				AdminUI.activate(dialog);
				UI.press(UI.button(dialog, "Execute"));
				Shell notifications = other(dialog, true);
				Table table = UI.find(notifications, Table.class, 0);
				String row = AdminUI.select(table, "|C003|KAMRAN MALIK|BR03|");
				assertTrue(row, row.endsWith("|" + (call == 1 ? "" : "1") + "|KSE|"));
				if (call == 2) {
					UI.sync(() -> {
						notifications.dispose();
						return null;
					});
					break;
				}
				UI.sync(() -> {
					table.getItem(0).setChecked(true);
					return null;
				});
				AdminUI.activate(notifications);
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
		Shell[] found = new Shell[1];
		UI.waitFor("the other Margin Net Off", () -> (found[0] = UI.sync(() -> {
			for (Shell shell : UI.display().getShells())
				if (shell != dialog && shell.isVisible() && shell.getText().equals("Margin Net Off")
						&& UI.all(shell, Table.class).isEmpty() != table)
					return shell;
			return null;
		})) != null);
		return found[0];
	}

	@Test
	public void f_liquidateStockSellsTheProgramsHoldings() {
		AdminUI.menu("Liquidate Stock...");
		Shell dialog = UI.shell("Liquidate Stock");
		try {
			assertEquals("Please Provide Program Selection!", press(dialog, "Liquidate Stock", "Invalid Form Fill"));
			Combo programs = UI.find(dialog, Combo.class, 0);
			UI.waitFor("the programs", () -> UI.sync(programs::getItemCount) == 2);
			UI.sync(() -> {
				programs.select(programs.indexOf("Portfolio Management"));
				programs.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				return null;
			});
			for (String status : new String[] { "Posted Successfully", "Service Not Available!" }) {
				UI.press(UI.button(dialog, "Liquidate Stock"));
				UI.waitFor(status, () -> UI.sync(text(dialog, 1)::getText).equals("Confirmation Liquidate Stock " + status));
			}
		} finally {
			UI.press(UI.button(dialog, "Cancel"));
		}
	}

	/** Its checks in their order, a transfer, and the server's refusals. */
	@Test
	public void g_transferCustodyChecksItsFieldsAndTheServerMovesTheShares() {
		AdminUI.menu("Transfer Custody...");
		Shell dialog = UI.shell("Transfer Custody");
		try {
			String[] values = { "c001", "pso", "0", "cdc-1001" };
			String[] missing = { "client code", "symbol", "volume", "CDC Investor Account No" };
			for (int i = 0; i < values.length; i++) {
				assertEquals("Invalid Request: Please enter " + missing[i] + ".", press(dialog, "Submit", "Tranfer Custody"));
				UI.type(text(dialog, i), values[i]);
			}
			assertEquals("Invalid Request: Invalid volume.", press(dialog, "Submit", "Tranfer Custody"));
			String[][] transfers = { { "100", "CDC-1001", "100 PSO transferred from the custody of C001 to CDC-1001; 400 left in custody." },
					{ "1000", "CDC-1001", "C001 holds only 400 PSO." }, { "10", "CDC-1003", "CDC-1003 is not the CDC investor account of C001." } };
			for (String[] t : transfers) {
				UI.type(text(dialog, 0), "C001");
				UI.type(text(dialog, 1), "PSO");
				UI.type(text(dialog, 2), t[0]);
				UI.type(text(dialog, 3), t[1]);
				assertEquals(t[2], press(dialog, "Submit", "Tranfer Custody"));
			}
		} finally {
			UI.press(UI.button(dialog, "Cancel"));
		}
	}

	/** The URLs the actions open in the external browser, from the log of each action; and the empty views. */
	@Test
	public void h_webLinksOpenTheFinancialDataServicesUrls() {
		List<String> urls = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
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
		int systemClient = Resources.systemClient;
		try {
			String service = "http://localhost:" + UI.WEB_PORT + "/findata/page?data=";
			AdminUI.menu("Financial Data");
			UI.waitFor("the financial data URL", () -> urls.contains(service + "financial"));
			AdminUI.menu("Announcement Data");
			UI.waitFor("the announcements URL", () -> urls.contains(service + "announcements"));
			Resources.systemClient = 9;
			AdminUI.menu("StockMate BMA");
			String code = Base64.getEncoder().encodeToString((new SimpleDateFormat("dMMyyyy").format(new Date()) + "ADMIN").getBytes());
			UI.waitFor("the StockMate URL", () -> urls.contains(
					"http://www.broker.example/stockmate/authenticateapi.asp?txtUID=ADMIN&authcode=" + code));
			for (String view : new String[] { "FinnancialDataView", "AnnouncementsView", "StockMateBMAView" }) {
				AdminUI.show(VIEWS + view);
				AdminUI.hide(VIEWS + view);
			}
		} finally {
			Resources.systemClient = systemClient;
			log.removeHandler(handler);
			// without a browser on the machine the workbench says so, once for each URL
			for (int i = 0; i < 30; i++, UI.sleep(100))
				UI.sync(() -> {
					for (Shell shell : UI.display().getShells())
						if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals("Problems Opening Link"))
							shell.close();
					return null;
				});
		}
	}

	/** Reload Messages: the server reads its order and trade data again, which the tests above changed. */
	@Test
	public void z_reloadMessagesReloadsTheServersOrderAndTradeData() {
		Composite view = AdminUI.show(VIEWS + "ReloadMessagesView");
		try {
			Button execute = UI.button(view, "  Execute  ");
			UI.press(execute);
			confirm("Reload Messages");
			UI.waitFor("the button disabled", () -> !UI.sync(execute::isEnabled));
			UI.waitFor("the orders of the data file", () -> fetchOrders().equals("1001 1002 1003"));
			AdminUI.hide(VIEWS + "CancelOrderFormView");
			UI.waitFor("the button again after 10 s", () -> UI.sync(execute::isEnabled));
		} finally {
			AdminUI.hide(VIEWS + "CancelOrderFormView");
			AdminUI.hide(VIEWS + "ReloadMessagesView");
		}
	}
}
