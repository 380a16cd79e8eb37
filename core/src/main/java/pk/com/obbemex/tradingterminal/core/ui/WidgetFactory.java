package pk.com.obbemex.tradingterminal.core.ui;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * Gives the views the fonts and colours of the workbench's current theme, looked up by key
 * (for example "FONT_9_BOLD" or "COLOR_RED_LIGHT"). The keys are defined by the plug-ins under
 * org.eclipse.ui.themes. The workbench must be running when this class is first used.
 */
public class WidgetFactory {

	/** Fonts of the current theme. */
	public static FontRegistry font_registry = PlatformUI.getWorkbench().getThemeManager()
			.getCurrentTheme().getFontRegistry();

	/** Colours of the current theme. */
	public static ColorRegistry color_registry = PlatformUI.getWorkbench().getThemeManager()
			.getCurrentTheme().getColorRegistry();
}
