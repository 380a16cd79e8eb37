/*
 * Collects a new user's type, id, name, program, opening deposit, interest rate and expiry, then
 * sends a GenerateUserRequest to the server. The constructor registers the dialog as an observer
 * of the repository's misc message list. The server's answer reaches itemAdded, and close or
 * cancelPressed removes the observer again. createDialogArea builds the widgets, sends a
 * ProgramsRequest and then has showScreen fill the combos from Resources.progResponse. The
 * Generate button runs fieldValidation and the numeric checks before anything is written to the
 * server link.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.messages.GenerateUserRequest;
import pk.com.obbemex.messages.GenerateUserResponse;
import pk.com.obbemex.messages.ProgramsRequest;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.InterestVerifyListener;
import pk.com.obbemex.tradingterminal.core.util.PriceVerifyListener;

public class GenerateUserDialog extends Dialog implements ICollectionObserver {
	Font font_bold;
	
	Combo cmbUserType;
	Combo cmbProgm;
	Text txtUserId;
	Text txtName;
	Text txtOpening;
	Text txtUserExpiry;
	Text txtInterestRate;
	
	/**
	 * Set only by the calendar's OK button once a date passes the check, always together with
	 * txtUserExpiry. requestUserGeneration refuses to send while it is null, and clear() blanks
	 * the text but keeps this value.
	 */
	public Date expiryDate;

	/**
	 * Program names in the same order as Resources.progResponse, filled by showScreen.
	 */
	private String[] lstProgram = null;

	/**
	 * Registering here must be balanced by close() or cancelPressed(), which are the only places
	 * the observer is removed.
	 */
	public GenerateUserDialog() {
		super(Display.getDefault().getActiveShell());
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);

	}

	/*
	 * Method declared on Dialog; the default button bar is left empty.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The four-column layout applies only to the standard bar, which stays empty. Generate,
		// Clear and Cancel are placed in buttonComposite inside createDialogArea.
		parent.setLayout(new GridLayout(4, false));
	}

	/*
	 * fields clear
	 */
	private void clear() {
		txtUserId.setText(""); //$NON-NLS-1$
		txtName.setText(""); //$NON-NLS-1$
		txtOpening.setText(""); //$NON-NLS-1$
		txtInterestRate.setText("");	//$NON-NLS-1$
		cmbUserType.select(0);
		cmbProgm.select(0);
		// Only the text is emptied, and expiryDate keeps its last accepted date. select(0) fires
		// no selection event, so txtOpening keeps its current enabled state.
		txtUserExpiry.setText(""); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD"); //$NON-NLS-1$
		
		final Composite mainComposite	=	new Composite(parent, SWT.NONE);
		
		mainComposite.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false));
		mainComposite.setLayout(new GridLayout());


		Composite composite	=	new Composite(mainComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));


		// One 90 by 15 size hint is shared by every field and label in both grids.
		GridData txtGridData	=	new GridData(90,15);
		
		//User Type  row
		Label lblType	=	new Label(composite, SWT.NONE);
		lblType.setText("User Type");//$NON-NLS-1$

		cmbUserType	=	new Combo(composite, SWT.READ_ONLY);
		cmbUserType.setLayoutData(txtGridData);
		cmbUserType.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) {
				// A Teacher has no opening deposit, so the field is emptied and locked. Any other
				// type unlocks it again.
				if(cmbUserType!=null && cmbUserType.getText().equals("Teacher"))	//$NON-NLS-1$
				{
					txtOpening.setText("");	//$NON-NLS-1$
					txtOpening.setEnabled(false);
				}
				else
				{
					txtOpening.setEnabled(true);
				}
			}
		});
		// User Id Row
		Label lblId	=	new Label(composite, SWT.NONE);
		lblId.setText("User Id");//$NON-NLS-1$

		txtUserId	=	new Text(composite, SWT.BORDER);
		txtUserId.setLayoutData(txtGridData);
		txtUserId.addVerifyListener(new CapitalTextListener());

		//User Name Row
		Label lblName	=	new Label(composite, SWT.NONE);
		lblName.setText("Name");//$NON-NLS-1$

		txtName	=	new Text(composite, SWT.BORDER);
		txtName.setLayoutData(txtGridData);
		txtName.addVerifyListener(new CapitalTextListener());
		
		//Program Row
		Label lblProgm	=	new Label(composite, SWT.NONE);
		lblProgm.setText("Program");//$NON-NLS-1$
		cmbProgm	=	new Combo(composite, SWT.READ_ONLY);
		cmbProgm.setLayoutData(txtGridData);
		
		//Opening Cash Deposit Row
		Label lblOpening	=	new Label(composite, SWT.NONE);
		lblOpening.setText("Opening Cash Deposit");	//$NON-NLS-1$
		
		txtOpening	=	new Text(composite, SWT.BORDER);
		txtOpening.setLayoutData(txtGridData);
		txtOpening.addVerifyListener(new PriceVerifyListener());
		
		//Interest Rate Row
		Label lblInterestRate	=	new Label(composite, SWT.NONE);
		lblInterestRate.setText("Interest Rate %");//$NON-NLS-1$
		
		txtInterestRate=	new Text(composite, SWT.BORDER);
		txtInterestRate.setLayoutData(txtGridData);
		txtInterestRate.addVerifyListener(new InterestVerifyListener());
		
		final Composite dateComposite	=	new Composite(mainComposite, SWT.NONE);
		dateComposite.setLayout(new GridLayout(3,false));
		
		//User Expiry Row
		Label lblUserExpiry	=	new Label(dateComposite, SWT.NONE);
		lblUserExpiry.setText("User Expiry");//$NON-NLS-1$
		lblUserExpiry.setLayoutData(txtGridData);
		
		txtUserExpiry	=	new Text(dateComposite, SWT.BORDER);
		txtUserExpiry.setLayoutData(txtGridData);
		// Locked so that the expiry text can only come from the calendar popup, which keeps it
		// matched with expiryDate.
		txtUserExpiry.setEnabled(false);
		
		GridData btnGridData	=	new GridData(60,20);
		Button setDate	=	new Button(dateComposite, SWT.PUSH);
		setDate.setText("Set Date");//$NON-NLS-1$
		setDate.setLayoutData(btnGridData);
		
		setDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click builds a new non-modal shell, so several calendars can be open at
				// once.
				final Shell dialog	=	new Shell(Display.getDefault().getActiveShell());
				dialog.setLayout(new GridLayout(1,true));
				dialog.setActive();
				dialog.setText("Calendar");	//$NON-NLS-1$
				dialog.setLocation(520,250);
				
				final DateTime calendar	=	new DateTime (dialog, SWT.CALENDAR | SWT.BORDER);
				// Captured once, before the user touches the calendar, so it holds the date the
				// popup opened with. DateTime months run from 0, so month 0 is written as 1.
				final String currentDate	=	(calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear(); //$NON-NLS-1$ //$NON-NLS-2$
				
				// These two empty labels only add vertical space above the OK button.
				Label space		=	new Label(dialog, SWT.NONE);
				Label space1	=	new Label(dialog, SWT.NONE);
				
				final Button ok		=	new Button(dialog, SWT.PUSH);
				ok.setText("OK");	//$NON-NLS-1$ 
				ok.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
				ok.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Built in the same M/d/yyyy shape as currentDate. The MM/dd/yyyy pattern
						// still parses single-digit months and days.
						String dateString	=	(calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear(); //$NON-NLS-1$ //$NON-NLS-2$
						Date cDate	=	covertStringToDate(currentDate);
						Date sDate	=	covertStringToDate(dateString);
						
						// the expiry date may not lie before the date the calendar opened with
						if(sDate.compareTo(cDate)==1 || sDate.compareTo(cDate)==0)
						{
							// An accepted date sets the visible text and expiryDate together and
							// closes the popup.
							txtUserExpiry.setText(dateString);
							expiryDate		=	sDate;
							dialog.close();
						}	
						else
						{
							// The popup stays open so another date can be picked. The text is
							// blanked, but expiryDate keeps any earlier accepted value.
							MessageDialog.openInformation(null, "Not Allowed", "Invalid Date");	//$NON-NLS-1$ //$NON-NLS-2$
							txtUserExpiry.setText("");	//$NON-NLS-1$
						}
							
					}
				});
				
				
				dialog.setDefaultButton(ok);
				dialog.pack();
		        // Shell.open returns at once, and no event loop runs here, so this listener
		        // finishes before a date is chosen.
		        dialog.open();
			}
		});
		
		Composite buttonComposite	=	new Composite(mainComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true));
		buttonComposite.setLayout(new GridLayout(2,false));
		
		GridData btnData	=	new GridData(90,25);
		
		Button btnGenerate = new Button(buttonComposite, SWT.PUSH);
		btnGenerate.setText("Generate");		//$NON-NLS-1$
		btnGenerate.setFont(font_bold);
		btnGenerate.setLayoutData(btnData);
		btnGenerate.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				
				// Validation, the numeric checks and sending all happen inside
				// requestUserGeneration.
				requestUserGeneration();
			}
		});
			
		Button btnClear = new Button(buttonComposite, SWT.PUSH);
		btnClear.setText("Clear");  		//$NON-NLS-1$
		btnClear.setLayoutData(btnData);
		btnClear.setFont(font_bold);
		btnClear.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				clear();
			}
		});
		
			
		// createButton adds a column to buttonComposite's GridLayout, so the row holds three
		// buttons. CANCEL_ID routes the click to cancelPressed, which removes the observer.
		createButton(buttonComposite, IDialogConstants.CANCEL_ID, "Cancel", false).setFont(font_bold); //$NON-NLS-1$

        // showScreen reads Resources.progResponse now, and again in itemAdded when the programs arrive.
        requestProgramsList();
		showScreen();
		

		// Every widget above is already attached to parent. The composite returned here is an
		// extra empty one created by Dialog.
		return super.createDialogArea(parent);
	}

	/**
	 * Checks run in a fixed order: user id, name, deposit (for Student only), expiry text, then
	 * interest rate. The first failure shows a message and returns false. Only blankness is
	 * tested, so a deposit of "0" passes here and is rejected later in requestUserGeneration.
	 */
	public boolean fieldValidation()
	{
		if(txtUserId.getText()!=null && !txtUserId.getText().equals(""))	//$NON-NLS-1$
		{
			if(txtName.getText()!=null && !txtName.getText().equals(""))	//$NON-NLS-1$
			{
				if(cmbUserType!=null && cmbUserType.getText().equals("Student"))	//$NON-NLS-1$
				{
					if(txtOpening.getText()==null || txtOpening.getText().equals(""))	//$NON-NLS-1$
					{
						MessageDialog.openInformation(null, "Not Allowed", "Opening cash deposit cannot be zero");	//$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
				}
				if(txtUserExpiry!=null && !txtUserExpiry.getText().equals(""))	//$NON-NLS-1$
				{
					if(txtInterestRate!=null && !txtInterestRate.getText().equals(""))	//$NON-NLS-1$
					{
						return true;
					}
					else
					{
						MessageDialog.openInformation(null, "Not Allowed", "Interest Rate cannot be blank");	//$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
				}
				else
				{
					MessageDialog.openInformation(null, "Not Allowed", "Please Enter User Expiry Date");	//$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			else
			{
				MessageDialog.openInformation(null, "Not Allowed", "Name cannot be blank");	//$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		else
		{
			MessageDialog.openInformation(null, "Not Allowed", "UserId cannot be blank");	//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	/**
	 * Fills the combos by user type. Type 3 gets only the program whose trader code matches
	 * Resources.traderId, with Student as the only type. Type 0 gets every program, with Teacher
	 * listed before Student. For any other type the program combo is emptied and nothing is added.
	 */
	public void showScreen() {
				if(null==Resources.progResponse || Resources.progResponse.length==0){
					// nothing to show
				}
				else
				{
					try {
						
						String[] traderCodes;
						String traderProgram						=	""; 				//$NON-NLS-1$

						lstProgram		=	new String[Resources.progResponse.length];
						traderCodes		=	new String[Resources.progResponse.length];
						/*
						 * Loop to get Program Names and Trader Codes
						 * On the basis of Trader Codes, the Program name will be Displayed in Program Section
						 */
						for(int i	=	0; i < Resources.progResponse.length; i++)
						{
							lstProgram[i]								=	Resources.progResponse[i].getProgramName();
							traderCodes[i]								=	Resources.progResponse[i].getTraderCode();

							/*
							 * Only for user type 3, the program of the logged in trader is selected
							 */
							if(Resources.userType == 3)
							{
								// Both codes are compared as integers, so "007" matches "7". A
								// non-numeric code throws, and the catch below skips filling the
								// combos, but the selection code after it still runs.
								int traderCode	=	Integer.parseInt(traderCodes[i]);
								int loggedInTrader	=	Integer.parseInt(Resources.traderId);

								if(traderCode == loggedInTrader)
								{
									traderProgram	=	lstProgram[i];
									// The break stops lstProgram from filling after the match,
									// which is harmless for type 3 because only traderProgram is
									// used below. If nothing matches, traderProgram stays "" and
									// an empty entry is added.
									break;
								}
							}
						}

						cmbProgm.removeAll();
						cmbUserType.removeAll();

						if(Resources.userType == 3){
							cmbProgm.add(traderProgram);
							cmbUserType.add("Student");	//$NON-NLS-1$
						}
						else if(Resources.userType == 0){

							cmbUserType.add("Teacher");	//$NON-NLS-1$
							cmbUserType.add("Student");	//$NON-NLS-1$

							for(int i=0;i<lstProgram.length;i++){
								cmbProgm.add(lstProgram[i]);
							}
						}						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On an empty combo select(0) does nothing and getText() returns "", so the
					// Teacher test fails and the deposit field is enabled.
					cmbProgm.select(0);
					cmbUserType.select(0);
					
					// Repeats the rule from the type listener, because select(0) above fires no
					// selection event.
					if(cmbUserType.getText().equals("Teacher"))	//$NON-NLS-1$
					{
						txtOpening.setEnabled(false);
					}
					else
					{
						txtOpening.setEnabled(true);
					}
				}
	}

	/**
	 * Returns the trader code of the first program whose name matches exactly. If there are
	 * duplicate names the first wins, and with no match the result is "".
	 */
	private String getTraderCode(String program){
		String traderCode	=	""; //$NON-NLS-1$
		for(int i	=	0; i < Resources.progResponse.length; i++){
			String programName								=	Resources.progResponse[i].getProgramName();

			if(programName.equals(program)){
				traderCode								=	Resources.progResponse[i].getTraderCode();
				break;
			}
		}
		
	
		return traderCode;

	}
	/**
	 * Only user types 0 and 3 may ask for programs. When no server link is connected nothing is
	 * sent and no message is shown. Any exception is printed under the label requestUserListing().
	 */
	public void requestProgramsList() {
		try {
			String traderCode					=	Resources.traderId;
			String userId						=	Resources.userId;

			if(Resources.userType	==	0 || Resources.userType	==	3)
			{
				if(Resources.isServerConnected("", false, true))	//$NON-NLS-1$
				{
					Resources.getServerLink("", false, true).writeData(new ProgramsRequest(traderCode, userId)); //$NON-NLS-1$
				}
			}
			else
			{
				MessageDialog.openInformation(null, "Not Allowed", "Only Administrators or Traders are allowed this operation.");	//$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e)
		{
			System.out.println("requestUserListing():" + e);		//$NON-NLS-1$
			e.printStackTrace();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Generate User View"); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 400 by 320 pixels.
		return new Point(400, 320); 
	}

	/**
	 * Maps Teacher to role SYS-3 and type TR, and everything else to SYS-2 and CL. It then
	 * resolves the trader code from the chosen program name, checks the deposit and expiry, and
	 * writes the request. The server's answer arrives later through itemAdded.
	 */
	public void requestUserGeneration() {
		try {
		if(!fieldValidation())
			return;		
			
			String userId				=	txtUserId.getText();
			String userName				=	txtName.getText();
			String userRole				=	"", userType	    = ""; //$NON-NLS-1$ //$NON-NLS-2$
			
			if(cmbUserType.getText().equals("Teacher"))	//$NON-NLS-1$
			{
				userRole				=	"SYS-3";	//$NON-NLS-1$
				userType				=	"TR";	//$NON-NLS-1$
			}	
			else 
			{
				userRole				=	"SYS-2";	//$NON-NLS-1$
				userType				=	"CL";	//$NON-NLS-1$
			}
			
			//Program Name will be Retrieved and according to that Trader Code will be picked
			String programName			=	cmbProgm.getText();
			// Reached when the program combo is empty, for example when showScreen had no program
			// list.
			if(programName==null || programName.length()==0)
			{
				MessageDialog.openError(null, "Invalid Program", "Please select program");	//$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
				
			String traderCode			=			getTraderCode(programName);
			double cashDeposit			=		0.0;
			
			if(!cmbUserType.getText().equals("Teacher"))	//$NON-NLS-1$
				cashDeposit	=	Double.parseDouble(txtOpening.getText());
			
			// A deposit must be above zero, so "0" or "-5" stops here even though fieldValidation
			// accepted it.
			if(!cmbUserType.getText().equals("Teacher") && cashDeposit<=0)	//$NON-NLS-1$
			{
				MessageDialog.openError(null, "Invalid Amount", "Please enter some valid amount");	//$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			double interestRate			=	Double.parseDouble(txtInterestRate.getText());
			
			
			
			if(expiryDate!=null)
			{
				if(Resources.userType	==	0 || Resources.userType	==	3)
				{
					// The request is written only while a link is connected, with userId passed in
					// two argument positions. When it is not written the fields are kept and the
					// user is told.
					if(!Resources.isServerConnected("", false, true) || !Resources.getServerLink("", false, true).writeData(
							new GenerateUserRequest(userId, userName, userId, traderCode, userRole, userType, cashDeposit, interestRate, expiryDate)))
					{
						MessageDialog.openError(null, "User Creation", "No server link: the request could not be sent");	//$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
				else
				{
					MessageDialog.openInformation(null, "Not Allowed", "Only Administrators or Traders are allowed this operation.");	//$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Runs whenever expiryDate is set and the request was written or refused above.
				clear();
			}
			else
			{
				MessageDialog.openError(null, "Invalid Date", "Please enter valid Expiry Date");	//$NON-NLS-1$ //$NON-NLS-2$
			}
				
		} catch (Exception e) {
        System.out.println("requestUserListing():" + e);		//$NON-NLS-1$
			e.printStackTrace();
		}
	}

	@Override
	protected void cancelPressed() {
		// super.cancelPressed goes on to call close(), so removal also runs a second time there.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		return super.close();
	}

	@Override
	public void itemAdded(final Object o) {
		// itemAdded may be called off the UI thread, so the message box is shown through the
		// display's queue. Messages other than GenerateUserResponse are ignored.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(o instanceof ProgramsResponse && !cmbProgm.isDisposed())
					showScreen();
				if(o instanceof GenerateUserResponse)
				{
					GenerateUserResponse response			=	(GenerateUserResponse) o;
					if(response.isUserGenerated())
					{
						MessageDialog.openInformation(null, "User Creation", "New User has been created Successfully");	//$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						MessageDialog.openInformation(null, "User Creation", "User could not be created. " + response.getError());	//$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		});
	}

	@Override
	public void itemRemoved(Object o) {
	}
	
/**
 * Parses M/d/yyyy text with a new SimpleDateFormat on each call. It returns null when parsing
 * fails, and then the comparison in the OK listener would throw.
 */
public Date covertStringToDate(String str)
{
  DateFormat df	=	new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$
  try {
    return df.parse(str);
  }
  catch (ParseException e) {
    e.printStackTrace();
  }

  return null;
}

	
}
