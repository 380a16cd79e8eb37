package pk.com.obbemex.tradingterminal.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import notification.INotification;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import pk.com.obbemex.tradingterminal.core.internal.XMLRepository;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;

/**
 * The core plug-in: its preference store, the repository, the shared formats, the
 * notifications and the closing of the links to the message servers.
 */
public class CorePlugin extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String PLUGIN_ID = "pk.com.obbemex.tradingterminal.core";

	/** Status text while the message servers are connected. */
	public static String MS_CONNECTED = "MS Connected";

	/** Status text while the message servers are disconnected. */
	public static String MS_NOT_CONNECTED = "MS Disconnected";

	/** How long a notification stays on the screen, in milliseconds. */
	private static final int NOTIFICATION_TIME = 5000;

	private static CorePlugin plugin;

	private static XMLRepository repository;

	public CorePlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		Resources.eclipseVersion = getBundle().getVersion().toString();
	}

	public void stop(BundleContext context) throws Exception {
		closeSockets();
		if (repository != null)
			repository.store();
		plugin = null;
		super.stop(context);
	}

	/** Returns the shared instance. */
	public static CorePlugin getDefault() {
		return plugin;
	}

	/** Returns the repository, read from repository.xml in the plug-in's state location at first use. */
	public static synchronized XMLRepository getRepository() {
		if (repository == null)
			repository = new XMLRepository(plugin.getStateLocation().append("repository.xml").toFile());
		return repository;
	}

	/** Returns the image descriptor of an image file of this plug-in. */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/** Writes an exception to the plug-in's log. */
	public static void logException(Throwable e) {
		if (plugin != null)
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, String.valueOf(e.getMessage()), e));
		else
			e.printStackTrace();
	}

	/** Closes the links to all message servers. */
	public static void closeSockets() {
		if (Resources.msLinks != null) {
			for (TCPLink link : Resources.msLinks.values()) {
				if (link != null)
					link.closeTCPLink();
			}
		}
		if (Resources.tradeLink != null)
			Resources.tradeLink.closeTCPLink();
		Resources.tcpLink = false;
	}

	/**
	 * Shows a notification: a small window at the bottom right of the screen with the title and
	 * message, which closes itself after five seconds. It may be called from any thread.
	 */
	public void triggerNofication(final INotification notification) {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				final Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.TITLE);
				shell.setText(notification.getTitle());
				shell.setLayout(new FillLayout());
				Label label = new Label(shell, SWT.WRAP);
				label.setText(notification.getMessage());
				shell.setSize(320, 110);
				Rectangle area = display.getPrimaryMonitor().getClientArea();
				shell.setLocation(area.x + area.width - 330, area.y + area.height - 120);
				shell.setVisible(true);
				display.timerExec(NOTIFICATION_TIME, new Runnable() {
					public void run() {
						if (!shell.isDisposed())
							shell.dispose();
					}
				});
			}
		});
	}

	/** Returns the format of dates, dd/MM/yyyy. */
	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		return format;
	}

	/** Returns the format dates are read in, dd/MM/yyyy. */
	public static SimpleDateFormat getDateParse() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		return format;
	}

	/** Returns the format of times, HH:mm:ss. */
	public static SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat("HH:mm:ss");
	}

	/** Returns the format of dates with times, dd/MM/yyyy HH:mm:ss. */
	public static SimpleDateFormat getDateTimeFormatLong() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}

	/** Returns the format of prices and amounts: two decimals, no grouping, e.g. 1234.50. */
	public static NumberFormat getPriceFormatter() {
		return new DecimalFormat("0.00", symbols());
	}

	/** Returns the format of volumes and counts: whole numbers with grouping, e.g. 1,234,500. */
	public static NumberFormat getNumberFormatter() {
		return new DecimalFormat("#,##0", symbols());
	}

	/** Returns the format of percentages, given in percent: two decimals and the sign, e.g. 1.25%. */
	public static NumberFormat getPercentageFormatter() {
		return new DecimalFormat("0.00'%'", symbols());
	}

	private static DecimalFormatSymbols symbols() {
		return DecimalFormatSymbols.getInstance(Locale.US);
	}
}
