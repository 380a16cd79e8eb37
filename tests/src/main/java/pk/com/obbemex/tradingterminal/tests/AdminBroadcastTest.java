/*
 * Drives the admin views of a running workbench, logged in as ADMIN, and checks what they show and
 * send: connected sessions, message, news and SMS broadcasts, the SMS log, client search and the
 * risk watch. Tests that need a second session open one with login, and the send helper checks a
 * broadcast on that session by reading its next TextMessage. Views are opened by id under the
 * VIEWS prefix and hidden again in finally, and second sessions are closed there too. Tests that
 * switch the workbench's own login log back in as ADMIN, so the next test starts from the same
 * state.
 */
package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;

/**
 * Issue 8, logged in as ADMIN: connected users, broadcast messages (delivered to a second
 * terminal), news, SMS, the client search and the risk watch.
 */
public class AdminBroadcastTest {

	/**
	 * Package prefix of the admin view ids; each test appends a view name to it.
	 */
	private static final String VIEWS = "pk.com.obbemex.tradingterminal.admin.views.";

	private static List<String> items(Composite view) {
		// The SWT List is named in full because java.util.List is imported; the tests read the
		// recipient lists of the broadcast views through this.
		return Arrays.asList(UI.sync(UI.find(view, org.eclipse.swt.widgets.List.class, 0)::getItems));
	}

	/** Clicks the Client Code column's header and returns the rows. */
	private static List<String> sort(Table table) {
		// A Selection event on column 1 acts as a header click; two calls in a row are expected to
		// give opposite orders, which the SMS test asserts.
		UI.exec(() -> table.getColumn(1).notifyListeners(SWT.Selection, new Event()));
		return UI.rows(table);
	}

	/** Sends the message from the broadcast view, confirmed. */
	private static void broadcast(Composite view, String message) {
		UI.type(UI.text(view, 0), message);
		UI.press(UI.button(view, "Send"));
		// The send asks for a confirmation titled Message Broadcast, answered here so that callers
		// need not.
		UI.confirm("Message Broadcast");
	}

	/** Sends the message from the broadcast view and waits for the terminal to get it. */
	private static void send(Composite view, String message, Terminal to) {
		broadcast(view, message);
		// The check is made on the receiving session, not on the sender's view: the text must
		// arrive there unchanged as a TextMessage.
		assertEquals(message, to.next(TextMessage.class).getText());
	}

	private static Terminal login(String user) {
		// The user name is passed for both constructor arguments.
		Terminal terminal = new Terminal(user, user);
		// Waiting for LoginConfirmation ensures the session exists on the server before a view
		// lists it or a message targets it.
		terminal.next(LoginConfirmation.class);
		return terminal;
	}

	/** The sessions, Send Message to the second terminal's user, who gets it, and Disconnect User. */
	@Test
	public void connectedUsersListsSessionsSendsThemAMessageAndDisconnects() {
		Terminal trader = login("TRADER1");
		Composite view = UI.control(UI.show(VIEWS + "ConnectedUsersView"));
		try {
			Table table = UI.find(view, Table.class, 0);
			// The workbench's own ADMIN session must be listed next to the new one.
			UI.select(table, "ADMIN|ADMIN|");
			String row = UI.select(table, "|TRADER1|");
			assertTrue(row, row.startsWith("TRADER|TRADER1||101|ECLIPSE|127.0.0.1|127.0.0.1:"));

			UI.async(() -> UI.choose(table.getMenu(), "Send Message"));
			Composite broadcast = UI.view("Broadcast Message");
			// Send Message fills the recipient list with the selected session's user alone.
			UI.waitFor("the recipient", () -> items(broadcast).equals(List.of("TRADER1")));
			send(broadcast, "Markets close at 13:00 today", trader);
			UI.hide(VIEWS + "MessageBroadcastView");

			UI.select(table, "|TRADER1|");
			UI.async(() -> UI.choose(table.getMenu(), "Disconnect User"));
			// Nothing is disconnected until the Disconnect User question is answered Yes.
			UI.press(UI.button(UI.shell("Disconnect User"), "Yes"));
			// The second session sees its socket closed once the server has dropped it.
			UI.waitFor("the server to close the session", () -> !trader.isConnected());
			UI.press(UI.button(view, "Refresh"));
			// Both conditions are required so that an empty table, seen while the list reloads,
			// does not pass: ADMIN must still be listed and TRADER1 gone.
			UI.waitFor("the session to go", () -> UI.rows(table).stream().anyMatch(r -> r.contains("|ADMIN|"))
					&& UI.rows(table).stream().noneMatch(r -> r.contains("|TRADER1|")));
		} finally {
			UI.hide(VIEWS + "ConnectedUsersView");
			// Closed even after a successful disconnect, so a failed step never leaves the session
			// open.
			trader.close();
		}
	}

