package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;

/**
 * Issue 8, logged in as ADMIN: connected users, broadcast messages (delivered to a second
 * terminal), news, SMS, the client search and the risk watch.
 */
public class AdminBroadcastTest {

	private static final String VIEWS = "pk.com.obbemex.tradingterminal.admin.views.";

	private static String press(Composite view, String button, String title) {
		UI.press(UI.button(view, button));
		return UI.closeMessage(title);
	}

	private static void confirm(String title) {
		UI.press(UI.button(UI.shell(title), "OK"));
	}

	private static void choose(Combo combo, String item) {
		UI.sync(() -> {
			combo.select(combo.indexOf(item));
			combo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	private static List<String> items(Composite view) {
		return Arrays.asList(UI.sync(UI.find(view, org.eclipse.swt.widgets.List.class, 0)::getItems));
	}

	/** Clicks the Client Code column's header and returns the rows. */
	private static List<String> sort(Table table) {
		UI.sync(() -> {
			table.getColumn(1).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		return AdminUI.rows(table);
	}

	private static Terminal login(String user) {
		Terminal terminal = new Terminal(user, user);
		terminal.next(LoginConfirmation.class);
		return terminal;
	}

	/** The sessions, Send Message to the second terminal's user, who gets it, and Disconnect User. */
	@Test
	public void connectedUsersListsSessionsSendsThemAMessageAndDisconnects() {
		Terminal trader = login("TRADER1");
		Composite view = AdminUI.show(VIEWS + "ConnectedUsersView");
		try {
			Table table = UI.find(view, Table.class, 0);
			AdminUI.select(table, "ADMIN|ADMIN|");
			String row = AdminUI.select(table, "|TRADER1|");
			assertTrue(row, row.startsWith("TRADER|TRADER1||101|ECLIPSE|127.0.0.1|127.0.0.1:"));

			AdminUI.popup(table, "Send Message");
			Composite broadcast = AdminUI.view("Broadcast Message");
			UI.waitFor("the recipient", () -> items(broadcast).equals(List.of("TRADER1")));
			UI.type(UI.find(broadcast, Text.class, 0), "Markets close at 13:00 today");
			UI.press(UI.button(broadcast, "Send"));
			confirm("Message Broadcast");
			assertEquals("Markets close at 13:00 today", trader.next(TextMessage.class).getText());
			AdminUI.hide(VIEWS + "MessageBroadcastView");

			AdminUI.select(table, "|TRADER1|");
			AdminUI.popup(table, "Disconnect User");
			UI.press(UI.button(UI.shell("Disconnect User"), "Yes"));
			UI.waitFor("the server to close the session", () -> !trader.isConnected());
			UI.press(UI.button(view, "Refresh"));
			UI.waitFor("the session to go", () -> AdminUI.rows(table).stream().anyMatch(r -> r.contains("|ADMIN|"))
					&& AdminUI.rows(table).stream().noneMatch(r -> r.contains("|TRADER1|")));
		} finally {
			AdminUI.hide(VIEWS + "ConnectedUsersView");
			trader.close();
		}
	}

	/** Its check, Add Recipient, and a message to a user type, delivered to that type's terminal. */
	@Test
	public void messageBroadcastChecksAndSendsToAUserType() {
		Terminal client = login("CLIENT1");
		Composite view = AdminUI.show(VIEWS + "MessageBroadcastView");
		try {
			assertEquals("Please enter message", press(view, "Send", "Invalid parameters"));
			UI.press(UI.button(view, "Add Recipient"));
			Button refresh = UI.button(AdminUI.view("Connected Users"), "Refresh");
			UI.sleep(300);
			UI.waitFor("its list", () -> UI.sync(refresh::isEnabled));
			AdminUI.hide(VIEWS + "ConnectedUsersView");

			choose(UI.find(view, Combo.class, 0), "CLIENT");
			UI.type(UI.find(view, Text.class, 0), "Your statement is ready");
			UI.press(UI.button(view, "Send"));
			confirm("Message Broadcast");
			assertEquals("Your statement is ready", client.next(TextMessage.class).getText());
			assertEquals("", UI.sync(UI.find(view, Text.class, 0)::getText));
		} finally {
			AdminUI.hide(VIEWS + "MessageBroadcastView");
			client.close();
		}
	}

	/** The news at open, Send to every session and the News Ticker; Update puts the old news back. */
	@Test
	public void newsBroadcastSendsTheNewsToTheTicker() {
		Terminal trader = login("TRADER1");
		Composite view = AdminUI.show(VIEWS + "NewsBroadcastView");
		Composite ticker = AdminUI.show("pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView");
		Text text = UI.find(view, Text.class, 0);
		try {
			UI.waitFor("the current news", () -> UI.sync(text::getText).startsWith("Welcome"));
			String news = UI.sync(text::getText);
			UI.type(text, "");
			assertEquals("Please enter message", press(view, "Send", "Invalid parameters"));
			UI.type(text, "KSE-100 crosses 46,000");
			UI.press(UI.button(view, "Send"));
			confirm("News Ticker Broadcast");
			assertEquals("KSE-100 crosses 46,000", trader.next(AdminNewsResponse.class).getMessage());
			UI.waitFor("the ticker", () -> UI.sync(() -> UI.all(ticker, Label.class).stream()
					.anyMatch(l -> l.getText().contains("KSE-100 crosses 46,000"))));

			UI.type(text, news);
			UI.press(UI.button(view, "Update"));
			confirm("News Ticker Broadcast");
			UI.waitFor("the news back on the ticker", () -> UI.all(ticker, Label.class).stream()
					.anyMatch(l -> UI.sync(l::getText).contains(news.trim())));
		} finally {
			AdminUI.hide("pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView");
			AdminUI.hide(VIEWS + "NewsBroadcastView");
			trader.close();
		}
	}

	/** Its checks, recipients from the client search dialog (filters, group, sorting), Send, and the SMS log. */
	@Test
	public void smsBroadcastTakesClientsFromTheDialogAndTheServerLogsTheSms() {
		Composite view = AdminUI.show(VIEWS + "SMSMessageBroadcastView");
		try {
			assertEquals("Please enter message", press(view, "Send", "Invalid Information"));
			UI.type(UI.find(view, Text.class, 0), "Office closed on Friday");
			assertEquals("Please select recipients", press(view, "Send", "Invalid Information"));

			UI.press(UI.button(view, "Add Recipient"));
			Shell dialog = UI.shell("Client Searching Dialoge");
			Table table = UI.find(dialog, Table.class, 0);
			AdminUI.select(table, "|C003|");
			UI.type(UI.find(dialog, Text.class, 0), "ayesha");
			assertEquals(1, AdminUI.rows(table).size());
			UI.type(UI.find(dialog, Text.class, 0), "");
			choose(UI.find(dialog, Combo.class, 0), "Retail");
			UI.waitFor("the Retail clients", () -> AdminUI.rows(table).size() == 2);
			List<String> sorted = sort(table);
			assertTrue(sorted.toString(), sorted.get(0).contains("|C001|") || sorted.get(0).contains("|C002|"));
			List<String> reversed = sort(table);
			Collections.reverse(reversed);
			assertEquals(sorted, reversed);
			UI.sync(() -> {
				table.selectAll();
				return null;
			});
			UI.press(UI.button(dialog, "OK"));
			UI.waitFor("the recipients", () -> new HashSet<String>(items(view)).equals(Set.of("03001234567", "03017654321")));

			UI.press(UI.button(view, "Send"));
			confirm("SMS Message Broadcast");
			UI.waitFor("the list cleared", () -> items(view).isEmpty());
			Composite chat = AdminUI.show(VIEWS + "SMSChat");
			UI.press(UI.button(chat, "Refresh"));
			UI.waitFor("the SMS in the log", () -> AdminUI.rows(UI.find(chat, Table.class, 0)).stream()
					.filter(r -> r.contains("|Sent|Office closed on Friday|")).count() == 2);
		} finally {
			AdminUI.hide(VIEWS + "SMSChat");
			AdminUI.hide(VIEWS + "SMSMessageBroadcastView");
		}
	}

	@Test
	public void smsChatShowsTheDaysSentAndReceivedMessages() {
		Composite view = AdminUI.show(VIEWS + "SMSChat");
		try {
			Table table = UI.find(view, Table.class, 0);
			UI.press(UI.button(view, "Refresh"));
			assertTrue(AdminUI.select(table, "|BAL|").startsWith("C001|03001234567|"));
			assertTrue(AdminUI.select(table, "|Your cash balance is Rs 150000.00|").contains("|Sent|"));
			assertTrue(AdminUI.select(table, "|Please call me").startsWith("C002|03017654321|"));
			assertTrue(AdminUI.select(table, "|Please call me").contains("|Recieved|"));
			assertFalse(AdminUI.rows(table).toString().contains("Margin call"));
			UI.type(UI.find(view, Text.class, 0), "C002");
			assertTrue(AdminUI.rows(table).stream().allMatch(r -> r.startsWith("C002|")));
		} finally {
			AdminUI.hide(VIEWS + "SMSChat");
		}
	}

	/** The server's clients in the table, a filter, and Send SMS with the chosen client. */
	@Test
	public void clientsSearchingListsTheClientsFiltersAndSendsSms() {
		Composite view = AdminUI.show(VIEWS + "ClientsSearchingView");
		try {
			Table table = UI.find(view, Table.class, 0);
			assertTrue(AdminUI.select(table, "|C002|").startsWith("BILAL AHMED|C002|L01|101|03017654321|"));
			UI.type(UI.find(view, Text.class, 0), "kamran");
			assertEquals(AdminUI.rows(table).toString(), 1, AdminUI.rows(table).size());
			AdminUI.select(table, "|C003|");
			UI.press(UI.button(view, "Send SMS"));
			Composite sms = AdminUI.view("Broadcast SMS");
			UI.waitFor("the recipient", () -> items(sms).equals(List.of("03215555555")));
		} finally {
			AdminUI.hide(VIEWS + "SMSMessageBroadcastView");
			AdminUI.hide(VIEWS + "ClientsSearchingView");
		}
	}

	/** The server's figures per client, and the row colours they give. */
	@Test
	public void riskWatchShowsEachClientsExposureMarginsAndFreeCash() {
		Composite view = AdminUI.show(VIEWS + "RiskWatchView");
		try {
			Table table = UI.find(view, Table.class, 0);
			String[] c3 = AdminUI.select(table, "C003|").split("\\|");
			assertEquals("KSE", c3[1]);
			assertEquals("-12000.00", c3[5]);
			String[] c1 = AdminUI.select(table, "C001|").split("\\|");
			double exposure = Double.parseDouble(c1[2]);
			assertTrue(exposure > 200000);
			assertEquals(Double.parseDouble(c1[3]) - Double.parseDouble(c1[4]), Double.parseDouble(c1[7]), 0.02);
			assertEquals(-12000 + Double.parseDouble(c3[2]) * 0.7, Double.parseDouble(c3[3]), 0.02);
			UI.sync(() -> {
				for (int i = 0; i < table.getItemCount(); i++)
					assertEquals(table.getItem(i).getText(0), WidgetFactory.color_registry.get(
							table.getItem(i).getText(0).equals("C003") ? "COLOR_RED_LIGHT" : "COLOR_GREEN_LIGHT"),
							table.getItem(i).getBackground(0));
				return null;
			});
		} finally {
			AdminUI.hide(VIEWS + "RiskWatchView");
		}
	}
}
