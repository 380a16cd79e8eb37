/*
 * Shows user remarks for a date range in an Eclipse view. The user enters From and To dates and
 * presses Fetch. The view then asks the server for the program list and for the remarks of the
 * matching trader codes. Replies arrive through the repository's misc message list, which the view
 * observes from construction until dispose; itemAdded moves them onto the UI thread. A
 * ProgramsResponse rebuilds the trader codes from the shared Resources.progResponse and sends any
 * deferred fetch. A UserRemarksResponse replaces the table input, and header clicks re-sort the
 * rows and persist the sort to the plugin preferences.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ProgramsRequest;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.messages.UserRemarksData;
import pk.com.obbemex.messages.UserRemarksRequest;
import pk.com.obbemex.messages.UserRemarksResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;

public class UserRemarks extends ViewPart implements ICollectionObserver {

	/** The ID of the view as specified by the extension. */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.UserRemarks";

	public static final String PREFS_USERS_REMARKS_COLUMNS_SIZE = "PREFS_USERS_REMARKS_COLUMNS_SIZE";
	/**
	 * Sort preference keys: they are read once in createPartControl and written on every header
	 * click.
	 */
	public static final String PREFS_SORT_COLUMN = "USER_REMARKS_SORT_COLUMN";
	public static final String PREFS_SORT_DIRECTION = "USER_REMARKS_SORT_DIRECTION";

	private static final int LABEL_WIDTH = 100;
	private static final int LABEL_HEIGHT = 15;

	private static final int TEXT_WIDTH = 100;
	private static final int TEXT_HEIGHT = 15;

	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 22;

	/**
	 * Header texts indexed by USERID, DATE and USERCOMMENTS, which also equal the table column
	 * indices because the columns are created in that order.
	 */
	private static String[] COLUMN_NAMES = { "User Id", "Date", "User Comments" };

	public static final int USERID = 0;
	public static final int DATE = 1;
	public static final int USERCOMMENTS = 2;

	private Composite parent;

	Composite content;
	private ClientFilter filter;
	private ClientComparator comparator;
	/**
	 * sortColumn is a column index; sortDirection is 0 for ascending (SWT.UP) or 1 for descending
	 * (SWT.DOWN). These field values (User Id, descending) become the preference defaults.
	 */
	int sortColumn = 0;
	int sortDirection = 1;

	Table table = null;
	private TableViewer viewer;
	Font font_bold;

	/**
	 * Trader codes sent with the remarks request. It is null until showScreen first succeeds, and
	 * requestFetchComments uses that null to tell that no programs have arrived yet.
	 */
	Vector<String> trader;
	private boolean fetchPending; // a Fetch made before the programs arrived

	private String[] lstProgram = null;

	/** filtering controls */
	Text txtFromDate, txtToDate;
	Date tDate, fDate;
	Button btnFetchComments;

	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * The constructor.
	 */
	public UserRemarks() {
		// Registered before any widgets exist, so itemAdded checks parent before touching the
		// display.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");
		this.parent = parent;

		// Fixed cell sizes: 100x15 pixels for labels and texts, 100x22 for the button.
		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);

		// create the container to hold our controls
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		content = new Composite(sc, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(content);

		Group grpFilter = new Group(content, SWT.NONE);
		grpFilter.setText("Filter Comments");
		grpFilter.setFont(font_bold);
		grpFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Eight equal-width columns, of which the two label/text pairs and the Fetch button use
		// five cells in one row.
		grpFilter.setLayout(new GridLayout(8, true));

		// create labels and text fields for the date range
		createLabel(grpFilter, "From Date", lblGridData);
		txtFromDate = createText(grpFilter, SWT.LEFT, txtGridData);
		txtFromDate.setText(Utility.getCurrentDate());

		createLabel(grpFilter, "To Date", lblGridData);
		txtToDate = createText(grpFilter, SWT.LEFT, txtGridData);
		txtToDate.setText(Utility.getCurrentDate());

		// create fetch button
		btnFetchComments = createButton(grpFilter, "Fetch", btnGridData);
		btnFetchComments.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				requestFetchComments();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// create the remarks table viewer
		createViewer(content);

		// set the sorter for the table
		viewer.setComparator(comparator = new ClientComparator());

		// setDefault must run before getInt, or a first run with nothing stored would read 0
		// instead of the field defaults.
		IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
		prefs.setDefault(PREFS_SORT_COLUMN, sortColumn);
		prefs.setDefault(PREFS_SORT_DIRECTION, sortDirection);

		sortColumn = prefs.getInt(PREFS_SORT_COLUMN);
		sortDirection = prefs.getInt(PREFS_SORT_DIRECTION);

		// restore the sort column and direction from the preferences
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
		// Stored 0 gives an ascending header and any other value a descending one;
		// ClientComparator reads this header direction when it compares rows.
		viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
		comparator.setColumn(sortColumn);

		// set the filter for the table
		viewer.addFilter(filter = new ClientFilter());

		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scroll bars appear once the view is
		// smaller than the filter row plus the table.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();
		manager.add(new ResizeColumnsAction(table));
	}

	/**
	 * Fetch comments request for the selected date range
	 */
	public void requestFetchComments() {
		tDate = Utility.getDate(txtToDate.getText());
		fDate = Utility.getDate(txtFromDate.getText());
		// Both dates must parse, From first; either failure shows a dialog and returns before any
		// server request.
		if (fDate == null) {
			MessageDialog.openInformation(null, "Not Allowed", "Invalid From Date");
			return;
		} else if (tDate == null) {
			MessageDialog.openInformation(null, "Not Allowed", "Invalid To Date");
			return;
		}
		// The program list is requested on every fetch, then showScreen builds trader codes from
		// whatever programs are already cached. With no cache, trader stays null and fetchPending
		// makes itemAdded send the request later.
		requestProgramsList();
		showScreen();
		fetchPending = trader == null;
		if (!fetchPending) // else the request goes out when the programs arrive
			sendCommentsRequest();
	}

	/**
	 * Sends the comments request for the dates read, with the trader codes of the programs
	 */
	private void sendCommentsRequest() {
		// Utility.getClientExchanges turns the trader code vector into the single code string that
		// the request carries.
		String traderCodes = Utility.getClientExchanges(trader);

		System.out.println("Trader Code " + traderCodes);

		try {
			// The request is written only while a server link is connected; otherwise nothing is
			// sent and no message is shown, and write failures are only logged.
			if (Resources.isServerConnected("", false, true)) {
				UserRemarksRequest request = new UserRemarksRequest(traderCodes, fDate, tDate);
				Resources.getServerLink("", false, true).writeData(request);
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	/*
	 * Recieves the response for comments request from the server
	 */
	public void recieveCommentsResponse(final UserRemarksResponse resp) {
		// Skipped before the widgets exist or after the view is disposed, because the table update
		// is posted to the display's UI thread.
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					List<UserRemarksData> list = new ArrayList<UserRemarksData>();
					UserRemarksData temp;

					// Null rows leave the current table contents in place, while an empty array
					// clears the table.
					if (resp.getRows() != null) {
						for (int i = 0; i < resp.getRows().length; i++) {
							temp = resp.getRows()[i];
							// User IDs are upper-cased on copy, so both the User Id cells and
							// their sorting see upper-case text.
							list.add(new UserRemarksData(temp.getUserId().toUpperCase(), temp.getDate(), temp.getComments()));
						}
						viewer.setInput(list);
					} 
				}
			});
		}
	}

	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// column selected - need to sort
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			// Clicking the current sort column flips the direction between 0 and 1; another column
			// starts ascending. For example, with Date ascending (1, 0), a Date click gives (1,
			// 1), a DOWN header, and compare negates its result so the newest dates come first.
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}

			IPreferenceStore prefs = CorePlugin.getDefault().getPreferenceStore();
			// Saved at once so the next createPartControl restores this sort.
			prefs.setValue(PREFS_SORT_COLUMN, sortColumn);
			prefs.setValue(PREFS_SORT_DIRECTION, sortDirection);

			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
			comparator.setColumn(sortColumn);
			viewer.refresh();
		}
	};

	/**
	 * Create the table viewer.
	 */
	private void createViewer(Composite parent) {

		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		createColumns(parent, viewer);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// NO_RECREATE keeps the tooltip open without rebuilding it while the mouse stays in the
		// area that raised it.
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		// The input is the list set in recieveCommentsResponse, one UserRemarksData per row.
		viewer.setContentProvider(new ArrayContentProvider());

		// make the selection available to other views
		getSite().setSelectionProvider(viewer);

		// set the layout of the table
		GridData lblTblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewer.getControl().setLayoutData(lblTblGridData);
	}

	private void createColumns(final Composite parent, final TableViewer viewer) {

		createTableViewerColumn(USERID);
		createTableViewerColumn(DATE);
		createTableViewerColumn(USERCOMMENTS);

		viewer.getTable().getColumn(USERID).setWidth(70);
		viewer.getTable().getColumn(DATE).setWidth(130);
		viewer.getTable().getColumn(USERCOMMENTS).setWidth(300);

		// On GTK the last column is packed to its content after the fixed widths are applied.
		if ("gtk".equals(SWT.getPlatform())) {
			viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1).pack();
		}

		// This runs before createPartControl reads the preferences, so sortColumn here is still
		// the field default. An out-of-range value clears the header sort and sets sortColumn to
		// -1.
		if (sortColumn >= 0 && sortColumn < viewer.getTable().getColumnCount()) {
			viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP : SWT.DOWN);
		} else {
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}

	}

	/**
	 * Each label provider captures colNumber and casts the row to UserRemarksData; the Date cell
	 * shows the date's toString text. Every cell's tooltip is the row's user ID, offset 5 pixels
	 * right and down, shown after 100 ms for 5 seconds.
	 */
	private TableViewerColumn createTableViewerColumn(final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);

		final TableColumn column = viewerColumn.getColumn();
		column.setText(COLUMN_NAMES[colNumber]);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(columnSelectionListener);

		viewerColumn.setLabelProvider(new CellLabelProvider() {
			@SuppressWarnings("incomplete-switch")
			@Override
			public void update(final ViewerCell cell) {
				switch (colNumber) {
				case USERID:
					cell.setText(((UserRemarksData) cell.getElement()).getUserId());
					break;
				case DATE:
					cell.setText(((UserRemarksData) cell.getElement()).getDate().toString());
					break;
				case USERCOMMENTS:
					cell.setText(((UserRemarksData) cell.getElement()).getComments());
					break;
				}
			}

			@Override
			public String getToolTipText(Object element) {
				UserRemarksData remark = (UserRemarksData) element;
				return remark.getUserId();
			}

			@Override
			public Point getToolTipShift(Object object) {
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

	/**
	 * The client viewer's comparator. This class compares clients based on the coloum number. The sort order for is available too through this classs interface.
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
		 * Repeating the same column flips direction between 1 and 0, while a new column resets it
		 * to 1.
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

		public int compare(Viewer viewer, Object e1, Object e2) {
			UserRemarksData p1 = (UserRemarksData) e1;
			UserRemarksData p2 = (UserRemarksData) e2;
			int rc = 0;
			switch (propertyIndex) {
			case USERID:
				rc = p1.getUserId().compareTo(p2.getUserId());
				break;
			case DATE:
				rc = p1.getDate().compareTo(p2.getDate());
				break;
			case USERCOMMENTS:
				rc = p1.getComments().compareTo(p2.getComments());
				break;
			// An unknown index such as -1 makes all rows equal, so the stable sort keeps their
			// input order.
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

	/**
	 * Create and return a Label.
	 * 
	 * @param parent
	 *            the parent container
	 * @param label
	 *            the label text
	 * @return the control
	 */
	private Label createLabel(Composite parent, String label, GridData gridData) {
		Label temp = new Label(parent, SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}

	/**
	 * Create a text field.
	 * 
	 * @param parent
	 *            the parent container
	 * @param allignment
	 *            the text allignment, center, right or left
	 * @return the control
	 */
	private Text createText(Composite parent, int allignment, GridData gridData) {
		// SWT.BORDER is always added to the given alignment style.
		Text temp = new Text(parent, SWT.BORDER | allignment);
		temp.setLayoutData(gridData);
		temp.setEnabled(true);
		return temp;
	}

	/**
	 * Create a button.
	 * 
	 * @param parent
	 *            the parent container
	 * @param label
	 *            the button text
	 * @return the control
	 */
	private Button createButton(Composite parent, String label, GridData gridData) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}

	public void setFocus() {
	}

	/**
	 * Called for each object added to the observed list, possibly off the UI thread, so the work
	 * is posted to the display and other message types are ignored. A ProgramsResponse refreshes
	 * the trader codes and sends a deferred fetch once, clearing the flag first.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (o instanceof UserRemarksResponse) {
						UserRemarksResponse rsp = (UserRemarksResponse) o;
						// recieveCommentsResponse posts again, so the table update runs in a later
						// event-loop turn.
						recieveCommentsResponse(rsp);
					}
					if (o instanceof ProgramsResponse) {
						showScreen();
						if (fetchPending) {
							fetchPending = false;
							sendCommentsRequest();
						}
					}
				}
			});
		}
	}

	public void itemRemoved(final Object o) {
		// we dont need to take any action when item is remove from the repository. This method
		// is part of the implementation of the CollectionObserver interface
	}

	/**
	 * Dispose of the view be removing the repository obsever and disposing the body of the view
	 */
	@Override
	public void dispose() {
		// Unregistering first stops further itemAdded calls reaching the disposed view.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}

	/**
	 * Keeps a row only when its user ID and its comments both match their patterns. While either
	 * pattern is unset or empty, every row passes.
	 */
	class ClientFilter extends ViewerFilter {

		private String userId;
		private String userComments;

		public void setSearchText(String idText, String commentsText) {
			// The .* wrapping makes a substring match, but the text is still read as a regex. For
			// example, idText "AB" gives ".*AB.*", which matches "XABY", and matching is
			// case-sensitive.
			this.userId = ".*" + idText + ".*";
			this.userComments = ".*" + commentsText + ".*";
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (userId == null || userId.length() == 0) {
				return true;
			}
			if(userComments == null || userComments.length()==0){
				return true;
			}

			UserRemarksData p = (UserRemarksData) element;
			try {
				if (p.getUserId().matches(userId) && p.getComments().matches(userComments)) {
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
	}

	public void showScreen() {
		// Does nothing until Resources.progResponse holds at least one program.
		if (Resources.progResponse == null || Resources.progResponse.length == 0) {
			return;
		}
		try {
			lstProgram = new String[Resources.progResponse.length];
			String[] traderCodes = new String[Resources.progResponse.length];
			String trader_Program = "";
			for (int i = 0; i < Resources.progResponse.length; i++) {
				lstProgram[i] = Resources.progResponse[i].getProgramName();
				traderCodes[i] = Resources.progResponse[i].getTraderCode();
				// For user type 3, codes are compared as integers, so "007" matches trader ID "7".
				// The first match ends the loop and leaves later lstProgram slots null. A
				// non-numeric code throws, the catch prints it, and trader keeps its previous
				// value.
				if (Resources.userType == 3) {
					int traderCode = Integer.parseInt(traderCodes[i]);
					int loggedInTrader = Integer.parseInt(Resources.traderId);
					if (traderCode == loggedInTrader) {
						trader_Program = lstProgram[i];
						break;
					}
				}
			}
			// Type 0 gets every program's code and type 3 one code. Any other type gets an empty
			// but non-null vector, which still lets a fetch go out.
			trader = new Vector<String>();
			if (Resources.userType == 3) {// for traders only the logged in trader's program is used
				// When no program matched, trader_Program stays empty and getTraderCode returns an
				// empty code unless some program's name is empty.
				trader.addElement(getTraderCode(trader_Program));
			} else if (Resources.userType == 0) {// for admins
				for (int i = 0; i < lstProgram.length; i++) {
					// Codes are looked up by program name, so programs that share a name all
					// receive the first one's code.
					trader.addElement(getTraderCode(lstProgram[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestProgramsList() {
		try {
			String traderCode = Resources.traderId;
			String userId = Resources.userId;
			// Only user types 0 and 3 may ask; others get a dialog, after which
			// requestFetchComments still calls showScreen. The reply returns through itemAdded.
			if (Resources.userType == 0 || Resources.userType == 3) {
				if (Resources.isServerConnected("", false, true)) {
					Resources.getServerLink("", false, true).writeData(new ProgramsRequest(traderCode, userId));
				}
			} else {
				MessageDialog.openInformation(null, "Not Allowed", "Only Administrators or Traders are allowed this operation.");
			}
		} catch (Exception e) {
			System.out.println("requestUserListing():" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by exact program name: the first match wins, and an unknown name yields the
	 * empty string.
	 */
	private String getTraderCode(String program) {
		String traderCode = "";
		for (int i = 0; i < Resources.progResponse.length; i++) {
			String programName = Resources.progResponse[i].getProgramName();
			if (programName.equals(program)) {
				traderCode = Resources.progResponse[i].getTraderCode();
				break;
			}
		}
		return traderCode;
	}
}
