/*
 * Displays the repository's announcements in a view split into three bottom tabs, each an
 * EventsTable, and files every announcement under a tab by words in its title. createPartControl
 * builds the tabs, applies the workbench theme, registers for repository notifications and queues
 * updateView on the UI thread to fill the tables from the current list, while a background
 * AnnouncementStartJob later attaches an item observer to each loaded announcement. New
 * announcements reach itemAdded, which inserts a row at the top of the matching tab and brings
 * that tab forward; removals reach collectionObserver, which disposes the rows holding that item.
 * Selecting a row opens its URL in the web browser view, the Refresh action asks the server for
 * announcements, and dispose undoes the observer and theme registrations.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;

import pk.com.obbemex.messages.KseAnnouncementRequest;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.ITradingProvider;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.ui.actions.DeleteAction;
import pk.com.obbemex.tradingterminal.core.ui.internal.Messages;
import pk.com.obbemex.tradingterminal.core.ui.views.WebBrowserView;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;
import pk.com.obbemex.tradingterminal.ext.Activator;

/**
 * The view itself observes the repository's announcement list for additions, through itemAdded,
 * while removals are handled by the separate collectionObserver field.
 */
public class AnnouncementView extends ViewPart implements ICollectionObserver {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.announcementView"; //$NON-NLS-1$

	/**
	 * Theme keys for the tab tables' colours and font; themeChangeListener applies them to the
	 * control of every tab when the theme reports a change to them.
	 */
	static final String TABLE_BACKGROUND = "ANNOUNCEMENT_TABLE_BACKGROUND"; //$NON-NLS-1$

	static final String TABLE_FOREGROUND = "ANNOUNCEMENT_TABLE_FOREGROUND"; //$NON-NLS-1$

	static final String TABLE_FONT = "ANNOUNCEMENT_TABLE_FONT"; //$NON-NLS-1$

	/**
	 * Row-level theme keys for read and new items; themeChangeListener hands them to labelProvider
	 * and refreshes viewer, which it does only when viewer is non-null.
	 */
	static final String READED_ITEM_BACKGROUND = "ANNOUNCEMENT_READED_ITEM_BACKGROUND"; //$NON-NLS-1$

	static final String READED_ITEM_FOREGROUND = "ANNOUNCEMENT_READED_ITEM_FOREGROUND"; //$NON-NLS-1$

	static final String READED_ITEM_FONT = "ANNOUNCEMENT_READED_ITEM_FONT"; //$NON-NLS-1$

	static final String NEW_ITEM_BACKGROUND = "ANNOUNCEMENT_NEW_ITEM_BACKGROUND"; //$NON-NLS-1$

	static final String NEW_ITEM_FOREGROUND = "ANNOUNCEMENT_NEW_ITEM_FOREGROUND"; //$NON-NLS-1$

	static final String NEW_ITEM_FONT = "ANNOUNCEMENT_NEW_ITEM_FONT"; //$NON-NLS-1$

	/**
	 * This view's section of the plug-in dialog settings, created in init if missing;
	 * controlListener stores column widths in it.
	 */
	IDialogSettings settings;

	Security security;

	TableViewer viewer;

	ITheme theme;

	CTabFolder tabFolder;

	/**
	 * Holds the announcement most recently turned into a row by updateView or itemAdded; it is
	 * overwritten for each row added.
	 */
	AnnouncementItem newsItem;

	Table table = null;

	DeleteAction removeSelectedAction;

	Action removeAllAction;

	Composite parent;

	/**
	 * One table per tab; the creation order in createPartControl fixes the tab indices (Mics 0,
	 * boardMeeting 1, financialResults 2) that itemAdded relies on.
	 */
	EventsTable boardMeeting;
	EventsTable Mics;
	EventsTable financialResults;

	/**
	 * Orders events newest first by comparing the dates in reverse; equal dates fall back to the
	 * ids parsed as integers, larger id first. For example, two events on the same date with ids
	 * "7" and "12" sort as 12 then 7. If either id is not numeric the NumberFormatException is
	 * swallowed and the pair counts as equal.
	 */
	private Comparator<Event> comparator = new Comparator<Event>() {
		public int compare(Event event0, Event event1) {
			int result = event1.getDate().compareTo(event0.getDate());
			try {
				// descending order
				if (result == 0) { // by id
					Integer id0 = Integer.valueOf(event0.getId());
					Integer id1 = Integer.valueOf(event1.getId());
					result = id1.compareTo(id0);
				}
			} catch (NumberFormatException e) {
			}
			return result;
		}
	};

