/*
 * Labels a viewer cell with a Security's symbol text, returned as is without a formatter; elements
 * that are not a Security get an empty string.
 */
package pk.com.obbemex.tradingterminal.ext.columns.SymbolSetting;

import org.eclipse.jface.viewers.LabelProvider;

import pk.com.obbemex.tradingterminal.core.db.Security;

public class Symbol extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element instanceof Security) {
			return ((Security) element).getSymbol();
		}
		return "";
	}
}
