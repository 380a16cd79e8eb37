package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.menus.IMenuService;
import org.junit.Test;

import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.ext.views.AnnouncementView;
import pk.com.obbemex.tradingterminal.ext.views.AnnouncementsTickerView;
import pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView;

/**
 * The terminal's announcement and news views against the stand-in server's announcements
 * (served as pages on its web port) and admin news, and the announcement preference page.
 */
public class NewsViewsTest {

	private static String page(String id) {
		return "http://localhost:" + UI.WEB_PORT + "/announcements/" + id + ".html";
	}

	/** The tables of the three tabs, with their titles. */
	private static List<Table> tabs(Composite parent) {
		CTabFolder folder = UI.find(parent, CTabFolder.class, 0);
		assertEquals("Miscellaneous|Board Meetings|Financial Results", UI.sync(() -> folder.getItem(0).getText() + "|"
				+ folder.getItem(1).getText() + "|" + folder.getItem(2).getText()));
		return UI.sync(() -> List.of((Table) folder.getItem(0).getControl(), (Table) folder.getItem(1).getControl(),
				(Table) folder.getItem(2).getControl()));
	}

	/** Shows the tab and selects its first row, as a click does. */
	private static void select(Composite parent, int tab) {
		CTabFolder folder = UI.find(parent, CTabFolder.class, 0);
		UI.async(() -> {
			folder.setSelection(tab);
			Table table = (Table) folder.getItem(tab).getControl();
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * announcements.csv: one miscellaneous announcement, one board meeting and two financial
	 * results, the newest on top; reopened, the view shows each once and still opens them.
	 */
	@Test
	public void announcementViewRefreshFillsTheTabsAndASelectionOpensThePage() {
		IViewPart view = Views.open(AnnouncementView.VIEW_ID);
		Views.runMenuAction(view, "Refresh");
		UI.waitFor("the announcements", () -> CorePlugin.getRepository().allAnnouncements().size() == 4);
		List<Table> tables = tabs(Views.parent(view));
		assertEquals("Trading of KSE Index Fund units begins", Views.rows(tables.get(0), 1).get(0).get(1));
		assertEquals("BOARD MEETING OF PAKISTAN STATE OIL", Views.rows(tables.get(1), 1).get(0).get(1));
		assertEquals("FINANCIAL RESULT FOR THE HALF YEAR OF HUB POWER", Views.rows(tables.get(2), 2).get(0).get(1));
		select(Views.parent(view), 2);
		Views.closeBrowserOn(page("2"));
		Views.close(view);

		view = Views.open(AnnouncementView.VIEW_ID);
		tables = tabs(Views.parent(view));
		assertEquals(1, Views.rows(tables.get(0), 1).size());
		assertEquals(1, Views.rows(tables.get(1), 1).size());
		assertEquals(2, Views.rows(tables.get(2), 2).size());
		select(Views.parent(view), 1);
		Views.closeBrowserOn(page("1"));
		Views.close(view);
	}

	@Test
	public void announcementsTickerScrollsTheAnnouncementsAndAClickOpensThePage() {
		IViewPart view = Views.open(AnnouncementsTickerView.VIEW_ID);
		Views.runMenuAction(view, "Update");
		Composite parent = Views.parent(view);
		List<Label> labels = new ArrayList<Label>();
		UI.waitFor("the announcements", () -> {
			labels.clear();
			labels.addAll(UI.all(parent, Label.class));
			return labels.size() == 4;
		});
		Set<String> titles = new HashSet<String>();
		Label hub = null;
		for (Label label : labels) {
			titles.add(UI.sync(label::getText));
			if (page("2").equals(UI.sync(() -> ((TickerData) label.getData()).getTooltip())))
				hub = label;
		}
		assertEquals(Set.of("BOARD MEETING OF PAKISTAN STATE OIL", "FINANCIAL RESULT FOR THE HALF YEAR OF HUB POWER",
				"Trading of KSE Index Fund units begins", "FINANCIAL RESULT FOR THE QUARTER OF OIL AND GAS DEVELOPMENT"),
				titles);
		UI.send(hub, SWT.MouseDown);
		Views.closeBrowserOn(page("2"));
		Views.close(view);
	}

	/**
	 * The news ticker shows the admin news the server answers at open and on a new login; the
	 * Speed Dialog of its menu sets the tickers' direction and speed (at least 5 ms a step).
	 */
	@Test
	public void marqueeShowsTheNewsAtOpenAndOnLoginAndItsMenuOpensTheSpeedDialog() {
		List<Object> replies = new CopyOnWriteArrayList<Object>();
		ICollectionObserver observer = new ICollectionObserver() {
			public void itemAdded(Object o) {
				if (o instanceof AdminNewsResponse || o instanceof LoginConfirmation)
					replies.add(o);
			}

			public void itemRemoved(Object o) {
			}
		};
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(observer);
		IViewPart view = Views.open(MarqueeTickerView.VIEW_ID);
		try {
			UI.waitFor("the news", () -> replies.size() >= 1);
			String news = ((AdminNewsResponse) replies.get(0)).getMessage();
			Composite parent = Views.parent(view);
			UI.waitFor("the news shown", () -> UI.all(parent, Label.class).size() == 1
					&& news.equals(UI.sync(UI.find(parent, Label.class, 0)::getText)));

			Resources.getServerLink("", false, true)
					.writeData(new LoginMessage("ADMIN", "ADMIN", "", -1, true, LoginMessage.ECLIPSE_TERMINAL));
			UI.waitFor("the news after the login", () -> replies.size() >= 3);
			assertTrue(replies.get(1) instanceof LoginConfirmation);
			assertEquals(news, ((AdminNewsResponse) replies.get(2)).getMessage());
		} finally {
			CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(observer);
		}

		UI.async(() -> { // its menu as the view shows it, with the contributions to menu:<view id>
			IMenuService menus = view.getSite().getService(IMenuService.class);
			MenuManager manager = new MenuManager();
			manager.add(new Separator("additions"));
			menus.populateContributionManager(manager, "menu:" + MarqueeTickerView.VIEW_ID);
			Menu menu = manager.createContextMenu(Views.parent(view));
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if (item.getText().equals("Ticker Speed..."))
					item.notifyListeners(SWT.Selection, new Event());
			menus.releaseContributions(manager);
			manager.dispose();
		});
		Shell dialog = UI.shell("Speed Dialog");
		Button direction = UI.find(dialog, Button.class, 0);
		Slider speed = UI.find(dialog, Slider.class, 0);
		UI.sync(() -> {
			direction.setSelection(true);
			direction.notifyListeners(SWT.Selection, new Event());
			speed.setSelection(50);
			speed.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertTrue(MarqueeTickerView.leftToRight);
		assertEquals(50, MarqueeTickerView.timeInterval);
		UI.sync(() -> {
			speed.setSelection(2);
			speed.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertEquals(5, MarqueeTickerView.timeInterval);
		UI.press(UI.button(dialog, "OK"));
		UI.waitFor("the dialog to close", () -> !UI.isOpen(dialog));
		MarqueeTickerView.leftToRight = false;
		MarqueeTickerView.timeInterval = 30;
		Views.close(view);
	}

	/**
	 * The page keeps its values in the core's store: the sound alert, and the notification time
	 * or "Block on open"; the choice between them is only open while notifications are enabled.
	 */
	@Test
	public void announcementPreferencePageKeepsItsValuesInTheCoresStore() {
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		Shell dialog = openPage();
		Button time = UI.button(dialog, "Notification time");
		UI.sync(() -> {
			enable(dialog, 0).setSelection(true);
			enable(dialog, 1).setSelection(false);
			enable(dialog, 1).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertFalse(UI.sync(time::isEnabled));
		UI.sync(() -> {
			enable(dialog, 1).setSelection(true);
			enable(dialog, 1).notifyListeners(SWT.Selection, new Event());
			UI.find(dialog, Spinner.class, 0).setSelection(12);
			return null;
		});
		assertTrue(UI.sync(time::isEnabled));
		UI.press(UI.button(dialog, "Apply and Close"));
		UI.waitFor("the preferences to close", () -> !UI.isOpen(dialog));
		assertTrue(store.getBoolean("ANNOUNCEMENT_SOUND_ALERT_BOOL"));
		assertEquals(12, store.getInt("ANNOUNCEMENT_NOTIFICATION_TIME"));
		assertTrue(store.getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));

		Shell again = openPage();
		assertTrue(UI.sync(enable(again, 0)::getSelection));
		assertEquals(12, (int) UI.sync(UI.find(again, Spinner.class, 0)::getSelection));
		UI.sync(() -> {
			UI.button(again, "Notification time").setSelection(false);
			UI.button(again, "Block on open").setSelection(true);
			return null;
		});
		UI.press(UI.button(again, "Apply and Close"));
		UI.waitFor("the preferences to close", () -> !UI.isOpen(again));
		assertFalse(store.getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));
		for (String key : new String[] { "ANNOUNCEMENT_SOUND_ALERT_BOOL", "ANNOUNCEMENT_NOTIFICATION_TIME",
				"ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL" })
			store.setToDefault(key);
	}

	/** The page's two "Enable KSE Announcement" check boxes: 0 the sound, 1 the notification. */
	private static Button enable(Shell dialog, int index) {
		return UI.all(dialog, Button.class).stream()
				.filter(b -> UI.sync(b::getText).equals("Enable KSE Announcement")).skip(index).findFirst().get();
	}

	/** Opens Window &gt; Preferences on the announcement page. */
	private static Shell openPage() {
		UI.async(() -> PreferencesUtil.createPreferenceDialogOn(null,
				"pk.com.obbemex.tradingterminal.preferences.KseAnnouncementSettingPage", null, null).open());
		return UI.shell("Preferences");
	}
}
