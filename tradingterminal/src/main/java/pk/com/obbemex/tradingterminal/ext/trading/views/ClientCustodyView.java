/*
 * Shows custody rows for a client code in an Eclipse view. The user enters a code and presses
 * Fetch or Enter, and sendRequest writes a ClientsCustodyRequest to the server link. The reply
 * arrives through the repository's misc-messages observer as a ClientsCustodyResponse, which fills
 * the table and the three total labels. The Fetch button also serves as a busy flag: sendRequest
 * disables it after a successful write, and only a received response enables it again. Column
 * header clicks drive both the table's sort arrow and DataComparator, and column widths are saved
 * to and restored from the plugin preference store.
 */
package pk.com.obbemex.tradingterminal.ext.trading.views;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ClientsCustodyData;
import pk.com.obbemex.messages.ClientsCustodyRequest;
import pk.com.obbemex.messages.ClientsCustodyResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class ClientCustodyView extends ViewPart implements ICollectionObserver {
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.ClientCustodyView"; //$NON-NLS-1$
	public static final String PREFS_CLIENT_CUSTODY_VIEW_COLUMNS_SIZE = "PREFS_CLIENT_CUSTODY_VIEW_COLUMNS_SIZE"; //$NON-NLS-1$
	/**
	 * Three minutes in milliseconds (3*60*1000 = 180000), the pause RefreshThread takes between
	 * automatic requests.
	 */
	private static final int REFRESH_DELAY = 3*60*1000;
	/**
	 * Set by startRefreshThread and interrupted in dispose.
	 */
	RefreshThread thread;
	/**
	 * Column indexes shared by COLUMN_NAMES, the label provider and the comparator, so they must
	 * match the order of COLUMN_NAMES.
	 */
	private static final int ACCOUNT = 0;
	private static final int CUSTODY = 1;
	private static final int CASH_BALANCE = 2;
	private static final int PORTFOLIO_VALUE = 3;
	private static final String[] COLUMN_NAMES = { "Account", "Custody", "Cash Balance", "Portfolio Value" };

	private Composite parent;
	private Composite content;
	/**
	 * Running sums shown in the three total labels; both totalOfColumns and DataFilter reset and
	 * rebuild them.
	 */
	double totalCustody;
	double totalCashBal;
	double totalValue;
	private Label lblClientCode;
	private Text txtClientCode;
	private Button btnRefresh;
	private Label lblRefreshTime;
	private Label lblTotalCustody;
	private Label lblTotalCashBal;
	private Label lblTotalValue;
	/**
	 * True after a header click and false again when the client code field gains focus; while it
	 * is true, DataFilter skips adding rows to the totals, so the refresh a sort triggers does not
	 * count rows a second time.
	 */
	private boolean sort=false;
	TableViewer viewer;
	/**
	 * Current sort column and direction, with 0 meaning ascending (SWT.UP) and 1 descending;
	 * DataComparator applies the same toggle rule, so the two stay in step.
	 */
	int sortColumn = 0;
	int sortDirection = 0;
	private DataComparator comparator;
	private DataFilter filter;
	/**
	 * Rows of the latest fetch; as a HashSet it drops rows that are equal under
	 * ClientsCustodyData's equals and keeps no order, so DataComparator decides the display order.
	 */
	Set<ClientsCustodyData> custodyData = new HashSet<ClientsCustodyData>();
	protected Log logger = LogFactory.getLog(getClass());
	private NumberFormat pf = CorePlugin.getPriceFormatter();
	private DateFormat tf = CorePlugin.getTimeFormat();

	/**
	 * Registration happens before any widget exists, which is why itemAdded checks parent before
	 * doing anything.
	 */
	public ClientCustodyView() {
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	/**
	 * Each resize of any column rewrites the full width list in creation order, e.g. widths 120,
	 * 80, 100 and 90 are stored as "120;80;100;90;", which createColumns reads back.
	 */
	ControlListener columnControlListener = new ControlAdapter() {

		@Override
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();
			for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
			sizes.append(viewer.getTable().getColumn(i).getWidth() + ";");
			}
			CorePlugin.getDefault().getPreferenceStore().setValue(PREFS_CLIENT_CUSTODY_VIEW_COLUMNS_SIZE, sizes.toString());
		}
	};
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			sort=true;
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			// Clicking the current sort column flips the direction; clicking another column starts
			// it ascending.
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
			// The comparator toggles by the same rule on its own, so its direction matches the
			// arrow just set.
			comparator.setColumn(sortColumn);
			// The refresh re-sorts and re-runs the filter; sort was set true above, so that filter
			// pass leaves the totals alone.
			viewer.refresh();
		}

	};

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		totalValue=0;
		totalCashBal=0;
		totalCustody=0;
		// The scrolled wrapper keeps the form and table reachable when the view is smaller than
		// the minimum size set at the end of this method.
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four grid cells per row: label, code field, Fetch button and refresh-time label first,
		// then "Total:" and the three total labels, with the table spanning all four below.
		composite.setLayout(new GridLayout(4, false));

		lblClientCode = new Label(composite, SWT.NONE);
		lblClientCode.setText("Client Code");

		txtClientCode = new Text(composite, SWT.BORDER);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		
		// Client-type logins pre-fill their own id once login has succeeded; others start with an
		// empty code.
		if((Resources.isClientType()||Resources.isClientTypeAbbasiSupport()) && Resources.loginStatus){
			txtClientCode.setText(Resources.clientId);
			}else{
				txtClientCode.setText("");
		}
		// A client-type user is locked to the pre-filled id, while other users may type any code.
		txtClientCode.setEnabled(!Resources.isClientType());
		txtClientCode.addKeyListener(new KeyListener() {
			
			public void keyReleased(KeyEvent e){
			}
			public void keyPressed(KeyEvent e) {
				// Enter in the code field acts like the Fetch button.
				if(e.character=='\r') {
					if (Resources.isServerConnected("",false,true) ){
					sendRequest();
					}
				}
			}
		});
		txtClientCode.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
			}
			
			public void focusGained(FocusEvent e) {
			  // Focusing the field to enter a new code ends sort mode, so the next filter pass
			  // updates the totals again.
			  sort=false;	
			}
		});
		btnRefresh = new Button(composite, SWT.NONE);
		btnRefresh.setText("Fetch");
		btnRefresh.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (Resources.isServerConnected("",false,true)) {
					sendRequest();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		lblRefreshTime = new Label(composite, SWT.NONE);
		lblRefreshTime.setText("Last Refresh = 00:00:00 ");
		// The label stays hidden, but sendRequest still updates its text on each successful write.
		lblRefreshTime.setVisible(false);
		Label lbl=new Label(composite, SWT.NONE);
		lbl.setText("Total:");

		lblTotalCustody = new Label(composite, SWT.NONE);		

		lblTotalCashBal = new Label(composite, SWT.NONE);
		
		lblTotalValue = new Label(composite, SWT.NONE);
		

		

		// Fixed 120x15 hints keep the total labels from sizing to their initially empty text.
		GridDataFactory.fillDefaults().hint(120, 15).applyTo(lblTotalCashBal);
		GridDataFactory.fillDefaults().hint(120, 15).applyTo(lblTotalCustody);
		GridDataFactory.fillDefaults().hint(120, 15).applyTo(lblTotalValue);
		
		createViewer(composite);

		// Comparator, label provider and filter are attached after createViewer; setColumn with
		// the initial sortColumn 0 makes Account the ascending sort, matching the arrow
		// createColumns shows.
		viewer.setComparator(this.comparator = new DataComparator());
		viewer.setLabelProvider(new DataLabelProvider());
		comparator.setColumn(sortColumn);
		viewer.addFilter(filter = new DataFilter());

		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is taken once from the content's preferred size, and the scrollbars
		// appear below it.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.add(new ResizeColumnsAction(viewer.getTable()));
	}
	/**
	 * Recomputes the totals from all of custodyData, ignoring the filter; e.g. rows (custody 100,
	 * cash 50) and (custody 200, cash -20) give custody 300, cash 30 and portfolio value 330.
	 */
	private void totalOfColumns() {
		lblTotalCashBal.setText("");
		lblTotalCustody.setText("");
		lblTotalValue.setText("");
		totalCustody=0;
		totalCashBal=0;
		totalValue=0;
		for(int i=0;i<custodyData.size();i++){
			ClientsCustodyData data= (ClientsCustodyData)custodyData.toArray()[i];
			totalCustody+=data.getCustodyValue();
			totalCashBal+=data.getCashBalance();
			totalValue+=(data.getCustodyValue()+data.getCashBalance());
		}
		lblTotalCashBal.setText(""+pf.format(totalCashBal));
		lblTotalCustody.setText(""+pf.format(totalCustody));
		lblTotalValue.setText(""+pf.format(totalValue));
	}
	/**
	 * Only the newest thread is kept in the field, and that is the one dispose interrupts.
	 */
	private void startRefreshThread(){
		thread=null;
		thread=new RefreshThread();
		thread.start();
	}
	private void createViewer(Composite parent) {
	
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		createColumns(parent, viewer);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// ArrayContentProvider takes the list that recieveResponse passes to setInput.
		viewer.setContentProvider(new ArrayContentProvider());

		// define layout for the viewer
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		viewer.getControl().setLayoutData(gridData);
	}
	private void createColumns(final Composite parent, final TableViewer viewer) {
	
		createTableViewerColumn(ACCOUNT, SWT.LEFT);	
		createTableViewerColumn(CUSTODY, SWT.RIGHT);
		createTableViewerColumn(CASH_BALANCE, SWT.RIGHT);				
		createTableViewerColumn(PORTFOLIO_VALUE, SWT.RIGHT);		
		// Restores saved widths. An empty preference splits to one empty string, so every column
		// falls through to pack, and a column that packs to 0 gets 100 pixels.
		String[] sizes = CorePlugin.getDefault().getPreferenceStore().getString(PREFS_CLIENT_CUSTODY_VIEW_COLUMNS_SIZE).split(";");
		for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
		if (i < sizes.length && sizes[i].length() != 0) {
			viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i]));
		} else {
			viewer.getTable().getColumn(i).pack();
			if (viewer.getTable().getColumn(i).getWidth() == 0) viewer.getTable().getColumn(i).setWidth(100);
		}
		}
	if ("gtk".equals(SWT.getPlatform())) viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1).pack();
		// sortColumn starts at 0, so the Account header shows the ascending arrow; an out-of-range
		// value clears the arrow and resets the state to no column.
		if(sortColumn >= 0 && sortColumn<viewer.getTable().getColumnCount())
		{
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
		}
		else
		{
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}	
	}
	/**
	 * Every column gets the shared sort and width-saving listeners; columns can be moved, but
	 * their indexes stay in creation order.
	 */
	private TableViewerColumn createTableViewerColumn(int colNumber, int alignment) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setAlignment(alignment);
		column.setText(COLUMN_NAMES[colNumber]);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(columnSelectionListener);
		column.addControlListener(columnControlListener);
		return viewerColumn;
	}

	/**
	 * LoginConfirmation refreshes the client code field, ClientsCustodyResponse loads data and
	 * other objects are ignored; both cases touch widgets, so they run through asyncExec on the
	 * display thread.
	 */
	public void itemAdded(final Object o) {
		if (parent == null || parent.isDisposed()) return;
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (o instanceof LoginConfirmation) {

					try {
					
						if((Resources.isClientType()||Resources.isClientTypeAbbasiSupport())){
							txtClientCode.setText(Resources.clientId);
						}else{
							txtClientCode.setText("");
						}
						txtClientCode.setEnabled(!Resources.isClientType());
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
				} else if (o instanceof ClientsCustodyResponse) {
					ClientsCustodyResponse rsp = (ClientsCustodyResponse) o;
					recieveResponse(rsp);
					// This ends the busy state sendRequest set; recieveResponse posts its own
					// asyncExec, so the button is enabled before the rows reach the table.
					btnRefresh.setEnabled(true);
				}

			}
		});


	}

	public void itemRemoved(Object o) {

	}

	/**
	 * Merges the response rows into custodyData, which sendRequest emptied, gives the viewer a
	 * list built from the set and recomputes the totals. A response with no rows shows an empty
	 * table and zero totals, and any exception is printed and logged rather than thrown.
	 */
	public void recieveResponse(final ClientsCustodyResponse resp){
		if(parent==null || parent.isDisposed()) return;
		parent.getDisplay().asyncExec(new Runnable() { public void run() {		
		try {
			custodyData.addAll(Arrays.asList(resp.getrows()));
			viewer.setInput(Arrays.asList(custodyData.toArray()));
			totalOfColumns();
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("", e); //$NON-NLS-1$
			
		}
	}});

	  
	}

	/**
	 * At most one request is outstanding, because a disabled button means a reply is still
	 * awaited. The code is sent as typed, with Resources.systemDate as the as-on date. Only when
	 * writeData reports success are the table and set cleared, the time stamped and the button
	 * disabled; a failed write changes nothing, so the user can retry.
	 */
	public void sendRequest(){
		if(!btnRefresh.isEnabled()) return;
		if (Resources.getServerLink("", false, true) != null){
		
		ClientsCustodyRequest req=new ClientsCustodyRequest();
		req.setAsOnDate(Resources.systemDate);
		req.setClient(txtClientCode.getText());
		if((Resources.getServerLink("", false, true)).writeData(req)){
			viewer.getTable().removeAll();
			custodyData.clear();
			
			
			lblRefreshTime.setText("Last Refresh = " + tf.format(new Date()));
			btnRefresh.setEnabled(false);
			
		}

		}
	}

	public void setFocus() {
		
	}

	/**
	 * Unregisters first so no further responses reach this view, then interrupts the refresh
	 * thread, which ends its loop at its current or next three-minute sleep.
	 */
	@Override public void dispose() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		try {
			if (thread != null && thread.isAlive()) {  
				thread.interrupt();
				thread=null;
				
			}
		} catch (Exception e) {
			
		}
		super.dispose();
	}

	class DataLabelProvider extends LabelProvider implements ITableLabelProvider {
	
		/**
		 * Portfolio Value is derived rather than stored: custody plus cash, so 200 and -20 show as
		 * 180. Unknown column indexes show empty text.
		 */
		public String getColumnText(Object element, int colNumber) {
			ClientsCustodyData data = (ClientsCustodyData) element;

			switch (colNumber) {
			case ACCOUNT:
				return data.getClient();
			case CUSTODY:				
				return pf.format(data.getCustodyValue());
			case CASH_BALANCE:				
				return pf.format(data.getCashBalance());
			case PORTFOLIO_VALUE:				
				return pf.format(data.getCustodyValue()+data.getCashBalance());
			
			default:
				break;
			}

			return "";
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	/**
	 * Numeric columns compare as Double, so NaN sorts above every other value.
	 */
	class DataComparator extends ViewerComparator {
		private int propertyIndex;
		private static final int ASCENDING = 0;
		private static final int DESCENDING = 1;
		private int direction = ASCENDING;

		public DataComparator() {
			this.propertyIndex = -1; // no column until the view's first setColumn, which sorts ascending
		}

		public void setColumn(int column) {
			if (column == this.propertyIndex) {
				// Same column as last sort; toggle the direction
				direction = 1 - direction;
			} else {
				// New column; do an ascending sort
				this.propertyIndex = column;
				direction = ASCENDING;
			}
		}
		public int compare(Viewer viewer, Object e1, Object e2) {
			ClientsCustodyData p1 = (ClientsCustodyData) e1;
			ClientsCustodyData p2 = (ClientsCustodyData) e2;
			int rc = 0;
			// A propertyIndex of -1 falls to default, which compares every pair as equal.
			switch (propertyIndex) {
			case ACCOUNT:
				rc = p1.getClient().compareTo(p2.getClient());
				break;
			case CUSTODY:
				rc = (Double.valueOf(p1.getCustodyValue())).compareTo(Double.valueOf(p2.getCustodyValue()));
				break;
			case CASH_BALANCE:
				rc = (Double.valueOf(p1.getCashBalance())).compareTo(Double.valueOf(p2.getCashBalance()));
				break;
			case PORTFOLIO_VALUE:
				// Compares the same cash-plus-custody sum that the label provider shows.
				rc = (Double.valueOf(p1.getCashBalance()+p1.getCustodyValue())).compareTo(Double.valueOf(p2.getCashBalance()+p2.getCustodyValue()));
				break;			
			default:
				rc = 0;
			}

			if (direction == DESCENDING)
				rc = -rc;

			return rc;
		}

	}
	/**
	 * Keeps rows whose client code matches a regular expression and rebuilds the totals from the
	 * rows it keeps.
	 */
	class DataFilter extends ViewerFilter {
		private String client = "";
		public void setSearchText(String searchText) {
			// The text is used as a regular expression, so "AB" becomes ".*AB.*" and keeps any
			// client containing AB. Totals and labels are zeroed so that the next filter pass sums
			// the matching rows afresh.
			client= ".*" + searchText + ".*";
			totalCustody = 0;
			totalCashBal = 0;
			totalValue = 0;
			lblTotalCashBal.setText(totalCashBal + "");
			lblTotalCustody.setText(totalCustody + "");
			lblTotalValue.setText(totalValue + "");
		}

		
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			// With the initial empty pattern every row passes and doSummary is not called, which
			// leaves the totals to totalOfColumns.
			if(client==null || client.length()==0){
				return true;
			}
			ClientsCustodyData p = (ClientsCustodyData)element;
			try{
				if(!p.getClient().matches(client)){
				return false;	
				}
				else {
				doSummary(p);
				}
			}catch (Exception e) {
				// A row that cannot be matched, for example one with a null client or checked
				// against an invalid pattern, is hidden rather than failing the refresh.
				return false;
			}
			return true;
		}
		/**
		 * Adds each kept row to the running totals and updates the labels per row; it is skipped
		 * in sort mode so that re-sorting does not double the sums.
		 */
		private void doSummary(ClientsCustodyData p) {
			if(!sort){
				totalCustody += p.getCustodyValue();
				totalCashBal += p.getCashBalance();
				totalValue += (p.getCustodyValue() +  p.getCashBalance());
				lblTotalCashBal.setText(pf.format(totalCashBal));
				lblTotalCustody.setText(pf.format(totalCustody));
				lblTotalValue.setText(pf.format(totalValue));
			}
		}
		
	}
	
	/**
	 * Sends a request on the display thread through syncExec, the first one right after start and
	 * then one every REFRESH_DELAY. The 500 ms sleep inside the runnable runs on the display
	 * thread itself. The loop ends only when an interrupt hits the long sleep.
	 */
	private class RefreshThread extends Thread {
		
		@Override
		public void run() {
			
			while(true){
				// A view that is disposed or not yet built skips this round but keeps looping.
				if(parent!=null && !parent.isDisposed()){
					parent.getDisplay().syncExec(new Runnable(){
			
						
						public void run() {
							
							try {
								sleep(500);
							} catch (InterruptedException e) {
								
							}
							// sendRequest returns at once if an earlier request is still awaiting
							// its reply.
							sendRequest();
						}
					});
				}
			
				try {
					sleep(REFRESH_DELAY);
				} catch (InterruptedException e) {			
					break;
				}
			}
					
		
		}
	}
}
