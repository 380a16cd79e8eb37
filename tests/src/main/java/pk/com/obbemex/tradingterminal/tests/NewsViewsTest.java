package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.themes.ITheme;
import org.junit.Test;

import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.ui.views.WebBrowserView;
import pk.com.obbemex.tradingterminal.ext.views.AnnouncementView;
import pk.com.obbemex.tradingterminal.ext.views.AnnouncementsTickerView;
import pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView;

/**
 * The terminal's announcement and news views against the stand-in server's announcements
 * (served as pages on its web port) and admin news, and the announcement preference page.
 */
public class NewsViewsTest {

	/** The secondary id the terminal's views open the web browser view with. */
	private static final String BROWSER_SECONDARY_ID = "pk.com.obbemex.tradingterminal.ext"; //$NON-NLS-1$

	/** The announcement preference page. */
	private static final String PAGE = "pk.com.obbemex.tradingterminal.preferences.KseAnnouncementSettingPage";

	private static String page(String id) {
		return "http://localhost:" + UI.WEB_PORT + "/announcements/" + id + ".html";
	}

	/** Waits for the terminal's web browser view to show the page and closes the view. */
	private static void closeBrowserOn(String url) {
		Browser browser = UI.await("the web browser view", () -> {
			IViewReference ref = UI.page().findViewReference(WebBrowserView.VIEW_ID, BROWSER_SECONDARY_ID);
			if (ref == null || ref.getView(false) == null)
				return null;
			Field field = WebBrowserView.class.getDeclaredField("browser"); //$NON-NLS-1$
			field.setAccessible(true);
			return (Browser) field.get(ref.getView(false));
		});
		UI.waitFor("the page " + url, () -> url.equals(UI.sync(browser::getUrl)));
		UI.waitFor("the page's text", () -> UI.sync(browser::getText).contains("<h2>")); //$NON-NLS-1$
		UI.exec(() -> UI.page().hideView(UI.page().findViewReference(WebBrowserView.VIEW_ID, BROWSER_SECONDARY_ID)));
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
		IViewPart view = UI.show(AnnouncementView.VIEW_ID);
		UI.run(view, "Refresh");
		UI.waitFor("the announcements", () -> CorePlugin.getRepository().allAnnouncements().size() == 4);
		List<Table> tables = tabs(UI.control(view));
		assertEquals("Trading of KSE Index Fund units begins", UI.rows(tables.get(0), 1).get(0).split("\\|")[1]);
		assertEquals("BOARD MEETING OF PAKISTAN STATE OIL", UI.rows(tables.get(1), 1).get(0).split("\\|")[1]);
		assertEquals("FINANCIAL RESULT FOR THE HALF YEAR OF HUB POWER", UI.rows(tables.get(2), 2).get(0).split("\\|")[1]);
		select(UI.control(view), 2);
		closeBrowserOn(page("2"));
		UI.hide(AnnouncementView.VIEW_ID);

		Composite reopened = UI.control(UI.show(AnnouncementView.VIEW_ID));
		tables = tabs(reopened);
		assertEquals(1, UI.rows(tables.get(0), 1).size());
		assertEquals(1, UI.rows(tables.get(1), 1).size());
		assertEquals(2, UI.rows(tables.get(2), 2).size());
		select(reopened, 1);
		closeBrowserOn(page("1"));

		// the row deselected opens nothing; the theme's table colour reaches the tables
		Table board = tables.get(1);
		UI.exec(() -> {
			Consumer<RuntimeException> log = UI.display().getRuntimeExceptionHandler();
			UI.display().setRuntimeExceptionHandler(e -> { // the listener's exception reaches the test, not only the log
				throw e;
			});
			try {
				board.deselectAll();
				board.notifyListeners(SWT.Selection, new Event());
			} finally {
				UI.display().setRuntimeExceptionHandler(log);
			}
		});
		ITheme theme = UI.sync(() -> PlatformUI.getWorkbench().getThemeManager().getCurrentTheme());
		UI.exec(() -> theme.getColorRegistry().put("ANNOUNCEMENT_TABLE_BACKGROUND", new RGB(250, 240, 200)));
		for (Table table : tables)
			assertEquals(new RGB(250, 240, 200), UI.sync(() -> table.getBackground().getRGB()));
		// a deleted announcement leaves its tab
		AnnouncementItem meeting = CorePlugin.getRepository().allAnnouncements().stream()
				.filter(a -> a.getTitle().startsWith("BOARD MEETING")).findFirst().get();
		UI.exec(() -> CorePlugin.getRepository().delete(meeting));
		UI.rows(board, 0);
		UI.hide(AnnouncementView.VIEW_ID);
	}

