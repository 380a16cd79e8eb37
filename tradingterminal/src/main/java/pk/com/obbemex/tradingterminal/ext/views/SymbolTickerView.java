/*
 * Shows a ticker of securities the user picks, built on TickerView and its inherited tickerData
 * list. The chosen security ids are kept as a comma-separated string in the plugin preferences. On
 * creation each id is resolved to a Security, its quote monitor gets the shared observer, the feed
 * monitor is started for it, and a TickerData label is added. Quote updates of type "LLT" redraw
 * the matching label and its colour. Clicking a label opens the quote request view for that
 * security, and the settings action replaces the whole list.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.FeedMonitor;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.ui.views.TickerView;
import pk.com.obbemex.tradingterminal.ext.Activator;
import pk.com.obbemex.tradingterminal.ext.dialog.SymbolSettingDialog;
import pk.com.obbemex.tradingterminal.trading.views.QuoteRequestView;

public class SymbolTickerView extends TickerView {
	public final static String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.SymbolTickerView";

	Composite parent;
	Action symbolListSettingAction;
	final static String PREF_SYMBOL_LIST_SETTINGS = "STV_SYMBOL_LIST_SETTINGS";
	IPreferenceStore prefs;

	NumberFormat priceFormat = CorePlugin.getPriceFormatter();
	NumberFormat percentFormat = CorePlugin.getPercentageFormatter();
	/**
	 * Securities currently shown; dispose walks this list to unsubscribe, so it must stay in step
	 * with tickerData.
	 */
	ArrayList<Security> symbolList = new ArrayList<Security>();

	public SymbolTickerView() {
		super("STV_", "ext.SymbolTicker");
	}

	MouseListener mouseClickListener = new MouseListener() {

		public void mouseUp(MouseEvent e) {
		}

		// The Label's data is expected to be a TickerData whose id is looked up in the repository.
		// showView opens or brings forward the quote request view, and the security is passed only
		// when the lookup succeeds.
		public void mouseDown(final MouseEvent e) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {

						if (e.getSource() instanceof Label) {
							Label lbl = (Label) e.getSource();
							TickerData data = (TickerData) lbl.getData();
							Security sec = CorePlugin.getRepository()
									.getSecurityById(data.getId());
							IWorkbenchPage page = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage();
							QuoteRequestView qrView = (QuoteRequestView) page
									.showView("pk.com.obbemex.tradingterminal.trading.quoteRequest");
							if (sec != null) {
								qrView.setSecurity(sec);
							}
						}
					} catch (PartInitException e1) {
						e1.printStackTrace();
					}
				}
			});
		}

		public void mouseDoubleClick(MouseEvent e) {
		}
	};

	/**
	 * prefs is set here because createPartControl reads the symbol list from it right after init.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		prefs = Activator.getDefault().getPreferenceStore();
	}

	public void createPartControl(Composite parent) {
		// parent is assigned before the superclass builds its controls because the click listener
		// needs it to reach the Display.
		this.parent = parent;
		super.createPartControl(parent);
		addMouseClickListener(mouseClickListener);
		createActions();
		String[] ids = prefs.getString(PREF_SYMBOL_LIST_SETTINGS).split(",");
		for (int i = 0; i < ids.length; i++) {
			Security sec = CorePlugin.getRepository().getSecurityById(ids[i]);
			if (sec != null) {
				symbolList.add(sec);
				addToList(sec);
			}
		}

	}

	/**
	 * Subscribes to quote updates and the feed, then builds the initial label. The TickerData
	 * starts with an empty label that formateLabel fills in before the entry is added.
	 */
	private void addToList(Security sec) {
		sec.getQuoteMonitor().addObserver(securityObserver);
		FeedMonitor.monitor(sec);
		TickerData data = new TickerData(sec.getId(), "", sec.getDescription());
		formateLabel(sec, data);
		tickerData.add(data);
	}

	private void removeFromList(TickerData data) {
		Security s = CorePlugin.getRepository().getSecurityById(data.getId());
		if (s != null) {
			s.getQuoteMonitor().deleteObserver(securityObserver);
			FeedMonitor.cancelMonitor(s);
			tickerData.remove(data);
		}
	}

	/**
	 * Builds " SYMBOL  last (change : percent) " and sets a colour key from the sign of the
	 * change. A "+" is added only for positive changes, because the formatters already print the
	 * minus sign of a negative change. A zero change gets the same text as a negative one but the
	 * equal colour.
	 */
	private String formateLabel(Security sec, TickerData data) {
		String lable = " " + sec.getSymbol() + "  ";
		if (sec.getChange() > 0) {
			lable = lable + priceFormat.format(sec.getQuote().getLast()) + " (+"
					+ priceFormat.format(sec.getChange()) + " : +"
					+ percentFormat.format(sec.getChangePerc()) + ") ";

			data.setColor("FG_COLOR_POSITIVE");
		} else if (sec.getChange() < 0) {
			lable = lable + priceFormat.format(sec.getQuote().getLast()) + " ("
					+ priceFormat.format(sec.getChange()) + " : "
					+ percentFormat.format(sec.getChangePerc()) + ") ";

			data.setColor("FG_COLOR_NEGATIVE");
		} else {
			lable = lable + priceFormat.format(sec.getQuote().getLast()) + " ("
					+ priceFormat.format(sec.getChange()) + " : "
					+ percentFormat.format(sec.getChangePerc()) + ") ";
			data.setColor("FG_COLOR_EQUAL");

		}
		data.setLabel(lable);
		data.clearChanged();
		return lable;
	}

	private void createActions() {
		symbolListSettingAction = new Action("Symbol Settings") {
			public void run() {
				// The dialog gets a copy of the list, so the shown securities change only when it
				// closes with OK.
				SymbolSettingDialog dialog = new SymbolSettingDialog(
						new ArrayList<Security>(symbolList), prefs, "STV");
				if (dialog.open() == Window.OK) {
					// Each pass removes the current head of tickerData and unsubscribes its
					// security before the new list is installed.
					while (tickerData.size() > 0) {
						removeFromList(tickerData.get(0));

					}
					symbolList = dialog.getSymbolList();
					prefs.setValue(PREF_SYMBOL_LIST_SETTINGS, dialog
							.getPreference().toString());
					for (int i = 0; i < symbolList.size(); i++) {
						addToList(symbolList.get(i));
					}

				}
			}
		};

		symbolListSettingAction.setToolTipText("Symbol Settings");
		symbolListSettingAction.setImageDescriptor(Activator
				.getImageDescriptor("icons/etool16/coins_add.png"));

		IMenuManager menuManager = super.getViewSite().getActionBars()
				.getMenuManager();
		menuManager.appendToGroup("top", symbolListSettingAction);

		IToolBarManager toolBarManager = super.getViewSite().getActionBars()
				.getToolBarManager();
		toolBarManager.appendToGroup("top", symbolListSettingAction);
	}

	/**
	 * Finds the first ticker entry with the same id and redraws only that label; other quote types
	 * are ignored.
	 */
	Observer securityObserver = new Observer() {
		public void update(Observable arg0, Object arg1) {
			if (arg1 instanceof Security) {
				Security s = (Security) arg1;
				if (s != null && s.getQuote().getQuoteType().equals("LLT")) {
					for (int i = 0; i < tickerData.size(); i++) {
						TickerData data = tickerData.get(i);
						if (data.getId().equals(s.getId())) {
							formateLabel(s, data);
							break;
						}
					}
				}
			}
		}

	};

	public void setFocus() {

	}

	/**
	 * Unsubscribes from the securities in symbolList, not from the entries in tickerData.
	 */
	public void dispose() {
		for (int i = 0; i < symbolList.size(); i++) {
			symbolList.get(i).getQuoteMonitor().deleteObserver(securityObserver);
			FeedMonitor.cancelMonitor(symbolList.get(i));
		}
		super.dispose();
	}

}
