/*
 * Shows the symbol holdings of client accounts in an Eclipse view. A client code and symbol form
 * sends a positions request to the server, and the reply fills a sortable table with one row per
 * holding plus a bold total row. The view registers with the repository's misc messages list when
 * constructed and unregisters in dispose. Through itemAdded, login confirmations refresh the
 * client code field and positions responses reach recieveResponse on the UI thread. The Fetch
 * button's enabled state marks a pending request: sendRequest disables it after a successful
 * write, and the response handler re-enables it.
 */
package pk.com.obbemex.tradingterminal.ext.trading.views;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.SymbolPositionsData;
import pk.com.obbemex.messages.SymbolPositionsRequest;
import pk.com.obbemex.messages.SymbolPositionsResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class SymbolPositionView extends ViewPart implements ICollectionObserver {
	public static final String	VIEW_ID	= "pk.com.obbemex.tradingterminal.ext.views.symbolPositiontView";
	/**
	 * Column indexes into columnsName and into each row's text array; they are also the values
	 * sortColumn takes.
	 */
	public static final int		ACCOUNT		= 0;
	public static final int		SYMBOL		= 1;
	public static final int		NOOFSHARES	= 2;
	public static final int		CURRENTPRICE	= 3;
	public static final int		VALUE		= 4;

	private String[] columnsName = new String[] { "Accounts", "Symbol", "No.Of Shares", "Current Price", "Value" };

	private Text txtClientCode;
	private Text txtSymbol;
	private Button btnFetch;
	private Composite parent;
	private Table table;
	/**
	 * Rows of the last response, in display order: cleared when a request is written and filled
	 * when the response arrives. Table item j shows list.get(j), and the total row sits at index
	 * list.size().
	 */
	private ArrayList<SymbolPositionsData> list = new ArrayList<SymbolPositionsData>();
	private NumberFormat pf = CorePlugin.getPriceFormatter();
	private NumberFormat nf = CorePlugin.getNumberFormatter();
	/**
	 * Index of the column the list is sorted by, starting at the account column; header clicks
	 * change it.
	 */
	int sortColumn = 0;
	// 0 = ascending, 1 = descending
	int sortDirection = 1;

	public SymbolPositionView() {
		// Registration happens before any control exists, which is why itemAdded checks that
		// parent is not null.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	public void createPartControl(Composite parent) {
		this.parent = parent;
		parent.setLayout(new GridLayout(5, false));

		Label lblClientCode = new Label(parent, SWT.NONE);
		lblClientCode.setText("Client Code");

		txtClientCode = new Text(parent, SWT.BORDER);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		// Both client types get their own id prefilled, but the next line locks the field only for
		// the plain client type, so the other type can still edit it.
		if (Resources.isClientType() || Resources.isClientTypeAbbasiSupport())
			txtClientCode.setText(Resources.clientId);
		else
			txtClientCode.setText("");
		txtClientCode.setEnabled(!Resources.isClientType());

		Label lblSymbol = new Label(parent, SWT.NONE);
		lblSymbol.setText("Symbol");
		txtSymbol = new Text(parent, SWT.BORDER);
		txtSymbol.addVerifyListener(new CapitalTextListener());
		txtSymbol.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					// Enter sends a request only when the connection check passes; the client code
					// field and the Fetch button use the same check.
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}
			}
		});
		txtClientCode.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (Resources.isServerConnected("", false, true)) {
						sendRequest();
					}
				}
			}
		});
		btnFetch = new Button(parent, SWT.PUSH);
		btnFetch.setText("Fetch");
		btnFetch.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
	            if(Resources.isServerConnected("", false, true)){
					sendRequest();
				}	            
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
		});

		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		// Spanning all five grid columns puts the table on its own row below the form and lets it
		// take the remaining space.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(5, 1).applyTo(table);

		TableColumn tc = new TableColumn(table, SWT.CENTER);
		tc.setText(columnsName[ACCOUNT]);
		tc.setWidth(100);
		tc.setAlignment(SWT.RIGHT);
		tc.addSelectionListener(columnSelectionListener);

		for (int i = 1; i < columnsName.length; i++) {
			createColumns(columnsName[i], SWT.RIGHT);
		}

		table.setHeaderVisible(true);
		// The header indicator starts on the account column, pointing down to match the initial
		// descending direction.
		table.setSortColumn(table.getColumn(0));
		table.setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
	}

	private void createColumns(String columnsName, int allignment) {
		TableColumn tc = new TableColumn(table, SWT.CENTER);
		tc.setText(columnsName);
		tc.setWidth(100);
		tc.setAlignment(allignment);
		tc.addSelectionListener(columnSelectionListener);

	}

	/**
	 * Rewrites the text of the first list.size() items from list in its current order, so the rows
	 * follow a new sort. The total row at index list.size() is not touched and keeps its last
	 * place and its values. It relies on CreateItems having already made at least that many items.
	 */
	private void updateItemsData() {
		for (int j = 0; j < list.size(); j++) {
			SymbolPositionsData custodyobj = list.get(j);
			String[] itemData = new String[columnsName.length];
			itemData[ACCOUNT] = custodyobj.getClientCode();
			itemData[SYMBOL] = custodyobj.getSymbol();
			itemData[NOOFSHARES] = nf.format(custodyobj.getNoOfShares());
			itemData[CURRENTPRICE] = pf.format(custodyobj.getPrice());
			// Value is shares times price, for example 100 × 10.5 = 1050.
			itemData[VALUE] = pf.format(custodyobj.getNoOfShares() * custodyobj.getPrice());

			table.getItem(j).setText(itemData);
		}
	}

	public void sendRequest() {
		// While a request is pending the button is disabled, so Enter presses and clicks do
		// nothing until the response arrives.
		if (!btnFetch.isEnabled()) {
			return;
		}
		if (Resources.getServerLink("", false, true) != null) {
			SymbolPositionsRequest req = new SymbolPositionsRequest();
			req.setSymbol(txtSymbol.getText());
			req.setClient(txtClientCode.getText());
			req.setAsOnDate(Resources.systemDate);
			// The table and list are cleared only after the write succeeds. On failure the earlier
			// results stay shown and the button stays enabled.
			if(Resources.getServerLink("", false, true).writeData(req)){
				table.removeAll();
				list.clear();
				btnFetch.setEnabled(false);
			}
		}
	}

	public void recieveResponse(final SymbolPositionsResponse resp) {
		if (parent != null && !parent.isDisposed()) {
			// itemAdded has already posted to the UI thread, so this queues a second runnable on
			// the display.
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						list.addAll(Arrays.asList(resp.getrows()));
						// CreateItems must create the items before updateTable rewrites them in
						// sorted order.
						CreateItems();
						updateTable();
						btnFetch.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Adds one table item per row in the list's unsorted order, then a total row. For 100 shares
	 * at 10.5 and 50 at 20, the totals are 150 shares, price 30.5 and value 2050. An empty
	 * response yields only a total row of zeros.
	 */
	private void CreateItems() {
		int totalNoOfShares = 0;
		double totalCurrentPrice = 0;
		double totalValue = 0;
		Iterator<SymbolPositionsData> itr = list.iterator();
		while (itr.hasNext()) {
			SymbolPositionsData custodyobj = itr.next();
			String[] itemData = new String[columnsName.length];
			itemData[ACCOUNT] = custodyobj.getClientCode();
			itemData[SYMBOL] = custodyobj.getSymbol();
			itemData[NOOFSHARES] = nf.format(custodyobj.getNoOfShares());
			itemData[CURRENTPRICE] = pf.format(custodyobj.getPrice());
			itemData[VALUE] = pf.format(custodyobj.getNoOfShares() * custodyobj.getPrice());

			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(itemData);
			totalNoOfShares += custodyobj.getNoOfShares();
			totalCurrentPrice += custodyobj.getPrice();
			totalValue += custodyobj.getNoOfShares() * custodyobj.getPrice();
		}
		TableItem totalTableItem = new TableItem(table, SWT.NONE);
		String[] totalItemData = new String[columnsName.length];
		totalItemData[ACCOUNT] = "Total";
		totalItemData[SYMBOL] = "";
		totalItemData[NOOFSHARES] = nf.format(totalNoOfShares);
		// The Current Price total is a plain sum of row prices, not an average.
		totalItemData[CURRENTPRICE] = pf.format(totalCurrentPrice);
		totalItemData[VALUE] = pf.format(totalValue);
		totalTableItem.setText(totalItemData);
		// The total row is set in bold, using the font registered under this key in WidgetFactory.
		Font fontBold = WidgetFactory.font_registry.get("FONT_10_BOLD");
		totalTableItem.setFont(fontBold);
	}
	/**
	 * Reads sortColumn and sortDirection at each call. Direction 0 sorts ascending; any other
	 * value sorts descending, by swapping operands for the text columns and by negating for the
	 * numeric ones. An unknown column compares everything as equal, so the order is left as it is.
	 */
	Comparator<SymbolPositionsData> custodySorter = new Comparator<SymbolPositionsData>() {
		public int compare(SymbolPositionsData o1, SymbolPositionsData o2) {
			if (sortColumn == ACCOUNT) {
				if (sortDirection == 0) {
					return o1.getClientCode().compareTo(o2.getClientCode());
				} else {
					return o2.getClientCode().compareTo(o1.getClientCode());
				}
			} else if (sortColumn == SYMBOL) {
				if (sortDirection == 0) {
					return o1.getSymbol().compareTo(o2.getSymbol());
				} else {
					return o2.getSymbol().compareTo(o1.getSymbol());
				}
			} else if (sortColumn == NOOFSHARES) {
				if (sortDirection == 0) {
					if (o1.getNoOfShares() == o2.getNoOfShares())
						return 0;
					return (o1.getNoOfShares() < o2.getNoOfShares()) ? -1 : 1;
				} else {
					if (o1.getNoOfShares() == o2.getNoOfShares())
						return 0;
					return -1 * ((o1.getNoOfShares() < o2.getNoOfShares()) ? -1 : 1);
				}
			} else if (sortColumn == CURRENTPRICE) {
				if (sortDirection == 0) {
					if (o1.getPrice() == o2.getPrice())
						return 0;
					return (o1.getPrice() < o2.getPrice()) ? -1 : 1;
				} else {
					if (o1.getPrice() == o2.getPrice())
						return 0;
					return -1 * ((o1.getPrice() < o2.getPrice()) ? -1 : 1);
				}
			} else if (sortColumn == VALUE) {
				if (sortDirection == 0) {
					// Value is recomputed as shares times price for both rows on every comparison.
					if ((o1.getNoOfShares() * o1.getPrice()) == (o2.getNoOfShares() * o2.getPrice()))
						return 0;
					return ((o1.getNoOfShares() * o1.getPrice()) < (o2.getNoOfShares() * o2.getPrice())) ? -1 : 1;
				} else {
					if ((o1.getNoOfShares() * o1.getPrice()) == (o2.getNoOfShares() * o2.getPrice()))
						return 0;
					return -1 * (((o1.getNoOfShares() * o1.getPrice()) < (o2.getNoOfShares() * o2.getPrice())) ? -1 : 1);
				}
			} else {
				return 0;
			}
		}
	};

	/**
	 * Sorts the list in place and then copies it onto the existing items.
	 */
	private void updateTable() {
		if (sortColumn != -1) {
			Collections.sort(list, custodySorter);
		}
		updateItemsData();
	}

	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			int index = table.indexOf((TableColumn) e.widget);
			// Clicking the current column flips the direction; another column starts ascending.
			// From the initial state, a click on Accounts gives ascending accounts, and a click on
			// Symbol then gives ascending symbols.
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
			// The header arrow follows the new state, up for ascending and down for descending.
			table.setSortColumn(table.getColumn(sortColumn));
			table.setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
			updateTable();
		}
	};

	public void setFocus() {
	}

	/**
	 * Called for every message added to the observed list, and filters by type. Before
	 * createPartControl, or after the parent is disposed, the message is ignored.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Repeats the prefill done in createPartControl, so the field follows a new
					// login.
					if (o instanceof LoginConfirmation) {
						if (Resources.isClientType() || Resources.isClientTypeAbbasiSupport()) {
							txtClientCode.setText(Resources.clientId);
						} else {
							txtClientCode.setText("");
						}
						txtClientCode.setEnabled(!Resources.isClientType());

					}
					if (o instanceof SymbolPositionsResponse) {
						SymbolPositionsResponse rsp = (SymbolPositionsResponse) o;
						recieveResponse(rsp);
					}
				}
			});
		}
	}

	public void itemRemoved(Object o) {
	}
	@Override
	public void dispose() {
		// Unregistering before super.dispose stops callbacks from reaching disposed widgets.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}
}
