/*
 * Shows the users connected to the trading servers in a sortable, filterable table, with per-type
 * count labels above it, and lets the operator message or disconnect a selected user. Refresh
 * clears the filter inputs and sends a ConnectedUsersRequest to every server. Replies arrive
 * through the repository's misc-message collection, which the view observes from construction
 * until dispose, and are merged into userList on the UI thread. Each filter change resets the
 * DataFilter counters, refreshes the viewer so select() counts every visible row, then writes
 * those counts into the labels. Column widths persist in the preference store.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ConnectedUsersData;
import pk.com.obbemex.messages.ConnectedUsersRequest;
import pk.com.obbemex.messages.ConnectedUsersResponse;
import pk.com.obbemex.messages.DisconnectUser;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.tradingterminal.admin.Activator;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

/**
 * Registered as an observer of the repository's misc-message collection, so itemAdded receives
 * every message put there, not only connected-user replies.
 */
public class ConnectedUsersView extends ViewPart implements ICollectionObserver {
	
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.ConnectedUsersView";
	
	/**
	 * Preference key whose value holds the column widths in creation order, each followed by a
	 * semicolon, e.g. "80;120;95;".
	 */
	public static final String PREFS_CONNECTED_USERS_VIEW_COLUMNS_SIZE = "PREFS_CONNECTED_USERS_VIEW_COLUMNS_SIZE";

	/**
	 * These indices are at once the column positions and the switch cases in DataLabelProvider and
	 * DataComparator, so they must keep the order of COLUMN_NAMES and of the createColumns calls.
	 */
	private static final int USER_TYPE = 0;
	private static final int USER_ID = 1;
	private static final int CLIENT = 2;
	private static final int TRADER = 3;
	private static final int APP_TYPE = 4;
	private static final int TERMINAL_IP = 5;
	private static final int TERMINAL_NAME = 6;
	private static final int TERMINAL_VERSION = 7;
	private static final int SERVER_NAME = 8;
	
	private static final String[] COLUMN_NAMES = {"User Type", "User Id","Client","Trader","App Type","Terminal IP","Terminal Name", "Terminal Version", "Server Name"};
	
	private Composite parent;
	Composite content;
	
	Text txtDate = null;
	Text txtUserId = null;
	Text txtClientCode = null;
	Button btnRefresh = null;
	private Combo cmbUserType = null;
	private Combo cmbAppType = null;
	/**
	 * Rows merged from every server reply; it is also the viewer's input, and it is emptied only
	 * when a request is sent successfully.
	 */
	private List<ConnectedUsersData> userList = new ArrayList<ConnectedUsersData>();

	Label lblAdminValue = null;
	Label lblClientValue = null;
	Label lblSubscriberValue = null;
	Label lblTraderValue = null;
	Label lblMemberValue = null;
	Label lblSupportValue = null;
	
	Label lblTotalTerminals = null;
	Label lblTerminalValue = null;
	Label lblEclipseValue = null;
	Label lblMobileValue = null;
	Label lblOthersValue = null;
	
	TableViewer viewer;
	/**
	 * Starts sorted by User Id; sortDirection 0 means ascending and 1 means descending.
	 */
	int sortColumn = 1;
	int sortDirection = 0;
	private DataComparator comparator;
	private DataFilter filter;
	
