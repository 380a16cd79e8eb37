package pk.com.obbemex.tradingterminal.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import pk.com.obbemex.tradingterminal.ext.Activator;
import pk.com.obbemex.tradingterminal.ext.views.WaterfallTickerView;

/**
 * Sets the defaults of the ext plug-in's preferences.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// the columns of the waterfall ticker: label provider ids joined by ";"
		store.setDefault(WaterfallTickerView.PREFS_TICKER_VIEW_COLUMNS, "LTrdTime;Symbol;LastPrice;LastVolume;Change;");
	}
}
