package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.ITheme;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pk.com.obbemex.messages.FeedData;
import pk.com.obbemex.messages.LockedSymbolResponse;
import pk.com.obbemex.messages.MBO;
import pk.com.obbemex.messages.MBP;
import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.SymbolFeedData;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.FeedMonitor;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.internal.XMLRepository;
import pk.com.obbemex.tradingterminal.ext.Activator;
import pk.com.obbemex.tradingterminal.ext.views.LockedSymbolsView;
import pk.com.obbemex.tradingterminal.ext.views.SymbolTickerView;
import pk.com.obbemex.tradingterminal.ext.views.WaterfallTickerView;
import pk.com.obbemex.tradingterminal.trading.views.QuoteRequestView;

/**
 * The market feed, from the queue the server link fills (Resources.tradeQueue) through the feeds
 * kseServer contributes to the repository and the views. The records are of symbols the stand-in
 * server does not trade, so that its own feed leaves them alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedTest {

	/** Sends the trade record of a KSE regular-market symbol, as the server link hands it on. */
	private static void trade(String symbol, double close, double last, double bid, double ask) {
		SymbolFeedData d = new SymbolFeedData("KSE", "REG", symbol);
		d.setComment(symbol + " Ltd");
		d.setClose(close);
		d.setLast(last);
		d.setVolume(100);
		d.setBid(bid);
		d.setAsk(ask);
		d.setBidSize(bid == 0 ? 0 : 300);
		d.setAskSize(ask == 0 ? 0 : 700);
		d.setChange(last - close);
		d.setDate(new Date());
		send(new FeedData(d));
	}

	private static void send(Message message) {
		Resources.tradeQueue.add(message);
	}

	/** Waits for the security to have the last price and returns it. */
	private static Security security(String symbol, double last) {
		Security[] s = new Security[1];
		UI.waitFor(symbol + " at " + last, () -> (s[0] = CorePlugin.getRepository().getSecurity("KSE", "REG", symbol)) != null
				&& s[0].getQuote().getLast() == last);
		return s[0];
	}

	/** Types a symbol into the Symbol Setting Dialog and presses Add. */
	private static void add(Shell dialog, String symbol) {
		for (Text text : UI.all(dialog, Text.class)) {
			if (UI.sync(text::getEditable))
				UI.type(text, symbol);
		}
		UI.press(UI.button(dialog, "Add"));
	}

	/** Chooses the symbols in the Symbol Setting Dialog and presses OK. */
	private static void choose(IViewPart view, String action, String... symbols) {
		UI.run(view, action);
		Shell dialog = UI.shell("Symbol Setting Dialog");
		for (String symbol : symbols)
			add(dialog, symbol);
		UI.close(dialog, "OK");
		UI.sync(() -> null); // the view takes the symbols after the dialog closed
	}

	/** Waits for a ticker label with the text; the ticker re-creates its labels, so they are read in one go. */
	private static Label tickerLabel(String text) {
		return UI.await("the ticker label " + text, () -> {
			for (Label label : UI.all(UI.window(), Label.class)) {
				if (label.getData() instanceof TickerData && label.getText().contains(text))
					return label;
			}
			return null;
		});
	}

	/** Whether a row of the table starts with the cells. */
	private static boolean hasRow(Table table, String cells) {
		return UI.rows(table).stream().anyMatch(row -> row.startsWith(cells));
	}

	@Test
	public void a_quoteReachesItsSecurityAndTheSymbolTicker() {
		trade("FDTEST", 100, 101.5, 101.45, 101.55);
		Security s = security("FDTEST", 101.5);
		assertEquals("KSE.FDTEST(REG)", s.getId());
		assertEquals(105.0, s.getUpperLimit(), 0);

		IViewPart ticker = UI.show(SymbolTickerView.VIEW_ID);
		choose(ticker, "Symbol Settings", "FDTEST");
		tickerLabel("FDTEST");
		trade("FDTEST", 100, 102, 101.95, 102.05);
		Label label = tickerLabel("FDTEST  102.00 (+2.00 : +2.00%)");

		// a click on the symbol opens the quote view on its security
		UI.send(label, SWT.MouseDown);
		ViewPart quote = (ViewPart) UI.await("the quote view", () -> UI.page().findView(QuoteRequestView.VIEW_ID));
		assertEquals("KSE.FDTEST(REG)", UI.sync(quote::getContentDescription));
		UI.hide(QuoteRequestView.VIEW_ID);
		UI.hide(SymbolTickerView.VIEW_ID);
		Activator.getDefault().getPreferenceStore().setToDefault("STV_SYMBOL_LIST_SETTINGS");

		// unknown symbols are added only while the core preference says so
		IPreferenceStore core = CorePlugin.getDefault().getPreferenceStore();
		core.setValue("ADD_NEW_SECURITIES_AUTOMATIC", false);
		try {
			trade("FDNONE", 50, 51, 50.95, 51.05);
			trade("FDTEST", 100, 103, 102.95, 103.05);
			security("FDTEST", 103);
			assertNull(CorePlugin.getRepository().getSecurity("KSE", "REG", "FDNONE"));
		} finally {
			core.setToDefault("ADD_NEW_SECURITIES_AUTOMATIC");
		}
	}

	@Test
	public void b_indexAndINavRecordsReachTheirSecurities() {
		// an index the repository holds (the feed adds only shares): the server's KSE 100, closed at 45000
		Security index = new Security();
		index.setId("KSE.KSE100(EXCH)");
		index.setExchange("KSE");
		index.setMarket("EXCH");
		index.setSymbol("KSE100");
		double[] seen = new double[2];
		Observer observer = (o, arg) -> {
			seen[1] = index.getChange();
			seen[0] = index.getCurrentIndex();
		};
		index.getQuoteMonitor().addObserver(observer);
		CorePlugin.getRepository().addSecurity(index);
		try {
			UI.waitFor("the index", () -> seen[0] != 0);
			assertEquals(seen[0] - 45000, seen[1], 0.001);
		} finally {
			index.getQuoteMonitor().deleteObserver(observer);
			CorePlugin.getRepository().delete(index);
		}
		UI.waitFor("the iNAV of the ETF", () -> {
			Security etf = CorePlugin.getRepository().getSecurity("KSE", "REG", "KSEETF");
			return etf != null && etf.getETFQuote() != null && etf.getETFQuote().getInavValue() > 0;
		});
	}

	@Test
	public void c_symbolSettingsRefuseAnUnknownSymbolAndADuplicate() {
		trade("FDTEST", 100, 101, 100.95, 101.05);
		security("FDTEST", 101);
		UI.run(UI.show(SymbolTickerView.VIEW_ID), "Symbol Settings");
		Shell dialog = UI.shell("Symbol Setting Dialog");
		add(dialog, "NOSUCH");
		assertEquals("Invalid symbol", UI.closeMessage(""));
		add(dialog, "FDTEST");
		add(dialog, "FDTEST");
		assertEquals("Already exists", UI.closeMessage(""));
		UI.close(dialog, "Cancel");
		UI.hide(SymbolTickerView.VIEW_ID);
	}

	@Test
	public void d_orderBookRecordsReachASubscribedSecurity() {
		trade("FDTEST", 100, 101, 100.95, 101.05);
		Security s = security("FDTEST", 101);
		FeedMonitor.monitor(s);
		try {
			// a book without buyers, as at a lower lock
			MBO mbo = new MBO("KSE", "REG", "FDTEST");
			mbo.addSell(101.05f, 500, "F02", 1);
			mbo.addSell(101.10f, 900, "F03", 2);
			send(new FeedData(mbo));
			MBP mbp = new MBP("KSE", "REG", "FDTEST");
			mbp.addBuy(1, 1500, 100.95f);
			mbp.addBuy(2, 700, 100.90f);
			send(new FeedData(mbp));
			UI.waitFor("the order book", () -> s.getLevel2MBOAsk() != null && s.getLevel2MBPBid() != null);

			assertEquals(0, s.getLevel2MBOBid().size());
			assertEquals(2, s.getLevel2MBOAsk().size());
			assertEquals(101.10f, s.getLevel2MBOAsk().get(1).getPrice(), 0);
			assertEquals(900, s.getLevel2MBOAsk().get(1).getVolume());
			assertEquals("F03", s.getLevel2MBOAsk().get(1).getFirm());
			assertEquals(0, s.getLevel2MBPAsk().size());
			assertEquals(2, s.getLevel2MBPBid().get(1).getLevel());
			assertEquals(100.90f, s.getLevel2MBPBid().get(1).getPrice(), 0);
			assertEquals(700, s.getLevel2MBPBid().get(1).getVolume());
		} finally {
			FeedMonitor.cancelMonitor(s);
		}
	}

	@Test
	public void e_aLowerLockedTickShowsInLockedSymbolsViewUntilTheServerSaysOtherwise() {
		List<Object> misc = CorePlugin.getRepository().miscMessagesList();
		int before = misc.size();
		IViewPart view = UI.show(LockedSymbolsView.VIEW_ID);
		// the view asks the server for the locked symbols when it opens: let that answer in first
		UI.waitFor("the locked symbols of the server", () -> {
			for (int i = before; i < misc.size(); i++) {
				if (misc.get(i) instanceof LockedSymbolResponse)
					return true;
			}
			return false;
		});
		UI.sync(() -> null);
		UI.sync(() -> null);

		// at the lower limit (close - 5%), no buyers
		trade("FDLOCK", 100, 95, 0, 95);
		Table lower = UI.find(group(UI.window(), "Lower Locked Symbols"), Table.class, 0);
		UI.waitFor("the lower locked row", () -> hasRow(lower, "REG|FDLOCK|700|95.0|"));
		assertTrue(CorePlugin.getRepository().allLockedSymbols().stream().anyMatch(l -> l.getSymbol().equals("FDLOCK")));
		boolean logged = false;
		for (Event event : new ArrayList<Event>(CorePlugin.getRepository().allEvents()))
			logged |= event.getEvent_type() == 7 && event.getMessage().contains("REG.FDLOCK");
		assertTrue("the lock is logged as an event", logged);

		// Refresh: the server holds no such lock
		UI.run(view, "Refresh");
		UI.waitFor("the row to go", () -> !hasRow(lower, "REG|FDLOCK|"));
		UI.hide(LockedSymbolsView.VIEW_ID);
	}

	private static Group group(Shell shell, String text) {
		for (Group group : UI.all(shell, Group.class)) {
			if (text.equals(UI.sync(group::getText)))
				return group;
		}
		throw new AssertionError("no group " + text);
	}

	@Test
	public void f_aWaterfallRowShowsTheChosenColumnsUntilTheViewCloses() {
		trade("FDFALL", 100, 101, 100.95, 101.05);
		Security fall = security("FDFALL", 101);
		IViewPart view = UI.show(WaterfallTickerView.VIEW_ID);
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		try {
			choose(view, "Symbol Setting", "FDFALL");

			UI.run(view, "Edit Columns...");
			Shell columns = UI.shell("Columns");
			org.eclipse.swt.widgets.List available = UI.find(columns, org.eclipse.swt.widgets.List.class, 0);
			org.eclipse.swt.widgets.List shown = UI.find(columns, org.eclipse.swt.widgets.List.class, 1);
			UI.exec(shown::selectAll);
			UI.press(UI.button(columns, "< Remove"));
			for (String name : new String[] { "Symbol", "Last Price" }) {
				UI.exec(() -> available.setSelection(new String[] { name }));
				UI.press(UI.button(columns, "Add >"));
			}
			UI.close(columns, "OK");

			trade("FDFALL", 100, 104.25, 104.2, 104.3);
			Table table = UI.sync(() -> {
				for (Table t : UI.all(UI.window(), Table.class)) {
					if (t.getColumnCount() == 2 && t.getColumn(0).getText().equals("Symbol")
							&& t.getColumn(1).getText().equals("Last Price"))
						return t;
				}
				return null;
			});
			UI.waitFor("the trade row", () -> hasRow(table, "FDFALL|104.25|"));
		} finally {
			UI.hide(WaterfallTickerView.VIEW_ID);
			prefs.setToDefault("TICKER_VIEW_COLUMNS");
			prefs.setToDefault("TICKER_VIEW_COLUMNS_SIZE");
			prefs.setToDefault("PREF_WFT_SYMBOL_LIST");
		}

		// closed, the view no longer keeps its symbol subscribed: its order book stays out
		Security marker = security("FDTEST", 101);
		FeedMonitor.monitor(marker);
		MBO book = new MBO("KSE", "REG", "FDFALL");
		book.addBuy(104.2f, 100, "F01", 1);
		send(new FeedData(book));
		book = new MBO("KSE", "REG", "FDTEST");
		book.addBuy(100.95f, 100, "F01", 1);
		send(new FeedData(book));
		UI.waitFor("the order book of FDTEST", () -> marker.getLevel2MBOBid() != null && marker.getLevel2MBOBid().size() == 1);
		assertNull(fall.getLevel2MBOBid());
		FeedMonitor.cancelMonitor(marker);

		// reopened, the view takes a new font of the theme: the closed one no longer listens
		Table table = UI.find(UI.control(UI.show(WaterfallTickerView.VIEW_ID)), Table.class, 0);
		ITheme theme = UI.sync(() -> PlatformUI.getWorkbench().getThemeManager().getCurrentTheme());
		FontData[] font = UI.sync(() -> theme.getFontRegistry().getFontData("WFV_FONT_NAME"));
		UI.exec(() -> theme.getFontRegistry().put("WFV_FONT_NAME", new FontData[] { new FontData("Sans", 15, SWT.BOLD) }));
		assertEquals(15, (int) UI.sync(() -> table.getFont().getFontData()[0].getHeight()));
		UI.exec(() -> theme.getFontRegistry().put("WFV_FONT_NAME", font));
		UI.hide(WaterfallTickerView.VIEW_ID);
	}

	/** The repository's file keeps a security the feed added: a new repository reads it back. */
	@Test
	public void g_aSecurityTheFeedAddedIsKeptInTheRepositorysFile() {
		trade("FDKEEP", 80, 81, 80.95, 81.05);
		security("FDKEEP", 81);
		CorePlugin.getRepository().store();
		File file = CorePlugin.getDefault().getStateLocation().append("repository.xml").toFile();
		Security s = new XMLRepository(file).getSecurityById("KSE.FDKEEP(REG)");
		assertEquals("FDKEEP", s.getSymbol());
		assertEquals("REG", s.getMarket());
		assertEquals(80, s.getClose(), 0);
		assertEquals("pk.com.obbemex.tradingterminal.kseServer", s.getQuoteFeed().getId());
		assertEquals("FDKEEP", s.getLevel2Feed().getSymbol());
	}
}
