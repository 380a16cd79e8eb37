/*
 * A modal dialog for searching clients: it shows them in a sortable, filterable table and, when OK
 * is pressed, hands the selected ClientDlgInfo rows to the broadcast view named by viewID. Its
 * rows come from the repository's all-client list, or from a server response delivered through
 * recieveClientDlgResponse. The constructor registers the dialog as an observer of that list; OK,
 * cancel and close unregister it, and itemAdded appends new clients on the UI thread. Each
 * keystroke in a search field, and each group choice, rebuilds the SecurityFilterDlg criteria from
 * all fields and refreshes the viewer. Sort column, sort direction and column widths are kept in
 * the plugin preference store.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.ClientDlgRequest;
import pk.com.obbemex.messages.ClientDlgResponse;
import pk.com.obbemex.messages.ClientGroupData;
import pk.com.obbemex.tradingterminal.admin.views.MessageBroadcastView;
import pk.com.obbemex.tradingterminal.admin.views.SMSMessageBroadcastView;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

/**
 * Implements ICollectionObserver so the dialog hears about clients added to the repository list
 * while it is open.
 */
public class ClientSearchingViewDialog extends Dialog implements ICollectionObserver{
	
	
	private Composite parent;
	private Composite content;
	private static final int LABEL_WIDTH = 75;
	private static final int LABEL_HEIGHT = 19;
	private static final int BUTTON_WIDTH = 75;
	private static final int BUTTON_HEIGHT = 22;
	private static final int TEXT_WIDTH = 75;
	private static final int TEXT_HEIGHT = 15;
	/**
	 * Code of the client group chosen in the combo; it is "" while "ALL" is selected and is passed
	 * as the last filter criterion.
	 */
	private String grpCode;
	private ClientComparatorDlg comparator;
	private Text txtClientCode;
	private Text txtClientName;
	private Text txtLotCode;
	private Text txtMobileNo;
	private Text txtAddress;
	private Text txtIdCardNo;
	private SecurityFilterDlg filter;
	private TableViewer viewer;
	private Table table;
	/**
	 * Id of the workbench view that receives the chosen clients in okPressed; other ids receive
	 * nothing.
	 */
	String viewID;
	/**
	 * SWT style bits from the caller, ORed into the table style in createViewer, so the caller
	 * decides the selection mode.
	 */
	int selection;
	/**
	 * Index into COLUMN_NAMES of the sorted column; createColumns sets it to -1 when it is out of
	 * range.
	 */
	int sortColumn = 0;
	/**
	 * 0 shows SWT.UP, any other value shows SWT.DOWN; the default 1 starts the table in SWT.DOWN.
	 */
	int sortDirection = 1;
	
	// Positional constants
	public static final int CLIENTNAME = 0;
	/**
	 * Each constant is both a column index and a case in the label provider, so it must match the
	 * order of COLUMN_NAMES.
	 */
	public static final int CLIENTCODE = 1;
	public static final int LOTCODE = 2;
	public static final int TRADERCODE = 3;
	public static final int MOBILENO = 4;
	public static final int MAIDENNAME = 5;
	public static final int PINCODE = 6;
	public static final int ADDRESS = 7;
	public static final int IDCARDNO = 8;
	public static final int EMAIL = 9;
	public static final int CLIENTGRP = 10;
	
	/**
	 * One column is created per entry, and the constants above index into this array.
	 */
	private static String[] COLUMN_NAMES = new String[] { "Client Name", "Client Code",
		"Lot Code", "Trader Code","Mobile Number","Mother Maiden Name","Pin Code","Address","ID Card","Email",
		"Client Group"};	
	public static final String PREFS_SORT_COLUMN = "CLIENTLISTING_SORT_COLUMN";		
	public static final String PREFS_SORT_DIRECTION = "CLIENTLISTING_SORT_DIRECTION";
	public static final String PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE = "PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE";
	/**
	 * Registers as an observer before any widget exists, which is why itemAdded checks that the
	 * table is not null.
	 */
	public ClientSearchingViewDialog(Shell parentShell, String viewID, int selection) {
		super(parentShell);

		this.viewID = viewID;
		this.selection = selection;
		
		CorePlugin.getRepository().allClientList().addCollectionObserver(this);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Keeps the dialog parent so recieveClientDlgResponse can reach its Display and tell
		// whether the dialog is disposed.
		Composite container = (Composite) super.createDialogArea(parent);
		this.parent = parent;
		
		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		
		// Top half ----
		ScrolledComposite sc = new ScrolledComposite(container, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		sc.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true,
				1, 1));

		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		// Creating Composite to diver the layout more effectively
		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Eight columns hold four label-and-control pairs per row: names, codes and lot with the
		// group label and Refresh button, then mobile, address and ID card with the group combo.
		composite.setLayout(new GridLayout(8, false));

