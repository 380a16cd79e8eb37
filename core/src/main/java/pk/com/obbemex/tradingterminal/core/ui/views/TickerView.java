package pk.com.obbemex.tradingterminal.core.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.ITheme;

import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.ui.actions.ColorAndFontAction;

/**
 * A ticker that scrolls the items of tickerData across the view, one Label per item, whose data
 * is the TickerData. Subclasses fill tickerData (from any thread); the display follows the list,
 * and the items' texts and colours, at every step of the scroll.
 * <p>
 * The colours and font come from the current theme under the view's prefix: prefix + "BG_COLOR",
 * prefix + "FONT", and prefix + the item's colour key (e.g. "STV_FG_COLOR_POSITIVE"). The theme id
 * is the theme category of those keys, shown by the Colors and Fonts action of the view menu.
 * The view menu and toolbar have a group "top" for the subclasses' actions.
 */
public class TickerView extends ViewPart {

	/** True to move the items from left to right; shared by all tickers. */
	public static boolean leftToRight = false;

	/** Milliseconds between two steps of one pixel; shared by all tickers. */
	public static int timeInterval = 30;

	/** The items shown, in order. */
	protected List<TickerData> tickerData = new CopyOnWriteArrayList<TickerData>();

	private static final int GAP = 20;

	private String prefix;
	private String themeId;
	private ITheme theme;
	private Composite ticker;
	private List<Label> labels = new ArrayList<Label>();
	private List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
	private int offset = 0;

	private IPropertyChangeListener themeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (ticker == null || ticker.isDisposed())
				return;
			ticker.setBackground(theme.getColorRegistry().get(prefix + "BG_COLOR")); //$NON-NLS-1$
			for (int i = 0; i < labels.size(); i++) {
				labels.get(i).setFont(theme.getFontRegistry().get(prefix + "FONT")); //$NON-NLS-1$
				labels.get(i).pack();
			}
		}
	};

	private Runnable step = new Runnable() {
		public void run() {
			if (ticker == null || ticker.isDisposed())
				return;
			updateLabels();
			moveLabels();
			ticker.getDisplay().timerExec(timeInterval, this);
		}
	};

	/**
	 * @param prefix prefix of the view's theme keys, e.g. "STV_"
	 * @param themeId theme category of the view's colours and font, e.g. "ext.SymbolTicker"
	 */
	public TickerView(String prefix, String themeId) {
		this.prefix = prefix;
		this.themeId = themeId;
	}

	public void createPartControl(Composite parent) {
		theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
		theme.addPropertyChangeListener(themeListener);

		ticker = new Composite(parent, SWT.NONE);
		ticker.setBackground(theme.getColorRegistry().get(prefix + "BG_COLOR")); //$NON-NLS-1$

		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
		menuManager.add(new Separator("top")); //$NON-NLS-1$
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
		menuManager.add(new ColorAndFontAction(new String[] { themeId }));
		getViewSite().getActionBars().getToolBarManager().add(new Separator("top")); //$NON-NLS-1$

		ticker.getDisplay().timerExec(timeInterval, step);
	}

	/**
	 * Adds a listener to the label of every item, present and to come. The label's data is its
	 * TickerData.
	 */
	public void addMouseClickListener(MouseListener listener) {
		mouseListeners.add(listener);
		for (int i = 0; i < labels.size(); i++)
			labels.get(i).addMouseListener(listener);
	}

	/** Makes the labels follow tickerData: the items, their texts and their colours. */
	private void updateLabels() {
		Object[] data = tickerData.toArray();
		boolean same = data.length == labels.size();
		for (int i = 0; same && i < data.length; i++)
			same = labels.get(i).getData() == data[i];
		if (!same) {
			for (int i = 0; i < labels.size(); i++)
				labels.get(i).dispose();
			labels.clear();
			for (int i = 0; i < data.length; i++) {
				Label label = new Label(ticker, SWT.NONE);
				label.setData(data[i]);
				label.setFont(theme.getFontRegistry().get(prefix + "FONT")); //$NON-NLS-1$
				label.setToolTipText(((TickerData) data[i]).getTooltip());
				for (int j = 0; j < mouseListeners.size(); j++)
					label.addMouseListener(mouseListeners.get(j));
				labels.add(label);
			}
		}
		for (int i = 0; i < labels.size(); i++) {
			Label label = labels.get(i);
			TickerData item = (TickerData) label.getData();
			String text = item.getLabel() == null ? "" : item.getLabel(); //$NON-NLS-1$
			if (!text.equals(label.getText())) {
				label.setText(text);
				label.pack();
			}
			Color color = theme.getColorRegistry().get(prefix + item.getColor());
			if (color != null && !color.equals(label.getForeground()))
				label.setForeground(color);
		}
	}

	/** Moves the labels one pixel; the line starts again at the other side once it has gone by. */
	private void moveLabels() {
		int width = ticker.getClientArea().width;
		int height = ticker.getClientArea().height;
		int length = 0;
		for (int i = 0; i < labels.size(); i++)
			length += labels.get(i).getSize().x + GAP;

		if (leftToRight) {
			offset++;
			if (offset > width)
				offset = -length;
		} else {
			offset--;
			if (offset < -length)
				offset = width;
		}

		int x = offset;
		for (int i = 0; i < labels.size(); i++) {
			Point size = labels.get(i).getSize();
			labels.get(i).setLocation(x, (height - size.y) / 2);
			x += size.x + GAP;
		}
	}

	public void setFocus() {
		if (ticker != null && !ticker.isDisposed())
			ticker.setFocus();
	}

	public void dispose() {
		if (theme != null)
			theme.removePropertyChangeListener(themeListener);
		if (ticker != null && !ticker.isDisposed())
			ticker.getDisplay().timerExec(-1, step);
		super.dispose();
	}
}
