/*
 * Holds the translated texts of the core's views, dialogs and actions. When the class loads,
 * NLS.initializeMessages sets each public static String field from the key of the same name in the
 * messages properties of this package. A field whose key is missing gets a placeholder text
 * instead.
 */
package pk.com.obbemex.tradingterminal.core.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the core's views, dialogs and actions, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "pk.com.obbemex.tradingterminal.core.ui.internal.messages"; //$NON-NLS-1$

	public static String EventsView_AnnouncementDate;
	public static String EventsView_Subject;
	public static String EventsView_Source;
	public static String EventsView_RemoveActionTooltip;
	public static String EventsView_RemoveAllActionTooltip;

	public static String ResizeColumnsAction_Text;
	public static String EditColumnsAction_Text;
	public static String ColorAndFontAction_Text;
	public static String DeleteAction_Text;

	public static String ColumnsOptionDialog_Title;
	public static String ColumnsOptionDialog_Available;
	public static String ColumnsOptionDialog_Shown;
	public static String ColumnsOptionDialog_Add;
	public static String ColumnsOptionDialog_Remove;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Has no instances; the texts are read only through the static fields.
	 */
	private Messages() {
	}
}
