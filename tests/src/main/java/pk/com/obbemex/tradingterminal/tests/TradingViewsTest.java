package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import pk.com.obbemex.messages.ClientsCustodyData;
import pk.com.obbemex.messages.ClientsCustodyResponse;
import pk.com.obbemex.messages.SymbolPositionsData;
import pk.com.obbemex.messages.SymbolPositionsResponse;
import pk.com.obbemex.messages.TradeHistoryData;
import pk.com.obbemex.messages.TradeHistoryResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.ext.trading.views.ClientCustodyView;
import pk.com.obbemex.tradingterminal.ext.trading.views.SymbolPositionView;
import pk.com.obbemex.tradingterminal.ext.trading.views.TradingHistoryView;
import pk.com.obbemex.tradingterminal.ext.views.SpotSymbolsView;

/**
 * The terminal's client views, logged in as ADMIN, against the stand-in server's clients,
 * holdings, cash, trades and spot symbols (stubs/src/main/resources/data): custody, positions,
 * trade history with its checks, and spot symbols.
 */
public class TradingViewsTest {

	/** A day counted from today, as the views show it. */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return CorePlugin.getDateFormat().format(c.getTime());
	}

	/** The number the views show: with thousands separators, negative in brackets. */
	private static double number(String text) {
		return Double.parseDouble(text.replace(",", "").replace("(", "-").replace(")", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** Types the values into the view's texts, in their order, and presses Fetch. */
	private static void fetch(Composite parent, String... values) {
		for (int i = 0; i < values.length; i++)
			UI.type(UI.text(parent, i), values[i]);
		UI.press(UI.button(parent, "Fetch"));
	}

	/** Hands the views a server's answer, as the link does. */
	private static void answer(Object response) {
		UI.exec(() -> CorePlugin.getRepository().miscMessagesList().add(response));
	}

	/** The rows of the view's table, once it has the number of rows, each split into its cells. */
	private static String[][] rows(Composite parent, int count) {
		return UI.rows(UI.find(parent, Table.class, 0), count).stream().map(row -> row.split("\\|")).toArray(String[][]::new);
	}

	@Test
	public void clientCustodyShowsEachClientsCustodyCashAndTheirSumWithTheTotals() {
		Composite parent = UI.control(UI.show(ClientCustodyView.VIEW_ID));
		UI.type(UI.text(parent, 0), "c001");
		UI.async(() -> { // Enter in the text
			Event event = new Event();
			event.character = SWT.CR;
			event.keyCode = SWT.CR;
			UI.text(parent, 0).notifyListeners(SWT.KeyDown, event);
		});
		String[] row = rows(parent, 1)[0];
		assertEquals("C001", row[0]);
		assertEquals("150000.00", row[2]); // cash.csv
		assertEquals(number(row[1]) + 150000, number(row[3]), 0.01);

		UI.type(UI.text(parent, 0), "");
		UI.waitFor("Fetch enabled", () -> UI.sync(UI.button(parent, "Fetch")::isEnabled));
		fetch(parent);
		double custody = 0, cash = 0;
		for (String[] r : rows(parent, 3)) {
			custody += number(r[1]);
			cash += number(r[2]);
		}
		String totals = UI.texts(parent, Label.class);
		String[] total = totals.substring(totals.indexOf("Total:|") + 7).split("\\|");
		assertEquals(custody, number(total[0]), 0.01);
		assertEquals(180500.50, number(total[1]), 0.001);
		assertEquals(custody + cash, number(total[2]), 0.01);

		// a custody in the millions shows to the cent
		answer(new ClientsCustodyResponse(new ClientsCustodyData[] { new ClientsCustodyData("C009", 12345678.91, 0.5) }));
		String[] big = Arrays.stream(rows(parent, 4)).filter(r -> r[0].equals("C009")).findFirst().get();
		assertEquals("12345678.91|0.50|12345679.41", big[1] + "|" + big[2] + "|" + big[3]);
		UI.hide(ClientCustodyView.VIEW_ID);
	}

	/** C003 holds 150 LUCK and 400 ENGRO; the total row sums the shares and the values. */
	@Test
	public void symbolPositionsShowTheHoldingsWithTheTotalRow() {
		Composite parent = UI.control(UI.show(SymbolPositionView.VIEW_ID));
		fetch(parent, "C003");
		String[][] rows = rows(parent, 3);
		double value = 0;
		for (String[] row : List.of(rows[0], rows[1])) {
			assertEquals("C003", row[0]);
			assertEquals(number(row[2]) * number(row[3]), number(row[4]), 0.005);
			value += number(row[4]);
		}
		assertEquals(Set.of("ENGRO", "LUCK"), Set.of(rows[0][1], rows[1][1]));
		assertEquals("Total", rows[2][0]);
		assertEquals("550", rows[2][2]);
		assertEquals(value, number(rows[2][4]), 0.01);
		UI.hide(SymbolPositionView.VIEW_ID);
	}

	/** Values with cents: the total row keeps the cents of each. */
	@Test
	public void symbolPositionsTotalKeepsTheCents() {
		Composite parent = UI.control(UI.show(SymbolPositionView.VIEW_ID));
		answer(new SymbolPositionsResponse(new SymbolPositionsData[] { new SymbolPositionsData("C009", "PSO", 3, 10.25),
				new SymbolPositionsData("C009", "OGDC", 3, 10.25) }));
		assertEquals("61.50", rows(parent, 3)[2][4]);
		UI.hide(SymbolPositionView.VIEW_ID);
	}

	/**
	 * C001 bought 700 PSO at 210.50 ten days ago and sold 200 at 218.00 six days ago: asked from
	 * six days ago, the sale still counts the 500 shares and the average price bought before.
	 */
	@Test
	public void tradingHistoryShowsTheTradesAndTheSummary() {
		Composite parent = UI.control(UI.show(TradingHistoryView.VIEW_ID));
		fetch(parent, "C001", "PSO", day(-6));
		assertEquals(List.of(day(-6) + "|(200)|218.00|500|210.50|105250.00|"), UI.rows(UI.find(parent, Table.class, 0), 1));
		String summary = UI.texts(parent, Label.class);
		assertTrue(summary, summary.contains("Purchased|0|0.00|Sold|(200)|(43600.00)|"));
		assertTrue(summary, summary.contains("Custody|(200)|(42100.00)|Profit/Loss|200|1500.00|"));
		UI.hide(TradingHistoryView.VIEW_ID);
	}

	/** Trades at prices with cents: the summary keeps the cents of each amount. */
	@Test
	public void tradingHistorySummaryKeepsTheCents() {
		Composite parent = UI.control(UI.show(TradingHistoryView.VIEW_ID));
		answer(new TradeHistoryResponse(new TradeHistoryData[] { new TradeHistoryData(new Date(), 3, 10.25, 3, 10.25),
				new TradeHistoryData(new Date(), -1, 11.50, 2, 10.25) }));
		UI.rows(UI.find(parent, Table.class, 0), 2);
		String summary = UI.texts(parent, Label.class);
		assertTrue(summary, summary.contains("Purchased|3|30.75|Sold|(1)|(11.50)|"));
		UI.hide(TradingHistoryView.VIEW_ID);
	}

	@Test
	public void tradingHistoryRefusesEachEmptyFieldABadDateAndFromAfterTo() {
		Composite parent = UI.control(UI.show(TradingHistoryView.VIEW_ID));
		String[][] cases = { // client, symbol, from, to, title, message
				{ "", "PSO", day(0), day(0), "Invalid Client Code", "Please enter client code" },
				{ "C001", "", day(0), day(0), "Invalid Symbol", "Please enter valid symbol" },
				{ "C001", "PSO", "", day(0), "Invalid From Date", "Please enter from date" },
				{ "C001", "PSO", day(0), "", "Invalid To Date", "Please enter to date" },
				{ "C001", "PSO", day(0), "31/02/2026", "Date Error", "Invalid Date" },
				{ "C001", "PSO", day(1), day(0), "Date Error", "From date is greater than To date" } };
		for (String[] c : cases) {
			fetch(parent, c[0], c[1], c[2], c[3]);
			assertEquals(c[5], UI.closeMessage(c[4]));
		}
		UI.hide(TradingHistoryView.VIEW_ID);
	}

	/** Today PSO (from two days ago) and HUBC (from today) are in spot; LUCK only in three days. */
	@Test
	public void spotSymbolsShowTheSymbolsInSpotAndABadDateItsMessage() throws Exception {
		Composite parent = UI.control(UI.show(SpotSymbolsView.VIEW_ID));
		fetch(parent);
		assertEquals(List.of("PSO|" + day(-2) + "|" + day(5) + "|10|75.00|0.00|0.00|0.00|",
				"HUBC|" + day(0) + "|" + day(7) + "|10|40.00|10.00|0.00|0.00|"), UI.rows(UI.find(parent, Table.class, 0), 2));

		UI.type(UI.text(parent, 0), "31/02/2026");
		UI.waitFor("Fetch enabled", () -> UI.sync(UI.button(parent, "Fetch")::isEnabled));
		fetch(parent);
		JDialog[] dialog = new JDialog[1];
		UI.waitFor("the message", () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isVisible())
					dialog[0] = (JDialog) window;
			return dialog[0] != null;
		});
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		assertEquals("Invalid date pattern, expected : dd/MM/yyyy", pane.getMessage());
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		UI.hide(SpotSymbolsView.VIEW_ID);
	}
}
