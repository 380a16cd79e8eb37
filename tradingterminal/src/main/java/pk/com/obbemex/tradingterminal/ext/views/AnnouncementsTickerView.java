/*
 * Ticker view that shows the repository's announcements as scrolling entries and keeps them in
 * step with that list. In init it registers an observer on the repository's announcement list so
 * later additions and removals reach addToList and removeFromList. In createPartControl it sorts
 * the current announcements newest first, adds one ticker entry per item, and installs the click
 * listener and the Update action. Clicking an entry opens the web browser view on that entry's
 * link, and dispose unregisters the observer.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import pk.com.obbemex.messages.KseAnnouncementRequest;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.ui.views.TickerView;
import pk.com.obbemex.tradingterminal.core.ui.views.WebBrowserView;
import pk.com.obbemex.tradingterminal.ext.Activator;

public class AnnouncementsTickerView extends TickerView {
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.announcementsTickerView";
	Composite parent;
	IPreferenceStore prefs;
	ICollectionObserver announcementsObserver;
	Action refreshAction = new Action("Update") {
		public void run() {
			// The request is sent only when a server link is connected; otherwise the action does
			// nothing.
			if (Resources.isServerConnected("", false, true)) {
				KseAnnouncementRequest req = new KseAnnouncementRequest(
						Resources.clientId);
				Resources.getServerLink("", false, true).writeData(req);
			}
		}
	};

	public AnnouncementsTickerView() {
		super("ATV_", "news.AnnouncementsTicker");
	}

	MouseListener mouseClickListener = new MouseListener() {
		public void mouseUp(MouseEvent e) {
		}

		public void mouseDown(final MouseEvent e) {
			// The browser is opened later on the display's UI thread, so the handler returns
			// immediately; the event is final so the runnable can read its source.
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (e.getSource() instanceof Label) {
						Label lbl = (Label) e.getSource();
						// The label's data is the TickerData the ticker attached to it; labels
						// with no data are ignored.
						TickerData data = (TickerData) lbl.getData();
						if (data != null) {
							try {
								// showView opens the browser view or brings it forward; the string
								// passed to setUrl is the entry's tooltip.
								WebBrowserView browser = (WebBrowserView) getSite()
										.getPage().showView("pk.com.obbemex.tradingterminal.webbrowser",
												"pk.com.obbemex.tradingterminal.ext",
												IWorkbenchPage.VIEW_ACTIVATE);
								if (browser != null) {
									browser.setUrl(data.getTooltip());
								}
							} catch (PartInitException e1) {
								CorePlugin.logException(e1);
							}
						}
					}
				}
			});
		}

		public void mouseDoubleClick(MouseEvent e) {

		}
	};

	public void init(IViewSite site) throws PartInitException {
		super.init(site);

		refreshAction.setImageDescriptor(Activator
				.getImageDescriptor("icons/elcl16/refresh.gif"));
		refreshAction.setDisabledImageDescriptor(Activator
				.getImageDescriptor("icons/dlcl16/refresh.gif"));

		// The observer is stored in a field so dispose can remove exactly this instance from the
		// repository list.
		CorePlugin.getRepository().allAnnouncements()
				.addCollectionObserver(announcementsObserver = new ICollectionObserver() {
					public void itemRemoved(final Object o) {
						if (o instanceof AnnouncementItem) {
							removeFromList((AnnouncementItem) o);
						}
					}

					public void itemAdded(final Object o) {
						if (o instanceof AnnouncementItem) {
							addToList((AnnouncementItem) o);
						}
					}
				});
	}

	public void createPartControl(Composite parent) {
		// The parent is saved first because the click listener needs its display to schedule work.
		this.parent = parent;
		super.createPartControl(parent);
		addMouseClickListener(mouseClickListener);
		createActions();

		ObservableList<AnnouncementItem> list = CorePlugin.getRepository().allAnnouncements();
		// Sorts the repository's own list in place, newest first, before creating entries.
		Collections.sort(list, newsComparator);
		for (int i = 0; i < list.size(); i++) {
			addToList(list.get(i));
		}
	}

	private void addToList(AnnouncementItem news) {
		TickerData data = new TickerData(news.getTitle(), news.getTitle(),
				news.getUrl());
		// alternate colors between consecutive ticker entries
		data.setColor("FG_COLOR_POSITIVE");
		// Colors alternate by position: with 0 entries present the new one is negative, with 1 it
		// is positive, with 2 negative again.
		if (tickerData.size() % 2 == 0) {
			data.setColor("FG_COLOR_NEGATIVE");
		}
		tickerData.add(data);
	}

	private void removeFromList(AnnouncementItem news) {
		// Entries are matched to the announcement by id, not by title.
		for (int i = 0; i < tickerData.size(); i++) {
			TickerData temp = tickerData.get(i);
			if (temp.getId().equals(news.getId())) {
				tickerData.remove(temp);
			}
		}
	}

	private void createActions() {
		IActionBars actionBars = super.getViewSite().getActionBars();

		IMenuManager menuManager = actionBars.getMenuManager();
		// The same Update action is added to the "top" group of both the view menu and the
		// toolbar.
		menuManager.appendToGroup("top", refreshAction);

		IToolBarManager toolBarManager = super.getViewSite().getActionBars()
				.getToolBarManager();
		toolBarManager.appendToGroup("top",
				refreshAction);
	}

	/**
	 * Compares e2 to e1, reversing date order, so a later date sorts ahead of an earlier one.
	 */
	Comparator<AnnouncementItem> newsComparator = new Comparator<AnnouncementItem>() {
		public int compare(AnnouncementItem e1, AnnouncementItem e2) {
			return e2.getDate().compareTo(
					e1.getDate());
		}
	};

	public void setFocus() {
	}

	public void dispose() {
		// Removing the observer keeps repository changes from reaching a disposed view.
		CorePlugin.getRepository().allAnnouncements().removeCollectionObserver(announcementsObserver);
		super.dispose();
	}
}
