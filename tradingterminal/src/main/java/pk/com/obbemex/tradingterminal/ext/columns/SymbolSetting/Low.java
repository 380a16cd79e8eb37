/*
 * Labels a viewer cell with a Security's low value, formatted as a price, and returns an empty
 * string for any element that is not a Security.
 */
package pk.com.obbemex.tradingterminal.ext.columns.SymbolSetting;

import org.eclipse.jface.viewers.LabelProvider;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class Low extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element instanceof Security) {
			return CorePlugin.getPriceFormatter().format(
					((Security) element).getLow());
		}
		return "";
	}
}
