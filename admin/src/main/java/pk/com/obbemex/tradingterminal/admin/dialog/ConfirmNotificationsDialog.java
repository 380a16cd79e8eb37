/*
 * Shows margin notification rows in a checkable table, lets the user filter them by client code,
 * and on Continue sends the checked rows to the server as a MarginNotificationsResponse.
 * createDialogArea builds the widgets, restores the column widths from the plugin preference store
 * and fills the table from the constructor's array through setDataValues. searchClients rebuilds
 * and trims that table, and sendRequest reads the checked rows' cell texts back, parses the
 * numeric ones and writes the response over the Resources server link when it is connected.
 * itemAdded and recieveMarginNetOffResponse move net-off replies onto the UI thread and show them
 * in a message box.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.MarginNotificationsData;
import pk.com.obbemex.messages.MarginNotificationsResponse;
import pk.com.obbemex.messages.NetOffMarginResponse;
import pk.com.obbemex.tradingterminal.admin.Activator;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class ConfirmNotificationsDialog extends Dialog {

	/**
	 * Size hints passed to the GridData objects built in createDialogArea; the same GridData
	 * instance is set on several controls.
	 */
	private static final int LABEL_WIDTH = 60;
	private static final int LABEL_HEIGHT = 22;
	private static final int BUTTON_WIDTH = 60;
	private static final int BUTTON_HEIGHT = 22;
	private static final int TEXT_WIDTH = 60;
	private static final int TEXT_HEIGHT = 15;
	/**
	 * Preference key whose value holds one width per column in column order, each followed by ';',
	 * e.g. "100;120;" for two columns.
	 */
	public static final String PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE = "PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE";

	Composite parent;
	Table table_acc = null;
	Composite content;
	Text txtClientCode;

	/**
	 * Set only by sendRequest; it stays false until Continue is pressed.
	 */
	private boolean sendNotification;
	Button cbxSelectAll;
	/**
	 * Full unfiltered rows; setDataValues always rebuilds the table from this array, so filtering
	 * never loses rows.
	 */
	MarginNotificationsData[] data;

	Button btnCalulateMargin;
	Button btnSendNotification;

	/**
	 * Stays null until sendRequest finds at least one checked row.
	 */
	private MarginNotificationsResponse notificationsResponse;

	protected boolean isResizable() {
		return true;
	}

	// Persists the column widths as a ';'-separated list whenever a column is resized
	private ControlListener columnControlListener = new ControlAdapter() {
		// Rebuilds the whole list from every column rather than only the resized one, so the
		// stored order always matches the column indexes.
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();

			for (int i = 0; i < table_acc.getColumnCount(); i++) {
				sizes.append(table_acc.getColumn(i).getWidth() + ";");
			}
			Activator.getDefault().getPreferenceStore().setValue(PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE, sizes.toString());
		}
	};

	public ConfirmNotificationsDialog(Shell parentShell, MarginNotificationsData[] data) {
		super(parentShell);
		this.data = data;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText("Margin Net Off");

		super.configureShell(newShell);

		// Called after super.configureShell so the fixed 800x500 size is the one the shell starts
		// with.
		newShell.setSize(800, 500);
	}

	@Override
	public boolean close() {
		// Closing this dialog also disposes the shell that opened it
		Shell shell = getShell();
		// The parent shell is disposed before super.close runs, so closing the dialog also tears
		// down the window that opened it.
		if (shell.getParent() != null)
			shell.getParent().dispose();
		return super.close();
	}

	protected Control createDialogArea(Composite parent) {
		this.parent = parent;

		final GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		final GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		final GridData btnGridDataTwoCol = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		final GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		// The content composite scrolls when the window is smaller than the minimum size set on
		// the ScrolledComposite further down.
		final ScrolledComposite sc = new ScrolledComposite (parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sc.setLayoutData(new GridData (GridData.FILL, GridData.FILL, true, true, 1, 1));

		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout( 1, true));

		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four equal columns: the prompt spans two and Continue and Abort fill the first row, and
		// Select All, the label, the text field and Search fill the second.
		composite.setLayout(new GridLayout(4, true));

		Label lblPrompt = new Label(composite, SWT.NONE);
		lblPrompt.setText("Do you want to continue with these notifications?");
		lblPrompt.setLayoutData(btnGridDataTwoCol);

		Button btnContinue = new Button(composite, SWT.PUSH);
		btnContinue.setText("Continue");
		btnContinue.setLayoutData(btnGridData);
		btnContinue.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The request is built before the shell is disposed because sendRequest reads the
				// table items, which go away with the shell.
				sendRequest(true);
				Display.getCurrent().getActiveShell().dispose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});


		Button btnAbort = new Button(composite, SWT.PUSH);
		btnAbort.setText("Abort");
		btnAbort.setLayoutData(btnGridData);
		btnAbort.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Abort sends nothing; it disposes the parent shell and then the dialog shell.
				Shell shell = Display.getCurrent().getActiveShell();
				shell.getParent().dispose();
				shell.dispose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		cbxSelectAll = new Button(composite, SWT.CHECK);
		cbxSelectAll.setText("Select All");
		cbxSelectAll.setLayoutData(lblGridData);
		cbxSelectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAllCheckboxes();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lblClientCode = new Label(composite, SWT.NONE);
		lblClientCode.setText("Client Code");
		lblClientCode.setLayoutData(lblGridData);

		txtClientCode = new Text(composite, SWT.BORDER);
		txtClientCode.setEnabled(true);
		txtClientCode.setLayoutData(txtGridData);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		txtClientCode.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				// Pressing Enter in the field runs the same filter as the Search button.
				if (e.character == SWT.CR)
					searchClients();
			}
		});

		Button btnSearch = new Button(composite, SWT.PUSH);
		btnSearch.setText("Search");
		btnSearch.setLayoutData(btnGridData);
		btnSearch.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				searchClients();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// SWT.CHECK gives each row the checkbox that sendRequest reads; the "Send" column holds no
		// text, only that checkbox.
		table_acc = new Table(content, SWT.CHECK | SWT.BORDER | SWT.MULTI |
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		table_acc.setHeaderVisible(true);
		table_acc.setLinesVisible(true);
		GridData lblTblGridData = new GridData(GridData.FILL, GridData.FILL,
				true, true, 7, 1);
		table_acc.setLayoutData(lblTblGridData);

		TableColumn column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Send");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Client");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Email Address");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("CC");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Margin Req");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Cash Call");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Margin Call");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("cash Reg");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Last Call Time");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Calls Sent");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Exchange");
		column.addControlListener(columnControlListener);

		// When the key is unset the store returns an empty string and split gives [""], so every
		// column falls back to 100; a stored entry that is not a number makes Integer.parseInt
		// throw.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE).split(";");

		for (int i=0; i<table_acc.getColumnCount(); i++) {
			if (i<sizes.length && sizes[i].length()!=0) {
				table_acc.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			}else{
				table_acc.getColumn(i).setWidth(100);
			}
		}

		// On GTK the last column is packed to fit its content, which overrides the width restored
		// above.
		if ("gtk".equals(SWT.getPlatform())) {
			table_acc.getColumn(table_acc.getColumnCount()-1).pack();
		}

		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is computed before setDataValues adds the rows.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Filling runs last because setDataValues reads txtClientCode and cbxSelectAll, which must
		// already exist.
		setDataValues(data);

		return content;
	}

	/**
	 * With option false nothing is built or sent; only true reads the table.
	 */
	protected void sendRequest(boolean option) {
		sendNotification = option;

		Vector<MarginNotificationsData> dataVector = new Vector<MarginNotificationsData>();
		if (sendNotification) {
			TableItem[] item = table_acc.getItems();

			for (int i = 0; i < item.length; i++) {
				boolean sendNotify = item[i].getChecked();

				// Values come from the displayed cell text, not from the original objects, so a
				// value shown blank for zero is parsed back as 0.
				if (sendNotify == true) {
					String clientCode = item[i].getText(1);
					if (clientCode == null) {
						clientCode = "";
					}

					String email = item[i].getText(2);
					if (email == null) {
						email = "";
					}

					String email2 = item[i].getText(3);
					if (email2 == null) {
						email2 = "";
					}

					String currentMargin = item[i].getText(4);
					float currentMarginValue = 0;
					if (currentMargin != null && !currentMargin.equals("")) {
						currentMarginValue = Float.parseFloat(currentMargin);
					}

					String shortAmount = item[i].getText(5);
					float shortAmountValue = 0;
					if (shortAmount != null && !shortAmount.equals("")) {
						shortAmountValue = Float.parseFloat(shortAmount);
					}

					String lastMargin = item[i].getText(6);
					float lastMarginValue = 0;
					if (lastMargin != null && !lastMargin.equals("")) {
						lastMarginValue = Float.parseFloat(lastMargin);
					}

					String lastCash = item[i].getText(7);
					float lastCashValue = 0;
					if (lastCash != null && !lastCash.equals("")) {
						lastCashValue = Float.parseFloat(lastCash);
					}

					// Column 8, the last call time, is not read; the time is passed as null to the
					// constructor below.
					String callsSent = item[i].getText(9);
					int callsSentValue = 0;
					if (callsSent != null && !callsSent.equals("")) {
						callsSentValue = Integer.parseInt(callsSent);
					}

					String stExCode = item[i].getText(10);
					if (stExCode == null) {
						stExCode = "";
					}

					// Arguments follow the constructor's order, not the column order: margin, last
					// margin, last cash, time, calls sent, short amount, second email, exchange
					// code.
					dataVector.add(new MarginNotificationsData(
							clientCode,
							email,
							currentMarginValue,
							lastMarginValue,
							lastCashValue,
							null,
							callsSentValue,
							shortAmountValue,
							email2,
							stExCode
							));
				}
			}

			// If no row is checked, nothing is written and notificationsResponse keeps its earlier
			// value.
			if (dataVector.size() > 0) {
				MarginNotificationsData[] data = new MarginNotificationsData[dataVector.size()];
				for (int j = 0; j < dataVector.size(); j++) {
					data[j] = dataVector.get(j);
				}

				notificationsResponse = new MarginNotificationsResponse(data, "");

				// The connection is checked just before writing; when it is down the response is
				// kept but not sent.
				if(getSendNotifications() && 
						getNotificationsResponse() != null &&
						Resources.isServerConnected("", false, true)) {
					Resources.getServerLink("", false, true).writeData(getNotificationsResponse());
				}			
			}
		}
	}

	public boolean getSendNotifications(){
		return sendNotification;
	}

	public MarginNotificationsResponse getNotificationsResponse(){
		return notificationsResponse;
	}

	/**
	 * Returning null removes the standard OK/Cancel bar; Continue and Abort take its place.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	/**
	 * May be called off the UI thread, so the work is posted to the display; it is skipped if the
	 * dialog area is already disposed.
	 */
	public void itemAdded(final Object o) {
		if(	parent!=null &&
				!parent.isDisposed()){
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(o instanceof NetOffMarginResponse) {
						NetOffMarginResponse rsp = (NetOffMarginResponse)o;
						// recieveMarginNetOffResponse posts its own asyncExec, so the message box
						// appears one queued turn later; objects of other types are ignored.
						recieveMarginNetOffResponse(rsp);
					}
				}
			});
		}
	}

	public void itemRemoved(final Object o) {
	}

	/**
	 * Applies the Select All state to every row now in the table; rows removed by the filter are
	 * not affected.
	 */
	public void selectAllCheckboxes(){
		if (cbxSelectAll.getSelection()) {
			// Select All
			TableItem[] item = table_acc.getItems();
			for (int i = 0; i < item.length; i++) {
				item[i].setChecked(true);
			}
		} else {
			// De-Select All
			TableItem[] item = table_acc.getItems();
			for (int i = 0; i < item.length; i++) {
				item[i].setChecked(false);
			}
		}
	}

	/**
	 * Clears and rebuilds the table and re-checks Select All and every row, so any earlier
	 * unchecking is lost.
	 */
	public void setDataValues(MarginNotificationsData[] data){
		table_acc.removeAll();

		MarginNotificationsData[] tempData = data;
		cbxSelectAll.setSelection(true);
		if (tempData != null) {
			for (int i = 0; i < tempData.length; i++) {
				String searchForItem = txtClientCode.getText().trim();
				String searchIn = tempData[i].getClient() != null ? tempData[i].getClient().trim() : "";
				// Matches if the trimmed search text appears anywhere in the stored, trimmed
				// client code, e.g. "AB" matches "XAB1"; an empty search keeps every row.
				if (searchForItem.equals("") || searchIn.lastIndexOf(searchForItem) != -1) 
				{
					TableItem item = new TableItem(table_acc, SWT.NONE);
					item.setChecked(true);
					item.setText(0, "");
					if (tempData[i].getClient() != null) {
						item.setText(1, tempData[i].getClient().toUpperCase());
					} else {
						item.setText(1, "");
					}

					if(tempData[i].getClientEmail() != null){
						item.setText(2, tempData[i].getClientEmail());
					} else {
						item.setText(2, "");
					}

					if(tempData[i].getClientEmail2() != null){
						item.setText(3, tempData[i].getClientEmail2());
					} else {
						item.setText(3, "");
					}

					// Zero is shown as blank, so a real zero and an unset value look the same, and
					// sendRequest turns both back into 0.
					if(tempData[i].getCurrentMargin() != 0){
						item.setText(4, String.valueOf(tempData[i].getCurrentMargin()));
					} else {
						item.setText(4, "");
					}

					if (tempData[i].getShortAmt() != 0) {
						item.setText(5,
								String.valueOf(tempData[i].getShortAmt()));
					} else {
						item.setText(5, "");
					}

					if (tempData[i].getLastCallMargin() != 0) {
						item.setText(6, String.valueOf(tempData[i]
								.getLastCallMargin()));
					} else {
						item.setText(6, "");
					}

					if (tempData[i].getLastCallCash() != 0) {
						item.setText(7, String.valueOf(tempData[i]
								.getLastCallCash()));
					} else {
						item.setText(7, "");
					}

					if (tempData[i].getLastCallTime() != null) {
						item.setText(8, Utility.getTimeString(tempData[i]
								.getLastCallTime()));
					} else {
						item.setText(8, "");
					}
					if(tempData[i].getCallsSent() != 0){
						item.setText(9, String.valueOf(tempData[i].getCallsSent()));
					} else {
						item.setText(9, "");
					}
					if (tempData[i].getStExCode() != null) 
					{
						item.setText(10, tempData[i].getStExCode());
					} 
					else
					{
						item.setText(10, "");
					}
				}
			}  
		}

	}

	/**
	 * The rows setDataValues kept are checked again, this time against the displayed, uppercased
	 * client text. For example, with a stored code "ab1" and a search for "ab", the first pass
	 * keeps the row, but the cell reads "AB1", so the row is disposed here.
	 */
	private void searchClients() {
		setDataValues(data);
		TableItem[] item = table_acc.getItems();
		for (int i = 0; i < item.length; i++) {
			String searchForItem = txtClientCode.getText().trim();
			String searchIn = item[i].getText(1).trim();
			if (!searchForItem.equals("") && searchIn.lastIndexOf(searchForItem) == -1) {
				item[i].dispose();
			}
		}
	}

	/**
	 * Action 1 shows an information box and action 2 a warning; any other code shows nothing. The
	 * workbench's active shell is used as the parent.
	 */
	public void recieveMarginNetOffResponse(final NetOffMarginResponse resp)
	{
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				int action = resp.getAction();
				if(action == 1)
				{
					MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Margin Net Off", resp.getRemarks());
				}
				else if(action == 2)
				{
					MessageDialog.openWarning(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Margin Net Off", resp.getRemarks());
				}
			}
		});
	}
}
