/*
 * A one-button dialog that, after the user confirms, sends a ReloadMessagesCommand to the server
 * when it is connected. While waiting, it disables the button and puts a wait cursor on the
 * workbench window for a fixed interval, then a timer restores both. No server reply is observed;
 * the interval alone ends the waiting state.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.ReloadMessagesCommand;
import pk.com.obbemex.tradingterminal.core.Resources;

public class ReloadMessagesDialog extends Dialog {

	private static final int BUTTON_WIDTH = 75;
	private static final int BUTTON_HEIGHT = 22;
	/**
	 * 180000 ms is three minutes, the time the button stays disabled and the wait cursor shows,
	 * whatever the server does.
	 */
	private int interval = 180000;
	private Group grpExecute;
	/**
	 * Kept so the timer can reach the display and check whether the dialog area has been disposed.
	 */
	Composite parent;
	Button btnExecute;
	Composite content;

	public ReloadMessagesDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Reload Messages");
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		final GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		// group
		grpExecute = new Group(content, SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpExecute);
		// The group fills its cell, grabs extra vertical space, keeps a minimum height of 50 and
		// asks for a width of 100.
		GridDataFactory.fillDefaults().grab(false, true).minSize(SWT.DEFAULT, 50).hint(100, SWT.DEFAULT)
				.applyTo(grpExecute);

		this.btnExecute = createButton(grpExecute, btnGridData);
		btnExecute.setText("  Execute  ");
		btnExecute.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				reloadMessages();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return content;
	}

	/**
	 * The caller sets the button text and listeners.
	 */
	private Button createButton(Composite parent, GridData gridData) {
		Button temp = new Button(parent, SWT.PUSH);
		temp.setLayoutData(gridData);
		return temp;
	}

	private void reloadMessages() {
		boolean confirm = MessageDialog
				.openConfirm(
						Display.getCurrent().getActiveShell(),
						"Reload Messages",
						"This option reloads order/trade messages, ignores already received confirmations\nand sends missing ones to the client. Do you want to continue with the option?");
		if (confirm) {
			try {
				// Disabled before the timer is queued, so only the timer re-enables it.
				btnExecute.setEnabled(false);
				final Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				Cursor cursorWait = 
						window.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
				window.setCursor(cursorWait);
				// The cursor is restored on the window even when the dialog has been closed before
				// the interval ends; the button only while the dialog area is there.
				parent.getDisplay().timerExec(interval, new Runnable() {
					@Override
					public void run() {
						if (!window.isDisposed()) {

							Cursor cursorDefault = 
									window.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
							window.setCursor(cursorDefault);
						}
						if (!parent.isDisposed())
							btnExecute.setEnabled(true);
					}
				});
				 // The timer is already running, so the button is disabled and the cursor changed
				 // for the full interval even when no command is sent.
				 if(Resources.isServerConnected("",false,true)){
					 Resources.getServerLink("",false,true).writeData(new ReloadMessagesCommand(0));
				 }
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returning null removes the standard button bar; Execute is the only button.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}
}