		createLabel(composite, "Client Name", lblGridData); //$NON-NLS-1$
		txtClientName = createText(composite, SWT.LEFT, txtGridData);
		txtClientName.setEnabled(true);
		txtClientName.addVerifyListener(new CapitalTextListener());
		txtClientName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				// keyReleased fires after the character is in the field, so the filter gets the
				// current text of all six fields plus grpCode, not just this one.
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),
						txtAddress.getText(),txtIdCardNo.getText(),grpCode);
				viewer.refresh();
			}
		});
		
		createLabel(composite, "Client Code", lblGridData);
		txtClientCode = createText(composite, SWT.LEFT, txtGridData);
		txtClientCode.setEnabled(true);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		txtClientCode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),
						txtAddress.getText(),txtIdCardNo.getText(),grpCode);
				viewer.refresh();
			}
		});
		
		createLabel(composite, "Lot Code", lblGridData);
		txtLotCode = createText(composite, SWT.LEFT, txtGridData);
		txtLotCode.setEnabled(true);
		txtLotCode.addVerifyListener(new CapitalTextListener());
		txtLotCode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),
						txtAddress.getText(),txtIdCardNo.getText(),grpCode);
				viewer.refresh();
			}
		});
		
		createLabel(composite, "Client Group", lblGridData);
		
		
		Button btnRefresh = new Button(composite, SWT.CENTER);
		btnRefresh.setLayoutData(btnGridData);
		btnRefresh.setText("Refresh");
		btnRefresh.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				try {
					// Refresh empties the search fields, asks the server for clients (sent only
					// when the repository list is empty), then resets the filter to empty text
					// while keeping the chosen group.
					clearFields();
					sendClientListingRequest();
					filter.setSearchText(txtClientCode.getText(),
							txtClientName.getText(),
							txtLotCode.getText(),txtMobileNo.getText(),
							txtAddress.getText(),txtIdCardNo.getText(),grpCode);
					viewer.refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		createLabel(composite, "Mobile No", lblGridData);
		txtMobileNo = createText(composite, SWT.LEFT, txtGridData);
		txtMobileNo.setEnabled(true);
		txtMobileNo.addVerifyListener(new CapitalTextListener());
		txtMobileNo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(), 
						txtLotCode.getText(),txtMobileNo.getText(),txtAddress.getText(),txtIdCardNo.getText(),grpCode);
				viewer.refresh();
			}
		});
		
		createLabel(composite, "Address", lblGridData);
		txtAddress = createText(composite, SWT.LEFT, txtGridData);
		txtAddress.setEnabled(true);
		txtAddress.addVerifyListener(new CapitalTextListener());
		txtAddress.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),txtAddress.getText(),txtIdCardNo.getText(),
						grpCode);
				viewer.refresh();
			}
		});
	
		createLabel(composite, "ID Card", lblGridData);
		txtIdCardNo = createText(composite, SWT.LEFT, txtGridData);
		txtIdCardNo.setEnabled(true);
		txtIdCardNo.addVerifyListener(new CapitalTextListener());
		txtIdCardNo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),txtAddress.getText(),txtIdCardNo.getText(),
						grpCode);
				viewer.refresh();
			}
		});
		
		// Group names are gathered from Resources.clientGroups and sorted by natural String order,
		// which is case-sensitive.
		List<String> list = new ArrayList<String>();
		for(int k = 0; k < Resources.clientGroups.size(); k++)
		{
			list.add(Resources.clientGroups.get(k).getName());
		}

		//Sort the list
		Collections.sort(list, new Comparator<String>() { 
	        public int compare(String o1, String o2) {
	            return o1.compareTo(o2);
	        }
		});
		
		
		// Read-only combo, so only listed entries can be chosen; each item text is a key into the
		// combo's data for its group code.
		final Combo cmbClientGrp = new Combo(composite,  SWT.READ_ONLY);
		cmbClientGrp.add("ALL");
		// "ALL" maps to an empty code, so choosing it passes "" to the filter as the group
		// criterion.
		cmbClientGrp.setData("ALL", "");
		for(int k = 0; k < list.size(); k++)
		{
			cmbClientGrp.add(list.get(k));
			cmbClientGrp.setData(Resources.clientGroups.get(k).getName(), Resources.clientGroups.get(k).getCode());
		}
		cmbClientGrp.select(0);
		// Index 0 is "ALL", so grpCode starts as "".
		grpCode = (String)cmbClientGrp.getData(cmbClientGrp.getItem(cmbClientGrp.getSelectionIndex()));
		
		cmbClientGrp.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				
				// Looks up the code stored under the chosen item's text and re-runs the filter
				// with it.
				grpCode = (String)cmbClientGrp.getData(cmbClientGrp.getItem(cmbClientGrp.getSelectionIndex()));
				
				filter.setSearchText(txtClientCode.getText(),
						txtClientName.getText(),
						txtLotCode.getText(),txtMobileNo.getText(),txtAddress.getText(),txtIdCardNo.getText(),
						grpCode);
				viewer.refresh();
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		
		// createViewer runs createColumns, which applies the field defaults (column 0, direction
		// 1) before the stored preferences are read below.
		createViewer(content);
		
		viewer.setComparator(comparator = new ClientComparatorDlg());	
		// Set Sort Column and Direction
		IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
		// setDefault makes getInt return 0 and 1 when nothing is stored, so a first run sorts by
		// Client Name with SWT.DOWN shown.
		prefs.setDefault(PREFS_SORT_COLUMN, sortColumn);
		prefs.setDefault(PREFS_SORT_DIRECTION, sortDirection);
		sortColumn = prefs.getInt(PREFS_SORT_COLUMN);
		sortDirection = prefs.getInt(PREFS_SORT_DIRECTION);
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
		viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
		comparator.setColumn(sortColumn);
		// The filter is made after the key listeners are attached; they read the field when an
		// event fires, so it is set by then.
		viewer.addFilter(filter = new SecurityFilterDlg());
		
		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is the content's preferred size, so the scrolled composite shows scroll
		// bars when the dialog is smaller than that.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		
		// Sending Request for Logged in Trader AND Refernce Data Complete
		if(Resources.loginStatus && Resources.refDataComplete) {
			// The request goes out only when the user is logged in and reference data is complete;
			// its answer arrives through recieveClientDlgResponse.
			sendClientListingRequest();
		}

		if(Resources.userType != -1) {
			// For user types 3, 6 and 8 the table is bound straight to the repository list; for
			// the others it stays empty until a server response sets the input.
			if(Resources.userType == 3 || Resources.userType == 6 || Resources.userType == 8) {
				viewer.setInput(CorePlugin.getRepository().allClientList());
			}
		}
				
		return container;
	}

	/**
	 * This function returns label 
	 * @param parent
	 * @param label
	 * @param gridData
	 * @return
	 */
	private Label createLabel(Composite parent,String label, GridData gridData) {
		Label temp = new Label(parent,SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}
	
	/**
	 * This function returns TExt 
	 * @param parent
	 * @param allignment
	 * @param gridData
	 * @return
	 */
	private Text createText(Composite parent, int allignment, GridData gridData) {
		// Fields start disabled and each caller enables its own; the allignment argument does not
		// affect the style.
		Text temp = new Text(parent,  SWT.BORDER | SWT.SEARCH);
		temp.setLayoutData(gridData);
		temp.setEnabled(false);
		return temp;
	}
	
	/**
	 * Fires when any column is resized and rewrites all widths as one string, e.g. widths 120 and
	 * 80 become "120;80;", which createColumns splits on ";".
	 */
	ControlListener columnControlListener = new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();
			for(int i = 0; i < viewer.getTable().getColumnCount(); i++ ) {
				sizes.append(viewer.getTable().getColumn(i).getWidth() + ";" );
			}
			CorePlugin.getDefault().getPreferenceStore().setValue(PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE, sizes.toString());
		}
	};	
	
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Column indices follow creation order, so a column's index stays the same when the
			// user moves it.
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			
			// Clicking the sorted column toggles direction 0↔1; another column becomes the sort
			// column with direction 0 (SWT.UP). E.g. column 2 at 0, click 2 → 1; then click 4 →
			// column 4 at 0.
			if (sortColumn == index) {
				sortDirection = (sortDirection == 0) ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
	
			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
			// Both values are saved at once so the next dialog opens with the same sort.
			prefs.setValue(PREFS_SORT_COLUMN, sortColumn);
			prefs.setValue(PREFS_SORT_DIRECTION, sortDirection);
	
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
			comparator.setColumn(sortColumn);
			viewer.refresh();
		}
	};
	
	@Override
	protected void okPressed() {
		// The selected rows are copied into a list of ClientDlgInfo before the target view is
		// opened.
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();		
		ArrayList<ClientDlgInfo> lst = new ArrayList<ClientDlgInfo>();
		
		for(int i = 0; i < selection.size(); i++) {
			lst.add((ClientDlgInfo)selection.toArray()[i]);
		}
		
		if(viewID.equals("pk.com.obbemex.tradingterminal.admin.views.MessageBroadcastView")) {
			try {
				// showView opens or activates the message broadcast view, and the cast matches the
				// id passed to it.
				IViewPart  viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("pk.com.obbemex.tradingterminal.admin.views.MessageBroadcastView");
				if(viewPart != null) {
					MessageBroadcastView view = (MessageBroadcastView)viewPart;
					view.addRecipients(lst);
				}
			} catch (PartInitException e1) {
				e1.printStackTrace();
			}
		}
		else if(viewID.equals("pk.com.obbemex.tradingterminal.admin.views.SMSMessageBroadcastView")) {
			try {
				IViewPart  viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("pk.com.obbemex.tradingterminal.admin.views.SMSMessageBroadcastView");
				if(viewPart != null) {
					SMSMessageBroadcastView view = (SMSMessageBroadcastView)viewPart;
					view.addRecipients(lst);
				}
			} catch (PartInitException e1) {
				e1.printStackTrace();
			}
		}
		// Unregisters before the dialog closes so the repository list stops notifying a disposed
		// dialog.
		CorePlugin.getRepository().allClientList().removeCollectionObserver(this);
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		CorePlugin.getRepository().allClientList().removeCollectionObserver(this);
		super.cancelPressed();
	}
	
	@Override
	public boolean close() {
		CorePlugin.getRepository().allClientList().removeCollectionObserver(this);
		return super.close();
	}
	
	/**
	 * This function sets the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 850 by 500 pixels, regardless of the content's preferred size.
		return new Point(850, 500);
	}
	
	/**
	 * This function is responsible for receiving the client search list from server 
	 * @param resp
	 */
	public void recieveClientDlgResponse(final ClientDlgResponse resp) {
		// Can be called from any thread: it does nothing unless createDialogArea has run and the
		// dialog is alive, and it posts the update to the UI thread with asyncExec.
		if(parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable(){
				public void run() {
					try {
						// A response with null rows is ignored; otherwise its rows replace the
						// table input, and the filter and sort are applied to them.
						if(resp.getRows() != null) {
							System.out.println("Length : " +  resp.getRows().length);
							viewer.setInput(Arrays.asList(resp.getRows()));
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * This function is responsible for cleaning fields with empty values
	 */
	private void clearFields() {
		try {
			txtClientCode.setText("");
			txtClientName.setText("");
			txtLotCode.setText("");
			txtMobileNo.setText("");
			txtAddress.setText("");
			txtIdCardNo.setText("");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This function is responsible for sending ClientDlg Request
	 */
	private void sendClientListingRequest() {
		try {
			// A request is sent only when the repository client list is empty and the server is
			// connected.
			int size = CorePlugin.getRepository().allClientList().size();
			if(size <= 0) {
				if (Resources.isServerConnected("", false, true)) {
					ClientDlgRequest request = new ClientDlgRequest();
					
					Resources.getServerLink("",false,true).writeData(request);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This function is responsible for creating viewer
	 * @param parent
	 */
	private void createViewer(Composite parent) {
		// The caller's selection style bits are ORed in, together with scroll bars, full-row
		// selection and a border.
		viewer = new TableViewer(parent, selection | SWT.H_SCROLL
	      		| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	    
		createColumns(parent, viewer);
		
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Enable tooltips
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		
		// ArrayContentProvider accepts either a List or an array, so both the repository list and
		// the response rows can be the input.
		viewer.setContentProvider(new ArrayContentProvider());
		GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.verticalAlignment = GridData.FILL;
	    gridData.horizontalSpan = 4;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;	    
		viewer.getControl().setLayoutData(gridData);
	}
	
	/**
	 * This function is responsible for creating columns
	 * @param parent
	 * @param viewer
	 */
	private void createColumns(final Composite parent, final TableViewer viewer) {
		
		// Creates 11 columns and sets to viewer
		for (int i = 0; i < COLUMN_NAMES.length; i++) {
			createTableViewerColumn(i);
		}
		
		// Retrieves the column width from Preferences Store
		String[] sizes = CorePlugin.getDefault().getPreferenceStore().getString(PREFS_CLIENTS_LISTING_VIEW_COLUMNS_SIZE).split(";");			

	    // setting a column width only when the Preference store is not empty
		for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
			// Stored widths apply by position; e.g. "120;80;" splits to two entries, so columns 0
			// and 1 get 120 and 80, and columns 2 to 10 are packed, with 100 used when packing
			// yields zero.
			if (i < sizes.length && sizes[i].length() != 0) {
				viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			} else {
				viewer.getTable().getColumn(i).pack();
				if (viewer.getTable().getColumn(i).getWidth() == 0) {
					viewer.getTable().getColumn(i).setWidth(100);
				}
			}
		}

		// On GTK the last column is packed again after the widths are set.
		if ("gtk".equals(SWT.getPlatform())) {
			// on GTK the last column is packed
			viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1).pack();
		}

		// Applies the sort column and sort direction to the table,
		// or clears them when the column is out of range
		if (sortColumn >= 0 && sortColumn < viewer.getTable().getColumnCount()) { 
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP: SWT.DOWN);
		} else {
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}
	}
	
	/**
	 * This function is responsible for creating table view columns
	 * @param colNumber
	 * @return
	 */
	private TableViewerColumn createTableViewerColumn(final int colNumber) {
	    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
	    final TableColumn column = viewerColumn.getColumn();
	    column.setText(COLUMN_NAMES[colNumber]);
	    column.setResizable(true);
	    column.setMoveable(true);
	    column.addSelectionListener(columnSelectionListener);
	    column.addControlListener(columnControlListener);
	    // One label provider per column; colNumber is captured so the switch picks the field for
	    // that column.
	    viewerColumn.setLabelProvider(new CellLabelProvider() {
	    	@Override
	    	public void update(ViewerCell cell) {
	    		try{
					// Name, code, lot, trader code and address are shown upper-cased. A null
					// address shows as "". Any exception, such as a null field being upper-cased,
					// is printed, and no new text is set on that cell.
					switch (colNumber) {
						case CLIENTNAME:
							cell.setText(((ClientDlgInfo) cell.getElement()).getClientName().toUpperCase());
							break;
						case CLIENTCODE:
							cell.setText(((ClientDlgInfo) cell.getElement()).getClientCode().toUpperCase());
							break;
						case LOTCODE:
							cell.setText(((ClientDlgInfo) cell.getElement()).getClientLot().toUpperCase());
							break;
						case TRADERCODE:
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
							String addrs = ((ClientDlgInfo) cell.getElement()).getAddress();
							if(addrs == null){
								addrs = "";
							}
							cell.setText(addrs.toUpperCase());
							break;
						case IDCARDNO:
							cell.setText(((ClientDlgInfo) cell.getElement()).getIdCardNo());
							break;
						case EMAIL:
							cell.setText(((ClientDlgInfo) cell.getElement()).getEmail());
							break;
						case CLIENTGRP:
							cell.setText(((ClientDlgInfo) cell.getElement()).getClientGroup());
							break;
					}
				}
	    		catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	@Override
	    	public String getToolTipText(Object element) {
	    		// The tooltip for any cell of a row is the client's name, with no upper-casing.
	    		ClientDlgInfo client = (ClientDlgInfo)element;
	    		return client.getClientName();
	    	}
	    	
	    	@Override
	    	public Point getToolTipShift(Object object) {
	    		// The tooltip is offset 5 pixels right and down from the pointer, appears after
	    		// 100 ms and stays for 5000 ms.
	    		return new Point(5, 5);
	    	}
	    	
	    	@Override
	    	public int getToolTipDisplayDelayTime(Object object) {
	    		return 100;
	    	}
	    	
	    	@Override
	    	public int getToolTipTimeDisplayed(Object object) {
	    		return 5000;
	    	}
	    });
	    return viewerColumn;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Client Searching Dialoge");
	}
	
	
	/**
	 * Called by the repository list when a client is added, possibly off the UI thread, so the
	 * work is posted with asyncExec.
	 */
	public void itemAdded(final Object o) {
		
		if(table != null && !table.isDisposed()) {
			table.getDisplay().asyncExec(new Runnable() {
				public void run(){
					// Objects other than ClientDlgInfo are ignored, because the label provider
					// casts every row to that type.
					if(o instanceof ClientDlgInfo) {
						ClientDlgInfo clientObj = (ClientDlgInfo)o;					
						// The table is checked again inside the runnable because the dialog may
						// close between posting and running; viewer.add applies the current filter
						// and sort to the new row.
						if(table != null && !table.isDisposed()) {
							viewer.add(clientObj);
						}				
					}
				}
			});
		}		
	}
	
	public void itemRemoved(Object item) {
		
	}
	
}