	/** Its check, Add Recipient, and a message to a user type, delivered to that type's terminal. */
	@Test
	public void messageBroadcastChecksAndSendsToAUserType() {
		Terminal client = login("CLIENT1");
		Composite view = UI.control(UI.show(VIEWS + "MessageBroadcastView"));
		try {
			// With no message typed, Send is expected to stop at an Invalid parameters dialog with
			// this text.
			assertEquals("Please enter message", UI.press(view, "Send", "Invalid parameters"));
			UI.press(UI.button(view, "Add Recipient"));
			Button refresh = UI.button(UI.view("Connected Users"), "Refresh");
			// The short sleep lets the view's Refresh button go disabled first, so the wait below
			// ends when its list has loaded, not on the state before loading.
			UI.sleep(300);
			UI.waitFor("its list", () -> UI.sync(refresh::isEnabled));
			UI.hide(VIEWS + "ConnectedUsersView");

			// The combo picks the recipient user type; CLIENT matches the session opened above.
			UI.choose(UI.find(view, Combo.class, 0), "CLIENT");
			send(view, "Your statement is ready", client);
			// A sent message clears the message field.
			assertEquals("", UI.sync(UI.text(view, 0)::getText));
		} finally {
			UI.hide(VIEWS + "MessageBroadcastView");
			client.close();
		}
	}

	/** A message to the workbench's own user type: a notification, or a dialog when Popup is checked. */
	@Test
	public void messageBroadcastIsShownToTheLoggedInUser() {
		Composite view = UI.control(UI.show(VIEWS + "MessageBroadcastView"));
		try {
			// Runs once with Popup unchecked and once checked; both ways must show the message to
			// the workbench's own user.
			for (boolean popup : new boolean[] { false, true }) {
				UI.choose(UI.find(view, Combo.class, 0), "ADMIN");
				// Every CHECK-style button in the view is set to the loop's value; the Popup box
				// is taken to be among them.
				UI.exec(() -> UI.all(view, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0)
						.forEach(b -> b.setSelection(popup)));
				broadcast(view, "Trading resumes at 14:00, popup " + popup);
				// The text carries the popup value, so a message left over from the first round
				// cannot pass the second.
				assertEquals("Trading resumes at 14:00, popup " + popup, UI.closeMessage("Message"));
			}
		} finally {
			UI.hide(VIEWS + "MessageBroadcastView");
		}
	}

