/*
 * Shows a modal dialog where the user builds an ordered list of securities. The user picks an
 * exchange and market, types a symbol, and the dialog resolves it through the core repository. The
 * constructor copies the incoming list into symbolList, which backs a three-column table viewer;
 * add, delete, move and sort actions all edit that list and then update the viewer. A column sort
 * chosen from a header is stored in the preference store under keys prefixed with viewType. The up
 * and down buttons set sortColumn to -1 so their manual order is kept. On OK the list is sorted if
 * a column is active, and its ids are joined into a string that getPreference returns.
 */
package pk.com.obbemex.tradingterminal.ext.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.MarketData;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class SymbolSettingDialog extends TitleAreaDialog
{
	
	private Label lblExchange;
	private Label lblSymbol;
	private Combo cmbExchange = null;;
	private Combo cmbMarket = null;
	/**
	 * Column indexes shared by COLUMN_NAMES, the label provider's switch, the table's column order
	 * and symbolSorter, so all four must stay in the same order.
	 */
	public static final int EXCHANGE = 0;
	public static final int MARKET = 1;
	public static final int SYMBOL = 2;
	
	private static String[] COLUMN_NAMES = new String[] { "Exchange", "Market", "Symbol" };
	
	/**
	 * Package-private widgets and sort state are read and changed by the anonymous listeners
	 * declared inside createDialogArea.
	 */
	Text txtSymbol=null;
	Button btnAdd,btnDelete,btnDeleteAll;
	private Button up;
	private Button down;
	private Image upImage = CorePlugin.getImageDescriptor("icons/buttons16/up.gif").createImage();
	private Image downImage = CorePlugin.getImageDescriptor("icons/buttons16/down.gif").createImage();
	Table table;
	private TableViewer viewer;
	/**
	 * The single model for the table: the viewer displays this list, and delete, move and sort all
	 * assume its order matches the table's row order.
	 */
	private ArrayList<Security> symbolList=new ArrayList<Security>();
	private String str_pref;
	/**
	 * Holds EXCHANGE, MARKET or SYMBOL while a column sort is active, or -1 when the user has
	 * reordered rows by hand and no sort should be applied.
	 */
	int sortColumn=EXCHANGE;
	// 0 = ascending, 1 = descending
	int sortDirection=1;
	
	/**
	 * Suffixes appended to viewType, so each view type keeps its own remembered sort column and
	 * direction in the shared store.
	 */
	public final static String PREFS_SORT_COLUMN="_SORT_COLUMN";
	public final static String PREFS_SORT_DIRECTION="_SORT_DIRECTION";
	
	private String viewType;
	
	
	IPreferenceStore pref;
	
	/**
	 * The list is copied, so adding, deleting or moving rows does not change the caller's list;
	 * the edited result is read back through getSymbolList. The parent shell is the active
	 * workbench window's, so a workbench window must be active when this runs.
	 */
	public SymbolSettingDialog(List<Security> symbolList, IPreferenceStore store, String viewType)
	{
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.symbolList = new ArrayList<Security>(symbolList);
		this.pref = store;
		this.viewType=viewType;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Enter symbols to subscribe.");
	}

	
	/**
	 * create() builds the shell here so that setTitle in create runs before the dialog is shown;
	 * super.open() then uses that shell instead of building another.
	 */
	@Override
	public int open() {		
		create();
		return super.open();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);		
		newShell.setText("Symbol Setting Dialog");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// The container's four-column grid fills in row order: the Exchange label, the viewer
		// spanning two columns and ten rows, then the button column spanning ten rows; the combos,
		// symbol field and buttons fill the cells left over.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.horizontalSpacing = 10;
		layout.makeColumnsEqualWidth = false;

		container.setLayout(layout);

		lblExchange = new Label(container, SWT.NONE);
		lblExchange.setText(" Exchange");
		
		createViewer(container);
		viewer.setInput(symbolList);
		
		Composite btncomposite = new Composite(container, SWT.NONE);
		GridLayout btncompositelayout = new GridLayout(1, false);
		btncomposite.setLayout(btncompositelayout);
		GridData btncompositelayoutdata = new GridData();
		btncompositelayoutdata.verticalSpan = 10;
		btncomposite.setLayoutData(btncompositelayoutdata);
		
		this.up = new Button(btncomposite, SWT.PUSH);
		this.up.setImage(upImage);
		GridData btnLayoutUp = new GridData();
		btnLayoutUp.verticalAlignment = SWT.BOTTOM;
		this.up.setLayoutData(btnLayoutUp);
		
		this.up.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(!viewer.getSelection().isEmpty())
				{
					Object[] s = ((IStructuredSelection)viewer.getSelection()).toArray();
					moveSelectionUp(s);
					updateControlsEnablement();
					// A manual move ends any column sort, so okPressed will not re-sort the list
					// and undo the new order.
					sortColumn=-1;
				} 
			}
		});
			
		this.down =  new Button(btncomposite, SWT.PUSH);
		this.down.setImage(downImage);
		GridData btnLayoutDown = new GridData();
		btnLayoutDown.verticalAlignment = SWT.TOP;
		this.down.setLayoutData(btnLayoutDown);

		this.down.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(!viewer.getSelection().isEmpty())
				{
					Object[] s = ((IStructuredSelection)viewer.getSelection()).toArray();
					moveSelectionDown(s);
					updateControlsEnablement();
					sortColumn=-1;
				}
			}
		});
	    
		// The sort state is read only after createViewer, so createColumns marked the header from
		// the field defaults and this replaces that mark. IPreferenceStore.getInt gives 0 for a
		// missing key, so on first use this means Exchange, ascending. The list itself is not
		// re-sorted until a header click or OK.
		sortColumn=pref.getInt(viewType+PREFS_SORT_COLUMN);
		sortDirection=pref.getInt(viewType+PREFS_SORT_DIRECTION);
	    viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
		viewer.getTable().setSortDirection(sortDirection == 0 ? SWT.UP
					: SWT.DOWN);
		
		
		
		cmbExchange = new Combo(container, SWT.READ_ONLY);
		if (Resources.exchangeNames != null) {
			cmbExchange.removeAll();
			for (int i = 0; i < Resources.exchangeNames.size(); i++) {
				cmbExchange.add(Resources.exchangeNames.get(i));
			}
			cmbExchange.select(0);
		}
		// Width hint 70 and height SWT.DEFAULT (-1); this same GridData is also given to the
		// market combo and the symbol field.
		GridData gridData_combo = new GridData(70, SWT.DEFAULT);
		cmbExchange.setLayoutData(gridData_combo);

		Label lbl_markete = new Label(container, SWT.NONE);
		lbl_markete.setText(" Market");
		
		cmbMarket = new Combo(container, SWT.READ_ONLY);
		if (Resources.marketTypes != null) {
			cmbMarket.removeAll();
			for (int i = 0; i < Resources.marketTypes.size(); i++)
				cmbMarket.add(Resources.marketTypes.get(i));
			// For a read-only combo, setText selects the matching item; if reading the regular
			// market name throws, the first market is chosen instead.
			try{
				cmbMarket.setText(MarketData.marketNames[MarketData.REGULAR]);
				}catch (Exception e)
				{
					cmbMarket.select(0);
				}
		}

		cmbMarket.setLayoutData(gridData_combo);

		lblSymbol = new Label(container, SWT.NONE);
		lblSymbol.setText(" Symbol");

		GridData gridData = new GridData(70, SWT.DEFAULT);
		txtSymbol = new Text(container, SWT.BORDER);
		txtSymbol.setLayoutData(gridData_combo);
		// CapitalTextListener is attached as a verify listener, so it checks each edit before the
		// text changes.
		txtSymbol.addVerifyListener(new CapitalTextListener());

		txtSymbol.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {

				// Enter (key code 13) or keypad Enter adds the symbol the same way the Add button
				// does; selecting all the text first lets the next symbol typed replace it.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					txtSymbol.setSelection(0, txtSymbol.getText().length());
					String exchange = cmbExchange.getText();
					String market = cmbMarket.getText();
					String symbol = txtSymbol.getText();
					
					// The repository returns null for an exchange, market and symbol that do not
					// resolve, which gives the Invalid symbol message; a security already in
					// symbolList (by contains, so by equals) gives Already exists and is not added
					// twice.
					Security security=CorePlugin.getRepository().getSecurity(exchange,market,symbol);
					if(security!=null)
					{
						if(!symbolList.contains(security))
						{
							symbolList.add(security);
							add_table_item(security);
						}
						else
							MessageDialog.openInformation(null, "", "Already exists");
					}
					else
						MessageDialog.openInformation(null, "", "Invalid symbol");
				}
			}
		});

		btnAdd = new Button(container, SWT.PUSH);
		btnAdd.setText("Add");

		btnAdd.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String symbol = txtSymbol.getText();
				// Unlike the Enter path, this reads the combo item at the selected index rather
				// than the combo text.
				String combo_markete = cmbMarket.getItem(cmbMarket.getSelectionIndex());
				String combo_exchange = cmbExchange.getItem(cmbExchange.getSelectionIndex());
				
				Security security=CorePlugin.getRepository().getSecurity(combo_exchange,combo_markete,symbol);
				if(security!=null)
				{
					if(!symbolList.contains(security))
					{
						symbolList.add(security);
						add_table_item(security);
					}
					else
						MessageDialog.openInformation(null, "", "Already exists");
				}
				else
					MessageDialog.openInformation(null, "", "Invalid symbol");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		btnAdd.setLayoutData(gridData);

		btnDelete = new Button(container, SWT.PUSH);
		btnDelete.setText("Delete");
		btnDelete.setLayoutData(gridData);

		btnDelete.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each earlier removal shifts later list positions down by one, so the i-th index
				// is reduced by i. For example, selected rows 1 and 3 remove list index 1, then
				// index 3 - 1 = 2. This works only while the indices ascend and the table rows
				// match the list order.
				int[] idxs = table.getSelectionIndices();
				table.remove(idxs);
				for(int i=0;i<idxs.length;i++)
					symbolList.remove((idxs[i]-i));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		btnDeleteAll = new Button(container, SWT.PUSH);
		btnDeleteAll.setText("Delete All");
		btnDeleteAll.setLayoutData(gridData);

		btnDeleteAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			table.removeAll();
			symbolList.clear();	
		}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent) {
		parent.setLayout(new GridLayout(2,false));
		createButton(parent, IDialogConstants.OK_ID, "OK", false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false);
	}
	
	/**
	 * Appends the row to the end of the viewer without sorting, which matches the element just
	 * appended to symbolList.
	 */
	private void add_table_item(Security data)
	{
		viewer.add(data);
	}
	
	/**
	 * Re-sorts the list for the active column (skipped at -1), then resets the viewer input so the
	 * rows follow the new list order.
	 */
	private void updateTable() {
		if (sortColumn != -1) {
			Collections.sort(symbolList, symbolSorter);
		}
		viewer.setInput(symbolList);
		viewer.refresh();
	}
	
	/**
	 * Finds the lowest list index among the selected items and reinserts them all one position
	 * above it, in selection order. For example, [A,B,C,D] with C selected: index 2 becomes 1,
	 * removing C gives [A,B,D], and inserting at 1 gives [A,C,B,D]. If the top selected item is
	 * already at 0, nothing changes.
	 */
	protected void moveSelectionUp(Object[] s) {			
		List<Security> l = new ArrayList<Security>(); 
			
		// 999999 serves as an upper bound for the running minimum.
		int index = 999999;
		for (int i = 0; i < s.length; i++) {
			index = Math.min(index, symbolList.indexOf(s[i]));
			l.add((Security)s[i]);
		}

		if (index > 0) {
			index = index - 1;
			symbolList.removeAll(l);
			symbolList.addAll(index, l);			
			viewer.refresh();
		}
	}
	
	/**
	 * Up is enabled when the highest selected index is above 0, and Down when the lowest selected
	 * index is below the last index. With nothing selected, the loop does not run and both buttons
	 * are disabled.
	 */
	protected void updateControlsEnablement()
	{
		int upperIndex = -1;
		int lowerIndex = 999999;
		Object[] s = ((IStructuredSelection)viewer.getSelection()).toArray();

		for (int i = 0; i < s.length; i++) {
			upperIndex = Math.max(upperIndex, symbolList.indexOf(s[i]));
			lowerIndex = Math.min(lowerIndex, symbolList.indexOf(s[i]));
		}

		this.up.setEnabled(!viewer.getSelection().isEmpty() && upperIndex > 0);
		this.down.setEnabled(!viewer.getSelection().isEmpty() && lowerIndex < symbolList.size() - 1);
	}
	
	/**
	 * Finds the highest selected index, removes the selected items, and reinserts them so they end
	 * one position past that index. For example, [A,B,C,D] with B and C selected: index 2 becomes
	 * 3, removal leaves [A,D], 3 - (2 - 1) = 2, and the result is [A,D,B,C]. If the bottom
	 * selected item is already last, nothing changes.
	 */
	protected void moveSelectionDown(Object[] s) {

		List<Security> l = new ArrayList<Security>(); 
		
		int index = -1;
		for (int i = 0; i < s.length; i++) {
			index = Math.max(index, symbolList.indexOf(s[i]));
			l.add((Security)s[i]);
		}
		
		if (index < symbolList.size() - 1) {
			index = index + 1;
			symbolList.removeAll(l);
			index = index - (l.size() - 1);
			symbolList.addAll(index, l);
			viewer.refresh();
		}
	}
	
	/**
	 * Clicking the active column flips between 0 (ascending, SWT.UP) and 1 (descending); clicking
	 * another column starts it ascending. The new state is saved to the preference store before
	 * the header mark and the list are updated.
	 */
	SelectionListener columnSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			int index = viewer.getTable().indexOf((TableColumn) e.widget);
			if (sortColumn == index) {
				sortDirection = sortDirection == 0 ? 1 : 0;
			} else {
				sortColumn = index;
				sortDirection = 0;
			}
			pref.setValue(viewType+PREFS_SORT_COLUMN , sortColumn);
			pref.setValue(viewType+PREFS_SORT_DIRECTION , sortDirection);
			viewer.getTable().setSortColumn(
					viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(
					sortDirection == 0 ? SWT.UP : SWT.DOWN);
			updateTable();
		}
	};
	
	/**
	 * colNumber is captured by the label provider, so each column reads exchange, market or symbol
	 * by its index. Columns cannot be resized or moved, which keeps the header index equal to the
	 * sort constants.
	 */
	private TableViewerColumn createTableViewerColumn(final int colNumber) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(COLUMN_NAMES[colNumber]);
		
		
		column.setResizable(false);
		column.setMoveable(false);
		column.addSelectionListener(columnSelectionListener);

		viewerColumn.setLabelProvider(new CellLabelProvider() {
			public void update(ViewerCell cell) {
				switch (colNumber) {
				case EXCHANGE:
					cell.setText(((Security) cell.getElement()).getExchange());
					break;
				case MARKET:
					cell.setText(((Security) cell.getElement()).getMarket());
					break;
				case SYMBOL:
					cell.setText(((Security) cell.getElement()).getSymbol());
					break;
				default:
					break;
				}
			}
			
			// Hovering any cell shows the security's description, offset 5 pixels each way, after
			// a 100 ms delay and for 5000 ms; these overrides only take effect because
			// createViewer enables tooltip support.
			@Override
			public String getToolTipText(Object element) {
				Security sec=(Security)element;
				return sec.getDescription();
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
	
	public TableViewer getViewer()
	{
		return viewer;
	}

	private void createColumns(final Composite parent, final TableViewer viewer) {
		createTableViewerColumn(EXCHANGE);
		createTableViewerColumn(MARKET);
		createTableViewerColumn(SYMBOL);
		for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
			viewer.getTable().getColumn(i).setWidth(100);
		}

		// On GTK the last column is packed to fit its content after the fixed 100-pixel width is
		// set.
		if ("gtk".equals(SWT.getPlatform())) {
			viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1)
					.pack();
		}
		// Runs before the preference values are read, so it sees the field defaults; any
		// out-of-range column clears the header mark and resets the state to unsorted, ascending.
		if (sortColumn >= 0 && sortColumn < viewer.getTable().getColumnCount()) {
			viewer.getTable().setSortColumn(
					viewer.getTable().getColumn(sortColumn));
			viewer.getTable().setSortDirection(
					sortDirection == 0 ? SWT.UP : SWT.DOWN);
		} else {
			viewer.getTable().setSortColumn(null);
			sortColumn = -1;
			sortDirection = 0;
		}		
	}

	private void createViewer(Composite parent) {
		// SWT.MULTI allows several rows to be selected for delete and move; ArrayContentProvider
		// shows the given list's elements in list order.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		createColumns(parent, viewer);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		ColumnViewerToolTipSupport.enableFor(viewer,ToolTip.NO_RECREATE);
		viewer.setContentProvider(new ArrayContentProvider());		
		GridData griddata = new GridData(GridData.FILL_BOTH);
		griddata.horizontalSpan = 2;
		griddata.verticalSpan = 10;
		viewer.getControl().setLayoutData(griddata);
		
		// Every selection change re-evaluates whether Up and Down may be used.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateControlsEnablement();
			}
		});

	}
	
	/**
	 * Builds a plain SWT table with three fixed 100-pixel columns and assigns it to the table
	 * field, which the Delete buttons use in place of the viewer's table.
	 */
	public void addTable(Composite container)
	{	table = new Table(container, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		GridData griddata=new GridData(GridData.FILL_BOTH);
		griddata.horizontalSpan=2;
		griddata.verticalSpan=10;
	    table.setLinesVisible(true);
	    table.setLayoutData(griddata);
	    table.setHeaderVisible(true);
	    
	    TableColumn tc1 = new TableColumn(table, SWT.LEFT);
	    TableColumn tc2 = new TableColumn(table, SWT.CENTER);
	    TableColumn tc3 = new TableColumn(table, SWT.CENTER);
	    
	    
	    tc1.setText("Exchange");
	    tc2.setText("Markete");
	    tc3.setText("Symbol");
        tc1.setWidth(100);
        tc2.setWidth(100);
        tc3.setWidth(100);
	}
	
	@Override
	public boolean close() {
		upImage.dispose();
		downImage.dispose();
		return super.close();
	}

	@Override
	protected boolean isResizable() {
		return false;
	}
	
	@Override
	protected void okPressed() {
		// Applies the active column sort once more so the returned list and preference string
		// follow the displayed sort; with -1 the manual order is kept.
		if (sortColumn != -1) {
			Collections.sort(symbolList,symbolSorter);
		}
		saveInput();
		super.okPressed();	
	}
	
	public ArrayList<Security> getSymbolList(){
		return symbolList;
	}
	
	/**
	 * Joins the ids with a trailing comma after each one, so ids 5 and 9 give "5,9," and an empty
	 * list gives "". Until OK is pressed, str_pref stays null.
	 */
	private void saveInput() {
		str_pref="";
		for(int i=0;i<symbolList.size();i++)
			str_pref=str_pref+symbolList.get(i).getId()+",";
	}
	
	public String getPreference() {
		return str_pref;
	}
	
	/**
	 * Orders by the string of the active column, reversing the operands for descending; with
	 * sortColumn at -1 every pair compares equal, and because Collections.sort is stable the order
	 * stays as it is.
	 */
	Comparator<Security> symbolSorter = new Comparator<Security>() {
		public int compare(final Security o1, final Security o2) {
			if (sortColumn == SYMBOL) {
				if (sortDirection == 0) {
					return o1.getSymbol().compareTo(o2.getSymbol());
				} else {
					return o2.getSymbol().compareTo(o1.getSymbol());
				}
			} else if (sortColumn == MARKET) {
				if (sortDirection == 0) {
					return o1.getMarket().compareTo(o2.getMarket());
				} else {
					return o2.getMarket().compareTo(o1.getMarket());
				}
			} else if(sortColumn == EXCHANGE) {
				if (sortDirection == 0) {
					return o1.getExchange().compareTo(o2.getExchange());
				} else {
					return o2.getExchange().compareTo(o1.getExchange());
				}
			} else {
				return 0;
			}
		}
	};

}
