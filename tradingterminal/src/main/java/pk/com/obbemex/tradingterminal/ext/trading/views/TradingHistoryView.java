/*
 * Shows one client's trade history for one symbol over a date range, with a summary of bought,
 * sold and held quantities and profit or loss. The four input fields and the Fetch button call
 * sendRequest, which checks the input and writes a TradeHistoryRequest to the server link. On a
 * successful write it clears the table and disables Fetch until a reply comes. Replies come
 * through the repository's misc messages collection: itemAdded moves to the UI thread and hands a
 * TradeHistoryResponse to recieveResponse, which appends the rows and redraws them with
 * CreateItems. A LoginConfirmation refreshes the client code field instead.
 */
package pk.com.obbemex.tradingterminal.ext.trading.views;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.TradeHistoryData;
import pk.com.obbemex.messages.TradeHistoryRequest;
import pk.com.obbemex.messages.TradeHistoryResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

/**
 * Observes the repository's misc messages collection from construction until dispose.
 */
public class TradingHistoryView extends ViewPart implements
		ICollectionObserver {

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.TradingHistoryView";

	/**
	 * ACCOUNT is used here only as the index of the first header, which is created outside the
	 * column loop.
	 */
	public static final int ACCOUNT = 0;
	public static final int SYMBOL = 1;
	public static final int NOOFSHARES = 2;
	public static final int CURRENTPRICE = 3;
	public static final int VALUE = 4;

	/**
	 * Header order must match the order of itemData in CreateItems.
	 */
	private String[] columnsName = new String[] {
			"Date",
			"Quantity",
			"Rate",
			"Cum Quantity",
			"W.Average",
			"Amount"};
	private Text txtClientCode;
	private Text txtSymbol;
	private Text txtDateFrom;
	private Text txtDateTo;
	private Button btnFetch;
	private Composite parent;
	private Table table;
	/**
	 * Rows of the current fetch. sendRequest clears it only after a successful write,
	 * recieveResponse appends to it, and CreateItems walks all of it.
	 */
	private ArrayList<TradeHistoryData> list = new ArrayList<TradeHistoryData>();

	/**
	 * Used both as the width hint of the content and as the scrolled composite's minimum width, so
	 * narrower views scroll horizontally.
	 */
	private static final int VIEW_WIDTH = 635;
	private NumberFormat pf = CorePlugin.getPriceFormatter();
	private NumberFormat nf = CorePlugin.getNumberFormatter();
	/**
	 * df both parses the date fields and formats trade dates, so typed dates must follow its
	 * pattern.
	 */
	private DateFormat df = CorePlugin.getDateFormat();
	Label lblPerchased;
	Label lblSold;
	Label lblCustody;
	Label lblProfitLoss;
	Label lblNoOfShares;
	Label lblAmount;
	/**
	 * Value labels of the Summary group, written by CreateItems.
	 */
	Label lblPerShares;
	Label lblperAmount;
	Label lblSoldShares;
	Label lblSoldAmount;
	Label lblCustodyShares;
	Label lblCustodyAmount;
	Label lblPLShares;
	Label lblPLAmount;

	public TradingHistoryView() {
		// Registration happens before any control exists, which is why itemAdded and
		// recieveResponse check parent for null.
		CorePlugin.getRepository().miscMessagesList()
				.addCollectionObserver(this);
	}

	public void createPartControl(Composite parent) {
		this.parent = parent;

		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true, 1, 1));

		Composite composite = new Composite(sc, SWT.NONE);
		// Nine columns hold the four label and field pairs plus Fetch in the first row; the
		// summary group and the table span all nine.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(9)
				.equalWidth(false).applyTo(composite);
		GridDataFactory.fillDefaults().hint(VIEW_WIDTH, SWT.DEFAULT)
				.applyTo(composite);

		Label lblClientCode = new Label(composite, SWT.NONE);
		lblClientCode.setText("Client Code");

		txtClientCode = new Text(composite, SWT.BORDER);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		// Client-type sessions that are logged in start with their own id. The field is locked
		// only for isClientType, so the other type can still edit it.
		if (Resources.isClientType() || Resources.isClientTypeAbbasiSupport()) {
			if (Resources.loginStatus)
				txtClientCode.setText(Resources.clientId);
			else
				txtClientCode.setText("");
		} else
			txtClientCode.setText("");
		txtClientCode.setEnabled(!Resources.isClientType());

		Label lblSymbol = new Label(composite, SWT.NONE);
		lblSymbol.setText("Symbol");

		txtSymbol = new Text(composite, SWT.BORDER);
		txtSymbol.addVerifyListener(new CapitalTextListener());
		txtSymbol.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter sends only while the server is reported connected; otherwise nothing is
				// sent.
				if (e.character == SWT.CR) {
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}
			}
		});

		Label lblDatefrm = new Label(composite, SWT.NONE);
		lblDatefrm.setText("Date From");

		txtDateFrom = new Text(composite, SWT.BORDER);
		// Both dates default to today, giving a one-day range.
		txtDateFrom.setText(Utility.getCurrentDate());

		Label lblDateTo = new Label(composite, SWT.NONE);
		lblDateTo.setText("Date To");

		txtDateTo = new Text(composite, SWT.BORDER);
		txtDateTo.setText(Utility.getCurrentDate());

		// Pressing Enter in any input field fetches the history
		txtDateFrom.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}
			}
		});
		txtDateTo.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}

			}
		});
		txtClientCode.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}
			}
		});

		btnFetch = new Button(composite, SWT.PUSH);
		btnFetch.setText("Fetch");
		btnFetch.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (Resources.isServerConnected("", false, true))
					sendRequest();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Group grpSummary = new Group(composite, 1);
		grpSummary.setText("Summary");
		Font fontBold=WidgetFactory.font_registry.get("FONT_9_BOLD");
		grpSummary.setFont(fontBold);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.FILL)
				.span(9, 1)
				.applyTo(grpSummary);
		// Three equal columns for row heading, quantity and amount. Labels fill row by row, so the
		// order of the createLable calls fixes each label's cell.
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true)
				.applyTo(grpSummary);

		// Empty top-left cell above the row headings.
		createLable(grpSummary, "");
		createLable(grpSummary, "Quantity").setFont(fontBold);
		createLable(grpSummary, "Amount").setFont(fontBold);
		createLable(grpSummary, "Purchased").setFont(fontBold);
		lblPerShares = createLable(grpSummary, "");
		lblperAmount = createLable(grpSummary, "");
		createLable(grpSummary, "Sold").setFont(fontBold);
		lblSoldShares = createLable(grpSummary, "");
		lblSoldAmount = createLable(grpSummary, "");
		
		
		createLable(grpSummary, "Custody").setFont(fontBold);
		lblCustodyShares = createLable(grpSummary, "");
		lblCustodyAmount = createLable(grpSummary, "");
		createLable(grpSummary, "Profit/Loss").setFont(fontBold);
		lblPLShares = createLable(grpSummary, "");
		lblPLAmount = createLable(grpSummary, "");

		table = new Table(composite, SWT.FULL_SELECTION | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, true)
				.align(SWT.FILL, SWT.FILL).span(9, 1).applyTo(table);

		TableColumn tc = new TableColumn(table, SWT.CENTER);
		tc.setText(columnsName[ACCOUNT]);
		tc.setWidth(100);
		tc.setAlignment(SWT.RIGHT);

		// Starts at 1 because the first column was built above.
		for (int i = 1; i < columnsName.length; i++) {
			createColumns(columnsName[i], SWT.RIGHT);
		}

		table.setHeaderVisible(true);

		// Content is set after all children exist; with both expand flags, the minimum size
		// decides when scrollbars appear.
		sc.setContent(composite);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinSize(VIEW_WIDTH, SWT.DEFAULT);

	}

	private Label createLable(Group grpSummary, String text) {
		Label lbl = new Label(grpSummary, SWT.NONE);
		// Fixed 130 by 17 hint keeps the three summary columns aligned.
		GridDataFactory.fillDefaults().hint(130, 17).applyTo(lbl);
		lbl.setText(text);
		return lbl;
	}

	private void createColumns(String columnsName, int allignment) {
		TableColumn tc = new TableColumn(table, SWT.CENTER);
		tc.setText(columnsName);
		tc.setWidth(100);
		tc.setAlignment(allignment);
	}

	public void sendRequest() {
		// The first check uses untrimmed text. The messages below name the first empty field in
		// the order client, symbol, from, to.
		if (!txtClientCode.getText().equals("")
				&& !txtSymbol.getText().equals("")
				&& !txtDateFrom.getText().equals("")
				&& !txtDateTo.getText().equals("")) {

			try {
				// Any parse failure falls to the catch below and is shown as Invalid Date.
				Date from = df.parse(txtDateFrom.getText());
				Date to = df.parse(txtDateTo.getText());

				// Equal dates pass. For example, from today to yesterday is rejected.
				if (!to.before(from)) {
					if (Resources.getServerLink("", false, true) != null) {

						TradeHistoryRequest req = new TradeHistoryRequest();
						req.setSymbol(txtSymbol.getText());
						req.setClient(txtClientCode.getText());
						req.setFromDate(from);
						req.setToDate(to);
						// Old results are cleared only when writeData returns true, so a failed
						// write leaves the table and Fetch as they were.
						if (Resources.getServerLink("", false, true).writeData(
								req)) {
							table.removeAll();
							list.clear();
							// Fetch is enabled again in recieveResponse.
							btnFetch.setEnabled(false);
						}
					}
				} else
					MessageDialog.openError(null, "Date Error",
							"From date is greater than To date");
			} catch (Exception e) {
				MessageDialog.openError(null, "Date Error", "Invalid Date");
			}

		} else if (txtClientCode.getText().trim().equals(""))
			MessageDialog
					.openError(null, "Invalid Client Code",
							"Please enter client code");
		else if (txtSymbol.getText().trim().equals(""))
			MessageDialog.openError(null, "Invalid Symbol",
					"Please enter valid symbol");
		else if (txtDateFrom.getText().equals(""))
			MessageDialog.openError(null, "Invalid From Date",
					"Please enter from date");
		else if (txtDateTo.getText().equals(""))
			MessageDialog.openError(null, "Invalid To Date",
					"Please enter to date");
	}

	/**
	 * Rows are appended, not replaced, before CreateItems adds table items for the whole list. Any
	 * exception, such as from a null rows array, is printed and leaves Fetch disabled.
	 */
	public void recieveResponse(final TradeHistoryResponse resp) {
		if (parent != null && !parent.isDisposed())
			parent.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						list.addAll(Arrays.asList(resp.getRows()));
						CreateItems();
						btnFetch.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

	/**
	 * Example: a buy of 100 at 10 and a sell of -40 at 12, with a last weighted average of 10.
	 * This gives bought 100 for 1,000, sold (40) for (480), and custody 60 valued at 600.
	 * Profit/loss is 600 + 480 - 1,000 = 80.
	 */
	private void CreateItems() {
		// Quantity totals are ints, so each volume is added as an int.
		int totalBuy = 0;
		int totalSell = 0;
		double perAmount = 0;
		double sellAmount = 0;
		Iterator<TradeHistoryData> itr = list.iterator();
		// Ends as the weighted average of the last row in list order, which values the remaining
		// quantity.
		double lastPrice = 0;
		while (itr.hasNext()) {
			TradeHistoryData trade = itr.next();
			String volume;
			// Negative volumes are sells and are shown in parentheses
			if (trade.getVolume() >= 0) {
				volume = nf.format(trade.getVolume());
				totalBuy += trade.getVolume();
				perAmount += (trade.getVolume() * trade.getPrice());
			} else {
				volume = "(" + nf.format(Math.abs(trade.getVolume())) + ")";
				totalSell += Math.abs(trade.getVolume());
				sellAmount += (Math.abs(trade.getVolume()) * trade
						.getPrice());
			}
			lastPrice = trade.getwAvgPrice();
			// Amount is cumulative volume times weighted average for that row.
			String[] itemData = new String[] {
					df.format(trade.getTradeDate()),
					volume, pf.format(trade.getPrice()),
					nf.format(trade.getCumVolume()),
					pf.format(trade.getwAvgPrice()),
					pf.format(trade.getCumVolume()
							* trade.getwAvgPrice()) };

			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(itemData);
		}
		lblPerShares.setText(nf.format(totalBuy));
		lblperAmount.setText(pf.format(perAmount));
	
		lblSoldShares.setText("(" + nf.format(totalSell) + ")");
		lblSoldAmount.setText("(" + pf.format(sellAmount) + ")");
		
		// The net quantity can be negative when more was sold than bought, and then the amount is
		// negative too.
		double custodyAmt = lastPrice * (totalBuy - totalSell);
		// Negative results are shown as their absolute value in parentheses, matching the sold
		// figures.
		if (totalBuy - totalSell < 0)
			lblCustodyShares.setText("("
					+ nf.format(Math.abs((totalBuy - totalSell))) + ")");
		else
			lblCustodyShares.setText(nf.format(totalBuy - totalSell));
		if (custodyAmt < 0)
			lblCustodyAmount.setText("(" + pf.format(Math.abs(custodyAmt)) + ")");
		else
			lblCustodyAmount.setText(pf.format(custodyAmt));
		// Held value plus sale proceeds minus purchase cost.
		double profitLoss = custodyAmt + sellAmount -perAmount;
		// The profit/loss quantity cell shows the total sold quantity.
		lblPLShares.setText(nf.format(totalSell));
		if(profitLoss<0)
			lblPLAmount.setText("("+pf.format(Math.abs(profitLoss))+")");
		else	lblPLAmount.setText(pf.format(profitLoss));
		
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void itemAdded(final Object o) {

		// Called on whatever thread adds to the collection, so widget work goes through asyncExec.
		// Object types other than these two are ignored.
		if (parent != null && !parent.isDisposed())
			parent.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (o instanceof LoginConfirmation) {
						if (Resources.isClientType()
								|| Resources.isClientTypeAbbasiSupport())
							txtClientCode.setText(Resources.clientId);
						else
							txtClientCode.setText("");
						// Same locking rule as in createPartControl, applied again after login.
						txtClientCode.setEnabled(!Resources.isClientType());
					} else if (o instanceof TradeHistoryResponse) {
						TradeHistoryResponse rsp = (TradeHistoryResponse) o;
						recieveResponse(rsp);
					}
				}
			});
	}

	@Override
	public void itemRemoved(Object o) {

	}

	@Override
	public void dispose() {
		// Unregisters first, so no further itemAdded callback reaches this view.
		CorePlugin.getRepository().miscMessagesList()
				.removeCollectionObserver(this);
		super.dispose();
	}
}
