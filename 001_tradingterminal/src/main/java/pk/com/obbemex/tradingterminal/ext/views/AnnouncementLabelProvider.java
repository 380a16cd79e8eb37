package pk.com.obbemex.tradingterminal.ext.views;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;

/**
 * Label provider of an announcements table: date, subject and source of an AnnouncementItem,
 * in the theme's colours and font for new announcements. An AnnouncementItem has no read state,
 * so the colours and font set for read announcements are only kept.
 */
public class AnnouncementLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider,
		ITableFontProvider {

	private Color addedBackground;
	private Color addedForeground;
	private Font addedFont;
	private Color readedBackground;
	private Color readedForeground;
	private Font readedFont;

	public String getColumnText(Object element, int columnIndex) {
		AnnouncementItem item = (AnnouncementItem) element;
		switch (columnIndex) {
		case 0:
			return item.getDate() == null ? "" : CorePlugin.getDateFormat().format(item.getDate()); //$NON-NLS-1$
		case 1:
			return item.getTitle();
		case 2:
			return item.getSource();
		}
		return ""; //$NON-NLS-1$
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		return addedBackground;
	}

	public Color getForeground(Object element, int columnIndex) {
		return addedForeground;
	}

	public Font getFont(Object element, int columnIndex) {
		return addedFont;
	}

	public void setAddedBackground(Color addedBackground) {
		this.addedBackground = addedBackground;
	}

	public void setAddedForeground(Color addedForeground) {
		this.addedForeground = addedForeground;
	}

	public void setAddedFont(Font addedFont) {
		this.addedFont = addedFont;
	}

	public void setReadedBackground(Color readedBackground) {
		this.readedBackground = readedBackground;
	}

	public void setReadedForeground(Color readedForeground) {
		this.readedForeground = readedForeground;
	}

	public void setReadedFont(Font readedFont) {
		this.readedFont = readedFont;
	}
}
