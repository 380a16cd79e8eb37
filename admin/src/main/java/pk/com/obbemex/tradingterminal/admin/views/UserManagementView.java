/*
 * An Eclipse view that lets an operator fetch trading users from the server, narrow and sort them
 * in a table, copy one row into an edit form and send the edited values back. Fetch and Update
 * write request messages to the server link; replies arrive later through the repository's message
 * list, which calls itemAdded, and each reply is handled on the UI thread. A listing reply fills
 * the viewer and a per-user password map, while a successful change reply patches the edited row
 * and clears the form. The snapshot fields filled by Edit Selected Row are what Update compares
 * against to build its three Y/N change flags. Column widths and sort column and direction are
 * kept in preference stores across sessions.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.UserChangeRequest;
import pk.com.obbemex.messages.UserChangeResponse;
import pk.com.obbemex.messages.UserListingData;
import pk.com.obbemex.messages.UserListingRequest;
import pk.com.obbemex.messages.UserListingResponse;
import pk.com.obbemex.tradingterminal.admin.Activator;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.InterestVerifyListener;
import pk.com.obbemex.util.Utility;

public class UserManagementView extends ViewPart implements ICollectionObserver {

	public static final String VIEW_ID				= "pk.com.obbemex.tradingterminal.admin.views.UserManagementView";
	
	/**
	 * Column widths go to the Activator preference store as a semicolon-joined list, while the two
	 * sort keys below go to the CorePlugin store.
	 */
	public static final String PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE = "PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE"; 
	public static final String PREFS_SORT_COLUMN		= "USER_LISTING_SORT_COLUMN";
	public static final String	PREFS_SORT_DIRECTION	= "USER_LISTING_SORT_DIRECTION";
	
	/**
	 * Pixel width and height hints for the GridData objects built in createPartControl.
	 */
	private static final int LABEL_WIDTH		= 100;
	private static final int LABEL_HEIGHT		= 15;
	private static final int TEXT_WIDTH			= 100;
	private static final int TEXT_HEIGHT		= 15;
	private static final int BUTTON_WIDTH		= 100;
	private static final int BUTTON_HEIGHT 		= 22;
	/**
	 * Combo entries: index 0 maps to status code "ACT" and any other index to "BLK" in
	 * setSelectedRow, and getSelectedRow picks index 0 only for "ACT".
	 */
	private String[] userStatus					= {"Active", "Blocked"};
	
	/**
	 * Header texts, in the same order as the index constants below; columns are created in that
	 * order, so each constant is also the TableItem column index used by getText and setText.
	 */
	private static String[] COLUMN_NAMES = {"User Id","User Name","User Status","Cash Deposite","Add / Reduce Deposite","Reduce Cash","DC","Cash Margin","Custody Margin","Forward Margin (Blocked Cash %)","Interest Rate %"};
	public static final int USERID		= 0;
	public static final int USERNAME	= 1;
	public static final int USERSTATUS	= 2;
	public static final int CASHDEPOSITE= 3;
	public static final int ADDREDUCEDEPOSITE= 4;
	public static final int REDUCECASH		= 5;
	public static final int DC				= 6;
	public static final int CASHMARGIN		= 7;
	public static final int CUSTODYMARGIN	= 8;
	public static final int FORWARDMARGINBLOCKEDCASH= 9;
	public static final int INTERESTRATE			= 10;
	private Composite parent;
	Composite content;
	private ClientComparator comparator;
	/**
	 * Snapshot of the row loaded by Edit Selected Row; setSelectedRow compares the form against
	 * these to decide which change flags to raise.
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
	private double interestRate;
	/**
	 * Passwords from the listing, keyed by upper-cased user id, since the table does not show
	 * passwords; getSelectedRow reads from it and updateTable refreshes it.
	 */
	private Hashtable<String ,String> passwordStore= new Hashtable<String,String>();
	/**
	 * The most recent record sent by setSelectedRow; a successful change reply writes this record
	 * into the table.
	 */
	UserListingData userData;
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
	Text txtsearchUserId;
	Text txtsearchUserName;
	Text txtInterestRate;
	Button btnFetchUsers;
	Button btnUpdate;
	Button btnEditSelRow;
	Button cbxReduceCash;
	/**
	 * Sort column index and direction, where direction 0 means ascending (SWT.UP) and 1 descending
	 * (SWT.DOWN); 1 is also the first-run default written to the preferences.
	 */
	int sortColumn	= 0;
	int	sortDirection = 1;
	Combo cmbUserStatus;
	 private ClientFilter filter;
	Table table_acc = null;
	private TableViewer viewer;
	Font font_bold;
	
	
	protected Log logger = LogFactory.getLog( getClass() );
	/**
	 * Price formatter used for the two deposit columns and fields, while margins and rate are
	 * shown with String.valueOf.
	 */
	NumberFormat pf 		= CorePlugin.getPriceFormatter();

	

	/**
	 * Registers with the shared message list as soon as the view object exists, so itemAdded may
	 * be called before createPartControl has set parent; dispose removes the registration.
	 */
	public UserManagementView() {
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	

	/**
	 * Fires on any column resize and rewrites every column's width, each followed by ';'; widths
	 * 120, 90 and 100 are stored as "120;90;100;", which createColumns splits back on the next
	 * start.
	 */
	private ControlListener columnControlListener = new ControlAdapter() { 
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();
			 
			for (int i = 0; i < viewer.getTable().getColumnCount(); i++) 
				sizes.append(viewer.getTable().getColumn(i).getWidth() + ";");
			Activator.getDefault().getPreferenceStore().setValue(PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE, sizes.toString());
		}
	};
	
	/**
	 * Clicking the current sort column flips the direction between 0 and 1; clicking another
	 * column makes it the sort column in ascending order. Example: sorted on column 3 with
	 * direction 0, a click on column 3 sets direction 1, so the header shows SWT.DOWN and the
	 * comparator negates its result.
	 */
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			if(sortColumn == index){
				sortDirection = (sortDirection == 0) ? 1 : 0;
			}else{
				sortColumn = index;
				sortDirection = 0;
			}
			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
			prefs.setValue(PREFS_SORT_COLUMN, sortColumn);
			prefs.setValue(PREFS_SORT_DIRECTION, sortDirection);
			// The table's sort direction is what ClientComparator.compare reads, so the header
			// must be set before refresh re-sorts.
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
			comparator.setColumn(sortColumn);
			viewer.refresh();
		}

	};
	/**
	 * Builds, top to bottom, the trader code row, the filter group, the edit form, the button row
	 * and the table, then restores sorting and adds the filter; createViewer must run before the
	 * comparator, sort restore and ResizeColumnsAction, which all use the viewer or its table.
	 */
	public void createPartControl(Composite parent) {
		
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");
		
		this.parent = parent;
		//Building GridData for all components
		GridData lblGridData	= new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData txtGridData	= new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData btnGridData	= new GridData(BUTTON_WIDTH ,BUTTON_HEIGHT);
		
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1 ));
		
		content	= new Composite(sc, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(content);
		
		/*Trader Code Panel*/
		Composite grp1=new Composite(content, SWT.NONE);
		grp1.setLayout(new GridLayout(3, true));
		grp1.setFont(font_bold);

		createLabel(grp1, "Trader Code", lblGridData);
		txtTraderCode= createText(grp1, SWT.LEFT,txtGridData);
		txtTraderCode.setText(Resources.traderId);
		txtTraderCode.setEnabled(false);
		txtTraderCode.addVerifyListener(new CapitalTextListener());
		// User type 0 takes the admin path in requestUserListing, so it gets an editable, empty
		// trader code; any other type keeps its own trader id in the disabled field.
		if(Resources.userType==0){
			txtTraderCode.setEnabled(true);
			txtTraderCode.setText("");
		}else{
			txtTraderCode.setText(Resources.traderId);
		}
		
		btnFetchUsers=createButton(grp1, "Fetch Users", btnGridData);
		btnFetchUsers.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				requestUserListing();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		/*User Search Criteria*/
		Group grpFilter=new Group (content, SWT.NONE);
		grpFilter.setText("Filter User");
		grpFilter.setFont(font_bold);
		grpFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpFilter.setLayout(new GridLayout(4, true));
		createLabel(grpFilter, "User Id ",lblGridData);
		txtsearchUserId=createText(grpFilter, SWT.LEFT, txtGridData);
		txtsearchUserId.addVerifyListener(new CapitalTextListener());
		// Uses keyReleased so getText already holds the typed character; both search texts are
		// passed each time, so the filter always matches on id and name together.
		txtsearchUserId.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtsearchUserId.getText(),txtsearchUserName.getText());
				 viewer.refresh();
			}
			
		});
		

		createLabel(grpFilter, "User Name ",lblGridData);
		txtsearchUserName=createText(grpFilter, SWT.LEFT, txtGridData);
		txtsearchUserName.addVerifyListener(new CapitalTextListener());
		 
		txtsearchUserName.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtsearchUserId.getText(),txtsearchUserName.getText());
				 viewer.refresh();
			}
			
		});
		
		/* Edit User Selection */
		 Group grp2=new Group (content, SWT.NONE);
	     
		 grp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 grp2.setLayout(new GridLayout(6, true));
		 
		 grp2.setText("Edit User");
		 grp2.setFont(font_bold);
		
		createLabel(grp2, "User Id", lblGridData);
		txtUserId=createText(grp2, SWT.LEFT,txtGridData);
		// The user id is shown but not editable, because updateTable and the server request
		// identify the user by this value.
		txtUserId.setEnabled(false);
		
		createLabel(grp2, "User Name", lblGridData);
		txtUserName=createText(grp2, SWT.LEFT,txtGridData);
		txtUserName.addVerifyListener(new CapitalTextListener());
		
		createLabel(grp2, "Password", lblGridData);
		txtPassword=createText(grp2, SWT.LEFT,txtGridData);
	    txtPassword.setEchoChar('*');
	    
	    createLabel(grp2, "User Status", lblGridData);
	    // Built with SWT.BORDER only, so the combo is editable; typed text that leaves no item
	    // selected gives index -1, which setSelectedRow maps to "BLK".
	    cmbUserStatus=createCombo(grp2,userStatus,lblGridData);
	    cmbUserStatus.select(0);
	    
	    createLabel(grp2, "Cash Deposit", lblGridData);
		txtCashDeposit=createText(grp2, SWT.RIGHT,txtGridData);
		txtCashDeposit.setEnabled(false);
		
		createLabel(grp2, "DC", lblGridData);
		txtDc=createText(grp2, SWT.LEFT,txtGridData);
		
		createLabel(grp2, "Reduce Cash", lblGridData);
		cbxReduceCash=createCheckBox(grp2,lblGridData);
		
		createLabel(grp2, "Add Reduce Deposit", lblGridData);
	    txtAddReduceDeposit=createText(grp2, SWT.RIGHT,txtGridData);
	    // Disabled like the cash deposit and cash margin fields, so their values can only come
	    // from getSelectedRow and are sent back as loaded.
	    txtAddReduceDeposit.setEnabled(false);
		
		createLabel(grp2, "Cash Margin %", lblGridData);
		txtCashMargin=createText(grp2, SWT.RIGHT,txtGridData);
		txtCashMargin.setEnabled(false);
		
		/*Second Part*/
		Composite com=new Composite(content,SWT.NONE);
		com.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		com.setLayout(new GridLayout(8, true));
		
		createLabel(com, "Custody Margin %", lblGridData);
		txtCustodyMargin=createText(com, SWT.RIGHT,txtGridData);
		
		createLabel(com, "Forward Margin %", lblGridData);
		txtForwardMargin=createText(com, SWT.RIGHT,txtGridData);
		
		createLabel(com, "Interest Rate %", lblGridData);
		txtInterestRate= createText(com, SWT.RIGHT,txtGridData);
		txtInterestRate.addVerifyListener(new InterestVerifyListener());
		

		// Update sends the form to the server; the table is only changed when the matching change
		// reply arrives in itemAdded.
		btnUpdate=createButton(com, "Update", btnGridData);
		btnUpdate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				setSelectedRow();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btnEditSelRow=createButton(com, "Edit Selected Row", btnGridData);
		btnEditSelRow.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				getSelectedRow();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		createViewer(content);
		viewer.setComparator( comparator = new  ClientComparator ());
		
		IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
		// Defaults are the field values 0 and 1, so on first run the table sorts by User Id,
		// descending.
		prefs.setDefault(PREFS_SORT_COLUMN, sortColumn);
		prefs.setDefault(PREFS_SORT_DIRECTION, sortDirection);
		sortColumn	 = prefs.getInt(PREFS_SORT_COLUMN);
		sortDirection = prefs.getInt(PREFS_SORT_DIRECTION);

		// getColumn throws if the stored index is outside the column range, so the stored sort
		// column has to be a valid index.
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
		viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
		comparator.setColumn(sortColumn);

		// Added after the sort is restored; until a search key is released the filter has no
		// pattern and lets every row through.
		viewer.addFilter( filter = new ClientFilter ());
		
		sc.setContent(content);
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);
	    // Gives the scrolled area the content's natural size so scrollbars appear when the view is
	    // smaller than the form and table.
	    sc.setMinSize( content.computeSize( SWT.DEFAULT, SWT.DEFAULT ));
	    // Fetches at once only when logged in and reference data is complete; otherwise the
	    // listing waits for the Fetch Users button.
	    if(Resources.loginStatus && Resources.refDataComplete){
	    	requestUserListing();
	    }
	    IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.add(new ResizeColumnsAction(table_acc));
		
	    
	}

	
	/**
	 * The table allows multiple selection, but getSelectedRow reads only the first selected item.
	 */
	private void createViewer(Composite parentContent) {
		viewer = new TableViewer(parentContent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		createColumns(parentContent,viewer);
		
		table_acc =viewer.getTable();
		table_acc.setHeaderVisible(true);
		table_acc.setLinesVisible(true);
		// RECREATE builds a new tooltip each time so its text follows the row under the mouse.
		ColumnViewerToolTipSupport.enableFor(viewer,ToolTip.RECREATE);
		viewer.setContentProvider(new ArrayContentProvider());
		
		// Publishes the table selection to the workbench site so other parts can listen to it.
		getSite().setSelectionProvider(viewer);
		
		GridData lblTblGridData= new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewer.getControl().setLayoutData(lblTblGridData);
				
		
	}

	
	/**
	 * Columns must be created before widths are read, since the loop runs over the table's actual
	 * column count.
	 */
	private void createColumns(Composite parent,TableViewer viewer) {
		createTableViewerColumn( USERID);
		createTableViewerColumn(  USERNAME);
		createTableViewerColumn( USERSTATUS);
		createTableViewerColumn(CASHDEPOSITE);
		createTableViewerColumn( ADDREDUCEDEPOSITE);
		createTableViewerColumn(REDUCECASH);
		createTableViewerColumn(DC);
		createTableViewerColumn(CASHMARGIN);
		createTableViewerColumn( CUSTODYMARGIN);
		createTableViewerColumn( FORWARDMARGINBLOCKEDCASH);
		createTableViewerColumn( INTERESTRATE);
		
		// String.split drops trailing empty strings, so "120;90;" gives two entries; the remaining
		// columns fall to the pack branch.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_USERS_LISTING_VIEW_COLUMNS_SIZE).split(";");
		
		for (int i = 0; i < viewer.getTable().getColumnCount(); i++) { 
			
			if (i<sizes.length && sizes[i].length() != 0) { 
				viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i])); 
			} 
			else { 
				 
				// A column with no stored width is packed to its content, and a column that packs
				// to 0 is set to 100 pixels.
				viewer.getTable().getColumn(i). pack();
				if (viewer.getTable().getColumn(i).getWidth()==0){
					viewer.getTable().getColumn(i).setWidth(100);
				}
			} 
		} 
		
		// On GTK the last column is packed again after the width restore.
		if ("gtk".equals(SWT.getPlatform())) { 
			viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1).pack(); 
		} 
			 
		// This check sees the field values, because preferences are read later in
		// createPartControl; an out-of-range index clears the header sort and sets the column to
		// -1.
		if(sortColumn < 0 || sortColumn >= viewer.getTable().getColumnCount()) { 
			viewer.getTable().setSortColumn(null); 
			sortColumn	 = -1; 
			sortDirection = 0; 
		} else { 
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn)); 
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN); 
		} 
		} 
		 
		/**
		 * Each column captures colNumber for its label provider, so one provider class serves
		 * every column by switching on it; every column is right-aligned, movable and resizable,
		 * and shares the sort and resize listeners.
		 */
		private TableViewerColumn createTableViewerColumn(final int colNumber) { 
		TableViewerColumn viewerColumn = new 	TableViewerColumn(viewer, SWT.RIGHT); 
		TableColumn column = viewerColumn. getColumn(); 
		column.setText( COLUMN_NAMES[colNumber]); 
		column.setResizable( true); 
		column.setMoveable( true); 
		column.addSelectionListener(columnSelectionListener); 
		column.addControlListener(columnControlListener);
		
		viewerColumn.setLabelProvider(new CellLabelProvider() { 
		 
		@Override 
		public void update(ViewerCell cell) { 
		switch(colNumber) { 
		
		case USERID:
			cell.setText(((UserListingData)cell.getElement()).getUserId());
			break;
		case USERNAME:
				cell.setText(((UserListingData)cell.getElement()).getUserName());
				break;
		case USERSTATUS:
					cell.setText(((UserListingData)cell.getElement()).getUserStatus());
					break;
		case CASHDEPOSITE:
			// Numbers are shown by string concatenation, for example 1500.0 as "1500.0", and the
			// boolean as "true" or "false"; updateTable writes the deposits through pf and Reduce
			// Cash as "Yes"/"No" instead.
			cell.setText(((UserListingData)cell.getElement()).getCashDeposit()+"");
			break;
		case ADDREDUCEDEPOSITE:
			cell.setText(((UserListingData)cell.getElement()).getAddReduceDeposit()+"");
			break;
		case REDUCECASH:
			cell.setText(((UserListingData)cell.getElement()).getReduceCash()+"");
			break;
		case DC:
			cell.setText(((UserListingData)cell.getElement()).getDc());
			break;
		case CASHMARGIN:
			cell.setText(((UserListingData)cell.getElement()).getCashMargin()+"");
			break;
		case CUSTODYMARGIN:
			cell.setText(((UserListingData)cell.getElement()).getCustodyMargin()+"");
			break;
		case FORWARDMARGINBLOCKEDCASH:
			cell.setText(((UserListingData)cell.getElement()).getForwardMargin()+"");
			break;	 
		case INTERESTRATE:
			cell.setText(((UserListingData)cell.getElement()).getInterestRate()+"");
			break;				
		} 
		 
		} 
		@Override 
		public String getToolTipText(Object element) { 
			UserListingData user= (UserListingData) element; 
		return user.getUserName(); 
		} 
		 
		@Override 
		public Point getToolTipShift(Object object) { 
		return new Point(5, 5); 
		} 
		 
		@Override 
		public int getToolTipDisplayDelayTime(Object object) { 
		return 100; //msec 
		} 
		 
		@Override 
		public int getToolTipTimeDisplayed(Object object) { 
		return 5000; //msec 
		} 
		}); 
	return viewerColumn; 
	} 
	
	/**
	 * Orders rows by the column set in setColumn; strings compare case-sensitively by compareTo
	 * and numbers by Double.compare.
	 */
	class ClientComparator extends ViewerComparator {
		private int propertyIndex;
		private static final int DESCENDING = 1;
		private int direction = DESCENDING;
		 
		public ClientComparator () {
		propertyIndex = 0;
		direction = DESCENDING;
		}
		 
		public void setColumn(int column) {
		if (column == this.propertyIndex) {
		// Same column as last sort; toggle the direction
		direction = 1 - direction;
		} else {
		// New column; compare sorts in the direction the header shows
		this.propertyIndex = column;
		direction = DESCENDING;
		}
		}
		 
		
		/**
		 * Sorting is ascending per column, then negated when the table header shows SWT.DOWN, so
		 * the header set by the selection listener decides the final order.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) { 
		UserListingData p1 = (UserListingData) e1; 
		UserListingData p2 = (UserListingData) e2; 
		int rc = 0; 
		switch (propertyIndex) { 
		
			case USERID:
				rc = p1.getUserId().compareTo(p2.getUserId());
				break;
			case USERNAME:
					rc = p1.getUserName().compareTo(p2.getUserName());
					break;
			case USERSTATUS:
						rc = p1.getUserStatus().compareTo(p2.getUserStatus());
						break;
			case CASHDEPOSITE:
				rc = Double.compare(p1.getCashDeposit(), p2.getCashDeposit());
				break;
			case ADDREDUCEDEPOSITE:
				rc = Double.compare(p1.getAddReduceDeposit(), p2.getAddReduceDeposit());
				break;
			case REDUCECASH:
				// Compares the boolean as text, so "false" rows come before "true" rows in
				// ascending order.
				rc = (p1.getReduceCash()+"").compareTo(p2.getReduceCash()+"");
				break;
			case DC:
				rc = p1.getDc().compareTo(p2.getDc());
				break;
			case CASHMARGIN:
				rc = Double.compare(p1.getCashMargin(), p2.getCashMargin());
				break;
			case CUSTODYMARGIN:
				rc = Double.compare(p1.getCustodyMargin(), p2.getCustodyMargin());
				break;
			case FORWARDMARGINBLOCKEDCASH:
				rc = Double.compare(p1.getForwardMargin(), p2.getForwardMargin());
				break;	 
			case INTERESTRATE:
				rc = Double.compare(p1.getInterestRate(), p2.getInterestRate());
				break;
		// Any other index, including -1 after an invalid stored sort column, leaves the order as
		// it is by returning 0.
		default: 
		rc = 0; 
		}
		// If the header shows descending order, flip the direction
		 if (((TableViewer) viewer).getTable().getSortDirection() == SWT.DOWN) {
		 rc = -rc;
		 }
		 return rc;
		}
	}
	
	private Label createLabel(Composite parent, String label, GridData gridData){
		Label temp=new Label(parent,SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}
	
	/**
	 * Every text is created enabled; callers disable the read-only fields afterwards.
	 */
	private Text createText(Composite parent, int allignment, GridData gridData){
		Text temp=new Text(parent,SWT.BORDER|allignment);
		temp.setLayoutData(gridData);
		temp.setEnabled(true);
		return temp;
	}
	
	private Button createButton(Composite parent, String label, GridData gridData){
		Button button=new Button(parent,SWT.NONE);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}
	
	/**
	 * Adds the items in array order, so item indices match the array indices.
	 */
	private Combo createCombo(Composite parent, String[] arrCombo,GridData gridData){
		Combo combo= new Combo(parent, SWT.BORDER);
		for(int i=0;i<arrCombo.length;i++){
			combo.add(arrCombo[i]);
		}
		combo.setLayoutData(gridData);
		return combo;
	}
	
	private Button createCheckBox(Composite parent,GridData gridData){
		Button cbxBtn=new Button (parent, SWT.CHECK);
		cbxBtn.setLayoutData(gridData);
		return cbxBtn;
	}

	/**
	 * Called by the message list on a non-UI thread is not assumed: the work is posted with
	 * asyncExec so widgets are touched on the display thread. The parent check skips messages that
	 * arrive before createPartControl or after the view is disposed.
	 */
	public void itemAdded(final Object o) {
		if(parent!=null && !parent.isDisposed()){
			parent.getDisplay().asyncExec(new Runnable(){
				@Override
				public void run() {
					if(o instanceof UserListingResponse){
						UserListingResponse rsp=(UserListingResponse)o;
						recieveUserListingResponse(rsp);
					}	
					else if(o instanceof UserChangeResponse){
						UserChangeResponse response= (UserChangeResponse)o;
						// On success the row is patched with the last record this view sent, the
						// form is cleared, and a dialog reports the result; on failure the
						// server's error message is shown and the form keeps its values.
						if(response.isDataInserted()){
							updateTable(userData);
							clearFields();
							MessageDialog.openInformation(null, "Details Updated", "User details updated");
						}
						else
							MessageDialog.openInformation(null, "Details Not Updated", "User details not updated. "+response.getErrorMessage());
					}	
					else if(o instanceof LoginConfirmation){
						// Repeats the trader code setup from createPartControl, since the user
						// type and trader id can change after a login that happens while the view
						// is open.
						if(Resources.userType==0){
							txtTraderCode.setEnabled(true);
							txtTraderCode.setText("");
						}
						else {
							if(Resources.traderId!=null){
								txtTraderCode.setText(Resources.traderId);
							}
						}
					}
				}});
		}
	}

	public void itemRemoved(Object o) {
		
	}
	
	/**
	 * Posts another asyncExec, so the table is filled in a later UI event even when called from
	 * itemAdded's runnable.
	 */
	public void recieveUserListingResponse(final UserListingResponse resp) {
		
		parent.getDisplay().asyncExec(new Runnable(){
			public void run() {
				List<UserListingData> list=new ArrayList<UserListingData>();
				// A reply with null rows leaves the current table input and password map
				// unchanged.
				if(resp.getRows()!=null){
					
					for(int i=0;i< resp.getRows().length; i++){
						UserListingData temp= resp.getRows()[i];
						// Ids, names, status and DC are upper-cased here, so the filter, the "ACT"
						// check and passwordStore lookups all work on upper-case text.
						list.add(new UserListingData(temp.getUserId().toUpperCase(),temp.getUserName().toUpperCase()
													,temp.getPassword(),temp.getUserStatus().toUpperCase(),
													temp.getCashDeposit(),temp.getAddReduceDeposit(),
													temp.getReduceCash(),temp.getDc().toUpperCase(),
													temp.getCashMargin(),temp.getCustodyMargin(),
													temp.getForwardMargin(),temp.getInterestRate()));
						passwordStore.put(temp.getUserId().toUpperCase(),temp.getPassword());
					}
					// Replaces the whole input with a new list; updateTable later edits this list
					// in place.
					viewer.setInput(list);
				}
			}});
		}

	@Override
	public void setFocus() {
		
	}

	/**
	 * Only sends when the server link reports connected; the reply comes back asynchronously
	 * through itemAdded.
	 */
	public void requestUserListing(){
		try {
			if(Resources.isServerConnected("", false, true)){
				String traderCode="";
				String userType="";
				boolean isAdmin=false;
				// Admin with an empty trader code sends the literal "%" as both trader code and
				// user type; with a trader code, or for non-admin users, the user type is "CL".
				// Only the admin path sets isAdmin to true.
				if(Resources.userType==0){
					if(txtTraderCode.getText().trim().equals("")){
						traderCode="%";
						userType="%";
					}else{
						traderCode=txtTraderCode.getText().trim();
						userType="CL";
					}
					isAdmin=true;
				}
				else{
					traderCode= Resources.traderId;
					userType="CL";
				}
				UserListingRequest request = new UserListingRequest(Resources.clientId,traderCode,
																	"",userType,
																	isAdmin);
				Resources.getServerLink("", false,true).writeData(request);
			}
			
		} catch (Exception e) {
			// Send failures are only logged; the table keeps its current rows.
			logger.error("", e);
		}
	}
	
	/**
	 * Reads the first selected row's cell texts into the snapshot fields, then shows them in the
	 * form; with no selection, item[0] throws and the catch shows the "Select a row first."
	 * dialog.
	 */
	private void getSelectedRow(){
		try {
			TableItem[] item = table_acc.getSelection();
			userId= item[0].getText(0);
			userName= item[0].getText(1);
			// The password comes from passwordStore because no column holds it; the key is the
			// shown id, which is upper-case like the stored keys.
			password= passwordStore.get(userId);
			selectedUserStatus= item[0].getText(2);
			cashDeposit= Utility.parseDouble(item[0].getText(3), 0.0 );
			addReduceDeposit= Utility.parseDouble(item[0].getText(4), 0.0 );
			String reduceCashText= item[0].getText(5);
			// rows from the listing show "true"/"false", rows edited here show "Yes"/"No"
			if(reduceCashText.equals("Yes") || reduceCashText.equals("true")){
				reduceCash=true;
			}
			else{
				reduceCash=false;
			}
			dc= item[0].getText(6);
			cash= Utility.parseDouble(item[0].getText(7), 0.0 );
			custody= Utility.parseDouble(item[0].getText(8), 0.0 );
			forward= Utility.parseDouble(item[0].getText(9), 0.0 );
			interestRate= Utility.parseDouble(item[0].getText(10), 0.0 );
		
			txtUserId.setText(userId);
			txtUserName.setText(userName);
			txtPassword.setText(password);
			// Status codes come from the server upper-cased; "ACT" selects Active and anything
			// else, for example "BLK", selects Blocked.
			if(selectedUserStatus.equals("ACT")){
				cmbUserStatus.select(0);
			}
			else {
				cmbUserStatus.select(1);
			}
			// Deposits are shown through the price formatter, while margins and rate use
			// String.valueOf, for example 12.5 as "12.5".
			txtCashDeposit.setText(pf.format(cashDeposit));
			txtDc.setText(dc);
			cbxReduceCash.setSelection(reduceCash);
			txtAddReduceDeposit.setText(pf.format(addReduceDeposit));
			txtCashMargin.setText(String.valueOf(cash));
			txtCustodyMargin.setText(String.valueOf(custody));
			txtForwardMargin.setText(String.valueOf(forward));
			txtInterestRate.setText(String.valueOf(interestRate));
			
		} catch (Exception e) {
			MessageDialog.openError(null, "Invalid Selection", "Select a row first."+e.getMessage());
			e.printStackTrace();
			System.out.println("Exception"+e.getMessage());
		
		}
		
	}
	
	/**
	 * Builds a full UserListingData from the form and sends it with change flags; any parse error
	 * or other exception lands in the catch and shows an error dialog instead of sending.
	 */
	private void setSelectedRow(){
		
		try {
			if(Resources.isServerConnected("",false,true)){
				// These locals shadow the snapshot fields, so the comparisons below use this. to
				// reach the values loaded by getSelectedRow.
				String userId = txtUserId.getText();
				String userName= txtUserName.getText(); 
				String password= txtPassword.getText().trim();
				String userStatus="";
				if(cmbUserStatus.getSelectionIndex()==0){
					
					userStatus="ACT";				
				}
				else
					userStatus= "BLK";
				String cashDeposit= txtCashDeposit.getText();
				String dc= txtDc.getText();
				boolean reduceCash= cbxReduceCash.getSelection();
				String addReduceDeposit= txtAddReduceDeposit.getText();
				String cashMargin= txtCashMargin.getText();
				String custodyMargin= txtCustodyMargin.getText();
				String forwardMargin= txtForwardMargin.getText();
				String interestRate= txtInterestRate.getText();
				userData= new UserListingData( userId,  userName,  password, userStatus, 
												 Utility.parseDouble(cashDeposit, 0.0 ) ,
												 Utility.parseDouble(addReduceDeposit, 0.0 ),reduceCash,dc, Utility.parseDouble(cashMargin, 0.0 ), 
												 Utility.parseDouble(custodyMargin, 0.0 ), Utility.parseDouble(forwardMargin, 0.0 ), Utility.parseDouble(interestRate, 0.0 )
												);
				// Three groups: user details (name, password, status, DC), cash (add/reduce
				// deposit, Reduce Cash) and margins (cash, custody, forward, interest rate).
				// Example: only the interest rate changed from 12.0 to 13.5 gives {"N","N","Y"}.
				String userChanged="N";
				String cashChanged="N";
				String marginChanged="N";
				if(!userName.equals(this.userName))
					userChanged="Y";
				if(!password.equals(this.password))
					userChanged="Y";
				if(!userStatus.equals(this.selectedUserStatus))
					userChanged="Y";
				if(!dc.equals(this.dc))
					userChanged="Y";
				// Double.parseDouble throws on empty text, for example after clearFields, so
				// Update then shows the error dialog and sends nothing.
				if(Double.parseDouble(addReduceDeposit)!=this.addReduceDeposit)
					cashChanged="Y";
				if(reduceCash!=this.reduceCash)
					cashChanged="Y";
				if(Double.parseDouble(cashMargin)!=this.cash)
					marginChanged="Y";
				if(Double.parseDouble(custodyMargin)!=this.custody)
					marginChanged="Y";
				if(Double.parseDouble(forwardMargin)!=this.forward)
					marginChanged="Y";
				if(Double.parseDouble(interestRate)!=this.interestRate)
					marginChanged="Y";
				
				// Flag order is user, cash, margin.
				String[] flags={userChanged,cashChanged,marginChanged};
				
				// The request carries the logged-in trader id, not the trader code field, and user
				// type "CL".
				String traderCode= Resources.traderId; 
				
				UserChangeRequest request= new UserChangeRequest(userData,flags,traderCode,"","CL");
				Resources.getServerLink("", false,true).writeData(request);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, "Invalid Parameters", "Invalid Parameters Specified."+e.getMessage());
		}
		
	}
	
	/**
	 * Works on the viewer's input list, which recieveUserListingResponse sets to an ArrayList of
	 * UserListingData.
	 */
	@SuppressWarnings("unchecked")
	private void updateTable(UserListingData userData){
		// the model of the updated user, then the row showing it, whichever row is selected now
		List<UserListingData> list = (List<UserListingData>) viewer.getInput();
		// Replacing the element keeps the model in step with the row, so a later refresh for
		// sorting or filtering redraws the new values through the label provider.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getUserId().equals(userData.getUserId()))
				list.set(i, userData);
		// Keeps the stored password in step so the next edit of this user compares against the
		// value just saved.
		passwordStore.put(userData.getUserId(), userData.getPassword());
		// Scans rows from the last one back, comparing the User Id column; if no row shows this
		// id, for example because the filter hides it, only the model and password map are
		// updated.
		int index = table_acc.getItemCount() - 1;
		while (index >= 0 && !table_acc.getItem(index).getText(USERID).equals(userData.getUserId()))
			index--;
		if (index < 0)
			return;
		TableItem item= table_acc.getItem(index);
		item.setText(USERID,userData.getUserId());
		item.setText(USERNAME,userData.getUserName());
		item.setText(USERSTATUS,userData.getUserStatus());
		item.setText(CASHDEPOSITE,pf.format(userData.getCashDeposit()));
		item.setText(ADDREDUCEDEPOSITE,pf.format(userData.getAddReduceDeposit()));
		// Written as "Yes"/"No", which getSelectedRow accepts along with the listing's
		// "true"/"false".
		if(userData.getReduceCash()){
			item.setText(REDUCECASH,"Yes");
		}
		else
			item.setText(REDUCECASH,"No");
		item.setText(DC,userData.getDc());
		item.setText(CASHMARGIN, String.valueOf(userData.getCashMargin()));
		item.setText(CUSTODYMARGIN,String.valueOf(userData.getCustodyMargin()));
		item.setText(FORWARDMARGINBLOCKEDCASH, String.valueOf(userData.getForwardMargin()));
		item.setText(INTERESTRATE, String.valueOf(userData.getInterestRate()));		
	}
	
	/**
	 * Clears only the text fields and checkbox; the status combo, the snapshot fields and userData
	 * keep their values.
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
		txtInterestRate.setText("");
		cbxReduceCash.setSelection(false);
		
	}
	
	@Override
	public void dispose(){
		// Unregisters first so no further messages reach itemAdded once the widgets are being
		// disposed.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}
	
	/**
	 * Keeps rows whose id and name both contain the typed texts; until setSearchText is first
	 * called both patterns are null and every row is kept.
	 */
	class ClientFilter extends ViewerFilter {
        private String  userId;
        private String  userName;  
        
         
        /**
         * Pattern.quote makes the typed text match literally and the wrapping lets String.matches,
         * which needs a whole-string match, succeed on a substring. Example: "AB" matches the id
         * "XABY", and empty text still matches every row.
         */
        public void setSearchText(String searchId,String searchName) {
                // wrap the values so they match anywhere in the text
        	userId = ".*" + Pattern.quote(searchId) + ".*";
        	userName= ".*" + Pattern.quote(searchName) + ".*";
        }
         
         
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
        	
        	// Both checks only pass before the first key release, because after setSearchText each
        	// pattern is at least the wrapper text.
        	if(userId ==null || userId.length() == 0)  {
        		return true; 
        	}
        	
        	if(userName ==null || userName.length() == 0)  {
        		return true; 
        	}
                	
        	UserListingData p = (UserListingData) element; 
        	
               try {
                    // Both parts must match, so a row passes only when its id contains the id
                    // search and its name contains the name search.
                    if(p.getUserId().matches(userId) && p.getUserName().matches(userName) ) { 
                    	return true;
                    }
                    return false; 
                    
               } catch (Exception e) {
                    // ignore 
               } 
	
               // A row that throws while matching, for example with a null id or name, is hidden.
               return false;
        }
	}
}
