/*
 * Shows a sortable, filterable table of per-client risk figures (exposure, margins, free cash) and
 * keeps it filled by sending risk-watch requests to the server and collecting the responses.
 * createPartControl builds the client-code filter, Refresh button, timestamp label and table,
 * restores saved column widths and, when the link and reference data are ready, starts a
 * background thread that asks for fresh data every three minutes. Responses and login
 * confirmations arrive through the repository's message-collection observer and are moved onto the
 * display thread. There they are merged into the shared rows set that feeds the viewer, while
 * inner classes sort, hide and colour the rows by the column constants.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IColorProvider;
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
import org.eclipse.swt.graphics.Color;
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

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.RiskWatchData;
import pk.com.obbemex.messages.RiskWatchRequest;
import pk.com.obbemex.messages.RiskWatchResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.ui.actions.ResizeColumnsAction;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class RiskWatchView extends ViewPart implements ICollectionObserver {

    public static final String VIEW_ID                           = "pk.com.obbemex.tradingterminal.admin.views.RiskWatchView";
    public static final String PREFS_RISK_WATCH_VIEW_COLUMNS_SIZE = "PREFS_RISK_WATCH_VIEW_COLUMNS_SIZE";
    /**
     * Pause between automatic requests in milliseconds: 3 * 60000 = 180000 ms, which is three
     * minutes.
     */
    private static final int REFRESH_DELAY                      = 3*60000;
    /**
     * The single background poller; startRefreshThread and dispose interrupt it, and an interrupt
     * during its long sleep ends it.
     */
    RefreshThread  thread;
   
    private static final int CLIENT=0;
    private static final int EXCHANGE=1;   
    private static final int EXPOSURE_UTILIZED=2;
    private static final int ALLOWED_MARGIN=3; 
    private static final int REQUIRED_MARGIN=4;
    private static final int FREE_CASH=5;
    private static final int MARGIN_PERC=6;
    private static final int FREE_MARGIN=7;

    private static final String[]           COLUMN_NAMES                = new String[] {"Client",
        "Exchange",
        "Exposure Utilized",
        "Allow Margin",
        "Required Margin",
        "Free Cash",
        "Margin %",
        "Free Margin"};

    private Composite                       parent;

    Composite                               content;
    Label                                   lblClientCode;
    Text                                    txtClientCode;
    Button                                  btnRefresh;
    Label                                   lblRefreshTime;

    TableViewer                             viewer;
    /**
     * Index into the column constants, so the table opens sorted on Margin %; createColumns resets
     * it to -1 if it falls outside the created columns.
     */
    int                                     sortColumn                  = MARGIN_PERC;
    // 0 = ascending, 1 = descending
    int                                     sortDirection               = 0;
    private DataComparator                  comparator;
    private DataFilter                      filter;
    /**
     * Accumulates every row received since the last request; as a HashSet it keeps one of any
     * entries that RiskWatchData's equals treats as the same.
     */
    Set<RiskWatchData>          rows = new HashSet<RiskWatchData>();
    protected Log                           logger                      = LogFactory.getLog(getClass());

    /**
     * Shared formatters from the core plugin: pf renders every numeric cell and tf stamps the
     * refresh label.
     */
    private NumberFormat pf                                         = CorePlugin.getPriceFormatter();
    private DateFormat   tf                                             = CorePlugin.getTimeFormat();

    /**
     * Registering in the constructor means responses can arrive before createPartControl runs;
     * itemAdded ignores them while parent is still null.
     */
    public RiskWatchView() {
        super();
        CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
    }

    /**
     * Saves all column widths as one string, each width followed by ';', for example "120;80;95;"
     * for three columns. createColumns reads that string back by the same index.
     */
    ControlListener columnControlListener = new ControlAdapter() {

        public void controlResized(ControlEvent e) {
            StringBuffer sizes = new StringBuffer();
            for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
                sizes.append(viewer.getTable().getColumn(i).getWidth() + ";");
            }
            CorePlugin.getDefault().getPreferenceStore().setValue(PREFS_RISK_WATCH_VIEW_COLUMNS_SIZE, sizes.toString());
        };
    };

    /**
     * Header click handler: clicking the current sort column flips sortDirection, while clicking
     * another column makes it the sort column in ascending order. It then updates the header
     * arrow, tells the comparator and re-sorts.
     */
    SelectionListener columnSelectionListener = new SelectionAdapter() {

        public void widgetSelected(SelectionEvent e) {
            // indexOf gives the column's creation index, which matches the column constants even
            // after the user drags columns into another order.
            int index = viewer.getTable().indexOf((TableColumn) e.widget);
            if (sortColumn == index) {
                sortDirection = (sortDirection == 0) ? 1 : 0;
            }
            else {
                sortColumn = index;
                sortDirection = 0;
            }
            viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
            viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
            comparator.setColumn(sortColumn);
            viewer.refresh();
        }
    };

    /**
     * Layout: a scrolled composite holds content, which holds a four-column grid with the label,
     * text field, button and time label on the first row and the table spanning all four cells
     * below.
     */
    @Override
    public void createPartControl(Composite parent) {

        this.parent = parent;

        ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        content = new Composite(sc, SWT.NONE);
        content.setLayout(new GridLayout(1, true));

        Composite composite = new Composite(content, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout(4, false));

        lblClientCode = new Label(composite, SWT.NONE);
        lblClientCode.setText("Client Code");

        txtClientCode = new Text(composite, SWT.BORDER);
        txtClientCode.addVerifyListener(new CapitalTextListener());
        txtClientCode.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent ke) {
                // Each key release re-runs the filter over the rows already loaded; no request is
                // sent to the server.
                filter.setSearchText(txtClientCode.getText());
                viewer.refresh();
            }
        });

        btnRefresh = new Button(composite, SWT.NONE);
        btnRefresh.setText("Refresh");
        btnRefresh.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // A manual refresh is sent only when the server connection check passes; otherwise
                // the click does nothing here.
                if (Resources.isServerConnected("", false, true))
                    sendRequest();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        lblRefreshTime = new Label(composite, SWT.NONE);
        lblRefreshTime.setText("Last Refresh = 00:00:00 ");
       
        // The viewer must exist before the comparator, label provider and filter are attached to
        // it on the following lines.
        createViewer(composite);

        // The comparator is told the starting sort column straight after it is built, so the first
        // sort already uses sortColumn rather than its CLIENT default.
        viewer.setComparator(comparator = new DataComparator());
        viewer.setLabelProvider(new DataLabelProvider());
        this.comparator.setColumn(sortColumn);
        viewer.addFilter(filter = new DataFilter());

        sc.setContent(content);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // The minimum size is computed once from the content's preferred size; below it the
        // scrolled composite shows scrollbars instead of shrinking the table.
        sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        IMenuManager manager = this.getViewSite().getActionBars().getMenuManager();
        manager.add(new ResizeColumnsAction(viewer.getTable()));
       
        // Automatic polling starts only when the TCP link is up and reference data is complete;
        // otherwise it starts later, when a LoginConfirmation arrives in itemAdded.
        if (Resources.tcpLink && Resources.refDataComplete) {
            startRefreshThread();
        }
    }

    /**
     * Interrupting the old thread before starting a new one keeps a single poller running even if
     * this is called again after a new login.
     */
    private void startRefreshThread() {
        if (thread != null) thread.interrupt();
        thread = null;
        thread = new RefreshThread();
        thread.start();

    }

    /**
     * ArrayContentProvider lets the viewer take the plain List built from rows in recieveResponse
     * as its input.
     */
    private void createViewer(Composite parent) {
        viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        createColumns(parent, viewer);

        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        viewer.setContentProvider(new ArrayContentProvider());
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalSpan = 4;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        viewer.getControl().setLayoutData(gridData);
    }

    /**
     * Columns are created in the order of the column constants, so a column's index equals its
     * constant; text columns align left and number columns align right.
     */
    private void createColumns(final Composite parent, final TableViewer viewer) {
        createTableViewerColumn(CLIENT, SWT.LEFT);
        createTableViewerColumn(EXCHANGE, SWT.LEFT);
        createTableViewerColumn(EXPOSURE_UTILIZED, SWT.RIGHT);
        createTableViewerColumn(ALLOWED_MARGIN, SWT.RIGHT);
        createTableViewerColumn(REQUIRED_MARGIN, SWT.RIGHT);
        createTableViewerColumn(FREE_CASH, SWT.RIGHT);
        createTableViewerColumn(MARGIN_PERC, SWT.RIGHT);
        createTableViewerColumn(FREE_MARGIN, SWT.RIGHT);

        // The stored string is split on ';'; an empty or missing preference yields entries that
        // are empty, so every column falls back to packing.
        String[] sizes = (CorePlugin.getDefault().getPreferenceStore().getString(PREFS_RISK_WATCH_VIEW_COLUMNS_SIZE)).split(";");

        for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
            // A missing or empty width is packed to fit its header, and a packed width of 0 is
            // replaced by 100. For example "120;;90" gives 120, a packed width and 90 for the
            // first three columns.
            if ((i >= sizes.length) || sizes[i].length() == 0) {
                viewer.getTable().getColumn(i).pack();
                if ((viewer.getTable().getColumn(i).getWidth() == 0)) {
                    viewer.getTable().getColumn(i).setWidth(100);
                }
            }
            else {
                // A stored entry that is not a whole number makes parseInt throw a
                // NumberFormatException.
                viewer.getTable().getColumn(i).setWidth(Integer.parseInt(sizes[i]));
            }
        }
        // On the GTK platform the last column is packed again after widths are restored.
        if ("gtk".equals(SWT.getPlatform())) viewer.getTable().getColumn(viewer.getTable().getColumnCount() - 1).pack();
       
        // Shows the sort arrow on the starting column, or clears sorting when sortColumn is
        // outside the created columns.
        if (sortColumn >= 0 && sortColumn < viewer.getTable().getColumnCount()) {
            viewer.getTable().setSortColumn(viewer.getTable().getColumn(sortColumn));
            viewer.getTable().setSortDirection((sortDirection == 0) ? SWT.UP : SWT.DOWN);
        }
        else {
            viewer.getTable().setSortColumn(null);
            sortColumn = -1;
            sortDirection = 0;
        }

    }

    /**
     * Every column shares the two listeners above, so any header click re-sorts the table and any
     * resize saves all widths.
     */
    private TableViewerColumn createTableViewerColumn(int colNumber, int alignment) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setAlignment(alignment);
        column.setText(COLUMN_NAMES[colNumber]);
        column.setResizable(true);
        // Columns can be dragged into a new display order, but getColumn and indexOf keep working
        // by creation index.
        column.setMoveable(true);
        column.addSelectionListener(columnSelectionListener);
        column.addControlListener(columnControlListener);
        return viewerColumn;
    }

    /**
     * Called by the message collection, possibly off the UI thread, so the work is posted to the
     * display with asyncExec; nothing happens once the view is gone.
     */
    public void itemAdded(final Object o) {
        if ((parent == null) || parent.isDisposed()) return;
        parent.getDisplay().asyncExec(new Runnable() {

            public void run() {

                // Responses are merged into the table; a LoginConfirmation restarts polling only
                // when reference data is already complete, and other message types are ignored.
                if (o instanceof RiskWatchResponse) {

                    RiskWatchResponse rsp = (RiskWatchResponse) o;
                    recieveResponse(rsp);
                   
                }
                else if (o instanceof LoginConfirmation && Resources.refDataComplete) {
                    startRefreshThread();
                }
                
            }
        });
    }

    /**
     * Removals from the message collection do not affect the table.
     */
    public void itemRemoved(Object o) {

    }

    /**
     * Clears the table only once the request has actually gone out, so a failed send leaves the
     * current rows on screen.
     */
    public void sendRequest() {
        if (Resources.getServerLink("", false, true) != null) {
            if (Resources.sendToAllMS(new RiskWatchRequest())) {
                viewer.getTable().removeAll();
                rows.clear();
                lblRefreshTime.setText("Last Refresh = " + tf.format(new Date()));
                // Refresh stays disabled until a response arrives and recieveResponse enables it
                // again.
                btnRefresh.setEnabled(false);
            }
        }
    }

    /**
     * Posts the merge to the display thread; any exception there is printed and logged, and it
     * leaves the Refresh button disabled.
     */
    public void recieveResponse(final RiskWatchResponse resp) {
        if ((parent == null) || parent.isDisposed()) return;
        parent.getDisplay().asyncExec(new Runnable() {

            public void run() {
                try {
                    // Several responses can arrive for one request, and each one adds its rows to
                    // the same set, which is cleared only by the next sendRequest.
                    rows.addAll(Arrays.asList(resp.getrows()));
                    // The viewer gets a fresh List of everything collected so far, and it applies
                    // the current filter and sort to it.
                    viewer.setInput(Arrays.asList(rows.toArray()));
                    btnRefresh.setEnabled(true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void setFocus() {

    }

    class DataLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {

        @Override
        public Color getForeground(Object element) {
            return null;
        }

        @Override
        public Color getBackground(Object element) {
            // Row colour goes by risk. Negative free cash or free margin, or Margin % below 25,
            // gives light red. Margin % from 25 up to 50 gives yellow, and anything higher gives
            // light green. For example Margin % 30 with positive cash and margin is yellow.
            RiskWatchData data = (RiskWatchData) element;
            if (data.getFreeCash() < 0 || data.getFreeMargin() < 0) {
                return WidgetFactory.color_registry.get("COLOR_RED_LIGHT");
            }
            else if (data.getMarginPerc() < 25) {
                return WidgetFactory.color_registry.get("COLOR_RED_LIGHT");
            }
            else if (data.getMarginPerc() < 50) {
                return WidgetFactory.color_registry.get("COLOR_YELLO");
            }
            else
            return WidgetFactory.color_registry.get("COLOR_GREEN_LIGHT");
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Maps a column index to its field; numbers go through the price formatter and an unknown
         * index shows an empty cell.
         */
        public String getColumnText(Object element, int colNumber) {
            RiskWatchData data = (RiskWatchData) element;

            switch (colNumber) {
                    case CLIENT:
                        return data.getClientCode();
                    case EXCHANGE:
                        return data.getExchange();
                    case EXPOSURE_UTILIZED:
                        return pf.format(data.getExposureUtilized());
                    case ALLOWED_MARGIN:
                        return pf.format(data.getAllowedMargin());
                    case REQUIRED_MARGIN:
                        return pf.format(data.getReqMargin());
                    case FREE_CASH:
                        return pf.format(data.getFreeCash());
                    case MARGIN_PERC:
                        return pf.format(data.getMarginPerc());
                    case FREE_MARGIN:
                        return pf.format(data.getFreeMargin());
                    default:
                        return "";
                }
        }
    }

    /**
     * Orders rows by the chosen column, using lexicographic, case-sensitive String comparison for
     * the text columns and Double comparison for the number columns.
     */
    class DataComparator extends ViewerComparator {

        private int        propertyIndex;
        private static final int ASCENDING  = 0;
        private static final int DESCENDING = 1;
        private int        direction        = ASCENDING;

        public DataComparator() {
            this.propertyIndex = CLIENT;
        }

        /**
         * A repeat of the current column flips direction between 0 and 1 (1 - 1 = 0, 1 - 0 = 1); a
         * new column resets it to ascending.
         */
        public void setColumn(int column) {
            if (column == this.propertyIndex) {
                // Same column as last sort; toggle the direction
                direction = 1 - direction;
            }
            else {
                // New column; do an ascending sort
                this.propertyIndex = column;
                direction = ASCENDING;
            }
        }

        /**
         * The result of the natural comparison is negated for descending order, so the same switch
         * serves both directions.
         */
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            RiskWatchData p1 = (RiskWatchData) e1;
            RiskWatchData p2 = (RiskWatchData) e2;
            int rc = 0;
            switch (propertyIndex) {
                case CLIENT:
                    rc = p1.getClientCode().compareTo(p2.getClientCode());
                    break;
                case EXCHANGE:
                    rc = p1.getExchange().compareTo(p2.getExchange());
                    break;
                case EXPOSURE_UTILIZED:
                    // Double.compareTo puts NaN after all other values and -0.0 before 0.0, unlike
                    // the primitive operators.
                    rc = Double.valueOf(p1.getExposureUtilized()).compareTo(p2.getExposureUtilized());
                    break;
                case ALLOWED_MARGIN:
                    rc = Double.valueOf(p1.getAllowedMargin()).compareTo(p2.getAllowedMargin());
                    break;
                case REQUIRED_MARGIN:
                    rc = Double.valueOf(p1.getReqMargin()).compareTo(p2.getReqMargin());
                    break;
                case FREE_CASH:
                    rc = Double.valueOf(p1.getFreeCash()).compareTo(p2.getFreeCash());
                    break;
                case MARGIN_PERC:
                    rc = Double.valueOf(p1.getMarginPerc()).compareTo(p2.getMarginPerc());
                    break;
                case FREE_MARGIN:
                    rc = Double.valueOf(p1.getFreeMargin()).compareTo(p2.getFreeMargin());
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
     * Hides rows whose client code does not contain the typed text.
     */
    class DataFilter extends ViewerFilter {

        private String client = "";

        public void setSearchText(String text) {
            // Pattern.quote makes the typed characters literal, and the surrounding .* turns the
            // match into a substring test; the match is case-sensitive.
            client = ".*" + Pattern.quote(text) + ".*";
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Before any key is typed the pattern is empty and every row passes.
            if (client == null || client.length() == 0) {
                return true;
            }

            RiskWatchData p = (RiskWatchData) element;
            try {
                // A client code that is null makes matches throw, and the catch below then hides
                // that row.
                if (!p.getClientCode().matches(client)) {
                    return false;
                }
            }
            catch (Exception ex) {
                return false;
            }
            return true;
        }
    }

    /**
     * Unregistering first stops new messages from queuing UI work for a view that is being torn
     * down.
     */
    @Override
    public void dispose() {
        CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
        try {
            // Interrupting the poller while it sleeps makes it leave its loop and end.
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
                thread = null;
            }
        }
        catch (Exception e) {
           
        }
            
        super.dispose();
    }
   
    /**
     * Runs until interrupted: each cycle sends one request on the display thread and then sleeps
     * REFRESH_DELAY.
     */
    private class RefreshThread extends Thread {
        @Override
        public void run() {

            while (true) {
                if (!(parent == null) && !parent.isDisposed()) {
                    // syncExec blocks this thread until the display thread has run the request, so
                    // requests never pile up in the display queue.
                    parent.getDisplay().syncExec(new Runnable() {

                        public void run() {
                            try {
                                Thread.sleep(500);
                            }
                            catch (InterruptedException e) {
                            }
                            sendRequest();
                        }
                    });
                }
                try {
                    // The first request goes out right away, and later ones follow every three
                    // minutes.
                    Thread.sleep(REFRESH_DELAY);
                }
                catch (InterruptedException e) {
                    // An interrupt during this sleep is the only way out of the loop.
                    break;
                }
            }
        }
    }
}
