/*
 * Builds the single wizard page that collects a client code and a trade date for sending trade
 * confirmations. createControl lays out a radio button and two label and text pairs.
 * TradeConfirmWizard later reads the entered values through getClientCode and getDate when Finish
 * is pressed. The page is always marked complete, so Finish is available at once.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

class TradeConfirmPage extends WizardPage {
	public static final String PAGE_NAME = "Sent Trade Confirmations";
	@SuppressWarnings("unused")
	private Composite parent;
	
	private static final int LABEL_WIDTH = 100;
	private static final int LABEL_HEIGHT = 15;
	private static final int TEXT_WIDTH = 100;
	private static final int TEXT_HEIGHT = 20;
	protected SimpleDateFormat dateFormate = null;
	
	private Text txtClient;
	private Text txtTradeDate;
	Composite content;
	public TradeConfirmPage() {
		super(PAGE_NAME, PAGE_NAME, null);
	}
	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		final GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		final GridData txtGridData = new GridData(TEXT_WIDTH, LABEL_HEIGHT);
		// Spans all four columns of the inner grid so the radio button fills its own row; the two
		// label and text pairs then share the next row of four cells.
		final GridData gridDataMultCol = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		
		content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
			
		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new GridLayout(4, true));
		Button radioSend = new Button(composite, SWT.RADIO);
		radioSend.setText("Send trade confirmations to clients");
		radioSend.setLayoutData(gridDataMultCol);
		radioSend.setAlignment(SWT.LEFT);	
		
		Label lblClient = createLabel(composite, "Client: ",lblGridData);
		lblClient.setAlignment(SWT.RIGHT);
		// createText returns disabled fields, so each field the user types into is enabled again
		// right after it is created.
		txtClient = createText(composite,SWT.LEFT,txtGridData);
		txtClient.addVerifyListener(new CapitalTextListener());
		txtClient.setEnabled(true);
		
		Label lblTradeDate = createLabel(composite, "Trade Date: ",lblGridData);
		lblTradeDate.setAlignment(SWT.RIGHT);
		txtTradeDate = createText(composite,SWT.LEFT,txtGridData);
		// The trade date starts as Utility.getCurrentDate(), and the wizard shows an error when
		// Utility.getDate cannot parse the edited text.
		txtTradeDate.setText(Utility.getCurrentDate());
		txtTradeDate.setEnabled(true);
		
		setControl(content);
		validatePage();
	}
	
	private Label createLabel(Composite parent,String label,GridData gridData)
	{
		Label temp = new Label(parent,SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		return temp;
	}
	
	private Text createText(Composite parent,int allignment,GridData gridData)
	{
		Text temp = new Text(parent,SWT.BORDER | allignment);
		temp.setLayoutData(gridData);
		temp.setEnabled(false);
		return temp; 
	}
	
	public String getClientCode() {
		return txtClient.getText();
	}
	public String getDate() {
		return txtTradeDate.getText();
	}
	
	/**
	 * No check is made on the fields: the error message is cleared and the page is reported
	 * complete whatever they hold.
	 */
	private void validatePage() {
		setErrorMessage(null);
		setPageComplete(true);
	}
	/**
	 * Needs dateFormate to be assigned first, since it is null after construction.
	 */
	public String getSystemDate() {
		return this.dateFormate.format(new Date());
	}
	public void resedValues()
	{
	}
}
