package pk.com.obbemex.tradingterminal.ext.views;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The setters AnnouncementView's theme listener calls with the announcement colours and fonts.
 * The view creates no table viewer and no theme defines those colours and fonts, so nothing is
 * kept.
 */
public class AnnouncementLabelProvider {

	public void setAddedBackground(Color addedBackground) {
	}

	public void setAddedForeground(Color addedForeground) {
	}

	public void setAddedFont(Font addedFont) {
	}

	public void setReadedBackground(Color readedBackground) {
	}

	public void setReadedForeground(Color readedForeground) {
	}

	public void setReadedFont(Font readedFont) {
	}
}
