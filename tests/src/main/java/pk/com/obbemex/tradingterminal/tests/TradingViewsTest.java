package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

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

	/** The texts of the view's labels, joined with "|". */
	private static String labels(Composite parent) {
		StringBuilder texts = new StringBuilder();
		for (Label label : UI.all(parent, Label.class))
			texts.append(UI.sync(label::getText)).append('|');
		return texts.toString();
	}

	@Test
	public void clientCustodyShowsEachClientsCustodyCashAndTheirSumWithTheTotals() {
		IViewPart view = Views.open(ClientCustodyView.VIEW_ID);
		Composite parent = Views.parent(view);
		Table table = UI.find(parent, Table.class, 0);
		UI.type(UI.find(parent, Text.class, 0), "c001");
		Views.enter(UI.find(parent, Text.class, 0));
		List<String> row = Views.rows(table, 1).get(0);
		assertEquals("C001", row.get(0));
		assertEquals("150000.00", row.get(2)); // cash.csv
		assertEquals(Views.number(row.get(1)) + 150000, Views.number(row.get(3)), 0.01);

		UI.type(UI.find(parent, Text.class, 0), "");
		UI.waitFor("Fetch enabled", () -> UI.sync(UI.button(parent, "Fetch")::isEnabled));
		UI.press(UI.button(parent, "Fetch"));
		List<List<String>> rows = Views.rows(table, 3);
		double custody = 0, cash = 0;
		for (List<String> r : rows) {
			custody += Views.number(r.get(1));
			cash += Views.number(r.get(2));
		}
		String totals = labels(parent);
		String[] total = totals.substring(totals.indexOf("Total:|") + 7).split("\\|");
		assertEquals(custody, Views.number(total[0]), 0.01);
		assertEquals(180500.50, Views.number(total[1]), 0.001);
		assertEquals(custody + cash, Views.number(total[2]), 0.01);
		Views.close(view);
	}

	/** C003 holds 150 LUCK and 400 ENGRO; the total row sums the shares and the values. */
	@Test
	public void symbolPositionsShowTheHoldingsWithTheTotalRow() {
		IViewPart view = Views.open(SymbolPositionView.VIEW_ID);
		Composite parent = Views.parent(view);
		UI.type(UI.find(parent, Text.class, 0), "C003");
		UI.press(UI.button(parent, "Fetch"));
		List<List<String>> rows = Views.rows(UI.find(parent, Table.class, 0), 3);
		double value = 0;
		for (List<String> row : rows.subList(0, 2)) {
			assertEquals("C003", row.get(0));
			assertEquals(Views.number(row.get(2)) * Views.number(row.get(3)), Views.number(row.get(4)), 0.005);
			value += Views.number(row.get(4));
		}
		assertEquals(Set.of("ENGRO", "LUCK"), Set.of(rows.get(0).get(1), rows.get(1).get(1)));
		assertEquals("Total", rows.get(2).get(0));
		assertEquals("550", rows.get(2).get(2));
		assertEquals(value, Views.number(rows.get(2).get(4)), 0.01);
		Views.close(view);
	}

	/**
	 * C001 bought 700 PSO at 210.50 ten days ago and sold 200 at 218.00 six days ago: asked from
	 * six days ago, the sale still counts the 500 shares and the average price bought before.
	 */
	@Test
	public void tradingHistoryShowsTheTradesAndTheSummary() {
		IViewPart view = Views.open(TradingHistoryView.VIEW_ID);
		Composite parent = Views.parent(view);
		UI.type(UI.find(parent, Text.class, 0), "C001");
		UI.type(UI.find(parent, Text.class, 1), "PSO");
		UI.type(UI.find(parent, Text.class, 2), day(-6));
		UI.press(UI.button(parent, "Fetch"));
		List<String> row = Views.rows(UI.find(parent, Table.class, 0), 1).get(0);
		assertEquals(Arrays.asList(day(-6), "(200)", "218.00", "500", "210.50", "105250.00"), row);
		String summary = labels(parent);
		assertTrue(summary, summary.contains("Purchased|0|0.00|Sold|(200)|(43600.00)|"));
		assertTrue(summary, summary.contains("Custody|(200)|(42100.00)|Profit/Loss|200|1500.00|"));
		Views.close(view);
	}

	@Test
	public void tradingHistoryRefusesEachEmptyFieldABadDateAndFromAfterTo() {
		IViewPart view = Views.open(TradingHistoryView.VIEW_ID);
		Composite parent = Views.parent(view);
		String[][] cases = { // client, symbol, from, to, title, message
				{ "", "PSO", day(0), day(0), "Invalid Client Code", "Please enter client code" },
				{ "C001", "", day(0), day(0), "Invalid Symbol", "Please enter valid symbol" },
				{ "C001", "PSO", "", day(0), "Invalid From Date", "Please enter from date" },
				{ "C001", "PSO", day(0), "", "Invalid To Date", "Please enter to date" },
				{ "C001", "PSO", day(0), "31/02/2026", "Date Error", "Invalid Date" },
				{ "C001", "PSO", day(1), day(0), "Date Error", "From date is greater than To date" } };
		for (String[] c : cases) {
			for (int i = 0; i < 4; i++)
				UI.type(UI.find(parent, Text.class, i), c[i]);
			UI.press(UI.button(parent, "Fetch"));
			assertEquals(c[5], UI.closeMessage(c[4]));
		}
		Views.close(view);
	}

	/** Today PSO (from two days ago) and HUBC (from today) are in spot; LUCK only in three days. */
	@Test
	public void spotSymbolsShowTheSymbolsInSpotAndABadDateItsMessage() throws Exception {
		IViewPart view = Views.open(SpotSymbolsView.VIEW_ID);
		Composite parent = Views.parent(view);
		UI.press(UI.button(parent, "Fetch"));
		List<List<String>> rows = Views.rows(UI.find(parent, Table.class, 0), 2);
		assertEquals(Arrays.asList("PSO", day(-2), day(5), "10", "75.00", "0.00", "0.00", "0.00"), rows.get(0));
		assertEquals(Arrays.asList("HUBC", day(0), day(7), "10", "40.00", "10.00", "0.00", "0.00"), rows.get(1));

		UI.type(UI.find(parent, Text.class, 0), "31/02/2026");
		UI.waitFor("Fetch enabled", () -> UI.sync(UI.button(parent, "Fetch")::isEnabled));
		UI.press(UI.button(parent, "Fetch"));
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
		Views.close(view);
	}
}
