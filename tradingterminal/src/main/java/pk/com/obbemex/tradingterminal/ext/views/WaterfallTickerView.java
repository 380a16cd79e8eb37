/*
 * A ticker view that lists live trades for a user-chosen set of securities, writing them down a
 * fixed number of rows that fill the visible table height. The selected securities are read from
 * the plugin preferences in init, and each one's quote monitor is observed. Each qualifying quote
 * is handed to the UI thread and goes to verifyAdd, which appends rows until the visible height is
 * filled. After that it overwrites rows from the top, switching the background colour each time it
 * restarts at row 0. Column layout, widths, colours and font come from preferences and the
 * workbench theme, and a shared listener rebuilds the table when they change.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.FeedMonitor;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.ui.LabelProvidersRegistry;
import pk.com.obbemex.tradingterminal.core.ui.actions.ColorAndFontAction;
import pk.com.obbemex.tradingterminal.core.ui.actions.EditColumnsAction;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.ui.dialogs.ColumnsOptionDialog;
import pk.com.obbemex.tradingterminal.ext.Activator;
import pk.com.obbemex.tradingterminal.ext.dialog.SymbolSettingDialog;

public class WaterfallTickerView extends ViewPart implements Observer {
	
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.WaterfallTickerView";
	static final String PREF_SYMBOL_LIST = "PREF_WFT_SYMBOL_LIST";

	Security security;
	Table table;
	public static final String PREFS_TICKER_VIEW_COLUMNS = "TICKER_VIEW_COLUMNS";
	public static final String PREFS_TICKER_VIEW_COLUMNS_SIZE = "TICKER_VIEW_COLUMNS_SIZE";
	boolean columnMove = false;
	Composite parent;
	ITheme theme;
	Color background1;
	Color background2;
	/**
	 * Keys looked up in the theme's colour and font registries, and matched against property
	 * change events.
	 */
	private String WFV_BG_COLOR1 = "WFV_BG_COLOR1";
	private String WFV_BG_COLOR2 = "WFV_BG_COLOR2";
	private String WFV_FONT_NAME = "WFV_FONT_NAME";
	private IAction editColumnsAction;
	Action symbolListAction;
	IPreferenceStore preferences;

	LabelProvidersRegistry registry = new LabelProvidersRegistry(VIEW_ID);
	ArrayList<Security> symbolList = new ArrayList<Security>();

	/**
	 * Persists column widths and order so updateTable can restore them on the next rebuild.
	 */
	private ControlListener columnControlListener = new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			// Widths are stored as "w;w;...;" in the columns' creation order, e.g. "100;80;" for
			// two columns.
			StringBuffer sizes = new StringBuffer();
			for (int i = 0; i < table.getColumnCount(); i++) {
				sizes.append(table.getColumn(i).getWidth() + ";"); //$NON-NLS-1$
			}
			preferences.setValue(PREFS_TICKER_VIEW_COLUMNS_SIZE, sizes.toString());
		}

		public void controlMoved(ControlEvent e) {
			// columnMove is false while updateTable is creating, reusing or disposing columns, so
			// those changes are not written back as a user reorder.
			if (!columnMove)
				return;

			// Records the column ids in the order the user now sees them, then resets the visual
			// order to identity. The preference change makes prefChangeListenr call updateTable,
			// which rebuilds the columns in the saved order.
			int[] ord = table.getColumnOrder();
			int[] newOrd = new int[ord.length];
			StringBuffer ids = new StringBuffer();

			for (int i = 0; i < table.getColumnCount(); i++) {
				newOrd[i] = i;
				TableColumn col = table.getColumn(ord[i]);
				ids.append(col.getData("columnId") + ";"); //$NON-NLS-1$
			}
			table.setColumnOrder(newOrd);
			preferences.setValue(PREFS_TICKER_VIEW_COLUMNS, ids.toString());
		}
	};

	/**
	 * Registered on both the plugin preference store and the current theme, so it receives the
	 * colour and font keys as well as the column list key.
	 */
	IPropertyChangeListener prefChangeListenr = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {

			if (event.getProperty().equals(WFV_BG_COLOR1)) {
				background1 = theme.getColorRegistry().get(WFV_BG_COLOR1);
				// A background change drops every row and advances the alternating colour, so the
				// next rows are drawn with the new colour.
				clearTable();
				setRendererColors();

			}
			if (event.getProperty().equals(WFV_BG_COLOR2)) {
				background2 = theme.getColorRegistry().get(WFV_BG_COLOR2);
				clearTable();
				setRendererColors();
			}

			if (event.getProperty().equals(WFV_FONT_NAME))
				table.setFont(theme.getFontRegistry().get(WFV_FONT_NAME));
			if (event.getProperty().equals(PREFS_TICKER_VIEW_COLUMNS))
				updateTable();

		}

	};
	/**
	 * Number of rows that fit in the visible area, set by calculateRows.
	 */
	private int totalRows;
	/**
	 * Index of the next row to overwrite once the table is full.
	 */
	private int rowPrinted;
	/**
	 * Chooses which of the two backgrounds is current; flipped by setRendererColors.
	 */
	private boolean toggle;
	/**
	 * Background given to newly written rows.
	 */
	private Color color;

	private void clearTable() {
		table.clearAll();
		// clearAll only blanks the items, so each item is then disposed until none remain.
		while (table.getItemCount() > 0)
			table.getItem(0).dispose();

		// Restarts the overwrite cycle at the top row.
		rowPrinted = 0;
	}

	
	public void init(IViewSite site) throws PartInitException {

		preferences = Activator.getDefault().getPreferenceStore();
		// The symbol list preference is comma-separated security ids. Ids the repository cannot
		// resolve are skipped.
		String[] ids = Activator.getDefault().getPreferenceStore().getString(PREF_SYMBOL_LIST).split(",");
		for (int i = 0; i < ids.length; i++) {
			Security sec = CorePlugin.getRepository().getSecurityById(ids[i]);
			if (sec != null)
				symbolList.add(sec);
		}
		// Subscription happens before the widgets exist. Quote updates are guarded by the parent
		// null check in update until createPartControl sets parent.
		subscribeSymbols();
		super.init(site);
	}

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;

		table = new Table(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.NO_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// A click below the last row clears the selection.
				if (table.getItem(new Point(e.x, e.y)) == null) {
					table.deselectAll();
				}
			}
		});

		// Actions are created before contributeToActionBar, which adds them to the menu and
		// toolbar.
		makeViewActions();

		preferences.addPropertyChangeListener(prefChangeListenr);
		IThemeManager themeManager = PlatformUI.getWorkbench().getThemeManager();
		theme = themeManager.getCurrentTheme();
		if (theme != null) {
			background1 = theme.getColorRegistry().get(WFV_BG_COLOR1);
			// The first call to setRendererColors switches to background2, so rows start in
			// background1.
			color = background1;
			background2 = theme.getColorRegistry().get(WFV_BG_COLOR2);

			table.setFont(theme.getFontRegistry().get(WFV_FONT_NAME));
			theme.addPropertyChangeListener(prefChangeListenr);
		}
		contributeToActionBar();
		// Builds the columns before calculateRows; totalRows is then recomputed on every parent
		// resize.
		updateTable();
		calculateRows();
		
		parent.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {

				calculateRows();
			}
		});
		
		
	}

	private void subscribeSymbols() {
		for (int i = 0; i < symbolList.size(); i++) {
			Security sec = symbolList.get(i);
			if (sec != null) {
				// The view observes the security's quote monitor, and FeedMonitor is asked to
				// monitor the security.
				sec.getQuoteMonitor().addObserver(this);
				FeedMonitor.monitor(sec);
			}
		}
	}

	private void unSubscribeSymbols() {
		for (int i = 0; i < symbolList.size(); i++) {
			Security sec = symbolList.get(i);
			if (sec != null) {
				sec.getQuoteMonitor().deleteObserver(this);
				FeedMonitor.cancelMonitor(sec);
			}
		}
	}

	/**
	 * Whole rows that fit below the header. For example, a 300-pixel parent with a 20-pixel header
	 * and 20-pixel rows gives (300 - 20) / 20 = 14.
	 */
	private void calculateRows() {
		int rowHt = table.getItemHeight();
		int tHeight = parent.getSize().y - table.getHeaderHeight();
		totalRows = tHeight / rowHt;

	}

	/**
	 * Called on the UI thread. Below totalRows it appends a row; once full it overwrites the row
	 * at rowPrinted and advances the index.
	 */
	public void verifyAdd(Security tm) {

		if (table != null && !table.isDisposed()) {

			int itemCount = table.getItemCount();
			// Rows are appended through asyncExec, so the item count can trail the number of
			// appends already queued.
			if (itemCount < totalRows) {

				addTableRecord(tm);
			} else {
				// With totalRows 3, rowPrinted runs 0, 1, 2, 3. At the next tick it is 4, which
				// exceeds 3, so it resets to 0 and the colour changes.
				if (rowPrinted > totalRows)
					rowPrinted = 0;
				if (rowPrinted == 0)
					setRendererColors(); // change alternate row color
				updateRecord(rowPrinted, tm);

				rowPrinted++;

			}
		}
	}

	private void addTableRecord(Security tm) {

		// Deferred to the UI thread queue. The row is created when the runnable runs, not when
		// this method returns.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				update(tableItem, tm);
				int itemCount = table.getItemCount();
				if (itemCount > 1) {
					// Appended rows copy the colour of the row above, so the initial fill is one
					// colour.
					tableItem.setBackground(table.getItem(itemCount - 2).getBackground());
				} else
					tableItem.setBackground(color);
			}
		});
	}

	private void updateRecord(int rowPrinted, Security tm) {
		// Indexes at or beyond the current item count are ignored.
		if (rowPrinted < table.getItemCount()) {
			TableItem item = table.getItem(rowPrinted);
			item.setBackground(color);
			update(item, tm);
		}

	}

	/**
	 * Named separators create groups that the actions are appended into. Other contributions can
	 * target the same group ids.
	 */
	private void contributeToActionBar() {
	
		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
		menuManager.add(new Separator("top"));
		menuManager.add(new Separator("group1"));
		menuManager.add(new Separator("group2"));
		menuManager.add(new Separator("group3"));
		menuManager.add(new Separator("group4"));
		menuManager.add(new Separator("group5"));
		menuManager.add(new Separator("group6"));
		menuManager.add(new Separator("additions"));
		menuManager.add(new Separator("bottom"));

		menuManager.appendToGroup("group1", symbolListAction);
		menuManager.appendToGroup("group2", editColumnsAction);
		menuManager.appendToGroup("group2", new ResizeColumnsAction(table));

	
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(new Separator("begin"));
		toolBarManager.add(new Separator("group1"));
		toolBarManager.add(new Separator("group2"));
		toolBarManager.add(new Separator("group3"));
		toolBarManager.add(new Separator("group4"));
		toolBarManager.add(new Separator("group5"));
		toolBarManager.add(new Separator("group6"));
		toolBarManager.add(new Separator("additions"));
		toolBarManager.add(new Separator("end"));

		toolBarManager.appendToGroup("group1", symbolListAction);
		toolBarManager.appendToGroup("group1",
				new ColorAndFontAction(new String[] { "ext.waterfallTicker" }));

	}

	private void makeViewActions() {

		editColumnsAction = new EditColumnsAction(new ColumnsOptionDialog(this, PREFS_TICKER_VIEW_COLUMNS,
				PREFS_TICKER_VIEW_COLUMNS_SIZE, preferences));

		symbolListAction = new Action("Symbol Setting") {
			@Override
			public void run() {
				// On OK, the old symbols are unsubscribed before the list is replaced, so
				// observers and feed monitors are only removed from securities that were
				// subscribed. The new list is then persisted, the rows are cleared and the new
				// symbols are subscribed.
				SymbolSettingDialog dialog = new SymbolSettingDialog(symbolList, preferences, "WFTV");
				if (dialog.open() == Window.OK) {
					unSubscribeSymbols();
					symbolList = dialog.getSymbolList();
					preferences.setValue(PREF_SYMBOL_LIST, dialog.getPreference());
					clearTable();
					subscribeSymbols();
				}
			}

		};
		symbolListAction.setImageDescriptor(Activator.getImageDescriptor("icons/etool16/coins_add.png"));
	}

	
	/**
	 * Rebuilds the columns from the saved column id list. Existing columns are reused by position,
	 * extra ones are disposed, all rows are removed, and the saved widths are reapplied.
	 */
	public void updateTable() {
		columnMove = false;
		if (table == null || table.isDisposed()) {
			columnMove = true;
			return;
		}

		// update the columns
		int index = 0;
		// Ids without a registered provider still get a column, with an empty header and no label
		// provider, so their cells stay blank.
		String[] id = preferences.getString(PREFS_TICKER_VIEW_COLUMNS).split(";"); //$NON-NLS-1$
		for (int i = 0; i < id.length; i++) {
			String name = ""; //$NON-NLS-1$
			int style = SWT.LEFT;
			Image image = null;
			ILabelProvider provider = registry.createLabelProvider(id[i]);
			if (provider != null) {
				name = registry.getName(id[i]);
				style = registry.getOrientation(id[i]);
				if (provider instanceof ITableLabelProvider) {
					// Table label providers supply the header text and image themselves, called
					// with a null element and the column's position.
					name = ((ITableLabelProvider) provider).getColumnText(null, i);
					image = ((ITableLabelProvider) provider).getColumnImage(null, i);
				}
			} else {
				LogFactory.getLog(getClass()).warn("Missing column [" + id[i] + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			TableColumn tableColumn;
			if (index < table.getColumnCount()) {
				tableColumn = table.getColumn(index);
				// A reused column's previous provider is disposed before it is replaced. New
				// columns dispose their provider when the column is disposed.
				if (tableColumn.getData("labelProvider") != null) //$NON-NLS-1$
					((ILabelProvider) tableColumn.getData("labelProvider")).dispose(); //$NON-NLS-1$
			} else {
				tableColumn = new TableColumn(table, style);
				tableColumn.addControlListener(columnControlListener);
				tableColumn.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						if (e.widget.getData("labelProvider") != null) //$NON-NLS-1$
							((ILabelProvider) e.widget.getData("labelProvider")).dispose(); //$NON-NLS-1$
					}
				});
			}
			tableColumn.setText(name);
			tableColumn.setAlignment(style);
			tableColumn.setImage(image);
			tableColumn.setMoveable(true);
			tableColumn.setData("labelProvider", provider); //$NON-NLS-1$
			tableColumn.setData("columnId", id[i]); //$NON-NLS-1$
			index++;
		}
		while (index < table.getColumnCount())

			table.getColumn(index).dispose();

		// remove all information
		table.removeAll();

		// Set column size
		String[] sizes = preferences.getString(PREFS_TICKER_VIEW_COLUMNS_SIZE).split(";"); //$NON-NLS-1$

		for (int i = 0; i < table.getColumnCount(); i++) {
			// Missing or empty width entries default to 100 pixels.
			if (i >= sizes.length || sizes[i].length() == 0)
				table.getColumn(i).setWidth(100);
			else
				table.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
		}
		// on GTK, pack the last column
		if ("gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
			table.getColumn(table.getColumnCount() - 1).pack();
		}

		columnMove = true;
	}

	
	/**
	 * Fills each cell from its column's label provider, in column creation order.
	 */
	void update(TableItem tableItem, Security data)

	{
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn tableColumn = table.getColumn(i);
			ILabelProvider label = (ILabelProvider) tableColumn.getData("labelProvider"); //$NON-NLS-1$
			if (label != null) {
				tableItem.setText(i, label.getText(data));
			}
		}

	}

	public void setFocus() {
		
	}

	public void dispose() {
		// Detaches from every quote monitor and both listener sources before the part is disposed.
		unSubscribeSymbols();
		preferences.removePropertyChangeListener(prefChangeListenr);
		if (theme != null)
			theme.removePropertyChangeListener(prefChangeListenr);
		super.dispose();
	}

	public void update(Observable observable, Object arg) {

		// Observer callbacks may arrive off the UI thread, so the work is posted to the display.
		if (arg instanceof Security) {
			final Security s = (Security) arg;
			if (parent != null && !parent.isDisposed()) {
				parent.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Only quotes with a non-zero last price and quote type "LLT" are shown.
						if ((s != null && s.getQuote() != null)&&s.getQuote().getLast()!=0
								&& s.getQuote().getQuoteType().equals("LLT"))
							verifyAdd(s);
							
					}
				});
			}
		}
	}
	private void setRendererColors() 
	{
			
	    // Each call switches between background2 and background1. It is called at the start of
	    // every overwrite cycle and after a background preference change.
	    toggle = !toggle ;	
	    if(toggle)color= background2;
	    else color=background1;
		
	}
}
