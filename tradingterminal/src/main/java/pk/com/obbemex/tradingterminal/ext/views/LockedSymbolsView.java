/*
 * Shows the server's locked symbols in two SWT tables: upper-locked rows on a green background and
 * lower-locked rows on a red one. A refresh, or opening the view when the required flags are set,
 * sends a LockedSymbolRequest. The reply arrives through the misc-messages list in itemAdded, and
 * filterData rebuilds the repository's locked-symbol list from it. Changes to that list come back
 * through itemAdded and itemRemoved, which add or remove rows, and each shown LockedSecurity is
 * observed so update can rewrite its row in place. All table work runs on the display thread
 * through asyncExec, and column widths are kept in the plugin preference store as
 * semicolon-separated strings.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.LockedSymbolData;
import pk.com.obbemex.messages.LockedSymbolRequest;
import pk.com.obbemex.messages.LockedSymbolResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.LockedSecurity;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.ext.Activator;
import pk.com.obbemex.tradingterminal.trading.TradingPlugin;

public class LockedSymbolsView extends ViewPart implements ICollectionObserver, Observer {
	
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.LockedSymbolView";
	public static final String PREFS_UPPER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE = "PREFS_UPPER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE";
	public static final String PREFS_LOWER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE = "PREFS_LOWER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE";
	
	/**
	 * Both formatters are static and shared by every instance of the view; each use in this class
	 * runs on the display thread, either in createPartControl or inside an asyncExec runnable.
	 */
	private static final SimpleDateFormat sdf = CorePlugin.getDateTimeFormatLong();
	private static final NumberFormat nf = CorePlugin.getNumberFormatter();
	private static final int LABEL_WIDTH = 140;
	private static final int LABEL_HEIGHT = 15;
	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 22;
	
	private Composite parent;
	Group cmpNorth;
	Composite content;
	Action refreshAction;
	Text txtDate = null;	
	/**
	 * The upper table gets rows whose LockedSecurity reports isUpperLocked() true, and the lower
	 * table gets the rest; the same five columns are used in both.
	 */
	Table table_upper_locked, table_lower_locked;
	protected Log logger = LogFactory.getLog(getClass());
	
	/**
	 * These serve both as indexes into COLUMN_NAMES and as TableItem column indexes, so they must
	 * match the order in which createPartControl creates the columns.
	 */
	static final int MARKET = 0, SYMBOL = 1, VOLUME = 2, PRICE = 3, DATE = 4;
	static final String[] COLUMN_NAMES = { "Market", "Symbol", "Volume", "Last Price", "LTrdTime" };
	
	Font font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");
	
	/**
	 * These colours are created without a device and are owned by the view; dispose() releases
	 * them, so no row may use them after that.
	 */
	Color ulsColor = new Color(null, new RGB(176,255,176));	
	Color llsColor = new Color(null, new RGB(255,157,157));	
	
	/**
	 * Observation starts when the view is constructed, before any control exists. Every callback
	 * checks parent first, so events that arrive before createPartControl runs are ignored.
	 */
	public LockedSymbolsView() {
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
		CorePlugin.getRepository().allLockedSymbols().addCollectionObserver(this);
	}
	
	/**
	 * Saves the widths of all upper columns whenever any one of them is resized. For example,
	 * widths 50, 80, 60, 70 and 120 are stored as "50;80;60;70;120;", and split(";") in
	 * createPartControl drops the trailing empty entry.
	 */
	private ControlListener columnUpperControlListener = new ControlAdapter() {
		@Override
		public void controlResized(ControlEvent e) {
			StringBuffer sizesUpperLockedSymbols = new StringBuffer();
			for(int i = 0; i < table_upper_locked.getColumnCount(); i++) {
				sizesUpperLockedSymbols.append(table_upper_locked.getColumn(i).getWidth() + ";");
			}
			Activator.getDefault().
				getPreferenceStore().
					setValue(PREFS_UPPER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE, sizesUpperLockedSymbols.toString());			
		}
	};
	
	/**
	 * Same as the upper listener, but it writes the lower table's widths under its own preference
	 * key, so the two tables keep separate sizes.
	 */
	private ControlListener columnLowerControlListener = new ControlAdapter() {
		@Override
		public void controlResized(ControlEvent e) {
			StringBuffer sizesLowerLockedSymbols = new StringBuffer();
			for(int i = 0; i < table_lower_locked.getColumnCount(); i++) {
				sizesLowerLockedSymbols.append(table_lower_locked.getColumn(i).getWidth() + ";");
			}
			Activator.getDefault().
				getPreferenceStore().
					setValue(PREFS_LOWER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE, sizesLowerLockedSymbols.toString());			
		}
	};
	
	/**
	 * The only action is a toolbar refresh, which sends a fresh LockedSymbolRequest; rows change
	 * later, when the reply is processed.
	 */
	private void makeViewActions() {
		refreshAction = new Action() {
			public void run() {
				sendLockedSymbolRequest();
			}
		};
		refreshAction.setText("Refresh");
		refreshAction.setToolTipText("Refresh");
		refreshAction.setImageDescriptor(TradingPlugin.getImageDescriptor("icons/etool16/refresh.gif"));
		refreshAction.setDisabledImageDescriptor(TradingPlugin.getImageDescriptor("icons/dtool16/refresh.gif"));
		refreshAction.setEnabled(true);
	}

	/**
	 * The named separators give group ids where other contributions can be placed in the view menu
	 * and toolbar; refresh sits just after "top" on the toolbar.
	 */
	private void contributeToActionBars() {
		IMenuManager manager= getViewSite().getActionBars().getMenuManager();
		manager.add(new Separator("top"));
		manager.add(new Separator("group0"));
		manager.add(new Separator("group1"));
		manager.add(new Separator("group2"));
		manager.add(new Separator("group3"));
		manager.add(new Separator("group4"));
		manager.add(new Separator("group5"));
		manager.add(new Separator("additions"));
		manager.add(new Separator("bottom"));
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(new Separator("top"));
		toolBarManager.add(refreshAction);
		toolBarManager.add(new Separator("group0"));
		toolBarManager.add(new Separator("group1"));
		toolBarManager.add(new Separator("group2"));
		toolBarManager.add(new Separator("group3"));
		toolBarManager.add(new Separator("group4"));
		toolBarManager.add(new Separator("group5"));
		toolBarManager.add(new Separator("additions"));
		toolBarManager.add(new Separator("bottom"));
	}
	
	public void createPartControl(Composite parent) {
		this.parent = parent;
		
		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
	    
	    GridData tblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		
	    ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);	    
		content = new Composite(sc, SWT.NONE);
	    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    content.setLayout(new GridLayout(1, false));
	    
		Group grpLockedSymbol = new Group(content, SWT.NONE);
		grpLockedSymbol.setText("");
		grpLockedSymbol.setFont(font_bold);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(grpLockedSymbol);
		// The outer group uses two grid columns, so the upper and lower groups sit side by side.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(grpLockedSymbol);		
		
		Group grpUpperLockedSymbol = new Group(grpLockedSymbol, SWT.NONE);
		grpUpperLockedSymbol.setText("Upper Locked Symbols");
		grpUpperLockedSymbol.setFont(font_bold);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpUpperLockedSymbol);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(grpUpperLockedSymbol);
		
		table_upper_locked = new Table(grpUpperLockedSymbol, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table_upper_locked.setHeaderVisible(true);
		table_upper_locked.setLinesVisible(true);
		table_upper_locked.setLayoutData(tblGridData);
		
		Group grpLowerLockedSymbol = new Group(grpLockedSymbol, SWT.NONE);
		grpLowerLockedSymbol.setText("Lower Locked Symbols");
		grpLowerLockedSymbol.setFont(font_bold);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpLowerLockedSymbol);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(grpLowerLockedSymbol);
		
		table_lower_locked = new Table(grpLowerLockedSymbol, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table_lower_locked.setHeaderVisible(true);
		table_lower_locked.setLinesVisible(true);
		table_lower_locked.setLayoutData(tblGridData);
		
		// Columns are created in MARKET, SYMBOL, VOLUME, PRICE, DATE order, which is what makes
		// the index constants valid. Every column gets the width-saving listener of its own table.
		TableColumn column = new TableColumn(table_upper_locked, SWT.NONE);			
		column.setText(COLUMN_NAMES[MARKET]);
		column.addControlListener(columnUpperControlListener);
		column = new TableColumn(table_upper_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[SYMBOL]);
		column.addControlListener(columnUpperControlListener);	
		column = new TableColumn(table_upper_locked, SWT.NONE);			
		column.setText(COLUMN_NAMES[VOLUME]);
		column.addControlListener(columnUpperControlListener);
		column = new TableColumn(table_upper_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[PRICE]);
		column.addControlListener(columnUpperControlListener);
		column = new TableColumn(table_upper_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[DATE]);
		column.addControlListener(columnUpperControlListener);
		
		column = new TableColumn(table_lower_locked, SWT.NONE);			
		column.setText(COLUMN_NAMES[MARKET]);
		column.addControlListener(columnLowerControlListener);
		column = new TableColumn(table_lower_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[SYMBOL]);
		column.addControlListener(columnLowerControlListener);	
		column = new TableColumn(table_lower_locked, SWT.NONE);			
		column.setText(COLUMN_NAMES[VOLUME]);
		column.addControlListener(columnLowerControlListener);
		column = new TableColumn(table_lower_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[PRICE]);
		column.addControlListener(columnLowerControlListener);
		column = new TableColumn(table_lower_locked, SWT.NONE);
		column.setText(COLUMN_NAMES[DATE]);
		column.addControlListener(columnLowerControlListener);
		
		// Loads and observes whatever the repository already holds when the view opens. Later
		// additions and removals arrive through itemAdded and itemRemoved.
		for(int i=0;i<CorePlugin.getRepository().allLockedSymbols().size();i++){
			addToTable(CorePlugin.getRepository().allLockedSymbols().get(i));
			CorePlugin.getRepository().allLockedSymbols().get(i).addObserver(this);
		}
	
		// Restores the saved widths, falling back to 50 for any missing or empty entry. For
		// example, a stored "50;80;" gives columns 0 and 1 widths of 50 and 80, and columns 2 to 4
		// width 50. Each setWidth fires the resize listener, so the stored string is rewritten
		// with the full set.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_UPPER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE).split(";");
		for(int i = 0; i < this.table_upper_locked.getColumnCount(); i++) {
			if(i < sizes.length && sizes[i].length() != 0) {
				this.table_upper_locked.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			} else {
				this.table_upper_locked.getColumn(i).setWidth(50);
			}
		}
		// On GTK the last column is then sized to its content, which overrides any stored width
		// for that column.
		if("gtk".equals(SWT.getPlatform())) {
			this.table_upper_locked.getColumn(this.table_upper_locked.getColumnCount() - 1).pack();
		}
		
		sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_LOWER_LOCKED_SYMBOLS_VIEW_COLUMNS_SIZE).split(";");
		for(int i = 0; i < this.table_lower_locked.getColumnCount(); i++) {
			if(i < sizes.length && sizes[i].length() != 0) {
				this.table_lower_locked.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			} else {
				this.table_lower_locked.getColumn(i).setWidth(50);
			}
		}
		if("gtk".equals(SWT.getPlatform())) {
			this.table_lower_locked.getColumn(this.table_lower_locked.getColumnCount() - 1).pack();
		}
		
		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// Sets the scrolled composite's minimum size to the content's preferred size, so
		// scrollbars appear when the view is smaller than both tables.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Requests the data automatically only when all three conditions hold: the TCP link is up,
		// reference data is complete and trnCode contains "OV13". Otherwise the table starts from
		// the repository contents and waits for a refresh.
		if (Resources.tcpLink && Resources.refDataComplete && Resources.trnCode.contains("OV13")) {
			sendLockedSymbolRequest();
		}
				
		makeViewActions();
		contributeToActionBars();
	}
	
	private Label createLabel(Composite parent, String label, GridData gridData,Font font,Color color) {
		Label temp = new Label(parent, SWT.NONE); 
		temp.setFont(font);
		temp.setText(label); 
		temp.setForeground(color);
		temp.setLayoutData(gridData);
		return temp;
	}
	
	/**
	 * Sends a LockedSymbolRequest only when the server connection check passes; if it fails,
	 * nothing is sent and no message is shown.
	 */
	private void sendLockedSymbolRequest(){
		if(Resources.isServerConnected("", false, true)) {
			LockedSymbolRequest req = new LockedSymbolRequest();
			Resources.getServerLink("", false, true).writeData(req);		
		}
	}

	public void setFocus() {		
	}
	
	/**
	 * Clears and rebuilds the repository's locked-symbol list in a later display-thread runnable.
	 * This method never touches the tables itself; rows change only through the itemAdded and
	 * itemRemoved callbacks on that list. An exception during the rebuild is only printed, and any
	 * entries added before it stay in the list.
	 */
	public void recieveLockedSymbolResponse(final LockedSymbolResponse resp){
		if (parent != null && !parent.isDisposed()) {
			this.parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try{						
						CorePlugin.getRepository().allLockedSymbols().clear();
						filterData(resp.getrows());				
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			refreshAction.setEnabled(false);				
		}
	}
	
	/**
	 * Returns an array the same length as the input, or empty for null or empty input. Entries for
	 * market "ODL" stay null and are not added to the repository. For example, a change of "-2.5"
	 * gives a lower-locked entry using the sell volume, while " 0 " trims to 0, which is not below
	 * zero, so it gives an upper-locked entry using the buy volume. A change string that Float
	 * cannot parse throws, which stops the loop partway through.
	 */
	public LockedSecurity[] filterData(LockedSymbolData[] data){
		LockedSecurity[] lockedSecurity = new LockedSecurity[data == null ? 0 : data.length];
		if(data!=null&&data.length!=0){
			for(int i=0;i<data.length;i++){
				float change = Float.parseFloat(data[i].getSymbolChange().trim());
				
				// a negative change means the symbol is locked at its lower limit
				if (change < 0) {										
					if(!data[i].getMarket().equalsIgnoreCase("ODL")){
						lockedSecurity[i] = new LockedSecurity(data[i].getMarket(),data[i].getLockedSymbol(),data[i].getSellVolume(),data[i].getLastPrice(),data[i].getLTrdTime(), false);
					}					
				} else {
					if(!data[i].getMarket().equalsIgnoreCase("ODL")){
						lockedSecurity[i] = new LockedSecurity(data[i].getMarket(),data[i].getLockedSymbol(),data[i].getBuyVolume(),data[i].getLastPrice(),data[i].getLTrdTime(), true);
					}
				}
				if (lockedSecurity[i] != null) {
					CorePlugin.getRepository().allLockedSymbols().add(lockedSecurity[i]);
				}
			}
			return lockedSecurity;		
		}
		return lockedSecurity;
	}
	
	/**
	 * Handles events from both observed lists. A LockedSymbolResponse comes from the misc-messages
	 * list and triggers the rebuild. A LockedSecurity comes from the locked-symbol list and
	 * becomes a row, and the view starts observing it so that update() can refresh that row.
	 * Securities in market "ODL" are neither shown nor observed.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			this.parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(o instanceof LockedSymbolResponse) {
						LockedSymbolResponse rsp = (LockedSymbolResponse)o;
						recieveLockedSymbolResponse(rsp);
						refreshAction.setEnabled(true);
					}else if(o instanceof LockedSecurity){
						LockedSecurity sec = (LockedSecurity)o;
						System.out.println("LockedSecurity rsp"+sec.getMarket());
						if(!sec.getMarket().equalsIgnoreCase("ODL")){
							sec.addObserver(LockedSymbolsView.this);
							LockedSymbolsView.this.addToTable(sec);
						}
					}
				}
			});
		}
	}
	
	/**
	 * The background colour follows the table the row goes into. If formatting the date throws for
	 * any reason, the date cell is left empty instead of the row being lost.
	 */
	private void addToTable(LockedSecurity sec) {
		TableItem item;
		if (sec.isUpperLocked()) {			
			item = new TableItem(table_upper_locked, SWT.NONE);
			item.setBackground(ulsColor);
		} else {
			item = new TableItem(table_lower_locked, SWT.NONE);
			item.setBackground(llsColor);									
		}
		item.setText(MARKET, sec.getMarket());
		item.setText(SYMBOL, sec.getSymbol());
		item.setText(VOLUME, nf.format(sec.getVolume()));
		item.setText(PRICE, sec.getLastPrice());
		try {
			item.setText(DATE, sdf.format(sec.getDate()));
		} catch (Exception e) {
			item.setText(DATE, "");
		}                       		
	}
			
	/**
	 * Stops observing the security before removing its row, so no further update() calls arrive
	 * for it.
	 */
	public void itemRemoved(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			this.parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(o instanceof LockedSecurity){
						LockedSecurity sec = (LockedSecurity)o;
						sec.deleteObserver(LockedSymbolsView.this);
						removeFromTable(sec);
					}
				}
			});
		}
	}
	
	/**
	 * Rows are matched by the market and symbol text shown in the cells, with the lower table
	 * searched before the upper one. Only the first match is disposed.
	 */
	private void removeFromTable(LockedSecurity sec) {  
		for(int i = 0; i < table_lower_locked.getItemCount(); i++) {
			TableItem item = table_lower_locked.getItem(i);
			if(item.getText(MARKET).equals(sec.getMarket()) && item.getText(SYMBOL).equals(sec.getSymbol())) {
				item.dispose();
				return;
			}
		}
		
		for(int i = 0; i < table_upper_locked.getItemCount(); i++) {
			TableItem item = table_upper_locked.getItem(i);
			if(item.getText(MARKET).equals(sec.getMarket()) && item.getText(SYMBOL).equals(sec.getSymbol())) {
				item.dispose();
				return;
			}
		}
	}
		
	/**
	 * Looks only in the table that matches the security's current isUpperLocked() value,
	 * repainting the background of each row it passes until it finds the one with the same market
	 * and symbol. Only the volume, price and date cells are rewritten. Any exception is swallowed,
	 * which leaves that row as it was.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (parent != null && !parent.isDisposed()) {
			final LockedSecurity sec = (LockedSecurity)o;
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						if (sec.isUpperLocked()) {
							for(int i = 0; i < table_upper_locked.getItemCount(); i++) {
								TableItem item = table_upper_locked.getItem(i);
								item.setBackground(ulsColor);
								if(item.getText(MARKET).equals(sec.getMarket()) && item.getText(SYMBOL).equals(sec.getSymbol())) {
									item.setText(VOLUME, nf.format(sec.getVolume()));
									item.setText(PRICE, sec.getLastPrice());
									try {
										item.setText(DATE, sdf.format(sec.getDate()));
									} catch (Exception e) {
										item.setText(DATE, "");
									}
									return;
								}
							}							
						} else {
							for(int i = 0; i < table_lower_locked.getItemCount(); i++) {
								TableItem item = table_lower_locked.getItem(i);
								item.setBackground(llsColor);
								if(item.getText(MARKET).equals(sec.getMarket()) && item.getText(SYMBOL).equals(sec.getSymbol())) {
									item.setText(VOLUME, nf.format(sec.getVolume()));
									item.setText(PRICE, sec.getLastPrice());
									try {
										item.setText(DATE, sdf.format(sec.getDate()));
									} catch (Exception e) {
										item.setText(DATE, "");
									}									
									return;
								}
							}
						}
					} catch(Exception ex) {						
					}
				}
			});
		}
	}
	
	/**
	 * Detaches the view from every security in the list and from both collections before disposing
	 * the colours, so no queued callback starts new observation after the view is gone.
	 * super.dispose() runs last.
	 */
	@Override
	public void dispose() {				
		ObservableList<LockedSecurity> list = CorePlugin.getRepository().allLockedSymbols();
		for(int i = 0; i < list.size(); i++) {
			list.get(i).deleteObserver(this);
		}
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		list.removeCollectionObserver(this);
		if (ulsColor != null)
			ulsColor.dispose();
		if (llsColor != null)
			llsColor.dispose();
		super.dispose();
	}
}