	/**
	 * Tab captions; updateView matches tabs against the same texts written as literals, ignoring
	 * case, so a caption changed here alone leaves its tab unfilled by updateView.
	 */
	String boardMeetingTabText = "Board Meetings";
	String MicsTabText = "Miscellaneous";
	String financialResultsTabText = "Financial Results";

	/**
	 * Event colour keys; of these, setColor uses DEFAULT_BG and DEFAULT_FG for rows and setTheme
	 * uses EVENT_TABLE_FONT and EVENT_TABLE_BG for the tab folder.
	 */
	private static final String BUY_BG = "EVENT_BUY_BG"; //$NON-NLS-1$

	private static final String BUY_FG = "EVENT_BUY_FG"; //$NON-NLS-1$

	private static final String SELL_BG = "EVENT_SELL_BG"; //$NON-NLS-1$

	private static final String SELL_FG = "EVENT_SELL_FG"; //$NON-NLS-1$

	private static final String REJECTED_BG = "EVENT_REJECTED_BG"; //$NON-NLS-1$

	private static final String REJECTED_FG = "EVENT_REJECTED_FG"; //$NON-NLS-1$

	private static final String CANCELLED_BG = "EVENT_CANCELLED_BG"; //$NON-NLS-1$

	private static final String CANCELLED_FG = "EVENT_CANCELLED_FG"; //$NON-NLS-1$

	private static final String BUY_TRADE_BG = "EVENT_BUY_TRADE_BG"; //$NON-NLS-1$

	private static final String BUY_TRADE_FG = "EVENT_BUY_TRADE_FG"; //$NON-NLS-1$

	private static final String SELL_TRADE_BG = "EVENT_SELL_TRADE_BG"; //$NON-NLS-1$

	private static final String SELL_TRADE_FG = "EVENT_SELL_TRADE_FG"; //$NON-NLS-1$

	private static final String UPPER_LOCK_BG = "EVENT_UPPER_LOCK_BG"; //$NON-NLS-1$

	private static final String UPPER_LOCK_FG = "EVENT_UPPER_LOCK_FG"; //$NON-NLS-1$

	private static final String LOWER_LOCK_BG = "EVENT_LOWER_LOCK_BG"; //$NON-NLS-1$

	private static final String LOWER_LOCK_FG = "EVENT_LOWER_LOCK_FG"; //$NON-NLS-1$

	private static final String NORMAL_LOCK_BG = "EVENT_NORMAL_LOCK_BG"; //$NON-NLS-1$

	private static final String NORMAL_LOCK_FG = "EVENT_NORMAL_LOCK_FG"; //$NON-NLS-1$

	private static final String DEFAULT_BG = "EVENT_DEFAULT_BG"; //$NON-NLS-1$

	private static final String DEFAULT_FG = "EVENT_DEFAULT_FG"; //$NON-NLS-1$

	private static final String EVENT_TABLE_FONT = "EVENT_TABLE_FONT"; //$NON-NLS-1$

	private static final String EVENT_TABLE_BG = "EVENTS_TABLE_BG"; //$NON-NLS-1$

	SimpleDateFormat dateFormatter = CorePlugin.getDateFormat();

	SimpleDateFormat timeFormatter = CorePlugin.getTimeFormat();

	AnnouncementLabelProvider labelProvider = new AnnouncementLabelProvider();
	/**
	 * Announcements whose item observers this view manages; replaced in createPartControl by the
	 * repository list and then by the start job's list, and walked by dispose to detach
	 * newsItemObserver.
	 */
	List newsList = new ArrayList();
	ITradingProvider provider;

