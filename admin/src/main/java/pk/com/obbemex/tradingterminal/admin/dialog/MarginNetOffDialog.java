/*
 * A dialog with two radio choices and Execute: it sends either a NetOffMarginRequest or a
 * MarginNotificationsRequest to the server. It registers in the constructor as an observer of the
 * repository's misc messages list, and itemAdded routes replies to the UI thread. A net-off reply
 * shows its remarks in an information or warning box, and a notifications reply opens
 * MarginNetOffNotificationDialog with the returned rows. The standard button bar is removed, and
 * Execute and Cancel live in the dialog area.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.MarginNotificationsData;
import pk.com.obbemex.messages.MarginNotificationsRequest;
import pk.com.obbemex.messages.MarginNotificationsResponse;
import pk.com.obbemex.messages.NetOffMarginRequest;
import pk.com.obbemex.messages.NetOffMarginResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;

public class MarginNetOffDialog extends Dialog implements ICollectionObserver {

	private final static int BUTTON_WIDTH = 75;
	private final static int BUTTON_HEIGHT = 22;
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Neither radio starts selected, so Execute sends nothing until one is chosen.
	 */
	Button btnCalulateMargin, btnSendNotification;
	/**
	 * Saved in createDialogArea; itemAdded uses it to reach the display and ignores messages while
	 * it is null or disposed.
	 */
	Composite parent;
	Composite content;

	public MarginNetOffDialog(Shell parentShell) {
		super(parentShell);
		CorePlugin.getRepository().miscMessagesList()
		.addCollectionObserver(this);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Margin Net Off");
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		// Shared by both radios so each spans the two columns and they stack; Execute and Cancel
		// then share the next row.
		GridData btnGridDataTwoCol = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
		// However the dialog goes (Cancel, close or the notification dialog disposing it), the
		// observer goes with it.
		content.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(MarginNetOffDialog.this);
			}
		});

		Composite composite = new Composite(content,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new GridLayout(2, true));
		btnCalulateMargin = new Button(composite, SWT.RADIO);
		btnCalulateMargin.setText("Calculate client margin positions");
		btnCalulateMargin.setLayoutData(btnGridDataTwoCol);
		btnSendNotification = new Button(composite, SWT.RADIO);
		btnSendNotification
				.setText("Send email notifications to clients");
		btnSendNotification.setLayoutData(btnGridDataTwoCol);
		Button btnExecute = new Button(composite, SWT.PUSH);
		btnExecute.setText("Execute");
		btnExecute.setLayoutData(btnGridData);
		btnExecute.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				sendRequest();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button btnCancel = new Button(composite, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(btnGridData);
		btnCancel.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes by disposing whatever shell is active instead of calling the dialog's
				// close.
				Display.getCurrent().getActiveShell().dispose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		return content;
	}

	/**
	 * Each branch sends only when the server is connected; if neither radio is selected nothing is
	 * sent.
	 */
	protected void sendRequest() {
		if (btnCalulateMargin.getSelection()) {
			if (Resources.isServerConnected("", false, true)) {
				NetOffMarginRequest request = new NetOffMarginRequest(1);
				// For the BIPL_DIRECT product the request goes to every server via sendToAllMS and
				// is logged on success; other products write it to a single link.
				if (Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT) {
					if (Resources.sendToAllMS(request))
						logger.info("Sending Net off Margin request ");
				} else
					Resources.getServerLink("",false,true).writeData(request);
			}
		} else if (btnSendNotification.getSelection()) {
			// Exceptions on the notification path are printed and the dialog stays open.
			try {
				MarginNotificationsRequest mnr = new MarginNotificationsRequest();
				if (Resources.isServerConnected("", false, true)) {
					Resources.getServerLink("",false,true).writeData(mnr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returning null drops the default OK/Cancel bar.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	/**
	 * Response types other than the two handled below are ignored.
	 */
	public void itemAdded(final Object o) {
		if (parent != null && !parent.isDisposed())
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (o instanceof NetOffMarginResponse) {
						NetOffMarginResponse rsp = (NetOffMarginResponse) o;
						recieveMarginNetOffResponse(rsp);
					} else if (o instanceof MarginNotificationsResponse) {
						MarginNotificationsResponse resp = (MarginNotificationsResponse) o;
						recieveMarginNotificationResponse(resp);
					}
				}
			});
	}

	public void itemRemoved(Object o) {
		return;
	}
	
	/**
	 * Queues another UI runnable, so the notification dialog opens one event-loop turn after
	 * itemAdded's runnable, parented to the then-active shell.
	 */
	public void recieveMarginNotificationResponse(final MarginNotificationsResponse resp) {
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MarginNotificationsData[] data = resp.getRows();
				MarginNetOffNotificationDialog dialog = new MarginNetOffNotificationDialog(
						Display.getCurrent().getActiveShell(), data);
				dialog.open();
			}
		});
	}
	
	/**
	 * Action 1 shows the remarks as information, action 2 as a warning, and any other value shows
	 * nothing.
	 */
	public void recieveMarginNetOffResponse(final NetOffMarginResponse resp) {
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				int action = resp.getAction();
				if (action == 1) {
					MessageDialog.openInformation(PlatformUI.getWorkbench()
							.getDisplay().getActiveShell(), "Margin Net Off",
							resp.getRemarks());
				} else if (action == 2) {
					MessageDialog.openWarning(PlatformUI.getWorkbench()
							.getDisplay().getActiveShell(), "Margin Net Off",
							resp.getRemarks());
				}
			}
		});
	}
}
