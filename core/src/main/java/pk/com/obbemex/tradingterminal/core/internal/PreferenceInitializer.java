package pk.com.obbemex.tradingterminal.core.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import pk.com.obbemex.tradingterminal.core.CorePlugin;

/**
 * Sets the defaults of the core plug-in's preferences.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();

		// securities met in the feed are added to the repository
		store.setDefault("ADD_NEW_SECURITIES_AUTOMATIC", true);
		// years of daily history asked for
		store.setDefault("HISTORICAL_PRICE_RANGE", 1);

		// locked symbols: logged as events, not as popup events, and notified
		store.setDefault("LOCKED_ADD_TO_EVENTS_BOOL", true);
		store.setDefault("LOCKED_POPUP_BOOL", false);
		store.setDefault("LOCKED_NOTIFICATION_ALERT_BOOL", true);

		// KSE announcements (KseAnnouncementSettingPage)
		store.setDefault("ANNOUNCEMENT_SOUND_ALERT_BOOL", false);
		store.setDefault("ANNOUNCEMENT_SOUND_ALERT_FILE_PATH", "data/ding.wav");
		store.setDefault("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL", true);
		store.setDefault("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL", true);
		store.setDefault("ANNOUNCEMENT_NOTIFICATION_TIME", 5);
	}
}
