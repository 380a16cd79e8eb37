/*
 * An Eclipse view that lets an operator fetch the user accounts under a trader code, load one row
 * into an edit form, and send the changes back to the server. A Fetch Users click sends a listing
 * request over Resources.tradeLink, and the reply comes back through the repository's
 * misc-messages collection into itemAdded, which fills the table. Edit Selected Row copies the
 * selected row into the form and into snapshot fields, and Update compares the form with that
 * snapshot to build change flags. It then sends a change request and patches the matching table
 * row in place. Column widths are saved to the plugin preference store on every resize and
 * restored when the controls are built.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.UserChangeRequest;
import pk.com.obbemex.messages.UserListingData;
import pk.com.obbemex.messages.UserListingRequest;
import pk.com.obbemex.messages.UserListingResponse;
import pk.com.obbemex.tradingterminal.admin.Activator;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class UserListingView extends ViewPart implements ICollectionObserver {

	/**
	 *  The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.UserListingView";
	/**
	 * Preference key whose value is the column widths joined by semicolons with a trailing one,
	 * e.g. "120;80;100;", written by columnControlListener and read in createPartControl.
	 */
	public static final String PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE = "PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE";	
	private static final int LABEL_WIDTH = 100;
	private static final int LABEL_HEIGHT = 15;

	private static final int TEXT_WIDTH = 100;
	private static final int TEXT_HEIGHT = 15;

	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 22;

	/**
	 * Index 0 is sent as "ACT" and index 1 as "BLK" by setSelectedRow, so the order of these
	 * entries matters.
	 */
	private String[] userStatus = {"Active","Blocked"};

	private Composite parent;
	Composite content;

	/**
	 * Snapshot of the row last loaded by getSelectedRow; setSelectedRow compares the form against
	 * these values to decide which change flags are "Y".
	 */
	private String userId;
	private String userName;
	private String password;
	private String selectedUserStatus;
	private double cashDeposit;
	private double addReduceDeposit;
	boolean reduceCash;
	private String dc;
	private double cash;
	private double custody;
	private double forward;

	/**
	 * Maps user id to the password received in the listing, because the table has no password
	 * column; getSelectedRow reads it back to fill the password field.
	 */
	private Hashtable passwordStore = new Hashtable();

	Text txtTraderCode;
	Text txtUserId;
	Text txtUserName;
	Text txtPassword;	
	Text txtCashDeposit;
	Text txtDc;
	Text txtAddReduceDeposit;
	Text txtCashMargin;
	Text txtCustodyMargin;
	Text txtForwardMargin;

	Button btnFetchUsers;
	Button btnUpdate;
	Button btnEditSelRow;
	Button cbxReduceCash;

	Combo cmbUserStatus;

	Table table_acc = null;

	protected Log logger = LogFactory.getLog(getClass());

	public UserListingView() {
		// Registers for repository messages before any controls exist; itemAdded ignores messages
		// until createPartControl has set parent.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	private ControlListener columnControlListener = new ControlAdapter() {
		// Fires for any single column resize but rewrites the widths of every column, so the
		// stored string always covers the whole table.
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();

			for (int i = 0; i < table_acc.getColumnCount(); i++) {
				sizes.append(table_acc.getColumn(i).getWidth() + ";");
			}

			Activator.getDefault().getPreferenceStore()
					.setValue(PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE, sizes.toString());

		}
	};

	public void createPartControl(Composite parent) {
		this.parent = parent;

		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);		

		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		//content holding all other controls

		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		//end content

		//user Data controls

		Composite composite = new Composite(content, SWT.NONE);	
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Six grid cells per row, so the form is laid out as label/field pairs, three per row.
		composite.setLayout(new GridLayout(6, true));

		createLabel(composite,"Trader Code", lblGridData);
		txtTraderCode = createText(composite,SWT.LEFT,txtGridData);
		txtTraderCode.setText(Resources.traderId);
		txtTraderCode.setEnabled(false);
		txtTraderCode.addVerifyListener(new CapitalTextListener());
		// User type 0 is the only case where the trader code can be edited, which lets that user
		// list another trader's accounts or all of them.
		if (Resources.userType == 0) {
			txtTraderCode.setEnabled(true);
		} else {
			txtTraderCode.setText(Resources.traderId);
		}

		btnFetchUsers= createButton(composite, "Fetch Users", btnGridData);
		btnFetchUsers.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				requestUserListing();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		// Label, text and button fill three of the six cells; these three empty labels complete
		// the row so "User Id" starts a new one.
		createLabel(composite,"", lblGridData);
		createLabel(composite,"", lblGridData);
		createLabel(composite,"", lblGridData);

		createLabel(composite,"User Id", lblGridData);
		txtUserId = createText(composite,SWT.LEFT,txtGridData);
		txtUserId.setEditable(false);

		createLabel(composite,"User Name", lblGridData);
		txtUserName = createText(composite,SWT.LEFT,txtGridData);

		createLabel(composite,"Password", lblGridData);
		txtPassword = createText(composite,SWT.LEFT,txtGridData);
		txtPassword.setEchoChar('*');

		createLabel(composite,"User Status", lblGridData);
		cmbUserStatus = createCombo(composite,userStatus,lblGridData);
		cmbUserStatus.select(0);

		createLabel(composite,"Cash Deposit",lblGridData);
		txtCashDeposit = createText(composite,SWT.RIGHT,txtGridData);

		createLabel(composite,"DC",lblGridData);
		txtDc = createText(composite,SWT.LEFT,txtGridData);

		createLabel(composite,"Reduce Cash",lblGridData);		
		cbxReduceCash = createCheckBox(composite,lblGridData);

		createLabel(composite,"Add Reduce Deposit",lblGridData);		
		txtAddReduceDeposit = createText(composite,SWT.RIGHT,txtGridData);

		createLabel(composite,"Cash Margin %",lblGridData);		
		txtCashMargin = createText(composite,SWT.RIGHT,txtGridData);

		createLabel(composite,"Custody Margin %",lblGridData);		
		txtCustodyMargin = createText(composite,SWT.RIGHT,txtGridData);

		createLabel(composite,"Forward Margin %",lblGridData);		
		txtForwardMargin = createText(composite,SWT.RIGHT,txtGridData);

		btnUpdate = createButton(composite,"Update", btnGridData);
		btnUpdate.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				setSelectedRow();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		btnEditSelRow = createButton(composite,"Edit Selected Row",btnGridData);		
		btnEditSelRow.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				getSelectedRow();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});		

		//end user data controls

		//data table listing the users

		table_acc = new Table (content, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		table_acc.setHeaderVisible(true);
		table_acc.setLinesVisible(true);
		GridData lblTblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1);
		table_acc.setLayoutData(lblTblGridData);

		// The ten columns are created in a fixed order, and recieveUserListingResponse,
		// getSelectedRow and updateTable all address cells by these indexes 0 to 9, so any
		// reordering must be mirrored there.
		TableColumn column = new TableColumn (table_acc, SWT.NONE);
		column.setText("User Id");
		column.addControlListener(columnControlListener);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("User Name");
		column.addControlListener(columnControlListener);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("User Status");
		column.addControlListener(columnControlListener);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("Cash Deposit");
		column.addControlListener(columnControlListener);
		column.setAlignment(SWT.RIGHT);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("Add/Reduce Deposit");
		column.addControlListener(columnControlListener);
		column.setAlignment(SWT.RIGHT);
		column = new TableColumn (table_acc, SWT.CHECK);
		column.setText("Reduce Cash");
		column.addControlListener(columnControlListener);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("DC");
		column.addControlListener(columnControlListener);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("Cash Margin %");
		column.addControlListener(columnControlListener);
		column.setAlignment(SWT.RIGHT);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("Custody Margin %");
		column.addControlListener(columnControlListener);
		column.setAlignment(SWT.RIGHT);
		column = new TableColumn (table_acc, SWT.NONE);
		column.setText("Forward Margin (Blocked Cash Percentage)");
		column.addControlListener(columnControlListener);
		column.setAlignment(SWT.RIGHT);

		// With no stored value, "".split(";") yields one empty entry, so every column falls back
		// to 100; stored entries are parsed with Integer.parseInt, and columns beyond the stored
		// count also get 100.
		String[] sizes = Activator.getDefault().getPreferenceStore()
				.getString(PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE).split(";");

		for (int i = 0; i < table_acc.getColumnCount(); i++) {
			if (i < sizes.length && sizes[i].length() != 0) {
				table_acc.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			} else {
				table_acc.getColumn(i).setWidth(100);
			}
		}
		if ("gtk".equals(SWT.getPlatform())) {
			// On GTK the last column is packed to the width of its content instead of keeping the
			// stored or default width.
			table_acc.getColumn(table_acc.getColumnCount() - 1).pack();
		}

		//end data table


		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// Using the content's preferred size as the minimum makes the scroll bars appear once the
		// view is smaller than the form plus table.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}


	private Label createLabel(Composite parent, String label, GridData gridData){
		Label temp = new Label(parent,SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}

	private Text createText(Composite parent, int allignment, GridData gridData){
		Text temp = new Text(parent,SWT.BORDER | allignment);
		temp.setLayoutData(gridData);
		temp.setEditable(true);
		return temp;
	}

	private Button createButton(Composite parent,String label, GridData gridData){
		Button button = new Button(parent,SWT.NONE);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}

	private Combo createCombo(Composite parent,String arrCombo[],GridData gridData){
		Combo combo = new Combo(parent, SWT.BORDER);		
		for (int i=0;i<arrCombo.length;i++){
			combo.add(arrCombo[i]);
		}
		combo.setLayoutData(gridData);
		return combo;
	}

	private Button createCheckBox(Composite parent,GridData gridData){		
		Button cbxBtn = new Button(parent, SWT.CHECK);
		cbxBtn.setLayoutData(gridData);
		return cbxBtn;
	}

	/**
	 * Repository notifications can arrive off the UI thread, so work is queued with asyncExec, and
	 * nothing is done once the view's parent is gone.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (o instanceof UserListingResponse) {
						UserListingResponse rsp = (UserListingResponse) o;
						recieveUserListingResponse(rsp);
					} else if (o instanceof LoginConfirmation) {
						// A login confirmation re-applies the trader-code rule from
						// createPartControl, since the user type and trader id may only be known
						// after login.
						if (Resources.userType == 0) {
							txtTraderCode.setEnabled(true);
						} else {
							if (Resources.traderId != null)
								txtTraderCode.setText(Resources.traderId);
						}
					}
				}
			});
		}
	}

	public void itemRemoved(Object o) {}

	/**
	 * Schedules another asyncExec, so the table is refilled in a later UI event than the
	 * notification that triggered it.
	 */
	public void recieveUserListingResponse(final UserListingResponse resp) {

		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {

				try {
					// Replaces the table's rows rather than merging with them; passwordStore
					// entries are overwritten per user id but never removed.
					table_acc.removeAll();
					UserListingData rows[] = resp.getRows();

					for (int i = 0; i < rows.length; i++) {
						TableItem item;
						item = new TableItem (table_acc, SWT.NONE);
						item.setText(0, rows[i].getUserId());
						item.setText(1, rows[i].getUserName());
						passwordStore.put(rows[i].getUserId(),rows[i].getPassword());
						item.setText(2, rows[i].getUserStatus());
						item.setText(3, String.valueOf(rows[i].getCashDeposit()));
						item.setText(4, String.valueOf(rows[i].getAddReduceDeposit()));
						// The boolean is shown as "Yes" or "No"; getSelectedRow reads this text
						// back, treating only "Yes" as true.
						if (rows[i].getReduceCash()){
							item.setText(5, "Yes");
						} else {
							item.setText(5, "No");
						}
						item.setText(6, rows[i].getDc());
						item.setText(7, String.valueOf(rows[i].getCashMargin()));
						item.setText(8, String.valueOf(rows[i].getCustodyMargin()));
						item.setText(9, String.valueOf(rows[i].getForwardMargin()));
					}
				} catch (Exception e) {
					// A failure on any row stops the loop, so the rows added before it stay in the
					// table.
					System.out.println("Exception in adding rows in UserListingView");
				}

			}
		});

	}

	public void setFocus() {

	}

	/**
	 * Sends a request only while connected; the reply is handled asynchronously through itemAdded.
	 */
	public void requestUserListing(){

		try {
			if (Resources.isServerConnected()){
				String traderCode = "";
				String userType = "";
				boolean isAdmin = false;
				if (Resources.userType == 0) {
					// For user type 0, an empty trader code sends "%" for both trader code and
					// user type, and a typed code lists only "CL" users of that trader; any other
					// user type always lists "CL" users of its own trader id.
					if (txtTraderCode.getText().trim().equals("")) {
						traderCode = "%";
						userType = "%";
					} else {
						traderCode = txtTraderCode.getText().trim();
						userType = "CL";
					}
					isAdmin = true;
				} else {
					traderCode = Resources.traderId;
					userType = "CL";
				}
				UserListingRequest request = new UserListingRequest(Resources.clientId, traderCode,"",userType, isAdmin);
				Resources.tradeLink.writeData(request);
			}
		} catch(Exception e){
			System.out.println("requestUserListing():" + e);
			e.printStackTrace();
		}

	}

	private void getSelectedRow(){
		try {
			// An empty selection makes item[0] throw, which the catch turns into the "Select a row
			// first" dialog; a cell that does not parse as a double ends in the same dialog.
			TableItem[] item = table_acc.getSelection();		

			userId = item[0].getText(0);
			userName = item[0].getText(1);
			password = (String)passwordStore.get(userId);
			selectedUserStatus = item[0].getText(2);
			cashDeposit = Double.parseDouble(item[0].getText(3));
			addReduceDeposit = Double.parseDouble(item[0].getText(4));
			String reduceCashText = item[0].getText(5);

			if (reduceCashText.equals("Yes")){
				reduceCash = true;
			} else {
				//anything other than "Yes" in the table counts as false
				reduceCash = false;
			}
			dc = item[0].getText(6);
			cash = Double.parseDouble(item[0].getText(7));
			custody = Double.parseDouble(item[0].getText(8));
			forward = Double.parseDouble(item[0].getText(9));

			txtUserId.setText(userId);
			txtUserName.setText(userName);
			txtPassword.setText(password);

			// Status text "ACT" selects "Active"; any other status selects "Blocked".
			if (selectedUserStatus.equals("ACT")) {
				cmbUserStatus.select(0);
			} else {
				cmbUserStatus.select(1);
			}

			txtCashDeposit.setText(String.valueOf(cashDeposit));
			txtDc.setText(dc);
			cbxReduceCash.setSelection(reduceCash);
			txtAddReduceDeposit.setText(String.valueOf(addReduceDeposit));
			txtCashMargin.setText(String.valueOf(cash));
			txtCustodyMargin.setText(String.valueOf(custody));
			txtForwardMargin.setText(String.valueOf(forward));

		} catch (Exception e){
			MessageDialog.openError(null, "Invalid Selection", "Select a row first");
		}
	}

	/**
	 * Parses every numeric field before anything is sent, so a non-numeric entry reaches the catch
	 * and shows "Invalid Parameters" without sending a request or touching the table.
	 */
	private void setSelectedRow(){
		try {
			if (Resources.isServerConnected()){
				String userId,userName,password,userStatus,cashDeposit,dc,addReduceDeposit,cashMargin,custodyMargin,forwardMargin;
				UserListingData userData;
				boolean reduceCash;

				userId = txtUserId.getText();
				userName = txtUserName.getText();
				password = txtPassword.getText();

				// Selection index 0 maps to "ACT"; any other index, including -1 when the combo
				// has no selection, maps to "BLK".
				if (cmbUserStatus.getSelectionIndex()==0){
					userStatus = "ACT";
				} else{
					userStatus = "BLK";
				}

				cashDeposit = txtCashDeposit.getText();
				dc = txtDc.getText();

				reduceCash = cbxReduceCash.getSelection();

				if (reduceCash){
					cbxReduceCash.setSelection(true);
				} else{
					cbxReduceCash.setSelection(false);
				}

				addReduceDeposit = txtAddReduceDeposit.getText();
				cashMargin = txtCashMargin.getText();
				custodyMargin = txtCustodyMargin.getText();
				forwardMargin = txtForwardMargin.getText();

				userData = new UserListingData(userId,userName,password,userStatus,Double.parseDouble(cashDeposit),Double.parseDouble(addReduceDeposit),reduceCash,dc,Double.parseDouble(cashMargin),Double.parseDouble(custodyMargin),Double.parseDouble(forwardMargin));

				/*In the following String[]
				 * ---
				 * 1st value is for user's record (user name, password, status or DC)
				 * 	changed: Y
				 * 	nothing changed: N
				 * ---
				 * 2nd value is for cash deposit for the user
				 * 	changed: Y
				 * 	nothing changed: N
				 * ---
				 * 3rd value is for user's margin
				 * 	changed: Y
				 * 	nothing change: N
				 */
				String[] flags = null;
				// Each flag becomes "Y" if any of its fields differs from the snapshot taken by
				// getSelectedRow. Example: with only Cash Margin changed from 10.0 to 12.5, the
				// flags are {"N","N","Y"}. If no row has been loaded, the snapshot strings are
				// null, so equals returns false and userChanged is "Y".
				String userChanged = "N";
				String cashChanged = "N";
				String marginChanged = "N";

				if (!userName.equals(this.userName)){
					userChanged = "Y";
				}
				if (!password.equals(this.password)){
					userChanged = "Y";
				}
				if (!userStatus.equals(selectedUserStatus)){
					userChanged = "Y";
				}
				if (!dc.equals(this.dc)){
					userChanged = "Y";
				}
				// Numbers are compared after parsing, so "10" and "10.0" count as equal.
				if (Double.parseDouble(cashDeposit)!=this.cashDeposit){
					cashChanged = "Y";
				}
				if (Double.parseDouble(addReduceDeposit)!=this.addReduceDeposit){
					cashChanged = "Y";
				}
				if (reduceCash!=this.reduceCash){
					cashChanged = "Y";
				}
				if (Double.parseDouble(cashMargin)!=this.cash){
					marginChanged = "Y";
				}
				if (Double.parseDouble(custodyMargin)!=this.custody){
					marginChanged = "Y";
				}
				if (Double.parseDouble(forwardMargin)!=this.forward){
					marginChanged = "Y";
				}

				flags = new String[] {userChanged, cashChanged, marginChanged};
				String traderCode = Resources.traderId;

				// The request carries the logged-in trader id from Resources, not the code typed
				// in the Trader Code field.
				UserChangeRequest request = new UserChangeRequest(userData, flags, traderCode, "", "CL"); // userType hardcoded
				Resources.tradeLink.writeData(request);

				// The table is patched locally right after the write, without waiting for any
				// reply from the server.
				updateTable(userData);
				clearFields();

				MessageDialog.openInformation(null, "Details Updated", "User Details Updated");
			}

		} catch(Exception e){
			MessageDialog.openError(null, "Invalid Parameters", "Invalid Parameters Specified");
		}
	}

	/**
	 * Finds the row by user id, not by the current selection, so a selection changed after loading
	 * does not receive the edit. Scans from the last row backwards; e.g. with rows A, B, C and id
	 * B the index goes 2 then 1. If no row matches, the table and passwordStore are left
	 * unchanged.
	 */
	private void updateTable(UserListingData userData){

		// the row of the user loaded for editing, whichever row is selected now
		int index = table_acc.getItemCount() - 1;
		while (index >= 0 && !table_acc.getItem(index).getText(0).equals(userData.getUserId()))
			index--;
		if (index < 0)
			return;
		// Keeps the stored password in step with the row, so editing the same row again loads the
		// password just sent.
		passwordStore.put(userData.getUserId(), userData.getPassword());

		TableItem item = table_acc.getItem(index);

		item.setText(0, userData.getUserId());
		item.setText(1, userData.getUserName());
		item.setText(2, userData.getUserStatus());
		item.setText(3, String.valueOf(userData.getCashDeposit()));
		item.setText(4, String.valueOf(userData.getAddReduceDeposit()));
		if (userData.getReduceCash()==true){
			item.setText(5, "Yes");
		} else {
			item.setText(5, "No");
		}
		item.setText(6, userData.getDc());
		item.setText(7, String.valueOf(userData.getCashMargin()));
		item.setText(8, String.valueOf(userData.getCustodyMargin()));
		item.setText(9, String.valueOf(userData.getForwardMargin()));
	}

	/**
	 * Leaves the snapshot fields and the status combo as they are, so another Update without a new
	 * load compares against the old snapshot.
	 */
	private void clearFields(){
		txtUserId.setText("");
		txtUserName.setText("");
		txtPassword.setText("");
		txtCashDeposit.setText("");
		txtDc.setText("");
		txtAddReduceDeposit.setText("");
		txtCashMargin.setText("");
		txtCustodyMargin.setText("");
		txtForwardMargin.setText("");
		cbxReduceCash.setSelection(false);
	}

	public void dispose() {
		// Removes the observer registered in the constructor, so notifications stop reaching this
		// view once its widgets are disposed.
		CorePlugin.getRepository().miscMessagesList()
				.removeCollectionObserver(this);

		super.dispose();
	}

}
