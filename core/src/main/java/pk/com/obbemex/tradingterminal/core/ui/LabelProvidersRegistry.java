package pk.com.obbemex.tradingterminal.core.ui;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;

/**
 * The column label providers that plug-ins contribute through the extension point
 * pk.com.obbemex.tradingterminal.core.labelProviders, as
 * &lt;labelProvider id="..." name="..." class="..." orientation="left|center|right"/&gt;.
 * A view builds its table columns from the ids it keeps in its preferences.
 */
public class LabelProvidersRegistry {

	/** Id of the extension point read. */
	public static final String EXTENSION_POINT_ID = "pk.com.obbemex.tradingterminal.core.labelProviders"; //$NON-NLS-1$

	private static Log log = LogFactory.getLog(LabelProvidersRegistry.class);

	private String viewId;

	/**
	 * @param viewId id of the view whose columns are served
	 */
	public LabelProvidersRegistry(String viewId) {
		this.viewId = viewId;
	}

	/** Returns the ids of all contributed label providers, in contribution order. */
	public String[] getIds() {
		List<String> ids = new ArrayList<String>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (int i = 0; i < elements.length; i++) {
			ids.add(elements[i].getAttribute("id")); //$NON-NLS-1$
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Creates a new instance of the label provider with the given id, or null if there is none.
	 */
	public ILabelProvider createLabelProvider(String id) {
		IConfigurationElement element = getElement(id);
		if (element == null)
			return null;
		try {
			return (ILabelProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			log.warn("Unable to create label provider [" + id + "] for " + viewId, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
	}

	/** Returns the column name of the label provider with the given id, or "" if there is none. */
	public String getName(String id) {
		IConfigurationElement element = getElement(id);
		if (element == null || element.getAttribute("name") == null) //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * Returns the column alignment of the label provider with the given id: SWT.RIGHT or
	 * SWT.CENTER when its orientation attribute says so, SWT.LEFT otherwise.
	 */
	public int getOrientation(String id) {
		IConfigurationElement element = getElement(id);
		String orientation = element != null ? element.getAttribute("orientation") : null; //$NON-NLS-1$
		if ("right".equals(orientation)) //$NON-NLS-1$
			return SWT.RIGHT;
		if ("center".equals(orientation)) //$NON-NLS-1$
			return SWT.CENTER;
		return SWT.LEFT;
	}

	private IConfigurationElement getElement(String id) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getAttribute("id") != null && elements[i].getAttribute("id").equals(id)) //$NON-NLS-1$ //$NON-NLS-2$
				return elements[i];
		}
		return null;
	}
}