	/** The news at open, Send to every session and the News Ticker; Update puts the old news back. */
	@Test
	public void newsBroadcastSendsTheNewsToTheTicker() {
		Terminal trader = login("TRADER1");
		Composite view = UI.control(UI.show(VIEWS + "NewsBroadcastView"));
		Composite ticker = UI.control(UI.show("pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView"));
		Text text = UI.text(view, 0);
		try {
			// both views ask for the news at open and the view shows every answer: the ticker's too
			UI.waitFor("the news on the ticker", () -> UI.texts(ticker, Label.class).startsWith("Welcome"));
			UI.waitFor("the current news", () -> UI.sync(text::getText).startsWith("Welcome"));
			// Saved so that Update can send the old news back at the end.
			String news = UI.sync(text::getText);
			// An empty news text is expected to be refused before anything is sent.
			UI.type(text, "");
			assertEquals("Please enter message", UI.press(view, "Send", "Invalid parameters"));
			UI.type(text, "KSE-100 crosses 46,000");
			UI.press(UI.button(view, "Send"));
			UI.confirm("News Ticker Broadcast");
			// The second session receives the news as an AdminNewsResponse.
			assertEquals("KSE-100 crosses 46,000", trader.next(AdminNewsResponse.class).getMessage());
			UI.waitFor("the ticker", () -> UI.texts(ticker, Label.class).contains("KSE-100 crosses 46,000"));

			UI.type(text, news);
			UI.press(UI.button(view, "Update"));
			UI.confirm("News Ticker Broadcast");
			// Compared trimmed: the ticker's label is expected to hold the news without the
			// surrounding whitespace the text box may keep.
			UI.waitFor("the news back on the ticker", () -> UI.texts(ticker, Label.class).contains(news.trim()));
		} finally {
			UI.hide("pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView");
			UI.hide(VIEWS + "NewsBroadcastView");
			trader.close();
		}
	}

	/** As TRADER1: its checks, the trader's clients from the client search dialog (filters, group, sorting), Send, and the SMS log. */
	@Test
	public void smsBroadcastTakesClientsFromTheDialogAndTheServerLogsTheSms() {
		// The client dialog is expected to list only the logged-in trader's clients, hence the
		// switch to TRADER1.
		UI.login("TRADER1");
		Composite view = UI.control(UI.show(VIEWS + "SMSMessageBroadcastView"));
		try {
			assertEquals("Please enter message", UI.press(view, "Send", "Invalid Information"));
			UI.type(UI.text(view, 0), "Office closed on Friday");
			// The checks come in order: message first, then recipients.
			assertEquals("Please select recipients", UI.press(view, "Send", "Invalid Information"));

			UI.press(UI.button(view, "Add Recipient"));
			Shell dialog = UI.shell("Client Searching Dialoge");
			Table table = UI.find(dialog, Table.class, 0);
			// C002 must be listed before the filters are tried.
			UI.select(table, "|C002|");
			UI.type(UI.text(dialog, 0), "ayesha");
			// The name filter ayesha leaves exactly one row.
			assertEquals(1, UI.rows(table).size());
			UI.type(UI.text(dialog, 0), "");
			UI.choose(UI.find(dialog, Combo.class, 0), "Corporate");
			UI.waitFor("no Corporate clients", () -> UI.rows(table).isEmpty());
			UI.choose(UI.find(dialog, Combo.class, 0), "Retail");
			// The Retail group holds two clients and Corporate none.
			UI.waitFor("the Retail clients", () -> UI.rows(table).size() == 2);
			List<String> sorted = sort(table);
			// With C001 and C002 the only rows, either may come first depending on the direction
			// of the first click, so both are accepted; the second click must then give exactly
			// the reverse.
			assertTrue(sorted.toString(), sorted.get(0).contains("|C001|") || sorted.get(0).contains("|C002|"));
			List<String> reversed = sort(table);
			Collections.reverse(reversed);
			assertEquals(sorted, reversed);
			UI.exec(table::selectAll);
			UI.press(UI.button(dialog, "OK"));
			// The recipients are the two clients' mobile numbers, compared as a set because their
			// order in the list is not fixed.
			UI.waitFor("the recipients", () -> new HashSet<String>(items(view)).equals(Set.of("03001234567", "03017654321")));

			UI.press(UI.button(view, "Send"));
			UI.confirm("SMS Message Broadcast");
			// A successful send empties the recipient list.
			UI.waitFor("the list cleared", () -> items(view).isEmpty());
			Composite chat = UI.control(UI.show(VIEWS + "SMSChat"));
			UI.press(UI.button(chat, "Refresh"));
			// One Sent row per recipient is expected: two recipients give a count of two.
			UI.waitFor("the SMS in the log", () -> UI.rows(UI.find(chat, Table.class, 0)).stream()
					.filter(r -> r.contains("|Sent|Office closed on Friday|")).count() == 2);
		} finally {
			UI.hide(VIEWS + "SMSChat");
			UI.hide(VIEWS + "SMSMessageBroadcastView");
			// Back to ADMIN, which the other tests expect.
			UI.login("ADMIN");
		}
	}