	@Test
	public void announcementsTickerScrollsTheAnnouncementsAndAClickOpensThePage() {
		IViewPart view = UI.show(AnnouncementsTickerView.VIEW_ID);
		UI.run(view, "Update");
		Composite parent = UI.control(view);
		Set<String> titles = new HashSet<String>();
		Label[] hub = new Label[1];
		UI.waitFor("the announcements", () -> UI.sync(() -> { // the ticker re-creates its labels: read them in one go
			List<Label> labels = UI.all(parent, Label.class);
			titles.clear();
			for (Label label : labels) {
				titles.add(label.getText());
				if (page("2").equals(((TickerData) label.getData()).getTooltip()))
					hub[0] = label;
			}
			return labels.size() == 4;
		}));
		assertEquals(Set.of("BOARD MEETING OF PAKISTAN STATE OIL", "FINANCIAL RESULT FOR THE HALF YEAR OF HUB POWER",
				"Trading of KSE Index Fund units begins", "FINANCIAL RESULT FOR THE QUARTER OF OIL AND GAS DEVELOPMENT"),
				titles);
		UI.send(hub[0], SWT.MouseDown);
		closeBrowserOn(page("2"));
		UI.hide(AnnouncementsTickerView.VIEW_ID);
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
		IViewPart view = UI.show(MarqueeTickerView.VIEW_ID);
		try {
			UI.waitFor("the news", () -> replies.size() >= 1);
			String news = ((AdminNewsResponse) replies.get(0)).getMessage();
			Composite parent = UI.control(view);
			UI.waitFor("the news shown", () -> UI.texts(parent, Label.class).equals(news + "|"));

			Resources.getServerLink("", false, true)
					.writeData(new LoginMessage("ADMIN", "ADMIN", "", -1, 0, true, LoginMessage.ECLIPSE_TERMINAL));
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
			UI.choose(manager.createContextMenu(UI.control(view)), "Ticker Speed...");
			menus.releaseContributions(manager);
			manager.dispose();
		});
		Shell dialog = UI.shell("Speed Dialog");
		Button direction = UI.find(dialog, Button.class, 0);
		Slider speed = UI.find(dialog, Slider.class, 0);
		UI.exec(() -> {
			direction.setSelection(true);
			direction.notifyListeners(SWT.Selection, new Event());
			speed.setSelection(50);
			speed.notifyListeners(SWT.Selection, new Event());
		});
		assertTrue(MarqueeTickerView.leftToRight);
		assertEquals(50, MarqueeTickerView.timeInterval);
		UI.exec(() -> {
			speed.setSelection(2);
			speed.notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(5, MarqueeTickerView.timeInterval);
		UI.close(dialog, "OK");
		MarqueeTickerView.leftToRight = false;
		MarqueeTickerView.timeInterval = 30;
		UI.hide(MarqueeTickerView.VIEW_ID);
	}

	/**
	 * The page keeps its values in the core's store: the sound alert, and the notification time
	 * or "Block on open"; the choice between them is only open while notifications are enabled.
	 */
	@Test
	public void announcementPreferencePageKeepsItsValuesInTheCoresStore() {
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		Shell dialog = UI.openPreferences(PAGE);
		Button time = UI.button(dialog, "Notification time");
		UI.exec(() -> {
			enable(dialog, 0).setSelection(true);
			enable(dialog, 1).setSelection(false);
			enable(dialog, 1).notifyListeners(SWT.Selection, new Event());
		});
		assertFalse(UI.sync(time::isEnabled));
		UI.exec(() -> {
			enable(dialog, 1).setSelection(true);
			enable(dialog, 1).notifyListeners(SWT.Selection, new Event());
			UI.find(dialog, Spinner.class, 0).setSelection(12);
		});
		assertTrue(UI.sync(time::isEnabled));
		UI.close(dialog, "Apply and Close");
		assertTrue(store.getBoolean("ANNOUNCEMENT_SOUND_ALERT_BOOL"));
		assertEquals(12, store.getInt("ANNOUNCEMENT_NOTIFICATION_TIME"));
		assertTrue(store.getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));

		Shell again = UI.openPreferences(PAGE);
		assertTrue(UI.sync(enable(again, 0)::getSelection));
		assertEquals(12, (int) UI.sync(UI.find(again, Spinner.class, 0)::getSelection));
		UI.exec(() -> {
			UI.button(again, "Notification time").setSelection(false);
			UI.button(again, "Block on open").setSelection(true);
		});
		UI.close(again, "Apply and Close");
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
}