	Action sendMessageAction;
	Action disconnectUserAction;
	Action refreshAction;
	
	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Registration happens before any control exists, which is why itemAdded and
	 * recieveConnectedUsersResponse check parent for null.
	 */
	public ConnectedUsersView() {
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		// Takes the User Id column text of every selected row, so a multi-row selection gives
		// several recipients.
		sendMessageAction = new Action() {
			@Override
			public void run() {
				TableItem item[] = viewer.getTable().getSelection();				
				
				ArrayList<String> userIds = new ArrayList<String>();
				for (int i=0;i<item.length;i++) {
					userIds.add(item[i].getText(USER_ID));
				}
				
				try {
					// showView opens or activates the view with this id; the cast assumes that
					// view is a MessageBroadcastView.
					IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("pk.com.obbemex.tradingterminal.admin.views.MessageBroadcastView");
					if (viewPart != null) {
						MessageBroadcastView view = (MessageBroadcastView) viewPart;
						System.out.println("Clients : " + userIds);
						view.addRecipients(userIds);
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		};
		sendMessageAction.setText("Send Message");
		sendMessageAction.setToolTipText("Send Message");
		
		disconnectUserAction = new Action() {
			@Override
			public void run() {
				// Only the first selected row is acted on, even when several are selected.
				IStructuredSelection sel = (IStructuredSelection) viewer
						.getSelection();
				ConnectedUsersData user = (ConnectedUsersData) sel
						.getFirstElement();
				
				if(user != null){
					// trader users: the request goes to all servers
					if(user.getUserType() == 3){
						// Because of the short-circuit, the confirmation dialog appears only when
						// the connection check with these arguments passes.
						if(Resources.isServerConnected("", false, true)
								&& MessageDialog.openQuestion(getViewSite().getShell(), "Disconnect User", "Are you sure to disconnect the selected user(s).\nDo you want to continue with the option?")){
							// The own-account check runs after the user confirms, and it returns
							// silently with nothing sent.
							if (user.getUserId().equals(Resources.userId)) {
								return;
							}
							DisconnectUser request = new DisconnectUser(user.getUserId());
															
							Resources.sendToAllMS(request);
						}
					}
					else{

						// Non-trader rows need a non-empty client code; the same client and flags
						// pick both the connection check and the server link the request is
						// written to.
						if(user.getClient() != null && user.getClient().length() > 0 && Resources.isServerConnected(user.getClient(), true, false)
								&& MessageDialog.openQuestion(getViewSite().getShell(), "Disconnect User", "Are you sure to disconnect the selected user(s).\nDo you want to continue with the option?")){
							DisconnectUser request = new DisconnectUser(user.getUserId());
															
							Resources.getServerLink(user.getClient(), true, false).writeData(request);
						}
					}						
				}
				else
					MessageDialog.openInformation(getViewSite().getShell(), "Disconnect", "No user selected to disconnect.");				
			}
		};		
		disconnectUserAction.setText("Disconnect User");
		disconnectUserAction.setToolTipText("Disconnect User");
		
		refreshAction = new Action() {
			@Override
			public void run() {
				sendConnectedUsersRequest();	
				}			
			};
			
		refreshAction.setText("Refresh");
		refreshAction.setToolTipText("Refresh");
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("icons/etool16/refresh.gif"));
		refreshAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/refresh.gif"));
		refreshAction.setEnabled(true);

		// The actions are built first, so they exist by the time createPartControl adds them to
		// the menus and toolbar.
		super.init(site);
	}

	/**
	 * Builds a label prefix, e.g. pad("Total") gives "Total :  ", to which filter() appends the
	 * count.
	 */
	private String pad(String str){
		return str + " :  ";
	}
	
	/**
	 * Nesting: the scrolled content grid holds one composite with a row of filter controls, two
	 * rows of count labels and the table.
	 */
	public void createPartControl(final Composite parent) {
		this.parent = parent;
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		content = new Composite(sc, SWT.NONE);
		content.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true, 1, 1));
		
		// Five equal columns, but the single child composite spans all five.
		content.setLayout(new GridLayout(5, true));

		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		// Six equal columns: the filter row spans six, then two rows of six count labels, then the
		// table spanning six.
		composite.setLayout(new GridLayout(6, true));
		
		Composite cmp = new Composite(composite, SWT.NONE);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 6, 1));
		// Nine columns fit the four label/input pairs plus the Refresh button on one row.
		cmp.setLayout(new GridLayout(9, false));
		
		new Label(cmp, SWT.NONE).setText("User ID");
		txtUserId = new Text(cmp, SWT.BORDER);
		txtUserId.addVerifyListener(new CapitalTextListener());
		txtUserId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter();
			}
		});
		
		new Label(cmp, SWT.NONE).setText("Client Code");
		txtClientCode = new Text(cmp, SWT.BORDER);
		txtClientCode.addVerifyListener(new CapitalTextListener());
		txtClientCode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				filter();
			}
		});
		
		new Label(cmp, SWT.NONE).setText("User Type");
		cmbUserType = new Combo(cmp, SWT.READ_ONLY);
		//Add Items in the combo
		cmbUserType.add("ALL");
		// Combo index 0 is ALL and index i shows userTypes[i-1]; filter() subtracts one so ALL
		// becomes -1 and the rest become the type codes used by getUserType.
		for(int i = 0; i< LoginConfirmation.userTypes.length; i++){
			cmbUserType.add(LoginConfirmation.userTypes[i]);
		}
		cmbUserType.select(0);
		cmbUserType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				filter();
			}
		});

		new Label(cmp, SWT.NONE).setText("Application Type");
		cmbAppType = new Combo(cmp, SWT.READ_ONLY);
		//Add Items in the combo
		cmbAppType.add("ALL");
		for(int i = 0; i< LoginConfirmation.appTypes.length; i++){
			cmbAppType.add(LoginConfirmation.appTypes[i]);
		}
		cmbAppType.select(0);
		cmbAppType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){				
				filter();
			}
		});
	
		btnRefresh = new Button(cmp, SWT.NONE);
		btnRefresh.setText("Refresh");
		btnRefresh.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e){
				sendConnectedUsersRequest();
			}			
			public void widgetDefaultSelected(SelectionEvent e){
				
			}			
		});
		
		// Five app-type counts fill the first label row; the empty label created after them takes
		// the sixth cell so the user-type labels start a new row.
		lblTotalTerminals = createLable(composite, pad("Total"));
		lblTerminalValue = createLable(composite, pad("Terminal"));
		lblEclipseValue = createLable(composite, pad("Eclipse"));
		lblMobileValue = createLable(composite, pad("Mobile"));
		lblOthersValue = createLable(composite, pad("Others"));
		createLable(composite, "");

		lblAdminValue = createLable(composite, pad("Admin"));
		lblClientValue = createLable(composite, pad("Client"));
		lblTraderValue = createLable(composite, pad("Trader"));
		lblSubscriberValue = createLable(composite, pad("Subscriber"));
		lblMemberValue = createLable(composite, pad("Member"));
		lblSupportValue = createLable(composite, pad("Support"));
		
		createViewer(composite);

		// The comparator starts on USER_TYPE (0), so setColumn(1) switches to User Id ascending;
		// if sortColumn were 0, this call would instead flip it to descending.
		viewer.setComparator(comparator = new DataComparator());
		viewer.setLabelProvider(new DataLabelProvider());
		comparator.setColumn(sortColumn);
		viewer.addFilter(filter = new DataFilter());
		
		MenuManager menuMgr = new MenuManager("#popupMenu", "popupMenu");
		// The menu is emptied before each showing and the listener adds the actions again, so
		// items never pile up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuManager) {
				menuManager.add(new Separator("top"));
				menuManager.add(sendMessageAction);
				menuManager.add(new Separator("additions"));
				menuManager.add(disconnectUserAction);
				menuManager.add(new Separator("bottom"));
			}
		});
		viewer.getTable().setMenu(menuMgr.createContextMenu(viewer.getTable()));
		
		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);		
		// Scrollbars appear once the view is smaller than the content's preferred size.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Rows load on open only after login and complete reference data; otherwise the table
		// stays empty until Refresh.
		if(Resources.loginStatus && Resources.refDataComplete)
			sendConnectedUsersRequest();

		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
		menuManager.add(new Separator("top"));
		menuManager.add(new Separator("additions"));
		menuManager.add(new Separator("bottom"));
		// The resize action goes after the three separators, and the two user actions are then
		// placed in the top group ahead of it.
		menuManager.add(new ResizeColumnsAction(viewer.getTable()));
		menuManager.appendToGroup("top", sendMessageAction);
		menuManager.appendToGroup("top", disconnectUserAction);

		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(new Separator("top"));
		toolBarManager.add(new Separator("additions"));
		toolBarManager.add(new Separator("bottom"));
		toolBarManager.appendToGroup("top", refreshAction);
	}
	
	/**
	 * Re-filters and recounts; called after every keystroke in the text boxes, each combo change
	 * and each reply.
	 */
	private void filter(){
		// Example: with ALL in the user-type combo, index 0 becomes -1, which select() treats as
		// no type constraint.
		filter.setSearchText(txtUserId.getText(), txtClientCode.getText(), cmbUserType.getSelectionIndex()-1, cmbAppType.getSelectionIndex()-1);
		viewer.refresh();
		
		// The labels are set in a later UI event and read the counter fields as they stand then,
		// which refresh() has just rebuilt.
		parent.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				// Total is the sum of the four app-type counters, so rows whose app type matches
				// none of them are shown but not counted.
				lblTotalTerminals.setText(pad("Total") + String.valueOf(filter.terminal + filter.eclipseTerminal + filter.mobile + filter.others));
				lblTerminalValue.setText(pad("Terminal") + String.valueOf(filter.terminal));
				lblEclipseValue.setText(pad("Eclipse") + String.valueOf(filter.eclipseTerminal));
				lblMobileValue.setText(pad("Mobile") + String.valueOf(filter.mobile));
				lblOthersValue.setText(pad("Others") + String.valueOf(filter.others));
				lblAdminValue.setText(pad("Admin") + String.valueOf(filter.admin));
				lblClientValue.setText(pad("Client") + String.valueOf(filter.client));
				lblSubscriberValue.setText(pad("Subscriber") + String.valueOf(filter.subscriber));
				lblTraderValue.setText(pad("Trader") + String.valueOf(filter.trader));
				lblMemberValue.setText(pad("Member") + String.valueOf(filter.member));
				lblSupportValue.setText(pad("Support") + String.valueOf(filter.support));			
			}
		});		
	}
	
	private void createViewer(Composite parent) {
		// MULTI lets Send Message take several rows.
		viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		createColumns(parent, viewer);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// ArrayContentProvider accepts a collection, so userList itself is the input.
		viewer.setContentProvider(new ArrayContentProvider());
		
		// Layout the viewer
		GridData lblTblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		viewer.getControl().setLayoutData(lblTblGridData);
	}
	
	private void createColumns(Composite parent, TableViewer viewer) {
		createTableViewerColumn(USER_TYPE, SWT.LEFT);
		createTableViewerColumn(USER_ID, SWT.LEFT);
		createTableViewerColumn(CLIENT, SWT.LEFT);
		createTableViewerColumn(TRADER, SWT.LEFT);
		createTableViewerColumn(APP_TYPE, SWT.LEFT);		
		createTableViewerColumn(TERMINAL_IP, SWT.LEFT);
		createTableViewerColumn(TERMINAL_NAME, SWT.LEFT);
		createTableViewerColumn(TERMINAL_VERSION, SWT.LEFT);
		createTableViewerColumn(SERVER_NAME, SWT.LEFT);
	
		// Example: "80;120;" splits into two entries because split drops trailing empty strings,
		// so column 0 gets 80, column 1 gets 120 and the rest are packed.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_CONNECTED_USERS_VIEW_COLUMNS_SIZE).split(";");
		for (int i=0;i<viewer.getTable().getColumnCount();i++) {
			if (i < sizes.length && sizes[i].length() != 0)
				viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			else { // no preference saved for this column
				viewer.getTable().getColumn(i).pack();
				// When packing yields zero width, 100 is used so the column stays visible.
				if (viewer.getTable().getColumn(i).getWidth() == 0)
					viewer.getTable().getColumn(i).setWidth(100);
			}
		}
		// On GTK the last column is packed again after the saved widths are applied.
		if ("gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
			viewer.getTable().getColumn(viewer.getTable().getColumnCount()-1).pack();
		}
		
		// An out-of-range sort column clears the header indicator and records -1 and ascending.
		if (sortColumn < 0 || sortColumn >= viewer.getTable().getColumnCount()) {
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}
		else {
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			// 0 maps to the up arrow and any other value to the down arrow, matching
			// columnSelectionListener.
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
		}
	}

	/**
	 * Every column shares the same sort and resize listeners; columns can be moved, but indexOf
	 * and getColumn use creation order, so the indices still match the constants.
	 */
	private TableViewerColumn createTableViewerColumn(int colNumber, int alignment){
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
	 * Right-aligned label that fills its grid cell horizontally, used for the count labels and the
	 * filler.
	 */
	private Label createLable(Composite parent, String lable){
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(lable);
		lbl.setAlignment(SWT.RIGHT);
		GridData gdTsData = new GridData(GridData.FILL_HORIZONTAL);
		lbl.setLayoutData(gdTsData);	
		return lbl;
	}

	/**
	 * Does nothing unless the server check with these arguments passes.
	 */
	private void sendConnectedUsersRequest() {
			if (Resources.isServerConnected("", false, true)) {
				ConnectedUsersRequest request = new ConnectedUsersRequest();
				// Setting the inputs in code fires no key or selection events, so the old filter
				// stays in force until a reply calls filter().
				txtUserId.setText("");
				txtClientCode.setText("");
				cmbUserType.select(0);
				cmbAppType.select(0);
				
				// The Refresh controls are disabled and the list cleared only when the send
				// succeeds; itemAdded enables the controls again on the next
				// ConnectedUsersResponse.
				if(Resources.sendToAllMS(request))
				{
					btnRefresh.setEnabled(false);
					refreshAction.setEnabled(false);
					// Cleared here and nowhere else, so replies from several servers add up in one
					// list.
					userList.clear();
				}
			}
	}
	
	@Override
	public void itemAdded(Object o) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
	
				@Override
				public void run() {
					if (o instanceof ConnectedUsersResponse) {
						ConnectedUsersResponse rsp = (ConnectedUsersResponse) o;
						recieveConnectedUsersResponse(rsp);
						btnRefresh.setEnabled(true);
						refreshAction.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void itemRemoved(Object o) {
		
	}
	
	/**
	 * Rows already in userList by equals are skipped, so a repeated row is listed once; the same
	 * list is set as input again and filter() reruns with the current inputs.
	 */
	public void recieveConnectedUsersResponse(final ConnectedUsersResponse resp) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
	
				@Override
				public void run() {
					try{
						ConnectedUsersData[] rows = resp.getrows();
						for (int i = 0; i < rows.length; i++) {
							if(!userList.contains(rows[i]))
								userList.add(rows[i]);
						}
						viewer.setInput(userList);
						filter();
					}catch(Exception e){
						System.out.println("Exception in adding rows in Spot Symbol");
					}
				}
			});
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}

	/**
	 * Header click: clicking User Id again while ascending sets sortDirection to 1 and shows the
	 * down arrow, and a different column resets to ascending.
	 */
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			int index = viewer.getTable().indexOf((TableColumn)e.widget);
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);

			// DataComparator keeps its own direction and toggles it on the same rule, so both stay
			// in step as long as every change passes through this listener.
			comparator.setColumn(sortColumn);
			viewer.refresh();
		}

	};
	
	/**
	 * Each resize stores the widths of all columns, e.g. "100;80;75;", which createColumns reads
	 * back.
	 */
	private ControlListener columnControlListener = new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();
			for (int i=0;i<viewer.getTable().getColumnCount();i++)
				sizes.append(viewer.getTable().getColumn(i).getWidth() + ";");
			Activator.getDefault().getPreferenceStore().setValue(PREFS_CONNECTED_USERS_VIEW_COLUMNS_SIZE, sizes.toString());
		}
	};

	/**
	 * The type columns show names looked up in LoginConfirmation tables using the row's numeric
	 * codes as indices.
	 */
	class DataLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int colNumber) {

			ConnectedUsersData data = (ConnectedUsersData) element;
			switch (colNumber) {
			case USER_TYPE:
				return LoginConfirmation.userTypes[data.getUserType()];
			case USER_ID:
				return data.getUserId();
			case CLIENT:
				return data.getClient();
			case TRADER:
				return data.getTrader();
			case APP_TYPE:
				return LoginConfirmation.appTypes[data.getApplicationType()];
			case TERMINAL_IP:
				return data.getTerminalIP();
			case TERMINAL_NAME:
				return data.getTerminalName();
			case TERMINAL_VERSION:
				return data.getTerminalVersion();
			case SERVER_NAME:
				return data.getServerName();
			default:
				return "";
			}
		}
	}
	
	/**
	 * Sorts by the column in propertyIndex, then negates the result for descending.
	 */
	class DataComparator extends ViewerComparator {

		private int propertyIndex;
		private static final int ASCENDING = 0;
		private static final int DESCENDING = 1;
		private int direction = ASCENDING;

		public DataComparator() {
			this.propertyIndex = USER_TYPE;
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

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			ConnectedUsersData p1 = (ConnectedUsersData) e1;
			ConnectedUsersData p2 = (ConnectedUsersData) e2;
			int rc = 0;
			switch (propertyIndex) {
			case USER_TYPE:
				// Types are ordered by their display names, not their numeric codes.
				rc = LoginConfirmation.userTypes[p1.getUserType()].compareTo(LoginConfirmation.userTypes[p2.getUserType()]);			
				break;
				
			case USER_ID:
				rc = p1.getUserId().compareTo(p2.getUserId());
				break;
				
			case CLIENT:
				rc = p1.getClient().compareTo(p2.getClient());
				break;
			
			case TRADER:
				rc = p1.getTrader().compareTo(p2.getTrader());
				break;
				
			case APP_TYPE:
				rc = LoginConfirmation.appTypes[p1.getApplicationType()].compareTo(LoginConfirmation.appTypes[p2.getApplicationType()]);			
				break;
				
			case TERMINAL_IP:
				rc = p1.getTerminalIP().compareTo(p2.getTerminalIP());
				break;
				
			case TERMINAL_NAME:
				rc = p1.getTerminalName().compareTo(p2.getTerminalName());
				break;
				
			case TERMINAL_VERSION:
				// Versions are compared only when at least one of the two rows is an Eclipse
				// terminal and both versions are non-null; otherwise the pair counts as equal.
				if( (p1.getApplicationType() == LoginConfirmation.ECLIPSE_TERMINAL || p2.getApplicationType() == LoginConfirmation.ECLIPSE_TERMINAL) && p1.getTerminalVersion() != null && p2.getTerminalVersion() != null)
					rc = p1.getTerminalVersion().compareTo(p2.getTerminalVersion());
				break;

			case SERVER_NAME:
				rc = p1.getServerName().compareTo(p2.getServerName());
				break;
			default:
				rc = 0;
			}
			// If descending order, flip the direction
			if (direction == DESCENDING) {
				rc = -rc;
			}
			return rc;
		}
	}
	
	/**
	 * Decides visibility and counts visible rows by user type and app type; filter() reads the
	 * package-visible counters after a refresh.
	 */
	class DataFilter extends ViewerFilter {
		private String userID = "";
		private String clientCode = "";
		private int userType = -1;
		private int appType = -1;
		int admin = 0;
		int client = 0;
		int subscriber = 0;
		int trader = 0;
		int member = 0;
		int support = 0;
		int terminal = 0;
		int eclipseTerminal = 0;
		int mobile = 0;
		int others = 0;
		
		/**
		 * The counters are zeroed only here and grow in select, so filter() calls this right
		 * before refresh.
		 */
		public void setSearchText(String userId, String clientCode, int userType, int appType) {
			// wrap the text so it matches anywhere in the value
			this.userID = ".*" + Pattern.quote(userId) + ".*";
			// The text is quoted, so characters such as "." or "*" match themselves.
			this.clientCode = ".*" + Pattern.quote(clientCode) + ".*";
			this.userType = userType;
			this.appType = appType;
			
			admin = 0;
			client = 0;
			subscriber = 0;
			trader = 0;
			member = 0;
			support = 0;
			terminal = 0;
			eclipseTerminal = 0;
			mobile = 0;
			others = 0;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Any exception, such as a null field, hides the row and counts nothing.
			ConnectedUsersData p = (ConnectedUsersData)element;
			try {
				if (
					(userID != null && !p.getUserId().matches(userID)) ||
					(clientCode != null && !p.getClient().matches(clientCode)) ||
					(this.userType != -1 && this.userType != p.getUserType()) ||
					(this.appType != -1 && this.appType != p.getApplicationType())
				)
					return false;
				
				// Type code 4 and any other code are not counted in the six user-type labels.
				int userType = p.getUserType();
				if (userType == 0)
					admin++;
				else if (userType == 1)
					client++;
				else if (userType == 2)
					subscriber++;
				else if (userType == 3)
					trader++;
				else if (userType == 5)
					member++;
				else if (userType == 6)
					support++;
				
				// Counted only for the four known application types, the same four that make up
				// Total.
				int appType = p.getApplicationType();
				if (appType == LoginConfirmation.OLD_TERMINAL)
					terminal++;
				else if (appType == LoginConfirmation.MOBILE)
					mobile++;
				else if (appType == LoginConfirmation.ECLIPSE_TERMINAL)
					eclipseTerminal++;
				else if (appType == LoginConfirmation.OTHERS)
					others++;
				
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
