package pk.com.obbemex.tradingterminal.trading.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * Shows the securities of the repository's portfolio and of its position portfolio, each in a
 * table. The feed calls update and updatePosition when it has changed one of them.
 */
public class PortfolioWatch extends ViewPart {

	/** The ID of the view as specified by the extension. */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.trading.portfolioWatch"; //$NON-NLS-1$

	private static final String[] COLUMNS = { "Symbol", "Market", "Last Price", "Change", "Volume", "High", "Low", "Close" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private TableViewer portfolioViewer;
	private TableViewer positionViewer;

	public void createPartControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		new Label(content, SWT.NONE).setText("Portfolio"); //$NON-NLS-1$
		portfolioViewer = createViewer(content);
		portfolioViewer.setInput(CorePlugin.getRepository().allSecurityPortfolio());
		new Label(content, SWT.NONE).setText("Positions"); //$NON-NLS-1$
		positionViewer = createViewer(content);
		positionViewer.setInput(CorePlugin.getRepository().allSecurityPositionPortfolio());
	}

	private TableViewer createViewer(Composite parent) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn column = new TableColumn(viewer.getTable(), i < 2 ? SWT.LEFT : SWT.RIGHT);
			column.setText(COLUMNS[i]);
			column.setWidth(80);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new SecurityLabelProvider());
		return viewer;
	}

	/** Shows the changed values of a security of the portfolio. */
	public void update(Security security) {
		if (portfolioViewer != null && !portfolioViewer.getTable().isDisposed())
			portfolioViewer.refresh();
	}

	/** Shows the changed values of a security of the position portfolio. */
	public void updatePosition(Security security) {
		if (positionViewer != null && !positionViewer.getTable().isDisposed())
			positionViewer.refresh();
	}

	public void setFocus() {
		portfolioViewer.getTable().setFocus();
	}

	/** The values of a security, one per column. */
	static class SecurityLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			Security security = (Security) element;
			switch (columnIndex) {
			case 0:
				return security.getSymbol();
			case 1:
				return security.getMarket();
			case 2:
				return CorePlugin.getPriceFormatter().format(security.getQuote().getLast());
			case 3:
				return format(security.getChange());
			case 4:
				return CorePlugin.getNumberFormatter().format(security.getQuote().getVolume());
			case 5:
				return format(security.getHigh());
			case 6:
				return format(security.getLow());
			case 7:
				return format(security.getClose());
			}
			return ""; //$NON-NLS-1$
		}

		private String format(Number price) {
			return price == null ? "" : CorePlugin.getPriceFormatter().format(price); //$NON-NLS-1$
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
