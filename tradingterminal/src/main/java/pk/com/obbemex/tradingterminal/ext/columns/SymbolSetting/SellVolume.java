/*
 * Labels a viewer cell with the ask size from a Security's quote, using the number formatter
 * rather than the price formatter; other elements show an empty string.
 */
package pk.com.obbemex.tradingterminal.ext.columns.SymbolSetting;

import org.eclipse.jface.viewers.LabelProvider;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class SellVolume extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element instanceof Security) {
			Security item = (Security) element;
			return CorePlugin.getNumberFormatter().format(item.getQuote().getAskSize());
		}
		return "";
	}
}