	@Test
	public void smsChatShowsTheDaysSentAndReceivedMessages() {
		Composite view = UI.control(UI.show(VIEWS + "SMSChat"));
		try {
			Table table = UI.find(view, Table.class, 0);
			UI.press(UI.button(view, "Refresh"));
			// The BAL row belongs to C001 and its mobile number.
			assertTrue(UI.select(table, "|BAL|").startsWith("C001|03001234567|"));
			assertTrue(UI.select(table, "|Your cash balance is Rs 150000.00|").contains("|Sent|"));
			assertTrue(UI.select(table, "|Please call me").startsWith("C002|03017654321|"));
			// The status text Recieved is matched as the view writes it.
			assertTrue(UI.select(table, "|Please call me").contains("|Recieved|"));
			// A Margin call message is expected to be absent; by the test's name, only the day's
			// messages are listed.
			assertFalse(UI.rows(table).toString().contains("Margin call"));
			UI.type(UI.text(view, 0), "C002");
			// Filtering by C002 must leave only rows whose first cell is C002.
			assertTrue(UI.rows(table).stream().allMatch(r -> r.startsWith("C002|")));
		} finally {
			UI.hide(VIEWS + "SMSChat");
		}
	}

	/** The server's clients in the table, a filter, and Send SMS with the chosen client. */
	@Test
	public void clientsSearchingListsTheClientsFiltersAndSendsSms() {
		Composite view = UI.control(UI.show(VIEWS + "ClientsSearchingView"));
		try {
			Table table = UI.find(view, Table.class, 0);
			// The row for C002 gives its name, code, lot, trader and mobile number in that order.
			assertTrue(UI.select(table, "|C002|").startsWith("BILAL AHMED|C002|L01|101|03017654321|"));
			UI.type(UI.text(view, 0), "kamran");
			// The filter kamran must leave one row; the assertion prints all rows when it fails.
			assertEquals(UI.rows(table).toString(), 1, UI.rows(table).size());
			UI.select(table, "|C003|");
			UI.press(UI.button(view, "Send SMS"));
			Composite sms = UI.view("Broadcast SMS");
			// Send SMS opens Broadcast SMS with the chosen client's mobile number as its only
			// recipient.
			UI.waitFor("the recipient", () -> items(sms).equals(List.of("03215555555")));
		} finally {
			UI.hide(VIEWS + "SMSMessageBroadcastView");
			UI.hide(VIEWS + "ClientsSearchingView");
		}
	}

	/** The server's figures per client, and the row colours they give. */
	@Test
	public void riskWatchShowsEachClientsExposureMarginsAndFreeCash() {
		Composite view = UI.control(UI.show(VIEWS + "RiskWatchView"));
		try {
			Table table = UI.find(view, Table.class, 0);
			// The row is split on the pipe; index 1 holds the market and index 5 the figure
			// expected to be negative for C003.
			String[] c3 = UI.select(table, "C003|").split("\\|");
			assertEquals("KSE", c3[1]);
			assertEquals("-12000.00", c3[5]);
			UI.sync(() -> {
				for (int i = 0; i < table.getItemCount(); i++)
					assertEquals(table.getItem(i).getText(0), WidgetFactory.color_registry.get(
							table.getItem(i).getText(0).equals("C003") ? "COLOR_RED_LIGHT" : "COLOR_GREEN_LIGHT"),
							table.getItem(i).getBackground(0));
				// The lambda returns null only because it is run as a value-returning call.
				return null;
			});
		} finally {
			UI.hide(VIEWS + "RiskWatchView");
		}
	}

