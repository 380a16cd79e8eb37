/*
 * Shows the client list from the repository in a sortable, filterable table with six search fields
 * above it. Each keystroke in a search field rebuilds a SecurityFilter from all six fields and
 * refreshes the viewer. Rows come from the repository list set as viewer input, from repository
 * add notifications, and from a response handler that replaces the input. The Refresh button asks
 * the server for clients only when the repository list is empty. The chosen sort column, sort
 * direction and column widths are stored in the core plugin preference store and restored when the
 * table is rebuilt.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.ClientDlgRequest;
import pk.com.obbemex.messages.ClientDlgResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

/**
 * Registers itself as an observer of the repository client list so that clients added later appear
 * in the table without a manual refresh.
 */
public class ClientsSearchingView extends ViewPart implements ICollectionObserver{

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.ClientsSearchingView";

	/**
	 * Stores column widths as one string of widths, each followed by ';', in column creation
	 * order, for example "120;80;".
	 */
	public static final String PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE = "PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE";
	private static final int LABEL_WIDTH  = 75;
	private static final int LABEL_HEIGHT = 19;
	private static final int BUTTON_WIDTH = 75;
	private static final int BUTTON_HEIGHT = 22;
	private static final int TEXT_WIDTH  = 75;
	private static final int TEXT_HEIGHT = 15;
	/**
	 * Index of the sorted column, matching the column constants below; it is read from and written
	 * to PREFS_SORT_COLUMN.
	 */
	int sortColumn = 0;
	/**
	 * 0 means ascending (SWT.UP) and 1 means descending (SWT.DOWN). The initial 1 becomes the
	 * preference default, so a first run sorts by client name descending.
	 */
	int sortDirection = 1;
	Color colorYellow;
	Color gray;

	private Text txtClientCode;
	private Text txtClientName;
	private Text txtLotCode;
	private Text txtMobileNo;
	private Text txtAddress;
	private Text txtIdCardNo;

	/**
	 * These indexes equal the column creation order because createColumns makes one column per
	 * COLUMN_NAMES entry in array order.
	 */
	public static final int CLIENTNAME = 0;
	public static final int CLIENTCODE = 1;
	public static final int LOTCODE = 2;
	public static final int TRADERCODE = 3;
	public static final int MOBILENO = 4;
	public static final int MAIDENNAME = 5;
	public static final int PINCODE = 6;
	public static final int ADDRESS = 7;
	public static final int IDCARDNO = 8;
	public static final int EMAIL = 9;

	/**
	 * The order must match the index constants: entry 3, "Trader Code", is the column the label
	 * provider fills with TRADERCODE.
	 */
	private static String[] COLUMN_NAMES = {"Client Name", "Client Code", "Lot Code", "Trader Code", "Mobile Number", "Mother Maiden Name", "Pin Code", "Address", "ID Card", "Email" };
	/**
	 * Created in createPartControl only after the search fields exist; the key listeners rely on
	 * it being set before the user types.
	 */
	private SecurityFilter filter;
	private Composite parent;
	Composite content;

	public static final String PREFS_SORT_COLUMN = "CLIENTLISTING_SORT_COLUMN";
	public static final String PREFS_SORT_DIRECTION = "CLIENTLISTING_SORT_DIRECTION";

	Table table_acc = null;
	/**
	 * The constructor.
	 */
	public ClientsSearchingView() {
		// Runs before createPartControl, so notifications can arrive while parent and viewer are
		// still null; itemAdded checks for that.
		CorePlugin.getRepository().allClientList().addCollectionObserver(this);
	}

	ControlListener columnControlListener = new ControlAdapter()
	{
		@Override
		public void controlResized(ControlEvent e)
		{
			// Rewrites the widths of all columns whenever any one column is resized, so the stored
			// string always covers every column.
			StringBuffer sizes = new StringBuffer();
			for (int i=0; i<viewer.getTable().getColumnCount(); i++)
				sizes.append(viewer.getTable().getColumn(i).getWidth()+";");
			
			CorePlugin.getDefault().getPreferenceStore().setValue(PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE, sizes.toString());
		}
		
	};

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		this.parent = parent;
		// The same layout data objects are reused for every label, text and button of their kind,
		// giving them all one fixed size.
		GridData lblGridData = new GridData(LABEL_WIDTH,LABEL_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH,TEXT_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH,BUTTON_HEIGHT);

