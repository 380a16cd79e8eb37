/*
 * An Eclipse workbench view that lists SMS chat messages in a table, with filtering by client code
 * and mobile number and sorting by column. Messages arrive indirectly: a request is written to the
 * server link, and the resulting SMSChatResponse comes back through the repository's message
 * collection, which this view observes. itemAdded hands each response to recieveMessageResponse,
 * which replaces the table input on the UI thread. Requests are sent by the Refresh button and by
 * a background thread that runs every 60 seconds. That thread is kept in a static field shared by
 * all instances; it starts when the "SMS Chat" part is activated and stops when that part is
 * deactivated or closed. The sort column and direction are kept in the plugin preference store.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.SMSChatData;
import pk.com.obbemex.messages.SMSChatRequest;
import pk.com.obbemex.messages.SMSChatResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class SMSChatView extends ViewPart implements ICollectionObserver {
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.SMSChat";
	public static final String PREFS_SMS_CHAT_COLUMNS_SIZE = "PREFS_SMS_CHAT_COLUMNS_SIZE";
	/**
	 * Preference keys for the sort state: the column index (one of the constants below) and the
	 * direction, where 0 shows SWT.UP and any other value shows SWT.DOWN.
	 */
	public static final String PREFS_SORT_COLUMN = "SMS_CHAT_SORT_COLUMN";
	public static final String PREFS_SORT_DIRECTION = "SMS_CHAT_SORT_DIRECTION";
	
	/**
	 * Indexed by the column constants below, so the array order must match them; for example
	 * STATUS = 3 selects "Status".
	 */
	private static String[] COLUMN_NAMES = { "Client Code", "Mobile No","Date", "Status", "Message"};

	public static final int CLIENT_CODE = 0;
	public static final int PHONE_NO 	= 1;
	public static final int DATE 		= 2;
	public static final int MESSAGE		= 4;
	public static final int STATUS 		= 3;
	
	private static final int LABEL_WIDTH = 75;
	private static final int LABEL_HEIGHT = 19;

	private static final int BUTTON_WIDTH = 75;
	private static final int BUTTON_HEIGHT = 22;
	
	private static final int TEXT_WIDTH = 75;
	private static final int TEXT_HEIGHT = 15;

	private Composite parent;
	Composite content;
	
	private SecurityFilter filter;
	private ClientComparator comparator;
	/**
	 * Defaults of DATE and direction 1 (descending) put the newest messages first until the user
	 * picks another column.
	 */
	int sortColumn = SMSChatView.DATE;
	int sortDirection = 1;
	Table table = null;

	//**********Search Area Fields***********
	private TableViewer viewer;
	Font font_bold;
	
	private Text txtClientCode;
	private Text txtMobileNo;
	
	private SecurityFilter sfilter;
	
	/**
	 * Static, so one polling thread is shared across all view instances; running is volatile so
	 * the polling thread sees the false written by the UI thread.
	 */
	public static SMSThread thread = null;
	public static volatile boolean running = false;
	private IPartListener2 partListener;
	
	protected Log logger = LogFactory.getLog(getClass());

	public SMSChatView() {
		super();
		// Registered at construction, before any control exists; itemAdded therefore checks parent
		// before touching the UI.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");
		this.parent = parent;

		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		// The scrolled composite holds the search row and the table, so both scroll together when
		// the view is smaller than their computed size.
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		content = new Composite(sc, SWT.NONE);
	    content.setLayout(new GridLayout(1, true));
	    {
	    	Composite composite = new Composite(content, SWT.NONE);
	    	composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    	// Seven equal-width columns hold the five search controls (two labels, two texts, one
	    	// button) on a single row.
	    	composite.setLayout(new GridLayout(7, true));
	    	{
	    		//CLIENT CODE
	    		createLabel(composite, "Client Code", lblGridData);
	    		txtClientCode = createText(composite, SWT.LEFT, txtGridData);
	    		txtClientCode.setEnabled(true);
	    		txtClientCode.addVerifyListener(new CapitalTextListener());
	    		txtClientCode.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent ke){
			    		// Each key release rebuilds both patterns from the current text of both
			    		// fields and re-filters only the rows already loaded; no server request is
			    		// sent.
			    		filter.setSearchText(txtClientCode.getText(), txtMobileNo.getText());
			    		viewer.refresh();
					}
				});
	    		
	    		//MOBILE NO
	    		createLabel(composite, "Mobile No", lblGridData);
	    		txtMobileNo = createText(composite, SWT.LEFT, txtGridData);
	    		txtMobileNo.setEnabled(true);
	    		txtMobileNo.addVerifyListener(new CapitalTextListener());
	    		txtMobileNo.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent ke){
						filter.setSearchText(txtClientCode.getText(), txtMobileNo.getText());
			    		viewer.refresh();
					}
				});
	    		
	    		Button btnRefresh = new Button(composite, SWT.CENTER);
	    		btnRefresh.setLayoutData(btnGridData);
	    		btnRefresh.setText("Refresh");
	    		btnRefresh.addSelectionListener(new SelectionListener() {
	    			public void widgetSelected(SelectionEvent e) {
	    				// Clearing the fields resets the filter to empty patterns, which match
	    				// every row; the request only sends a query, and the new rows arrive later
	    				// through itemAdded.
	    				clearFields();
	    				requestRecievedMessages();
	    				filter.setSearchText(txtClientCode.getText(), txtMobileNo.getText());
			    		viewer.refresh();
	    			}
	    			public void widgetDefaultSelected(SelectionEvent e) {
	    			}
	    		});
	    	}

	    	//creating table viewer for showing list of SMS messages
	    	createViewer(content);
			// The comparator must be set before the stored sort state is applied at the following
			// lines, because setColumn is called on it there.
			viewer.setComparator(comparator = new ClientComparator());

			// set the sorting
			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();			
			// Defaults only apply when no value is stored, so the first run sorts by date,
			// descending.
			prefs.setDefault(PREFS_SORT_COLUMN, sortColumn);
			prefs.setDefault(PREFS_SORT_DIRECTION, sortDirection);
			
			sortColumn = prefs.getInt(PREFS_SORT_COLUMN);
			sortDirection = prefs.getInt(PREFS_SORT_DIRECTION);
			
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
			comparator.setColumn(sortColumn);
			
			// add filter for searching by client code and mobile no
	    	viewer.addFilter( filter = new SecurityFilter() );
	    	
		}
	    sc.setContent(content);
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);
	    // The minimum size is computed after all children exist, so the scroll bars appear once
	    // the view is smaller than that size.
	    sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	    
	    IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		// The table field is assigned in createViewer, so this action must be created after it.
		manager.add(new ResizeColumnsAction(table));
		
		// The listener is registered on the whole page and fires for every part, so each handler
		// checks the part name before acting on the shared thread.
		getSite().getPage().addPartListener(partListener = new IPartListener2(){

			public void partVisible(IWorkbenchPartReference partRef) {
			}
			
			public void partOpened(IWorkbenchPartReference partRef) {
				
			}
			
			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}
			
			public void partHidden(IWorkbenchPartReference partRef) {
			}
			
			public void partDeactivated(IWorkbenchPartReference partRef) {
				// Sets running to false before the interrupt, so a thread woken from its sleep
				// breaks out of the loop and does not send another request; nulling the field lets
				// the next activation start a new thread.
				if (partRef.getPartName().equals("SMS Chat")) {
						if (thread != null){
							running = false;
							thread.interrupt();
							thread = null;
							logger.info("SMS Thread successfully stopped.");
						}
				}
			}
			
			public void partClosed(IWorkbenchPartReference partRef) {
				if (partRef.getPartName().equals("SMS Chat")) {
							if (thread != null){
						running = false;
						thread.interrupt();
						thread = null;
						logger.info("SMS Thread successfully stopped.");
					}
				}
			}
			
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				
			}
			
			public void partActivated(IWorkbenchPartReference partRef) {
				if (partRef.getPartName().equals("SMS Chat")) {
					// The null check keeps repeated activations from starting a second polling
					// thread while one is already running.
					if (thread == null){
						logger.info("SMS Chat Activated");
						running = true;
						thread = new SMSThread();
						thread.start();
					}
				}
				
			}
		});
	}
	
	/**
	 * Created by a field initializer during construction, so it already exists when createColumns
	 * attaches it to each column.
	 */
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// column selected - need to sort
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			// Clicking the current sort column toggles between ascending (0) and descending (1);
			// clicking any other column switches to it and starts ascending, e.g. DATE descending,
			// then a click on Status gives STATUS ascending.
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
			
			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
			prefs.setValue(PREFS_SORT_COLUMN, sortColumn);
			prefs.setValue(PREFS_SORT_DIRECTION, sortDirection);
			
			viewer.getTable().setSortColumn(viewer .getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
			comparator.setColumn(sortColumn);
			
			viewer.refresh();
		}
	};
	
	private void clearFields() {
		txtClientCode.setText("");
		txtMobileNo.setText("");
	}
	
	/**
	 * Builds the table viewer, its five columns and its array-based content, and publishes its
	 * selection to the workbench site.
	 */
	private void createViewer(Composite contentArea) {
		viewer = new TableViewer(contentArea, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		createColumns(contentArea, viewer);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Enables the per-cell tooltips defined by the label providers in createTableViewerColumn.
		ColumnViewerToolTipSupport.enableFor(viewer , ToolTip.NO_RECREATE );
		
		viewer.setContentProvider(new ArrayContentProvider());
		getSite().setSelectionProvider(viewer);
		
		GridData lblTblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewer.getControl().setLayoutData( lblTblGridData );
	}

	// create the columns for the table
	private void createColumns(final Composite parent, final TableViewer viewer) {
		// Creates columns 0 to 4 in constant order, so each column index equals its constant.
		for (int col_no = SMSChatView.CLIENT_CODE; col_no <= MESSAGE; col_no++) {
			createTableViewerColumn(col_no);
		}
		
		viewer.getTable().getColumn(SMSChatView.CLIENT_CODE).setWidth(100);
		viewer.getTable().getColumn(SMSChatView.PHONE_NO).setWidth(130);
		viewer.getTable().getColumn(SMSChatView.DATE).setWidth(130);
		viewer.getTable().getColumn(SMSChatView.STATUS).setWidth(100);
		viewer.getTable().getColumn(SMSChatView.MESSAGE).setWidth(230);
		
		// On GTK pack the last column
		if ("gtk".equals(SWT.getPlatform())) {
			viewer.getTable().getColumn(viewer.getTable().getColumnCount()-1).pack();
		}
		
		// When called from createPartControl, sortColumn still holds its field default (DATE), so
		// the first branch runs; the stored preference values are applied afterwards.
		if (sortColumn >= 0 && sortColumn < viewer.getTable().getColumnCount()) {
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
		} else {
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}
	}
	
	// create a table-viewer-column: not editable
	private TableViewerColumn createTableViewerColumn(final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(COLUMN_NAMES[colNumber]);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(columnSelectionListener);
		viewerColumn.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// colNumber is captured per column, so each label provider reads only its own
				// field of the SMSChatData row.
				switch (colNumber) {
					case CLIENT_CODE:
						cell.setText(((SMSChatData) cell.getElement()).getClientCode());
						break;
					case PHONE_NO:
						cell.setText(((SMSChatData) cell.getElement()).getPhoneNo());
						break;
					case DATE:
						Date dd = ((SMSChatData) cell.getElement()).getDate();
						// The date is formatted as day/month/year followed by the time; a new
						// formatter is made for each cell.
						SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a");
						String date = format.format(dd);
						cell.setText(date);
						break;
					case STATUS:
						String status = ((SMSChatData) cell.getElement()).getStatus();
						// Only the status "R" is shown as received; any other status is shown as
						// sent.
						if (status.equals("R")) {
							cell.setText("Recieved");
						}else {
							cell.setText("Sent");
						}
						break;
					case MESSAGE:
						cell.setText(((SMSChatData) cell.getElement()).getMessage());
						break;
				}
			}
			
			// Every column's tooltip shows the row's client code; it appears after 100 ms, offset
			// by 5 pixels, and stays for 5 seconds.
			public String getToolTipText(Object element) {
				final SMSChatData sms = (SMSChatData) element;
				return sms.getClientCode();
			}
			
			public Point getToolTipShift(Object object) {
				return new Point(5, 5);
			}
			
			public int getToolTipDisplayDelayTime(Object object) {
				return 100;
			}
			
			public int getToolTipTimeDisplayed(Object object) {
				return 5000;
			}
		});
		return viewerColumn;
	}

	
	// Client viewer comparator for sorting
	class ClientComparator extends ViewerComparator {
		private int propertyIndex;
		private static final int DESCENDING = 1;
		private int direction = DESCENDING;
	
		public ClientComparator() {
			this.propertyIndex = 0;
			direction = DESCENDING;
		}
	
		/**
		 * Called with the new sort column each time the sort changes; it records which field
		 * compare uses.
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
	
		/**
		 * Compares the selected field using the natural String or Date order, then takes the sign
		 * from the table header. For example, with DATE and SWT.DOWN, a later date compares as
		 * smaller and is listed first.
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {			
			SMSChatData p1 = (SMSChatData) e1;
			SMSChatData p2 = (SMSChatData) e2;
			int rc = 0;
			switch (propertyIndex) {
				case CLIENT_CODE:
					rc = p1.getClientCode().compareTo(p2.getClientCode());
					break;
				case PHONE_NO:
					rc = p1.getPhoneNo().compareTo(p2.getPhoneNo());
					break;
				case DATE:
					rc = p1.getDate().compareTo(p2.getDate());
					break;
				case STATUS:
					rc = p1.getStatus().compareTo(p2.getStatus());
					break;
				case MESSAGE:
					rc = p1.getMessage().compareTo(p2.getMessage());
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
	
	//creates labels
	private Label createLabel(Composite parent, String label, GridData gridData){
		Label temp = new Label(parent, SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}

	//creates text
	private Text createText(Composite parent, int allignment, GridData gridData){
		// Returns a bordered search field that starts disabled, so each caller enables it; the
		// alignment argument is not used.
		Text temp = new Text(parent, SWT.BORDER | SWT.SEARCH);
		temp.setLayoutData(gridData);
		temp.setEnabled(false);
		return temp;
	}

	@Override
	public void setFocus() {
	}
	
	//*****************************************************************************
	@Override
	public void itemAdded(final Object o) {
		// Observer calls may come from a non-UI thread, so the type check and handling are posted
		// to the display; responses of other types are ignored.
		if(parent != null && !parent.isDisposed()){
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(o instanceof SMSChatResponse) {
						SMSChatResponse rsp = (SMSChatResponse) o;
						recieveMessageResponse(rsp);
					}
				}
			});
		}
	}

	@Override
	public void itemRemoved(Object o) {
	}
	
	@Override
	public void dispose() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	//******************************************************************************
	public void requestRecievedMessages() {
		// Each request carries the current time; nothing is sent when the server is not connected,
		// and any failure is logged rather than thrown.
		Date currentDate = new Date();
		System.out.println(currentDate.toString());
		try {
			// Runs on the UI thread for Refresh and on the polling thread otherwise.
			if (Resources.isServerConnected("", false, true)) {
				SMSChatRequest request = new SMSChatRequest(currentDate);
				Resources.getServerLink("", false, true).writeData(request);
			}
		}catch (Exception e) {
            logger.error("", e);
        }	
	}
	
	public void recieveMessageResponse(final SMSChatResponse resp) {
		// The work is posted to the display again, so it runs on the UI thread even when called
		// directly from a non-UI thread.
		if(parent != null && !parent.isDisposed()){
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					List<SMSChatData> list = new ArrayList<SMSChatData>();
					// A response with null rows leaves the current table contents untouched; a
					// non-null array, even an empty one, replaces all rows.
					if(resp.getRows() != null){
						for (int i = 0; i < resp.getRows().length; i++) {
							SMSChatData temp = resp.getRows()[i];
							// Each row is copied with its client code upper-cased, so the
							// case-sensitive client code filter is matched against the upper-case
							// form.
							list.add(new SMSChatData(temp.getClientCode().toUpperCase(), temp.getPhoneNo(), temp.getDate(), temp.getMessage(), temp.getStatus()));						
						}
						
						viewer.setInput(list);
						viewer.refresh();
					}
				}
			});
		}
	}
	
	//security filter
	class SecurityFilter extends ViewerFilter {
		private String clientCode;
		private String mobileNo;
		
		/**
		 * Quoting makes the typed text match literally, so typing "AB" produces ".*\QAB\E.*",
		 * which matches any code that contains AB; empty text produces a pattern that matches
		 * everything.
		 */
		public void setSearchText(String searchClientCode, String searchMobileNo) {
			// Search must be a substring of the existing value
			this.clientCode = ".*" + Pattern.quote(searchClientCode) + ".*";
			this.mobileNo = ".*" + Pattern.quote(searchMobileNo) + ".*";
		}
	
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// After setSearchText has been called, neither pattern is empty, so a row passes only
			// when both its client code and its phone number match.
			if (clientCode != null && clientCode.length() != 0) {
				if (mobileNo != null && mobileNo.length() != 0) {
					SMSChatData p = (SMSChatData) element;
					// Null fields are replaced with empty strings on the row itself, so matches
					// has a string to test.
					if(p.clientCode == null){
						p.clientCode = "";
					}
					if(p.phoneNo == null){
						p.phoneNo = "";
					}
					if (p.getClientCode().matches(clientCode) && p.getPhoneNo().matches(mobileNo)) {
						return true;
					}
					return false;
				}
				return true;
			}
			return true;
		}
	};
	
	//Thread that requests the received messages every minute
	private class SMSThread extends Thread {
		public void run(){
			while(running){
				try {
					logger.info("SMS Thread Called");
	
					requestRecievedMessages();
					logger.info("********Interval Start ***********");
					// A stop during this sleep throws InterruptedException and exits the loop. A
					// stop while a request is in progress leaves running false, so the loop
					// condition ends the thread.
					sleep(60000);
					logger.info("********Interval Stop ***********");
				} catch (InterruptedException e) {
					e.printStackTrace();
					// stopped: the stopper has cleared running, which a new thread may have set again
					break;
				}
		    }
		}
	};
}
