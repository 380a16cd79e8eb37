/*
 * Shows a modal form for name, contact number and email, and re-runs the same checks after every
 * key release in any field, so the OK button, relabelled Register, is enabled only while all three
 * values pass. The dialog must be created before its OK button is touched, which is why open()
 * builds it, then validates, then shows it. Pressing Register sends the three texts to
 * WebServiceUtil.registerUser while a wait cursor and busy indicator are shown, then displays the
 * returned text as an information message.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.util.NumberVerifyListener;
import pk.com.obbemex.util.WebServiceUtil;

public class ClientRegistrationDialog extends TitleAreaDialog  {

	/**
	 * Package-private fields, read by validation() and by the registration call in okPressed().
	 */
	Text txtUserName, txtMobNo, txtEmailId;
	Log logger = LogFactory.getLog(ClientRegistrationDialog.class.getName());
	/**
	 * Created once per dialog from the plugin's key icon and shown as the title image in open();
	 * disposed with the dialog's shell.
	 */
	private Image image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();

	public ClientRegistrationDialog() {
		super(PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().
				getShell());
	}

	public ClientRegistrationDialog(String[] connStrings) {
		super(PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().
				getShell());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Client Registration");
		newShell.addDisposeListener(e -> image.dispose());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	
		
		Composite  composite = new Composite(parent, SWT.NONE);
		// Centred and grabbing both directions, so the two-column form floats in the middle of the
		// dialog's space.
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,true));
		composite.setLayout(new GridLayout(2, false));

		// Only the widths of 100 and 200 pixels are fixed; the heights are the default.
		GridData lablGD = new GridData(100,SWT.DEFAULT);
		GridData txtGD = new GridData(200, SWT.DEFAULT);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Name");
		label.setLayoutData(lablGD);

		txtUserName = new Text(composite, SWT.BORDER);
		txtUserName.setLayoutData(txtGD);
		txtUserName.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				validation();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setLayoutData(lablGD);
		label.setText("Contact No");

		txtMobNo = new Text(composite, SWT.BORDER);
		txtMobNo.setLayoutData(txtGD);
		txtMobNo.setTextLimit(11);// mobile or landline number, at most 11 digits
		txtMobNo.addVerifyListener(new NumberVerifyListener());	
		txtMobNo.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				validation();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});



		label = new Label(composite, SWT.NONE);
		label.setLayoutData(lablGD);
		label.setText("Email Address");

		txtEmailId = new Text(composite, SWT.BORDER);
		txtEmailId.setLayoutData(txtGD);
		txtEmailId.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				validation();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		// The form composite is already a child of parent; the control returned is the area the
		// superclass builds.
		return super.createDialogArea(parent);
	}

	@Override
	public int open() {
		// Calling create() first makes the buttons exist, because getButton(OK) would otherwise
		// have nothing to return.
		create();
		setTitleImage(image);
		getButton(OK).setText("Register");
		// With all fields empty this disables Register and shows "Please enter your name" before
		// the user types.
		validation();
		return super.open();
	}


	@Override
	protected void okPressed() {
		// The wait cursor goes on the workbench window's shell, not on this dialog's shell. It is
		// the display's shared cursor, which is not disposed.
		Cursor cursorWait = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);

		// BusyIndicator.showWhile runs the runnable on the calling UI thread, so the web call
		// blocks until it returns.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			@Override
			public void run() {
				String resp = WebServiceUtil.registerUser(txtUserName.getText(),txtMobNo.getText(),txtEmailId.getText());
				MessageDialog.openInformation(null, "User Registration", resp);
			}
		});

			// The arrow cursor is set only after the runnable has returned; super.okPressed() is
			// not called, so the dialog stays open.
			cursorWait = PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);

	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	private void validation(){


		//email validation pattern
		final String email_pattern = "(([\\w-_\\.+])*[\\w-_\\.]\\@([\\w]+\\.)+[\\w][\\w]+)";  

		// Disabled first so that every failing branch below leaves Register off; only the final
		// else turns it back on.
		getButton(OK).setEnabled(false);
		// Only the first failing check sets a message. Contact "030011223" (9 digits) fails the
		// under-10 test, while "0300112233" (10) passes it.
		if (txtUserName.getText().trim().equals(""))
			setErrorMessage("Please enter your name");

		else if (txtUserName.getText().length() > 30)	
			setErrorMessage("User name can be maximam 30 characters long");
		else if (txtMobNo.getText().trim().equals("")){
			setErrorMessage("Please enter your contact number.\ne.g Mobile Mobile (03001122333) or PTCL (04231122333)");
		}else if(txtMobNo.getText().length()<10){
			setErrorMessage("Invalid contact number format. \nExpected Mobile (03001122333) or PTCL (04231122333)");
		}else if (txtEmailId.getText().trim().equals("")){
			setErrorMessage("Please enter your email");
		}else if(!txtEmailId.getText().matches(email_pattern)){

			setErrorMessage("Please enter a valid email address");
		}else if (txtEmailId.getText().length() > 50)
			setErrorMessage("Email Id can be maximam 50 characters long");

		else {
			// Reached only when name, contact and email all pass; clears the error and shows the
			// prompt instead.
			getButton(OK).setEnabled(true);
			setErrorMessage(null);
			setMessage("Press register button to create your free account.", (IMessageProvider.INFORMATION));
		}

	}
}