		/********************************
		 * Scrolling composite on view. *
		 ********************************/
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// The scrolled composite wraps a single content composite that holds both the search panel
		// and the table.
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true,1,1));
		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout(1,true));
		/**********************************
		 * Client searching fields panel. *
		 **********************************/
		{
			Composite composite = new Composite(content, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Seven equal cells per row: three label/text pairs (6 cells) plus one button (1 cell)
			// fill each row. The first row ends with Refresh and the second with Send SMS.
			composite.setLayout(new GridLayout(7,true));

			{
				createLabel(composite, "Client Name", lblGridData);
				txtClientName = createText(composite, SWT.LEFT, txtGridData);
				txtClientName.setEnabled(true);
				txtClientName.addVerifyListener(new CapitalTextListener());
				txtClientName.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						// Every search field passes all six current texts, not just its own, so
						// the filter always reflects the whole form.
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}

			{
				createLabel(composite, "Client Code", lblGridData);
				txtClientCode = createText(composite, SWT.LEFT, txtGridData);
				txtClientCode.setEnabled(true);
				txtClientCode.addVerifyListener(new CapitalTextListener());
				txtClientCode.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}

			{
				createLabel(composite, "Lot Code", lblGridData);
				txtLotCode = createText(composite, SWT.LEFT, txtGridData);
				txtLotCode.setEnabled(true);
				txtLotCode.addVerifyListener(new CapitalTextListener());
				txtLotCode.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}
			
			{
				Button btnRefresh = new Button(composite, SWT.CENTER);
				btnRefresh.setLayoutData(btnGridData);
				btnRefresh.setText("Refresh");
				btnRefresh.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// May replace the viewer input, so the filter is rebuilt and the viewer
						// refreshed afterwards so that the current search still applies.
						sendClientListingRequest();
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {}
				});
			}
			
			
			{
				createLabel(composite, "Mobile No", lblGridData);
				txtMobileNo = createText(composite, SWT.LEFT, txtGridData);
				txtMobileNo.setEnabled(true);
				txtMobileNo.addVerifyListener(new CapitalTextListener());
				txtMobileNo.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}
			{
				createLabel(composite, "Address", lblGridData);
				txtAddress = createText(composite, SWT.LEFT, txtGridData);
				txtAddress.setEnabled(true);
				txtAddress.addVerifyListener(new CapitalTextListener());
				txtAddress.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}
			{
				createLabel(composite, "ID Card", lblGridData);
				txtIdCardNo = createText(composite, SWT.LEFT, txtGridData);
				txtIdCardNo.setEnabled(true);
				txtIdCardNo.addVerifyListener(new CapitalTextListener());
				txtIdCardNo.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent ke) {
						filter.setSearchText(txtClientCode.getText(), txtClientName.getText(), txtLotCode.getText(), txtMobileNo.getText(), txtAddress.getText(), txtIdCardNo.getText());
						viewer.refresh();
					}
				});				
			}
			{
				Button btnSendSms = new Button(composite, SWT.CENTER);
				btnSendSms.setLayoutData(btnGridData);
				btnSendSms.setText("Send SMS");
				btnSendSms.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Casts every selected element to ClientDlgInfo; the table's input only
						// ever holds those.
						IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
						ArrayList<ClientDlgInfo> lst = new ArrayList<ClientDlgInfo>();
						for (int i = 0; i < selection.size(); i++) {
							lst.add((ClientDlgInfo)selection.toList().get(i));
						}

						try {
							// showView opens or activates the SMS broadcast view by its id, and
							// the selected clients are added as recipients. A PartInitException is
							// only printed.
							IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("pk.com.obbemex.tradingterminal.admin.views.SMSMessageBroadcastView");
							if(viewPart != null){
								SMSMessageBroadcastView view = (SMSMessageBroadcastView) viewPart;
								view.addRecipients(lst);
							}
						} catch (PartInitException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {}
				});
				// The button is usable only when Resources.trnCode contains "OD13"; otherwise it
				// stays disabled.
				if(Resources.trnCode.contains("OD13"))
					btnSendSms.setEnabled(true);
				else
					btnSendSms.setEnabled(false);
			}
		}

		/********************************
		 * Table Viewer for table view. *
		 ********************************/
		{
			createViewer(content);
			// The comparator is kept in a field because the column header listener later calls
			// setColumn on it.
			viewer.setComparator(comparator = new ClientComparator());

			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();

			// setDefault only supplies values for keys with no stored value, so saved sort
			// settings win over the field initializers.
			prefs.setDefault(PREFS_SORT_COLUMN, sortColumn);
			prefs.setDefault(PREFS_SORT_DIRECTION, sortDirection);

			sortColumn = prefs.getInt(PREFS_SORT_COLUMN);
			sortDirection = prefs.getInt(PREFS_SORT_DIRECTION);

			// The stored sort column is used directly as a column index, and direction 0 maps to
			// SWT.UP. The comparator reads this header direction when it compares rows.
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection==0 ? SWT.UP :SWT.DOWN);
			comparator.setColumn(sortColumn);

			// Until setSearchText is first called, every filter field is null, so select passes
			// all rows.
			viewer.addFilter(filter = new SecurityFilter());
			viewer.setInput(CorePlugin.getRepository().allClientList());

		}
		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// Sets the minimum size to the content's preferred size, so scroll bars appear when the
		// view is smaller than the form.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// The initial server request is sent only for a logged-in session with reference data
		// loaded, when userType is neither -1 nor 1 and the repository holds no clients yet.
		if(Resources.userType != -1 && Resources.userType != 1 && Resources.loginStatus && Resources.refDataComplete){
			int size = CorePlugin.getRepository().allClientList().size();
			if(size <= 0)
				sendClientListingRequest();
		}

		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.add(new ResizeColumnsAction(viewer.getTable()));
	}

	/**
	 * Empties all six search fields; it neither rebuilds the filter nor refreshes the viewer.
	 */
	private void clearFields() {
		txtClientCode.setText("");
		txtClientName.setText("");
		txtLotCode.setText("");
		txtMobileNo.setText("");
		txtAddress.setText("");
		txtIdCardNo.setText("");
	}

	private void sendClientListingRequest(){
		int size = CorePlugin.getRepository().allClientList().size();
		// An empty repository triggers a ClientDlgRequest, sent only if the server link reports
		// connected. A non-empty repository is instead set as the viewer input again and
		// refreshed.
		if(size <= 0){
			if(Resources.isServerConnected("",false,true)){
				ClientDlgRequest request = new ClientDlgRequest();
				Resources.getServerLink("",false,true).writeData(request);	
			}
		}
		else{
			List<ClientDlgInfo> allClients = CorePlugin.getRepository().allClientList();
			logger.info("Available Client List Size: "+allClients.size());
			viewer.setInput(allClients);
			viewer.refresh();
		}
	}

	private Label createLabel(Composite parent, String label,GridData gridData){
		Label temp = new Label(parent, SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}
	/**
	 * The alignment argument is not used. Fields start disabled, so each caller enables its field.
	 */
	private Text createText(Composite parent, int allignment, GridData gridData){
		Text temp = new Text(parent, SWT.SEARCH | SWT.BORDER);
		temp.setLayoutData(gridData);
		temp.setEnabled(false);
		return temp;
	}

	public void itemAdded(final Object o) {
		// Observer callbacks may come from any thread, so the add is posted to the UI thread. It
		// is skipped before the UI exists or after it is disposed. Only ClientDlgInfo objects
		// become rows.
		if((parent != null) && (!parent.isDisposed())){
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(o instanceof ClientDlgInfo){
						viewer.add(o);
					}
				}
			});
		}
	}
	public void itemRemoved(Object o) {
	}
	/**
	 * Replaces the whole viewer input with the response rows on the UI thread. A response with
	 * null rows leaves the table unchanged.
	 */
	public void recieveClientDlgResponse(final ClientDlgResponse resp){
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if(resp.getRows() != null){
					ClientDlgInfo[] rows = resp.getRows();
					logger.info("Receive Client List Size: "+rows.length);
					viewer.setInput(Arrays.asList(resp.getRows()));
				}
			}
		});
	}

	public void setFocus() {	}

	/**
	 * Unregisters from the repository list before the part is disposed, so no further itemAdded
	 * calls reach a dead view.
	 */
	public void dispose() {
		CorePlugin.getRepository().allClientList().removeCollectionObserver(this);		
		super.dispose();
	}	


	private void createViewer(Composite parent) {

		// SWT.MULTI allows several clients to be selected at once for Send SMS.
		viewer = new TableViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL| SWT.FULL_SELECTION
				| SWT.BORDER);

		createColumns(parent, viewer);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Tooltip support is needed for the label provider's tooltip methods to take effect.
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		// ArrayContentProvider accepts both the repository list and the list built from a response
		// array as input.
		viewer.setContentProvider(new ArrayContentProvider());

		// Make the selection available to other views
		getSite().setSelectionProvider(viewer);

		// Layout the viewer
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		viewer.getControl().setLayoutData(gridData);
	}
	private void createColumns(final Composite parent, final TableViewer viewer) {

		for (int i=0; i<COLUMN_NAMES.length; i++)
			createTableViewerColumn(i);

		// Example: a stored "120;80;" splits into ["120","80"], so columns 0 and 1 get those
		// widths and the rest are packed. An empty preference splits into [""], which counts as no
		// width, so every column is packed.
		String[] sizes = CorePlugin.getDefault().getPreferenceStore().getString(PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE).split(";");
		for (int i=0; i<viewer.getTable().getColumnCount(); i++) {
			if (i<sizes.length && sizes[i].length() != 0)
				viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			else {
				// A packed width of 0 falls back to 100 pixels so the column stays visible.
				viewer.getTable().getColumn(i).pack();
				if (viewer.getTable().getColumn(i).getWidth() == 0)
					viewer.getTable().getColumn(i).setWidth(100);
			}
		}
		// On GTK the last column is packed after the stored widths are applied.
		if("gtk".equals(SWT.getPlatform())) {
			viewer.getTable().getColumn(viewer.getTable().getColumnCount()-1).pack();
		}
		// Called before the preferences are read, so this uses the field's value.
		// createPartControl then applies the stored sort column and direction.
		if (sortColumn>=0 && sortColumn < viewer.getTable().getColumnCount()) {
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection==0 ? SWT.UP :SWT.DOWN);
		} else {
			viewer.getTable().setSortColumn(null);
			sortColumn=-1;
			sortDirection=0;
		}
	}
	/**
	 * Each column gets its own label provider that captures colNumber, so cell text is chosen by
	 * creation index even after the user moves columns.
	 */
	private TableViewerColumn createTableViewerColumn(final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();

		column.setText(COLUMN_NAMES[colNumber]);

		column.setResizable(true);
		// Moving columns changes only their display order; indexOf in the header listener still
		// returns the creation index.
		column.setMoveable(true);

		column.addSelectionListener(columnSelectionListener);
		column.addControlListener(columnControlListener);

		viewerColumn.setLabelProvider(new CellLabelProvider()
		{
			public void update(ViewerCell cell)
			{
				switch (colNumber) {
				case CLIENTNAME:
					// Name, code and lot are upper-cased directly, so these three fields must be
					// non-null here.
					cell.setText(((ClientDlgInfo) cell.getElement()).getClientName().toUpperCase());
					break;
				case CLIENTCODE:
					cell.setText(((ClientDlgInfo) cell.getElement()).getClientCode().toUpperCase());
					break;
				case LOTCODE:
					cell.setText(((ClientDlgInfo) cell.getElement()).getClientLot().toUpperCase());
					break;
				case TRADERCODE:
					// A null trader code leaves the cell text unset instead of upper-casing null.
					if(((ClientDlgInfo) cell.getElement()).getTraderCode() != null)
						cell.setText(((ClientDlgInfo) cell.getElement()).getTraderCode().toUpperCase());
					break;
				case MOBILENO:
					cell.setText(((ClientDlgInfo) cell.getElement()).getMobileNo());
					break;
				case MAIDENNAME:
					cell.setText(((ClientDlgInfo) cell.getElement()).getMaidenName());
					break;
				case PINCODE:
					cell.setText(((ClientDlgInfo) cell.getElement()).getPinCode());
					break;
				case ADDRESS:
					// A null address is shown as an empty cell.
					String address = ((ClientDlgInfo) cell.getElement()).getAddress();
					if(address == null)
						address = "";
					cell.setText(address.toUpperCase());
					break;
				case IDCARDNO:
					cell.setText(((ClientDlgInfo) cell.getElement()).getIdCardNo());
					break;
				case EMAIL:
					cell.setText(((ClientDlgInfo) cell.getElement()).getEmail());
					break;
				}
			}
			// The tooltip always shows the client name, whichever column the pointer is over. It
			// appears 100 ms after hovering, offset by (5, 5), and stays 5 s.
			public String getToolTipText(Object element)
			{
				ClientDlgInfo client = (ClientDlgInfo) element;
				return client.getClientName();
			}
			public Point getToolTipShift(Object object)
			{
				return new Point(5, 5);
			}
			public int getToolTipDisplayDelayTime(Object object)
			{
				return 100; // msec
			}
			public int getToolTipTimeDisplayed(Object object)
			{
				return 5000; // msec
			}
		});

		return viewerColumn;
	}	
	/**
	 * The sort order within a column comes from compare; the sign is taken from the table header's
	 * current direction at compare time.
	 */
	class ClientComparator extends ViewerComparator {
		private int propertyIndex;
		private static final int DESCENDING = 1;
		private int direction = DESCENDING;

		public ClientComparator() {
			this.propertyIndex = 0;
			direction = DESCENDING;
		}

		/**
		 * Picking the same column again toggles the direction field between 1 and 0; a new column
		 * resets it to DESCENDING.
		 */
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

		// Compares two optional values, treating null as empty text
		private int compareText(String first, String second) {
			return (first == null ? "" : first).compareTo(second == null ? "" : second);
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			ClientDlgInfo p1 = (ClientDlgInfo) e1;
			ClientDlgInfo p2 = (ClientDlgInfo) e2;
			int rc = 0;
			switch (propertyIndex) {
			case CLIENTNAME:
				rc = p1.getClientName().compareTo(p2.getClientName());
				break;
			case CLIENTCODE:
				rc = p1.getClientCode().compareTo(p2.getClientCode());
				break;
			case LOTCODE:
				rc = p1.getClientLot().compareTo(p2.getClientLot());
				break;
			case TRADERCODE:
				rc = compareText(p1.getTraderCode(), p2.getTraderCode());
				break;
			case MOBILENO:
				rc = p1.getMobileNo().compareTo(p2.getMobileNo());
				break;
			case MAIDENNAME:
				rc = compareText(p1.getMaidenName(), p2.getMaidenName());
				break;
			case PINCODE:
				rc = compareText(p1.getPinCode(), p2.getPinCode());
				break;
			case ADDRESS:
				rc = compareText(p1.getAddress(), p2.getAddress());
				break;
			case IDCARDNO:
				rc = p1.getIdCardNo().compareTo(p2.getIdCardNo());
				break;
			case EMAIL:
				rc = p1.getEmail().compareTo(p2.getEmail());
				break;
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
	protected Log logger = LogFactory.getLog(getClass());
	private TableViewer viewer;	
	/**
	 * @return the viewer
	 */
	public TableViewer getViewer() {
		return viewer;
	}  

	
	private ClientComparator comparator;
	
	/**
	 * Handles header clicks: the same column toggles the direction, a new column starts ascending.
	 * The choice is saved to preferences, and then the header and comparator are updated before
	 * the refresh re-sorts.
	 */
	SelectionListener columnSelectionListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			if (sortColumn == index)
				sortDirection = (sortDirection == 0 ? 1 : 0);
			else
			{
				sortColumn = index;
				sortDirection = 0;
			}

			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
			prefs.setValue(PREFS_SORT_COLUMN, sortColumn);
			prefs.setValue(PREFS_SORT_DIRECTION, sortDirection);

			// The header direction must be set before viewer.refresh(), because compare reads it
			// to decide whether to negate results.
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection==0 ? SWT.UP :SWT.DOWN);

			comparator.setColumn(sortColumn);
			viewer.refresh();
		}
	};	
	/**
	 * Keeps one "contains" pattern per search field; a row passes only if each of its six values
	 * matches the corresponding pattern.
	 */
	class SecurityFilter extends ViewerFilter {
		private String clientCode; 
		private String clientName; 
		private String lotCode; 
		private String mobileNo;
		private String address;
		private String idCardNo;
		public void setSearchText(String searchClientCode, String searchClientName, String searchLotCode, String searchMobile, String searchAddress, String searchIdCardNo) {
			this.clientCode = containsPattern(searchClientCode);
			this.clientName = containsPattern(searchClientName);
			this.lotCode = containsPattern(searchLotCode);
			this.mobileNo = containsPattern(searchMobile);
			this.address = containsPattern(searchAddress);
			this.idCardNo = containsPattern(searchIdCardNo);
		}

		// Builds a "contains" pattern that matches the typed text literally
		private String containsPattern(String text) {
			// Example: "AB" becomes ".*\QAB\E.*", which matches any value containing AB. Empty
			// text gives ".*\Q\E.*", which matches any value, so an empty field does not restrict
			// the rows.
			return ".*"+Pattern.quote(String.valueOf(text))+".*";
		}

		/**
		 * Once setSearchText has run, no pattern is null or empty, so these early returns pass
		 * rows only before the first search.
		 */
		public boolean select(Viewer viewer, 	Object parentElement, Object element){
			if(this.clientName == null || this.clientName.length() == 0)
				return true;
			if(this.clientCode == null || this.clientCode.length() == 0)
				return true;
			if(this.lotCode == null || this.lotCode.length() == 0)
				return true;
			if(this.mobileNo == null || this.mobileNo.length() == 0)
				return true;
			if(this.address == null || this.address.length() == 0)
				return true;
			if(this.idCardNo == null || this.idCardNo.length() == 0)
				return true;
			
			// Null fields are replaced with empty strings on the element itself, so matches() is
			// never called on null and later reads see "".
			ClientDlgInfo p = (ClientDlgInfo) element;
			if(p.clientName == null)
				p.clientName = "";
			if(p.clientCode == null)
				p.clientCode = "";
			if(p.clientLot == null)
				p.clientLot = "";
			if(p.mobileNo == null)
				p.mobileNo = "";
			if(p.maidenName == null)
				p.maidenName = "";
			if(p.address == null)
				p.address = "";
			if(p.idCardNo == null)
				p.idCardNo = "";
			
			// All six checks must pass. The search is case-sensitive against the raw values, not
			// the upper-cased text shown in the cells.
			if ((p.getClientName().matches(this.clientName)) && (p.getClientCode().matches(this.clientCode)) && (p.getClientLot().matches(this.lotCode)) && (p.getMobileNo().matches(this.mobileNo)) && (p.getAddress().matches(this.address)) && (p.getIdCardNo().matches(this.idCardNo))){
				return true;
			}
			return false;
		}
	}
	
}
