/*
 * Labels a viewer cell with the date of a Security's quote, rendered through the CorePlugin time
 * format.
 */
package pk.com.obbemex.tradingterminal.ext.columns.SymbolSetting;

import org.eclipse.jface.viewers.LabelProvider;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class LTrdTime extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element instanceof Security) {
			Security item = (Security) element;
			// A null quote date falls through to the empty string rather than being passed to the
			// formatter.
			if (item.getQuote().getDate() != null) 
				return CorePlugin.getTimeFormat().format(item.getQuote().getDate());
		}
		return "";
	}
}