	/** Sent while the link is lost: the user is told, and the recipients and the message stay. */
	@Test
	public void smsBroadcastKeepsItsFormWhenTheMessageIsNotSent() {
		Composite clients = UI.control(UI.show(VIEWS + "ClientsSearchingView"));
		try {
			UI.select(UI.find(clients, Table.class, 0), "|C003|");
			UI.press(UI.button(clients, "Send SMS"));
			Composite sms = UI.view("Broadcast SMS");
			UI.waitFor("the recipient", () -> items(sms).equals(List.of("03215555555")));
			UI.type(UI.text(sms, 0), "Office closed on Friday");
			// The sockets are closed after the form is filled, so only the send itself meets the
			// lost link.
			CorePlugin.closeSockets();
			UI.press(UI.button(sms, "Send"));
			UI.confirm("SMS Message Broadcast");
			assertTrue(UI.closeMessage("Connection Error").startsWith("Unable to send SMS Message"));
			// The recipient and the message must both survive the failed send.
			assertEquals(List.of("03215555555"), items(sms));
			assertEquals("Office closed on Friday", UI.sync(UI.text(sms, 0)::getText));
		} finally {
			UI.hide(VIEWS + "SMSMessageBroadcastView");
			UI.hide(VIEWS + "ClientsSearchingView");
			// Logging in again restores the connection that closeSockets dropped.
			UI.login("ADMIN");
		}
	}

	/** A client without an address, as the labels allow: sorting by Address still orders the rows. */
	@Test
	public void clientsSearchingSortsByAddressWithAClientWithoutOne() {
		ClientDlgInfo client = new ClientDlgInfo();
		client.clientCode = "C009";
		// Every text field but the code is empty, so the Address column holds an empty string for
		// this client.
		client.clientName = client.clientLot = client.mobileNo = client.maidenName = client.pinCode = "";
		client.idCardNo = client.email = "";
		Composite view = UI.control(UI.show(VIEWS + "ClientsSearchingView"));
		try {
			Table table = UI.find(view, Table.class, 0);
			// C002 must be listed before the extra client is added, so the table has been filled
			// once.
			UI.select(table, "|C002|");
			// Added to the shared repository list while the view is open; it must then show C009
			// too.
			CorePlugin.getRepository().allClientList().add(client);
			UI.select(table, "|C009|");
			// Column 7 is Address; with natural order the empty string sorts before every other
			// address.
			assertTrue(UI.rows(table).toString(), UI.sortedAsShown(table, 7, Comparator.naturalOrder()));
		} finally {
			UI.hide(VIEWS + "ClientsSearchingView");
			// Removed again, as the list is shared with the other tests.
			CorePlugin.getRepository().allClientList().remove(client);
		}
	}

	private static Set<Thread> refreshThreads() {
		// Copied into a HashSet so that it can be filtered in place.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Threads are matched by the class name of RiskWatchView's nested RefreshThread.
		threads.removeIf(t -> !t.getClass().getName().endsWith("RiskWatchView$RefreshThread"));
		return threads;
	}

	/** A login while the view is open: one refresh thread polls on, and none once the view is closed. */
	@Test
	public void riskWatchKeepsOneRefreshThread() {
		UI.control(UI.show(VIEWS + "RiskWatchView"));
		try {
			UI.waitFor("the refresh thread", () -> refreshThreads().size() == 1);
			Set<Thread> first = refreshThreads();
			UI.login("ADMIN");
			// A set that holds a thread missing from the first snapshot proves that the login
			// started a new refresh thread.
			UI.waitFor("a new refresh thread", () -> !first.containsAll(refreshThreads()));
			// The old thread must then end, leaving exactly one.
			UI.waitFor("one refresh thread", () -> refreshThreads().size() == 1);
		} finally {
			UI.hide(VIEWS + "RiskWatchView");
		}
		// Checked after the view is hidden: closing it must stop the thread.
		UI.waitFor("no refresh thread", () -> refreshThreads().isEmpty());
	}
}
