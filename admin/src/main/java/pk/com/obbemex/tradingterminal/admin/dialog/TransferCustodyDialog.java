/*
 * Collects a client code, symbol, volume and CDC investor account and sends them to the server as
 * a TransferCustodyRequest. The dialog registers itself on the repository's misc message list when
 * constructed and unregisters in close and cancelPressed. Replies arrive through itemAdded and are
 * shown as message boxes. Submit validates and sends, then clears the fields but keeps the dialog
 * open, so several transfers can be entered in turn.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.messages.TransferCustodyRequest;
import pk.com.obbemex.messages.TransferCustodyResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.NumberVerifyListener;

public class TransferCustodyDialog extends Dialog implements ICollectionObserver {

	Font font_bold;
	private Text txtClientCode;
	private Text txtSymbol;
	private Text txtVolume;
	private Text txtCdcAccount;

	public TransferCustodyDialog() {
		super(Display.getDefault().getActiveShell());
		// The observer is added here, before the dialog opens, so every way of closing must remove
		// it.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	// Buttons are created inside the dialog area instead of the button bar
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");

		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		GridLayout grid = new GridLayout();
		grid.marginTop = 10;
		mainComposite.setLayout(grid);

		Group composite = new Group(mainComposite, SWT.NONE);
		composite.setFont(font_bold);
		composite.setLayout(new GridLayout(2, false));

		final GridData txtGridData = new GridData(160, 15);
		final GridData lblGridData = new GridData(110, 20);
		
		Label lblClientCode = new Label(composite, SWT.NONE);
		lblClientCode.setLayoutData(lblGridData);
		lblClientCode.setText("Client Code");
		lblClientCode.setFont(font_bold);
		
		txtClientCode = new Text(composite, SWT.BORDER);
		txtClientCode.setLayoutData(txtGridData);
		// Prefilled with Resources.clientId and editable only for users who are not client type.
		// Whether it is enabled also decides whether clear and fieldValidation touch it.
		txtClientCode.setText(Resources.clientId);
		txtClientCode.setEnabled(!Resources.isClientType());
		txtClientCode.addVerifyListener(new CapitalTextListener());
		// The group has two columns, so each label and text pair fills one row and the two empty
		// labels after it fill a blank spacer row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblSymbol = new Label(composite, SWT.NONE);
		lblSymbol.setLayoutData(lblGridData);
		lblSymbol.setText("Symbol");
		lblSymbol.setFont(font_bold);
		
		txtSymbol = new Text(composite, SWT.BORDER);
		txtSymbol.setLayoutData(txtGridData);
		txtSymbol.addVerifyListener(new CapitalTextListener());
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblVolume = new Label(composite, SWT.NONE);
		lblVolume.setLayoutData(lblGridData);
		lblVolume.setText("Volume");
		lblVolume.setFont(font_bold);
		
		// NumberVerifyListener guards this text, which okPressed converts with Integer.parseInt.
		txtVolume = new Text(composite, SWT.BORDER);
		txtVolume.setLayoutData(txtGridData);
		txtVolume.addVerifyListener(new NumberVerifyListener());
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblCdcAccount = new Label(composite, SWT.NONE);
		lblCdcAccount.setLayoutData(lblGridData);
		lblCdcAccount.setText("CDC Investor Act");
		lblCdcAccount.setFont(font_bold);
		
		txtCdcAccount = new Text(composite, SWT.BORDER);
		txtCdcAccount.setLayoutData(txtGridData);
		txtCdcAccount.addVerifyListener(new CapitalTextListener());
		
		new Label(mainComposite, SWT.NONE);
		
		Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		buttonComposite.setLayout(new GridLayout(2, false));
		
		// Creating the buttons with OK_ID and CANCEL_ID ties them to okPressed and cancelPressed
		// through Dialog.buttonPressed, even though they sit in the dialog area.
		Button btnSubmit = createButton(buttonComposite, IDialogConstants.OK_ID,"Submit", false);
		btnSubmit.setFont(font_bold);
		
		Button btnClose = createButton(buttonComposite, IDialogConstants.CANCEL_ID,"Cancel", false);
		btnClose.setFont(font_bold);
		
		// The returned control is the default area that super creates in the same parent, below
		// mainComposite.
		return super.createDialogArea(parent);
	}
	
	/**
	 * A disabled client code keeps its value, so client-type users keep their own id between
	 * submissions.
	 */
	public void clear(){
		if(txtClientCode.isEnabled())
			txtClientCode.setText("");
		txtSymbol.setText("");
		txtVolume.setText("");
		txtCdcAccount.setText("");
	}
	
	/**
	 * Checks the fields in order and stops at the first empty one, showing which value is missing
	 * and returning false.
	 */
	public boolean fieldValidation(){
		if(txtClientCode.isEnabled())
			if((txtClientCode.getText() == null) || (txtClientCode.getText().equals(""))){
				MessageDialog.openInformation(null, "Tranfer Custody", "Invalid Request: Please enter client code.");
				return false;
			}
		if((txtSymbol.getText() == null) || (txtSymbol.getText().equals(""))){
			MessageDialog.openInformation(null, "Tranfer Custody", "Invalid Request: Please enter symbol.");
			return false;
		}
		if((txtVolume == null) || (txtVolume.getText().equals(""))){
			MessageDialog.openInformation(null, "Tranfer Custody", "Invalid Request: Please enter volume.");
			return false;
		}
		if((txtCdcAccount == null) || (txtCdcAccount.getText().equals(""))){
			MessageDialog.openInformation(null, "Tranfer Custody", "Invalid Request: Please enter CDC Investor Account No.");
			return false;
		}
		return true;
	}

	@Override
	protected void okPressed() {
		// Volume zero is rejected after the empty checks. Since super.okPressed is never called,
		// the dialog stays open. The fields are cleared even when the server is not connected and
		// nothing is sent.
		if(fieldValidation()){
			int volume = Integer.parseInt(txtVolume.getText());
			if(volume == 0){
				MessageDialog.openError(null, "Tranfer Custody", "Invalid Request: Invalid volume.");
				return;
			}
			if(Resources.isServerConnected("",false,true)){
				Resources.getServerLink("",false,true).writeData(new TransferCustodyRequest(txtClientCode.getText(),txtSymbol.getText(),volume,txtCdcAccount.getText()));
			}
			
			clear();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// Removes the observer before super closes the dialog; super then calls close, which
		// removes it once more.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.cancelPressed();
	}
	
	@Override
	public boolean close() {
		// Removal here also covers closes that do not pass through cancelPressed.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Transfer Custody");

	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed width and height in pixels for the shell, whatever its content.
		return new Point(385, 295);
	}

	@Override
	public void itemAdded(final Object o) {
		// asyncExec runs the handling on the UI thread, which MessageDialog needs, and returns to
		// the notifier without waiting.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				if(o instanceof TransferCustodyResponse) {
					TransferCustodyResponse response = (TransferCustodyResponse) o;
					try {
						// action 1 reports success, 2 reports an error
						int action = response.getAction();
						// Actions other than 1 and 2 produce no message.
						if(action == 1) {
							MessageDialog.openInformation(null, "Tranfer Custody", response.getRemarks());
						} else if(action == 2) {
							MessageDialog.openError(null, "Tranfer Custody", response.getRemarks());
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
			}
		});
	}

	@Override
	public void itemRemoved(Object o) {	}
}
