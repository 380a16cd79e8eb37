/*
 * Lets an admin fetch open orders from a chosen server link, tick rows, and send one bulk cancel
 * request. The view registers as an observer of the repository's misc messages list when
 * constructed and unregisters in dispose. Button handlers send CancelOrderRequest objects through
 * sendRequest on the link picked in the server combo, then disable themselves if it was written.
 * They are re-enabled when a CancelOrderResponse arrives through itemAdded. Notifications are
 * moved onto the UI thread, where recieveResponse refills the table; a LoginConfirmation rebuilds
 * the server list instead.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.CancelOrderData;
import pk.com.obbemex.messages.CancelOrderRequest;
import pk.com.obbemex.messages.CancelOrderResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.PopupEvent;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;

public class CancelOrderFormView extends ViewPart implements
		ICollectionObserver {

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.CancelOrderFormView";

	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Kept from createPartControl so itemAdded can reach the display; it stays null until the
	 * controls exist, and itemAdded ignores messages until then.
	 */
	private Composite parent;
	/**
	 * Each row carries its CancelOrderData as item data, which the cancel handler reads back from
	 * checked rows.
	 */
	Table table;
	Button btnSelectAll;
	Button btnFetch;
	Button btnCancel;
	/**
	 * Items are link names, and each name is mapped to its TCPLink through setData with a string
	 * key; sendRequest uses that mapping to find the link.
	 */
	Combo cmbServers;
	
	public CancelOrderFormView() {
		// Registration happens before createPartControl runs, so notifications can arrive while
		// parent is still null; itemAdded checks for that.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(5, 5).spacing(5, 5).applyTo(parent);
		Composite north = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).margins(5, 5).spacing(10, 5).applyTo(north);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(north);
		
		Composite cmpServer = new Composite(north, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).spacing(5, 5).applyTo(cmpServer);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.FILL).grab(false, false).applyTo(cmpServer);
		Label lbl = new Label(cmpServer, SWT.NONE);
		lbl.setText("Server");
		cmbServers = new Combo(cmpServer, SWT.READ_ONLY);
		// The combo is filled only when logged in with a link map; otherwise it stays empty. Two
		// links with the same name share one data key, so the later one is stored.
		if (Resources.loginStatus && Resources.msLinks != null) {
			cmbServers.removeAll();
			Iterator iter = Resources.msLinks.values().iterator();
			while (iter.hasNext()) {
				TCPLink link = (TCPLink) iter.next();
				if (link != null) {
					cmbServers.add(link.getName());
					cmbServers.setData(link.getName(), link);
				}
			}
			cmbServers.select(0);
		}

		Composite cmpFetch = new Composite(north, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).spacing(5, 5).applyTo(cmpFetch);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.FILL).grab(false, false).applyTo(cmpFetch);
		btnFetch = new Button(cmpFetch, SWT.PUSH);
		btnFetch.setText("Fetch Orders");
		btnFetch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CancelOrderRequest req = new CancelOrderRequest(true);
				// Fetch stays enabled when sendRequest showed an error and sent nothing; otherwise
				// only a fetch response re-enables it.
				btnFetch.setEnabled(!sendRequest(req));
			}
		});
		btnSelectAll = new Button(cmpFetch, SWT.CHECK);
		btnSelectAll.setText("Select All");
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the check box state to every current row; recieveResponse unchecks this
				// box whenever new rows are loaded.
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					item.setChecked(btnSelectAll.getSelection());
				}
			}
		});

		Composite cmpCancel = new Composite(north, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).spacing(5, 5).applyTo(cmpCancel);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.FILL).grab(false, false).applyTo(cmpCancel);
		btnCancel = new Button(cmpCancel, SWT.PUSH);
		btnCancel.setText("Cancel Orders");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checked rows are collected, e.g. 3 ticked out of 10 rows gives a confirm
				// prompt and a request for 3 orders.
				ArrayList<CancelOrderData> list = new ArrayList<CancelOrderData>();
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked())
						list.add((CancelOrderData) item.getData());
				}
				if (list.size() > 0) {
					boolean result = MessageDialog.openConfirm(null, "Cancel Order(s)", "Do you want to cancel selected  (" + list.size() + ") orders");
					if (result) {
						CancelOrderRequest req = new CancelOrderRequest(list.toArray(new CancelOrderData[0]));
						// Once written, re-enabled in itemAdded only when a response that is not a
						// fetch reply arrives.
						btnCancel.setEnabled(!sendRequest(req));
					}
				} else {
					MessageDialog.openInformation(null, "Cancel Orders", "No order selected for cancellation.");
				}
			}
		});
		
		table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(table);

		// Columns follow column_names order, and recieveResponse writes cell text by these same
		// indexes, 0 to 6.
		for (int loopIndex = 0; loopIndex < column_names.length; loopIndex++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(column_names[loopIndex]);
		}

		for (int loopIndex = 0; loopIndex < column_names.length; loopIndex++) {
			table.getColumn(loopIndex).pack();
		}
	}

	/** @return true if the request was written to the link */
	protected boolean sendRequest(CancelOrderRequest req) {
		// Looks up the link by the combo's current text in the name-to-link data set when the
		// combo was filled; a name with no stored link yields null.
		TCPLink link = (TCPLink) cmbServers.getData(cmbServers.getText());
		System.out.println("Selected link : " + link);
		if (link == null) {
			MessageDialog.openError(null, "Link Error",	"Please select a valid server link"	);
		} else {
			// A disconnected link shows an error and sends nothing.
			if (!link.isConnected()) {
				MessageDialog.openError(null, "Connection Error",
						"You seem to be disconnected from the server. \n Please re-connect again from the file menu.");
			} else if (link.writeData(req)) {
				logger.info("CancelOrderStatus req sent on server : " + cmbServers.getText());
				return true;
			}
		}
		return false;
	}

	/**
	 * The order here fixes both the header labels and the column index each cell value is written
	 * to.
	 */
	String[] column_names = { 
			"Order Number", 
			"Client Code", 
			"Symbol", 
			"Volume", 
			"Price", 
			"Side", 
			"Date/Time"};

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Unregisters before super.dispose so the repository stops calling into this view once its
		// widgets are gone.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}
	
	@Override
	public void itemAdded(final Object o) {
		// Skips the update when the controls were never created or are already disposed.
		if (parent != null && !parent.isDisposed()) {
			// Notifications may come from any thread, and SWT widgets must be touched on the
			// display thread, so the work is queued there.
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (o instanceof CancelOrderResponse) {
						CancelOrderResponse resp = (CancelOrderResponse)o;
						recieveResponse(resp);
						// A fetch reply only re-enables Fetch. Any other reply is handled as a
						// cancel result: the table is emptied, Cancel is re-enabled, and a popup
						// event holding the response remarks is saved.
						if (resp.isFetchOrders()) 
							btnFetch.setEnabled(true);
						else {
							table.removeAll();
							btnCancel.setEnabled(true);
							Event event = new PopupEvent();
							event.setDate(new Date());
							event.setMessage("Multiple Orders Cancel");
							event.setLongMessage(resp.getRemarks());
							event.setMessage_Type(12);
							CorePlugin.getRepository().save(event);
						}
					}
					else if (o instanceof LoginConfirmation && Resources.loginStatus && Resources.msLinks != null) {
						cmbServers.removeAll();
						Iterator iter = Resources.msLinks.values().iterator();
						while (iter.hasNext()) {
							TCPLink link = (TCPLink) iter.next();
							if (link != null) {
								cmbServers.add(link.getName());
								cmbServers.setData(link.getName(), link);
							}
						}
						cmbServers.select(0);
					}
				}
			});
		}
	}

	@Override
	public void itemRemoved(Object o) {
	}

	protected void recieveResponse(CancelOrderResponse resp) {
		CancelOrderData[] rows = resp.getRows();
		// Unchecks Select All because the new rows start unchecked.
		btnSelectAll.setSelection(false);
		table.removeAll();
		// Null rows leave the table empty; an empty array also leaves it empty but is logged with
		// a count of zero.
		if (rows != null) {
			logger.info("CancelOrderData rows : " + rows.length);
			for (int loopIndex = 0; loopIndex < rows.length; loopIndex++) {
				CancelOrderData data = rows[loopIndex];
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(data);
				item.setText(0, "" + data.getOrderNumber());
				item.setText(1, data.getClientCode());
				item.setText(2, data.getSymbol());
				item.setText(3, "" + data.getVolume());
				item.setText(4, "" + data.getPrice());
				item.setText(5, data.getSide());
				// Rows without a date leave the Date/Time cell blank.
				if (data.getDate() != null)	
					item.setText(6, CorePlugin.getDateTimeFormatLong().format(data.getDate()));
			}
		} else {
			logger.info("Null rows in CancelOrderData");
		}

		// Repacks every column so widths fit the new contents.
		for (int loopIndex = 0; loopIndex < column_names.length; loopIndex++) {
			table.getColumn(loopIndex).pack();
		}
	}

}