	/**
	 * Registered on both the theme manager, for theme switches, and the current theme, for single
	 * colour and font changes. The branches are ordered so the viewer null check guards only the
	 * row-level keys, while table-level keys are applied to the tabs whether or not a viewer
	 * exists.
	 */
	IPropertyChangeListener themeChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(IThemeManager.CHANGE_CURRENT_THEME)) {

				((ITheme) event.getOldValue())
						.removePropertyChangeListener(this);
				// The old theme stops notifying this listener; setTheme subscribes it to the new
				// one and reapplies the folder font and background.
				setTheme(((ITheme) event.getNewValue()));

			} else if (event.getProperty().equals(TABLE_BACKGROUND)) {
				// Each tab's control is the Table of its EventsTable, so this recolours all three
				// tables at once.
				for (CTabItem item : tabFolder.getItems())
					item.getControl().setBackground(
							theme.getColorRegistry().get(TABLE_BACKGROUND));
			} else if (event.getProperty().equals(TABLE_FOREGROUND)) {
				for (CTabItem item : tabFolder.getItems())
					item.getControl().setForeground(
							theme.getColorRegistry().get(TABLE_FOREGROUND));
			} else if (event.getProperty().equals(TABLE_FONT)) {
				for (CTabItem item : tabFolder.getItems())
					item.getControl().setFont(
							theme.getFontRegistry().get(TABLE_FONT));
			} else if (viewer == null) {
				// no table viewer to refresh: the tabs' rows take their colours from setColor
			} else if (event.getProperty().equals(NEW_ITEM_BACKGROUND)) {
				// Reached only with a non-null viewer; the label provider keeps the colour and the
				// refresh redraws every row with it.
				labelProvider.setAddedBackground(theme.getColorRegistry().get(
						NEW_ITEM_BACKGROUND));
				viewer.refresh();
			} else if (event.getProperty().equals(NEW_ITEM_FOREGROUND)) {
				labelProvider.setAddedForeground(theme.getColorRegistry().get(
						NEW_ITEM_FOREGROUND));
				viewer.refresh();
			} else if (event.getProperty().equals(NEW_ITEM_FONT)) {
				labelProvider.setAddedFont(theme.getFontRegistry().get(
						NEW_ITEM_FONT));
				viewer.refresh();
			} else if (event.getProperty().equals(READED_ITEM_BACKGROUND)) {
				labelProvider.setReadedBackground(theme.getColorRegistry().get(
						READED_ITEM_BACKGROUND));
				viewer.refresh();
			} else if (event.getProperty().equals(READED_ITEM_FOREGROUND)) {
				labelProvider.setReadedForeground(theme.getColorRegistry().get(
						READED_ITEM_FOREGROUND));
				viewer.refresh();
			} else if (event.getProperty().equals(READED_ITEM_FONT)) {
				labelProvider.setReadedFont(theme.getFontRegistry().get(
						READED_ITEM_FONT));
				viewer.refresh();
			}

		}
	};

	/**
	 * Repository observer registered in createPartControl; additions are left to the view's own
	 * itemAdded, and removals are handled here.
	 */
	ICollectionObserver collectionObserver = new ICollectionObserver() {
		public void itemAdded(Object arg) {

		}

		public void itemRemoved(Object arg) {
			// The item leaves newsList at once on the calling thread; its rows are disposed later
			// on the UI thread.
			final AnnouncementItem newsItem = (AnnouncementItem) arg;
			newsList.remove(newsItem);
			try {
				// asyncExec hands widget work to the UI thread; a disposed display throws
				// SWTException with ERROR_DEVICE_DISPOSED, which is ignored so a removal after
				// shutdown does nothing, while any other SWT error is rethrown.
				tabFolder.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!tabFolder.isDisposed()) {
							// Rows are matched by identity with their data object, so all three
							// tabs are scanned and every row holding this exact announcement is
							// disposed.
							for (CTabItem item : tabFolder.getItems())
								for (TableItem row : ((Table) item.getControl()).getItems())
									if (row.getData() == newsItem)
										row.dispose();
							// Detaching the per-item observer stops a deleted announcement from
							// triggering viewer updates.
							newsItem.deleteObserver(newsItemObserver);
						}
					}
				});
			} catch (SWTException e) {
				if (e.code != SWT.ERROR_DEVICE_DISPOSED) {
					throw e;
				}
			}
		}
	};

	/**
	 * Attached to each announcement by the start job's done handler; on a change it asks viewer to
	 * update that element on the UI thread, skipping the update once the control is disposed.
	 */
	Observer newsItemObserver = new Observer() {
		public void update(final Observable o, Object arg) {
			try {
				viewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!viewer.getControl().isDisposed()) {
							viewer.update(o, null);
						}
					}
				});
			} catch (SWTException e) {
				if (e.code != SWT.ERROR_DEVICE_DISPOSED) { // disposed view
					throw e;
				}
			}
		}
	};

	/**
	 * Stores a resized column's width in settings under a key built from its index in viewer's
	 * table, for example column2.width for the third column.
	 */
	ControlAdapter controlListener = new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			final TableColumn column = (TableColumn) e.widget;
			int index = viewer.getTable().indexOf(column);
			settings.put("column" + String.valueOf(index) + ".width", //$NON-NLS-1$ //$NON-NLS-2$
					column.getWidth());
		}
	};

	public void init(IViewSite site) throws PartInitException {
		// Deletes the announcement of each selected row in the visible tab from the repository;
		// the rows disappear later, when the repository's removal notification reaches
		// collectionObserver.
		removeSelectedAction = new DeleteAction() {
			public void run() {
				final Table table = (Table) tabFolder.getSelection()
						.getControl();
				TableItem[] selection = table.getSelection();
				for (int i = 0; i < selection.length; i++) {
					CorePlugin.getRepository().delete(
							(AnnouncementItem) selection[i].getData());
				}
			}
		};
		removeSelectedAction
				.setToolTipText(Messages.EventsView_RemoveActionTooltip);
		removeSelectedAction.setImageDescriptor(CorePlugin
				.getImageDescriptor("icons/elcl16/search_rem.gif")); //$NON-NLS-1$
		removeSelectedAction.setDisabledImageDescriptor(CorePlugin
				.getImageDescriptor("icons/dlcl16/search_rem.gif")); //$NON-NLS-1$
		// Starts disabled; the selection listener of each EventsTable enables it while a row is
		// selected.
		removeSelectedAction.setEnabled(false);
		removeAllAction = new Action() {
			public void run() {
				// Clears the repository's announcement list; any row cleanup depends on the
				// notifications that list sends to its observers.
				CorePlugin.getRepository().allAnnouncements().clear();
			}
		};
		removeAllAction
				.setToolTipText(Messages.EventsView_RemoveAllActionTooltip);
		removeAllAction.setImageDescriptor(CorePlugin
				.getImageDescriptor("icons/elcl16/search_remall.gif")); //$NON-NLS-1$
		removeAllAction.setDisabledImageDescriptor(CorePlugin
				.getImageDescriptor("icons/dlcl16/search_remall.gif")); //$NON-NLS-1$
		removeAllAction.setEnabled(false);

		super.init(site);

		// The refresh icons come from this plug-in's Activator, while the remove icons come from
		// CorePlugin.
		refreshAction.setImageDescriptor(Activator
				.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
		refreshAction.setDisabledImageDescriptor(Activator
				.getImageDescriptor("icons/dlcl16/refresh.gif")); //$NON-NLS-1$

		// MenuManager

		IMenuManager menuManager = site.getActionBars().getMenuManager();
		// Named separators give other contributions group ids to insert into; refreshAction sits
		// just after group2.
		menuManager.add(new Separator("top")); //$NON-NLS-1$
		menuManager.add(new Separator("group1")); //$NON-NLS-1$
		menuManager.add(new Separator("group2")); //$NON-NLS-1$
		menuManager.add(refreshAction);
		menuManager.add(new Separator("group3")); //$NON-NLS-1$
		menuManager.add(new Separator("group4")); //$NON-NLS-1$
		menuManager.add(new Separator("group5")); //$NON-NLS-1$
		menuManager.add(new Separator("group6")); //$NON-NLS-1$
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
		menuManager.add(new Separator("bottom")); //$NON-NLS-1$

		IToolBarManager toolBarManager = site.getActionBars()
				.getToolBarManager();
		toolBarManager.add(new Separator("begin")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group1")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group2")); //$NON-NLS-1$
		toolBarManager.add(refreshAction);
		toolBarManager.add(new Separator("group3")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group4")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group5")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group6")); //$NON-NLS-1$
		toolBarManager.add(new Separator("additions")); //$NON-NLS-1$
		toolBarManager.add(new Separator("end")); //$NON-NLS-1$

		// Reuses this view's section of the plug-in's dialog settings, creating it on first use so
		// settings is non-null afterwards.
		settings = Activator.getDefault().getDialogSettings().getSection(VIEW_ID);
		if (settings == null) {
			settings = Activator.getDefault().getDialogSettings()
					.addNewSection(VIEW_ID);
		}
		super.init(site);
	}

	
	/**
	 * Ignores null; otherwise remembers the theme for setColor and themeChangeListener, applies
	 * the folder font and background, and subscribes the listener to the theme's property changes.
	 * It needs tabFolder, so it can run only after createPartControl has built the folder.
	 */
	protected void setTheme(ITheme theme) {
		if (theme == null) {
			return;
		}
		this.theme = theme;
		tabFolder.setFont(theme.getFontRegistry().get(EVENT_TABLE_FONT));
		tabFolder.setBackground(theme.getColorRegistry().get(EVENT_TABLE_BG));
		theme.addPropertyChangeListener(themeChangeListener);
	}

	/**
	 * Gives a row the theme's default event colours; it reads theme directly, so a theme must have
	 * been set before rows are coloured.
	 */
	private void setColor(TableItem tableItem) {
		tableItem
				.setBackground(theme.getColorRegistry().get(DEFAULT_BG));
		tableItem
				.setForeground(theme.getColorRegistry().get(DEFAULT_FG));
	}

	/**
	 * Creates the tab folder with the announcement tables and starts loading
	 * the announcements.
	 */
	public void createPartControl(Composite parent) {
		// Kept so updateView and itemAdded can detect a view that was never built or is disposed
		// before touching the widgets.
		this.parent = parent;
		parent.setLayout(new GridLayout(1, true));
		Composite content = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		content.setLayout(gridLayout);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The folder shows its tabs at the bottom and fills the content area.
		tabFolder = new CTabFolder(content, SWT.BOTTOM);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Creation order fixes the indices: Miscellaneous 0, Board Meetings 1, Financial Results
		// 2.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(MicsTabText);
		Mics = new EventsTable(tabFolder);
		tabItem.setControl(Mics.getControl());

		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(boardMeetingTabText);
		boardMeeting = new EventsTable(tabFolder);
		tabItem.setControl(boardMeeting.getControl());

		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(financialResultsTabText);
		financialResults = new EventsTable(tabFolder);
		tabItem.setControl(financialResults.getControl());

		// The Miscellaneous tab is shown first.
		tabFolder.setSelection(0);

		// The fill runs after the current UI event finishes, so the theme set a few lines below is
		// already in place when updateView colours rows.
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				updateView();
			}
		});

		IThemeManager themeManager = PlatformUI.getWorkbench()
				.getThemeManager();
		if (themeManager != null) {
			theme = themeManager.getCurrentTheme();
			if (theme != null) {
				setTheme(theme);
			}
		}
		// The manager listener catches theme switches; setTheme has already subscribed the same
		// listener to the current theme's own changes.
		themeManager.addPropertyChangeListener(themeChangeListener);
		
		IToolBarManager toolBarManager = getViewSite().getActionBars()
				.getToolBarManager();
		toolBarManager.add(new Separator("begin")); //$NON-NLS-1$
		toolBarManager.add(new Separator("group5")); //$NON-NLS-1$
		toolBarManager.add(new Separator("additions")); //$NON-NLS-1$
		toolBarManager.add(new Separator("end")); //$NON-NLS-1$

		IMenuManager menuManager = getViewSite().getActionBars()
				.getMenuManager();
		menuManager.add(new Separator("begin")); //$NON-NLS-1$
		menuManager.add(new Separator("group0")); //$NON-NLS-1$
		menuManager.add(new Separator("group1")); //$NON-NLS-1$
		menuManager.add(new Separator("group2")); //$NON-NLS-1$
		menuManager.add(new Separator("group3")); //$NON-NLS-1$
		menuManager.add(new Separator("group4")); //$NON-NLS-1$
		menuManager.add(new Separator("group5")); //$NON-NLS-1$
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
		menuManager.add(new Separator("end")); //$NON-NLS-1$
		

		// The observer is removed before it is added so an earlier registration of
		// collectionObserver is dropped first.
		CorePlugin.getRepository().allAnnouncements()
				.removeCollectionObserver(collectionObserver);
		CorePlugin.getRepository().allAnnouncements()
				.addCollectionObserver(collectionObserver);
		newsList = CorePlugin.getRepository().allAnnouncements();
		
		// Background job that is not shown to the user; when it finishes, its list replaces
		// newsList and newsItemObserver is attached to each item on the UI thread so later item
		// changes reach the viewer.
		AnnouncementStartJob job = new AnnouncementStartJob();
		job.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
            	final AnnouncementStartJob job = (AnnouncementStartJob) event.getJob();
				newsList = job.getList();
                try {
					tabFolder.getDisplay().asyncExec(new Runnable() {
					    public void run() {
							newsList = job.getList();
							for (Iterator iter = newsList.iterator(); iter.hasNext();) {
	                		AnnouncementItem newsItem = (AnnouncementItem) iter.next();
								newsItem.addObserver(newsItemObserver);
							}
					    }
					});
				} catch (SWTException e) {
					 // A disposed display means the view is gone; any other SWT error is rethrown.
					 if (e.code != SWT.ERROR_DEVICE_DISPOSED) { // disposed view
						 throw e;
					 }
				}
                
            }
        });
		job.setUser(false);
        job.schedule();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Focus goes to the viewer's control only when a viewer exists and its control is alive;
		// otherwise the call does nothing.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().setFocus();
		}
	}

	/**
	 * Loads every announcement currently in the repository into the tabs, then registers this view
	 * as a collection observer so later additions reach itemAdded. syncExec blocks the caller
	 * until the rows exist; with a null or disposed parent no rows are added but the registration
	 * still happens.
	 */
	private void updateView() {
		if (parent != null && !parent.isDisposed()) {
		tabFolder.getDisplay().syncExec(new Runnable() {
			public void run() {
				Table table = null;
				AnnouncementItem o=null;
				// Works on a copy, so repository changes made during the loop cannot disturb the
				// iteration.
				ArrayList<AnnouncementItem> list = new ArrayList<AnnouncementItem>(
						CorePlugin.getRepository().allAnnouncements());
				// An empty repository leaves the tables empty; only run returns here, so the
				// registration below still happens.
				if (list.size() == 0)
					return;
				for (Iterator<AnnouncementItem> iter = list.iterator(); iter.hasNext();) {
					o = iter.next();

					newsItem = o;
					CTabItem[] items = tabFolder.getItems();
					// Each announcement is tested against every tab: a title containing BOARD
					// MEETING goes to Board Meetings, FINANCIAL RESULT to Financial Results, and
					// anything else to Miscellaneous. A title containing both phrases passes the
					// first check for one tab and the second for the other, so it lands in both.
					for (CTabItem item : items) {
						System.out.println(newsItem.getTitle().toUpperCase());
						System.out.println(item.getText());
						if (newsItem.getTitle().toUpperCase()
								.contains("BOARD MEETING")
								&& item.getText().equalsIgnoreCase(
										"Board Meetings")) {						
							table = (Table) item.getControl();
							tabFolder.setSelection(0);
							// Inserting at index 0 puts each later item above the earlier ones, so
							// rows appear in the reverse of the repository's order.
							TableItem tableItem = new TableItem(table, SWT.NONE,0);
							// The row's data is the announcement itself; getURL and
							// collectionObserver read it back from here.
							tableItem.setData(newsItem);
							tableItem.setText(0, newsItem.getDate().toLocaleString());
							// Cell order follows the product: for IMTRADE and ZAFFAR it is date,
							// source, subject; otherwise date, subject, source, matching the
							// headers that EventsTable builds.
							if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
								tableItem.setText(1, newsItem.getSource());
								tableItem.setText(2, newsItem.getTitle());
							}else{			
								tableItem.setText(1, newsItem.getTitle());
								tableItem.setText(2, newsItem.getSource());
							}							
							tableItem.setText(3, newsItem.getUrl());
							setColor(tableItem);						
						} else if (newsItem.getTitle().toUpperCase()
								.contains("FINANCIAL RESULT")
								&& item.getText().equalsIgnoreCase(
										"Financial Results")) {
							table = (Table) item.getControl();
							tabFolder.setSelection(0);
							TableItem tableItem = new TableItem(table, SWT.NONE,0);
							tableItem.setData(newsItem);
							tableItem.setText(0, newsItem.getDate().toLocaleString());
							if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
								tableItem.setText(1, newsItem.getSource());
								tableItem.setText(2, newsItem.getTitle());
							}else{			
								tableItem.setText(1, newsItem.getTitle());
								tableItem.setText(2, newsItem.getSource());
							}							
							tableItem.setText(3, newsItem.getUrl());
							
						} else if (item.getText()
								.equalsIgnoreCase("Miscellaneous")
								&& !newsItem.getTitle().toUpperCase().contains("FINANCIAL RESULT")
								&& !newsItem.getTitle().toUpperCase()
										.contains("BOARD MEETING")) {
							table = (Table) item.getControl();
							tabFolder.setSelection(0);
							TableItem tableItem = new TableItem(table, SWT.NONE,0);
							tableItem.setData(newsItem);
							tableItem.setText(0, newsItem.getDate().toLocaleString());
							if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
								tableItem.setText(1, newsItem.getSource());
								tableItem.setText(2, newsItem.getTitle());
							}else{			
								tableItem.setText(1, newsItem.getTitle());
								tableItem.setText(2, newsItem.getSource());
							}							
							tableItem.setText(3, newsItem.getUrl());
							
						} 
						
					} 
					
					
				}
			}
		});
		}
	
		// From here on, new announcements in the repository reach itemAdded.
		CorePlugin.getRepository().allAnnouncements().addCollectionObserver(this);

	}

	/**
	 * Undoes the registrations made at creation (both repository observers, the item observers on
	 * newsList, and the theme listener on the manager and on the current theme) before the part's
	 * own disposal.
	 */
	public void dispose() {
		CorePlugin.getRepository().allAnnouncements()
				.removeCollectionObserver(collectionObserver);
		CorePlugin.getRepository().allAnnouncements().removeCollectionObserver(this);
		for (Iterator iter = newsList.iterator(); iter.hasNext();) {
			AnnouncementItem newsItem = (AnnouncementItem) iter.next();
			newsItem.deleteObserver(newsItemObserver);
		}
		IThemeManager themeManager = PlatformUI.getWorkbench()
				.getThemeManager();
		themeManager.removePropertyChangeListener(themeChangeListener);
		ITheme theme = themeManager.getCurrentTheme();
		if (theme != null) {
			theme.removePropertyChangeListener(themeChangeListener);
		}
		super.dispose();
	}

	/**
	 * Wraps one tab's Table, building headers whose order depends on the product and wiring row
	 * selection to the view's remove action and browser; its own collection callbacks do nothing.
	 */
	public class EventsTable implements ICollectionObserver {

		Table table;

		TableColumn column;

		public EventsTable(Composite parent) {
			table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.FULL_SELECTION | SWT.BORDER);
			table.setHeaderVisible(true);
			table.setLinesVisible(false);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
					1));
			// A click on empty space below the rows clears the selection.
			table.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					if (table.getItem(new Point(e.x, e.y)) == null) {
						table.deselectAll();
					}
				}
			});
			table.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// getSelectionIndex returns -1 when nothing is selected, so the remove action
					// is enabled only while a row is selected.
					removeSelectedAction.setEnabled(table
							.getSelectionIndex() != -1);
					// Every selection change also opens the selected announcement's URL in the
					// browser view.
					showSelected();
				}
			});
			table.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					if (table.getItem(new Point(e.x, e.y)) == null) {
						table.deselectAll();
					}
				}
			});			
				// Paints each cell's background with its row's own colour, so the colour set by
				// setColor fills the whole cell area.
				table.addListener(SWT.EraseItem, new Listener() {
					public void handleEvent(org.eclipse.swt.widgets.Event event) {
						event.gc
								.setBackground(((TableItem) event.item).getBackground());
						event.gc.fillRectangle(event.getBounds());
					}
				});
					
			
			// The first column holds the date, wider for IMTRADE and ZAFFAR (150 against 100).
			column = new TableColumn(table, SWT.NONE);
			column.setText(Messages.EventsView_AnnouncementDate);
			if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
				column.setWidth(150);
			}else{			
				column.setWidth(100);
			}
			// The header order must match the setText indices in updateView and itemAdded: source
			// before subject for these two products, subject before source otherwise.
			if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){										
				column = new TableColumn(table, SWT.NONE);
				column.setText(Messages.EventsView_Source);
				column.setWidth(100);
				column = new TableColumn(table, SWT.NONE);
				column.setText(Messages.EventsView_Subject);
				column.setWidth(100);
				
			}else{			
				column = new TableColumn(table, SWT.NONE);
				column.setText(Messages.EventsView_Subject);
				column.setWidth(300);
				column = new TableColumn(table, SWT.NONE);
				column.setText(Messages.EventsView_Source);
				column.setWidth(200);
			}
		}

		public Control getControl() {
			return table;
		}

		public void itemAdded(Object arg) {
		}

		public void itemRemoved(Object arg) {
		}
	}

	/**
	 * Activates the web browser view and points it at the selected row's URL; without a selection
	 * the URL is null and nothing happens. A PartInitException while opening the view is logged.
	 */
	private void showSelected() {
		String url = getSelectedItem();
		if (url != null) {
			try {
				WebBrowserView browser = ((WebBrowserView) getSite()
						.getPage()
						.showView(
								"pk.com.obbemex.tradingterminal.webbrowser", "pk.com.obbemex.tradingterminal.ext", IWorkbenchPage.VIEW_ACTIVATE)); //$NON-NLS-1$ //$NON-NLS-2$
				if (browser != null) {
					browser.setUrl(url);
				}
			} catch (PartInitException e) {
				CorePlugin.logException(e);
			}
		}
	}
	
	/**
	 * Each branch resolves the URL from the currently selected tab through getURL, so the result
	 * is the URL of a selected row in the visible tab, or null.
	 */
	protected String getSelectedItem() {

		 if(tabFolder.getSelection().getText().toUpperCase().equals("BOARD MEETING")){
			 CTabItem item = tabFolder.getSelection();
			 return getURL(item);
		 }else if(tabFolder.getSelection().getText().toUpperCase().equals("MISCELENOUS")){
			 CTabItem item = tabFolder.getSelection();
			 return getURL(item);
		 }else{
			 CTabItem item = tabFolder.getSelection();
			 return getURL(item);
		 }
	}

	/**
	 * A null tab or an empty selection gives null; otherwise the selected row's announcement
	 * supplies the URL. With several rows selected, getSelectionIndex yields a single index, so
	 * only one URL is returned.
	 */
	private String getURL(CTabItem item) {
		if (item != null) {
			Table table = (Table) item.getControl();
			int index = table.getSelectionIndex();
			if (index == -1)
				return null;

			TableItem tabItem = table.getItem(index);
			return ((AnnouncementItem) tabItem.getData()).getUrl();
		} else
			return null;
	}

	/**
	 * Called by the repository list for each new announcement; on the UI thread it inserts a row
	 * at the top of the matching tab, selects that tab and packs its columns. Tabs are taken by
	 * index, so the creation order in createPartControl must stay Miscellaneous, Board Meetings,
	 * Financial Results. It returns at once if the view was never built or is disposed.
	 */
	public void itemAdded(final Object o) {
		if (parent == null || parent.isDisposed())
			return;

		// syncExec makes the notifier wait until the row is in place.
		tabFolder.getDisplay().syncExec(new Runnable() {

			public void run() {
				newsItem = (AnnouncementItem) o;
				Table table = null;
				CTabItem[] items = tabFolder.getItems();
				// Board meetings are checked first, so a title with both phrases goes to Board
				// Meetings only, unlike in updateView.
				if (newsItem.getTitle().toUpperCase()
						.contains("BOARD MEETING")) {
					table = (Table) items[1].getControl();
					tabFolder.setSelection(items[1]);
					TableItem tableItem = new TableItem(table, SWT.NONE,0);
					tableItem.setData(newsItem);
					tableItem.setText(0, newsItem.getDate().toLocaleString());
					if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
						tableItem.setText(1, newsItem.getSource());
						tableItem.setText(2, newsItem.getTitle());
					}else{			
						tableItem.setText(1, newsItem.getTitle());
						tableItem.setText(2, newsItem.getSource());
					}							
					tableItem.setText(3, newsItem.getUrl());
					setColor(tableItem);

				} else if (newsItem.getTitle().toUpperCase()
						.contains("FINANCIAL RESULT")) {
					table = (Table) items[2].getControl();
					tabFolder.setSelection(items[2]);
					TableItem tableItem = new TableItem(table, SWT.NONE,0);
					tableItem.setData(newsItem);
					tableItem.setText(0, newsItem.getDate().toLocaleString());					
					if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
						tableItem.setText(1, newsItem.getSource());
						tableItem.setText(2, newsItem.getTitle());
					}else{			
						tableItem.setText(1, newsItem.getTitle());
						tableItem.setText(2, newsItem.getSource());
					}							
					tableItem.setText(3, newsItem.getUrl());
					setColor(tableItem);
				} else {
					table = (Table) items[0].getControl();
					tabFolder.setSelection(items[0]);

					TableItem tableItem = new TableItem(table, SWT.NONE,0);
					tableItem.setData(newsItem);
					tableItem.setText(0, newsItem.getDate().toLocaleString());
					if(Resources.PRODUCT_NAME==ProductNames.IMTRADE ||Resources.PRODUCT_NAME==ProductNames.ZAFFAR){			
						tableItem.setText(1, newsItem.getSource());
						tableItem.setText(2, newsItem.getTitle());
					}else{			
						tableItem.setText(1, newsItem.getTitle());
						tableItem.setText(2, newsItem.getSource());
					}							
					tableItem.setText(3, newsItem.getUrl());
					setColor(tableItem);
				}
				// Packing resizes every column of the chosen table to fit its content, replacing
				// the fixed widths set in EventsTable.
				for (int i = 0; i < table.getColumnCount(); i++) {
					table.getColumn(i).pack();
				}
			}
		});
		CorePlugin.getRepository().allAnnouncements()
				.addCollectionObserver(this);
		// A relayout of the folder is queued on the default display after the insertion; any
		// exception is printed and swallowed so a failed layout does not disturb the notifier.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					tabFolder.layout();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Removals are handled by collectionObserver instead.
	 */
	public void itemRemoved(Object arg) {
	}


	/**
	 * Sends a KseAnnouncementRequest carrying this client's id to the server link, but only while
	 * Resources reports a server connection; otherwise a click does nothing.
	 */
	Action refreshAction = new Action("Refresh") { //$NON-NLS-1$
		public void run() {
			if (Resources.isServerConnected("", false, true)) {
				KseAnnouncementRequest req = new KseAnnouncementRequest(
						Resources.clientId);
				Resources.getServerLink("", false, true).writeData(req);
			}

		}
	};
}
