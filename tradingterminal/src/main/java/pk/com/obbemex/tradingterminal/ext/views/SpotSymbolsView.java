/*
 * Lets the user pick a date, sends a spot-symbol request for it to the server, and lists the
 * returned rows in an eight-column table. The constructor subscribes the view to the repository's
 * misc-message list and dispose unsubscribes it. Responses arrive through itemAdded from any
 * thread and are moved onto the UI thread before the table is touched. The Fetch button is
 * disabled once a request is written and re-enabled when a response arrives. Column widths are
 * saved to the preference store on every resize and restored when the controls are built.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.SpotSymbolData;
import pk.com.obbemex.messages.SpotSymbolRequest;
import pk.com.obbemex.messages.SpotSymbolResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.ext.Activator;

public class SpotSymbolsView extends ViewPart implements ICollectionObserver {

	/**
	 * Key the workbench uses to open this view; it differs from the class name.
	 */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.SpotSymbolView";
	/**
	 * Preference key holding the column widths as a semicolon-separated list, one entry per column
	 * in table order.
	 */
	public static final String PREFS_SPOT_SYMBOLS_VIEW_COLUMNS_SIZE = "PREFS_SPOT_SYMBOLS_VIEW_COLUMNS_SIZE";

	private static final int LABEL_WIDTH = 125;
	private static final int LABEL_HEIGHT = 15;
	private static final int TEXT_WIDTH = 90;
	private static final int TEXT_HEIGHT = 15;
	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 22;

	/**
	 * Kept so itemAdded and recieveSpotSymbolResponse can reach the Display; it stays null until
	 * createPartControl runs, and itemAdded ignores messages until then.
	 */
	private Composite parent;
	Composite content;
	Button btnFetch = null;
	Text txtDate = null;
	Table table = null;

	protected Log logger = LogFactory.getLog(this.getClass());

	Font font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");

	private NumberFormat pf = CorePlugin.getPriceFormatter();
	private NumberFormat nf = CorePlugin.getNumberFormatter();

	/**
	 * Registering here, before any controls exist, means messages can arrive while parent is still
	 * null; itemAdded guards against that.
	 */
	public SpotSymbolsView() {
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(
				this);
	}

	/**
	 * Shared by all eight columns, so resizing any one of them rewrites the full list. For
	 * example, widths 120, 80 and six columns of 100 are stored as
	 * "120;80;100;100;100;100;100;100;".
	 */
	private ControlListener columnControlListener = new ControlAdapter() {
		@Override
		public void controlResized(ControlEvent e) {
			StringBuffer sizes = new StringBuffer();
			for (int i = 0; i < table.getColumnCount(); i++)
				sizes.append(table.getColumn(i).getWidth() + ";");

			Activator.getDefault().getPreferenceStore().setValue(
					PREFS_SPOT_SYMBOLS_VIEW_COLUMNS_SIZE, sizes.toString());
		}
	};

	public void createPartControl(Composite parent) {
		this.parent = parent;
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
		GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);

		// The form and table sit inside a scrolled composite so the view gets scrollbars when it
		// is smaller than its content.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.BORDER);

		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three equal columns hold the Date label, the date field and the Fetch button in one row.
		composite.setLayout(new GridLayout(3, true));

		createLabel(composite, "Date", lblGridData, font_bold);

		txtDate = new Text(composite, SWT.BORDER);
		txtDate.setLayoutData(txtGridData);
		txtDate.setText(Utility.getCurrentDate());
		txtDate.addVerifyListener(new CapitalTextListener());

		// Enter in the date field sends the same request as the Fetch button.
		txtDate.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				if (e.character == SWT.CR) {
					sendSpotSymbolRequest();
				}
			}
		});

		btnFetch = new Button(composite, SWT.NONE);
		btnFetch.setText("Fetch");
		btnFetch.setLayoutData(new GridData(BUTTON_WIDTH, BUTTON_HEIGHT));
		btnFetch.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				sendSpotSymbolRequest();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		table = new Table(content, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		lblGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		table.setLayoutData(lblGridData);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Symbol");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Spot Date");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Spot Date Till");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Face Value (in Rs.)");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Dividend (in %-age)");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Bonus Share(in %-age)");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Right Share (in %-age)");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Premium(in Rs.)");
		column.addControlListener(columnControlListener);

		// The stored string is split into an array before any width is set, so resize events from
		// setWidth can rewrite the preference without disturbing this restore.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(
				PREFS_SPOT_SYMBOLS_VIEW_COLUMNS_SIZE).split(";");
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Missing or empty entries fall back to 100 pixels. Java's split drops trailing empty
			// strings, so "120;80;" gives two entries: columns 0 and 1 get 120 and 80, and columns
			// 2 to 7 get 100. An empty preference gives one empty entry, so every column gets 100.
			if (i >= sizes.length || sizes[i].length() == 0)
				table.getColumn(i).setWidth(100);
			else
				table.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
		}
		// On GTK only, the last column is packed to the width of its contents after the stored
		// widths are applied.
		if ("gtk".equals(SWT.getPlatform()))
			table.getColumn(table.getColumnCount() - 1).pack();

		sc.setContent(content);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scrollbars appear only when the
		// view is smaller than that.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Nothing happens when the server is not connected. An unparsable date shows a Swing dialog
	 * with the expected pattern and sends nothing.
	 */
	private void sendSpotSymbolRequest() {
		if (Resources.isServerConnected("", false, true)) {
			Date fromDate = Utility.getDate(txtDate.getText());
			if (fromDate!= null) {
				SpotSymbolRequest spotRequest = new SpotSymbolRequest(fromDate);
				// The button is disabled only when the write reports success, so a failed write
				// leaves Fetch enabled for another try.
				if (Resources.getServerLink("", false, true).writeData(
						spotRequest)) {
					btnFetch.setEnabled(false);
				}

			} else {
				JOptionPane
						.showMessageDialog(
								null,
								"Invalid date pattern, expected : "
										+ CorePlugin.getDateParse().toPattern());
			}
		}
	}

	private Label createLabel(Composite parent, String label,
			GridData gridData, Font font) {
		Label temp = new Label(parent, SWT.NONE);
		temp.setFont(font);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}

	/**
	 * The misc-message list also carries other message types; only SpotSymbolResponse objects are
	 * handled, and the button is re-enabled only for them.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (o instanceof SpotSymbolResponse) {
						SpotSymbolResponse rsp = (SpotSymbolResponse) o;
						recieveSpotSymbolResponse(rsp);
						btnFetch.setEnabled(true);
					}
				}
			});
		}
	}

	public void itemRemoved(Object o) {
	}

	/**
	 * Replaces the table contents with one item per response row. A null symbol or date leaves
	 * that cell blank. Face value uses the number formatter and the four percentage and premium
	 * columns use the price formatter. An exception is logged and stops the loop, so rows after
	 * the failing one are not added.
	 */
	public void recieveSpotSymbolResponse(final SpotSymbolResponse resp) {
		this.parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					table.removeAll();
					SpotSymbolData[] rows = resp.getrows();
					for (int i = 0; i < rows.length; i++) {
						final TableItem item = new TableItem(table,
								SWT.NONE);
						if (rows[i].getSymbolName() != null)
							item.setText(0, rows[i].getSymbolName()
									.toString());

						if (rows[i].getSpotDate() != null) {
							Date date = rows[i].getSpotDate();
							item.setText(1, CorePlugin.getDateFormat().format(
									date));
						}

						if (rows[i].getSpotTillDate() != null) {
							Date date = rows[i].getSpotTillDate();
							item.setText(2, CorePlugin.getDateFormat().format(
									date));
						}

						item.setText(3, nf.format(rows[i].getFaceValue()));
						item.setText(4, pf.format(rows[i].getDividend()));
						item.setText(5, pf.format(rows[i]
								.getBonusShare()));
						item.setText(6,pf.format(rows[i].getRightShare()));
						item.setText(7,pf.format(rows[i].getPremium()));
					}
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		});
	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Unsubscribes before the view's widgets are disposed.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(
				this);
		super.dispose();
	}

}
