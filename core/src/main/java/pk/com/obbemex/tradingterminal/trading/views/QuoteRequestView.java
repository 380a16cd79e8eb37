/*
 * Shows every field of one security's quote as a label beside its caption and keeps the labels
 * current. setSecurity swaps the followed security: it stops observing and monitoring the old one,
 * starts both for the new one, and then fills the labels at once. Quote changes reach update,
 * which hands showQuote to the display's thread through asyncExec, so the labels are only set
 * there. dispose stops the observing and monitoring of the current security.
 */
package pk.com.obbemex.tradingterminal.trading.views;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.FeedMonitor;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.feed.Quote;

/**
 * Shows the quote of one security, field by field, and follows it while the feed updates it.
 */
@SuppressWarnings("deprecation")
public class QuoteRequestView extends ViewPart implements Observer {

	/** The ID of the view as specified by the extension. */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.trading.quoteRequest"; //$NON-NLS-1$

	/**
	 * The order of FIELDS must match the texts array built in showQuote, index by index, and its
	 * length sizes values.
	 */
	private static final String[] FIELDS = { "Symbol", "Description", "Last Price", "Change", "Change %", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Last Volume", "Buy", "Buy Volume", "Sell", "Sell Volume", "Open", "High", "Low", "Close", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"Average", "Upper Limit", "Lower Limit", "Total Trades", "Turnover", "Last Trade Time" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private Composite parent;
	/**
	 * Holds one value label per field, made by createPartControl; the entries stay null until
	 * then.
	 */
	private Label[] values = new Label[FIELDS.length];
	private Security security;

	public void createPartControl(Composite parent) {
		this.parent = parent;
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		for (int i = 0; i < FIELDS.length; i++) {
			new Label(content, SWT.NONE).setText(FIELDS[i] + ":"); //$NON-NLS-1$
			values[i] = new Label(content, SWT.NONE);
			values[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	/** Shows the quote of the given security, in place of the one shown before. */
	public void setSecurity(Security security) {
		// Unhooks the previous security first, so that its feed changes no longer overwrite the
		// labels of the new one.
		if (this.security != null) {
			this.security.getQuoteMonitor().deleteObserver(this);
			FeedMonitor.cancelMonitor(this.security);
		}
		this.security = security;
		// The security must not be null, because its id and quote monitor are read here.
		setContentDescription(security.getId());
		security.getQuoteMonitor().addObserver(this);
		FeedMonitor.monitor(security);
		// Fills the labels now instead of waiting for the next feed change.
		showQuote();
	}

	private void showQuote() {
		// Returns early before createPartControl has built the labels, or after they are disposed,
		// as when a queued asyncExec runs after the view has closed.
		if (security == null || values[0] == null || values[0].isDisposed())
			return;
		Quote quote = security.getQuote();
		// Values that may be null, such as change, change percent, open to average and the date,
		// become ""; the others go straight to the formatters.
		String[] texts = {
				security.getExchange() + " " + security.getMarket() + " " + security.getSymbol(), //$NON-NLS-1$ //$NON-NLS-2$
				security.getDescription(),
				CorePlugin.getPriceFormatter().format(quote.getLast()),
				format(security.getChange()),
				security.getChangePerc() == null ? "" : CorePlugin.getPercentageFormatter().format(security.getChangePerc()), //$NON-NLS-1$
				CorePlugin.getNumberFormatter().format(quote.getVolume()),
				CorePlugin.getPriceFormatter().format(quote.getBid()),
				CorePlugin.getNumberFormatter().format(quote.getBidSize()),
				CorePlugin.getPriceFormatter().format(quote.getAsk()),
				CorePlugin.getNumberFormatter().format(quote.getAskSize()),
				format(security.getOpen()),
				format(security.getHigh()),
				format(security.getLow()),
				format(security.getClose()),
				format(security.getAverage()),
				CorePlugin.getPriceFormatter().format(security.getUpperLimit()),
				CorePlugin.getPriceFormatter().format(security.getLowerLimit()),
				CorePlugin.getNumberFormatter().format(security.getTotalTrades()),
				CorePlugin.getNumberFormatter().format(security.getTotalTurnover()),
				quote.getDate() == null ? "" : CorePlugin.getTimeFormat().format(quote.getDate()) }; //$NON-NLS-1$
		for (int i = 0; i < values.length; i++)
			values[i].setText(texts[i] == null ? "" : texts[i]); //$NON-NLS-1$
		// Lays the content out again so that the labels resize to their new text.
		values[0].getParent().layout();
	}

	private String format(Number price) {
		return price == null ? "" : CorePlugin.getPriceFormatter().format(price); //$NON-NLS-1$
	}

	/**
	 * Runs on every change of the quote monitor; arg is ignored, and the whole quote is redrawn.
	 */
	public void update(Observable o, Object arg) {
		if (parent != null && !parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					showQuote();
				}
			});
		}
	}

	public void setFocus() {
		if (parent != null && !parent.isDisposed())
			parent.setFocus();
	}

	/**
	 * Removes the observer and the feed monitor so that the feed stops calling a disposed view.
	 */
	public void dispose() {
		if (security != null) {
			security.getQuoteMonitor().deleteObserver(this);
			FeedMonitor.cancelMonitor(security);
		}
		super.dispose();
	}
}
