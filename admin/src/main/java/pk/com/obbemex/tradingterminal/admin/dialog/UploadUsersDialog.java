/*
 * Lets an administrator or trader create many users at once from a comma-separated text file,
 * using a shared program, opening deposit, interest rate, user post fix and expiry date. The
 * constructor subscribes to the repository's misc-messages list, and close removes that
 * subscription. createDialogArea builds the form, sends a ProgramsRequest and fills the program
 * combo from the cached Resources.progResponse. When a ProgramsResponse or ImportUserResponse
 * arrives, itemAdded refreshes the combo or reports the result. Generate runs fieldValidation,
 * reads the file with getUsers and writes an ImportUserRequest to the server link.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.messages.ImportUserData;
import pk.com.obbemex.messages.ImportUserRequest;
import pk.com.obbemex.messages.ImportUserResponse;
import pk.com.obbemex.messages.ProgramsRequest;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.InterestVerifyListener;
import pk.com.obbemex.tradingterminal.core.util.PriceVerifyListener;

public class UploadUsersDialog extends Dialog implements  ICollectionObserver {
	//Resources
	Font font_bold;
	
	Combo cmbProgm; 
	Text txtFile;
	Text txtOpening;
	Text txtUserExpiry;
	Text txtInterestRate;
	Text txtPostFix;
	/**
	 * Set only when the calendar's OK accepts a date; requestImportUser refuses to send while it
	 * is null.
	 */
	public Date expiryDate;
	/**
	 * Program names in the same order as Resources.progResponse, rebuilt by every showScreen call.
	 */
	private String[] lstProgram = null;
	
	public UploadUsersDialog() {
		super(Display.getDefault().getActiveShell());
		
		// Registers for itemAdded callbacks from the moment of construction, so responses can
		// arrive before the dialog is opened; close must undo this.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// super is not called, so the standard OK/Cancel bar is never built; the only Cancel is
		// the one that createDialogArea adds to its own button row.
		parent.setLayout(new GridLayout(4, false));
	}
	
	private void clear() {
		txtFile.setText("");
		txtOpening.setText("");
		// Re-selects the first program rather than leaving the combo empty; with no programs
		// loaded, nothing is selected.
		cmbProgm.select(0);
		txtUserExpiry.setText("");
		txtInterestRate.setText("");
		txtPostFix.setText("");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		GridLayout grid = new GridLayout();
		grid.marginTop = 10;
		mainComposite.setLayout(grid);
		
		Composite composite = new Composite(mainComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		GridData txtGridData = new GridData(90, 15);
		
		//Program
		Label lblProgm = new Label(composite, SWT.NONE);
		lblProgm.setText("Program");
		cmbProgm = new Combo(composite, SWT.READ_ONLY);
		cmbProgm.setLayoutData(txtGridData);
		
		//Opening cash deposit
		Label lblOpening = new Label(composite,SWT.NONE);
		lblOpening.setText("Opening Cash Deposit");
		txtOpening = new Text(composite,SWT.BORDER);
		txtOpening.setLayoutData(txtGridData);
		// Each verify listener can veto keystrokes, so these fields accept only what their
		// listener allows.
		txtOpening.addVerifyListener(new PriceVerifyListener());
		
		//User interest rate
		Label lblInterestRate = new Label(composite, SWT.NONE);
		lblInterestRate.setText("Interest Rate %");
		txtInterestRate = new Text(composite, SWT.BORDER);
		txtInterestRate.setLayoutData(txtGridData);
		txtInterestRate.addVerifyListener(new InterestVerifyListener()); 
		
		//User PostFix
		Label lblPostFix = new Label(composite, SWT.NONE);
		lblPostFix.setText("User Post Fix");
		txtPostFix = new Text(composite, SWT.BORDER);
		txtPostFix.setLayoutData(txtGridData);
		txtPostFix.addVerifyListener(new CapitalTextListener());
		
		//Composite Date and File Uploading
		Composite dateComposite = new Composite(mainComposite, SWT.NONE);
		dateComposite.setLayout(new GridLayout(3, false));
		
		GridData btnGridData = new GridData(60, 20);
		
		//User Expiry Date
		Label lblUserExpiry = new Label(dateComposite, SWT.NONE);
		lblUserExpiry.setText("User Expiry");
		lblUserExpiry.setLayoutData(txtGridData);
		txtUserExpiry = new Text(dateComposite, SWT.BORDER);
		txtUserExpiry.setLayoutData(txtGridData);
		// Disabled so the expiry text can change only through the Set Date calendar, which also
		// keeps expiryDate in step with it.
		txtUserExpiry.setEnabled(false);
		Button setDate = new Button(dateComposite, SWT.PUSH);
		setDate.setText("Set Date");
		setDate.setLayoutData(btnGridData);
		
		setDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell dialog = new Shell(Display.getDefault().getActiveShell());
				dialog.setLayout(new GridLayout(1, true));
				dialog.setActive();
				dialog.setText("Calendar");
				dialog.setLocation(520, 250);
				DateTime calendar = new DateTime (dialog, SWT.CALENDAR | SWT.BORDER);
				// Captured when the calendar opens, while the DateTime still shows its default
				// date; getMonth is zero-based, so month index 2 becomes "3".
				String currentDate = (calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear();
				new Label(dialog, SWT.NONE);
				new Label(dialog, SWT.NONE);
				Button ok = new Button(dialog, SWT.PUSH);
				ok.setText("OK");
				ok.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
				ok.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						String dateString = (calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear();
						Date cDate = covertStringToDate(currentDate);
						Date sDate = covertStringToDate(dateString);
						// Date.compareTo returns 1 or 0 for a later or equal date, so today or any
						// future day is accepted and a past day keeps the calendar open.
						if (sDate.compareTo(cDate)==1 || sDate.compareTo(cDate)==0){
							txtUserExpiry.setText(dateString);
							expiryDate = sDate;
							dialog.close();
						}else{
							MessageDialog.openInformation(null, "Not Allowed", "Invalid Date");
							txtUserExpiry.setText("");
						}
						
					}						
				});
				dialog.setDefaultButton(ok);
				dialog.pack();
				dialog.open();
			}
		});
		
		//Upload File Selection
		Label lblFile = new Label(dateComposite, SWT.NONE);
		lblFile.setText("File Name");
		txtFile = new Text(dateComposite, SWT.BORDER);
		txtFile.setLayoutData(txtGridData);
		Button uploadFile = new Button(dateComposite, SWT.PUSH);
		uploadFile.setText("---");
		uploadFile.setLayoutData(btnGridData);
		
		uploadFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell dialog = new Shell(Display.getDefault().getActiveShell());
				FileDialog  fd = new FileDialog(dialog, SWT.OPEN);
				fd.setText("Open");
		        // Only the folder the picker starts in; any file can still be chosen.
		        fd.setFilterPath("C:/");
		        final String selected = fd.open();
		        if (selected != null) {
		        	// Cancelling the picker returns null and leaves the previous file name in
		        	// place.
		        	txtFile.setText(selected);
		        }
			}
		});
		
		// Labels Composite
		Composite labelComposite = new Composite(mainComposite, SWT.NONE);
		labelComposite.setLayout(new GridLayout(1, false));
		
		Label caption = new Label(labelComposite, SWT.NONE);
		// Of these rules, only the post-fix length is enforced, in fieldValidation; rows with
		// exactly two comma-separated values are kept by getUsers.
		caption.setText("* File should be in the Format [USER_ID,USER_NAME]\n* Supported files are '.txt' and '.csv' files\n* User post fix size must be 4");
		Color clr = new Color(parent.getDisplay(), 255,0,0);
		caption.setForeground(clr);
		
		//Composite Generate, Clear, Cancel
				Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
				buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		buttonComposite.setLayout(new GridLayout(2,false));
		
		GridData btnData = new GridData(90,25);
		
		
		Button btnGenerate = new Button(buttonComposite, SWT.PUSH);
		btnGenerate.setText("Generate");
		btnGenerate.setFont(font_bold);
		btnGenerate.setLayoutData(btnData);
		btnGenerate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				requestImportUser();
			}
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	
		Button btnClear = new Button(buttonComposite, SWT.PUSH);
		btnClear.setText("Clear");
		btnClear.setLayoutData(btnData);
		btnClear.setFont(font_bold);
		btnClear.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				clear();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Registering CANCEL_ID routes the click through Dialog.buttonPressed to cancelPressed,
		// which drops the observer.
		createButton(buttonComposite, IDialogConstants.CANCEL_ID, "Cancel", false).setFont(font_bold);
		//Show Program List
		requestProgramsList();
		showScreen();
		
		// The form is already attached to parent through mainComposite; the composite returned by
		// super is an additional, empty one.
		return super.createDialogArea(parent);
	}
	
	/**
	 * Checks fields in a fixed order and shows only the first failure: opening deposit, interest
	 * rate, post fix present, post fix length, file, expiry text. For example, post fix "AB" has
	 * length 2 and fails the length test. The message for an empty deposit speaks of zero, but
	 * only emptiness is tested here; a value of "0" passes and is rejected later in
	 * requestImportUser.
	 */
	public boolean fieldValidation() {
		//Opening Balance Validation
		if(txtOpening.getText() != null && !txtOpening.getText().equals("")){
			//Case user press Generate button without interest rate
			if(txtInterestRate.getText()==null || txtInterestRate.getText().equals("")){
				MessageDialog.openInformation(null, "Not Allowed", "Interest Rate cannot be blank");
				return false;
			}
			//Case user press Generate button without a postFix value
			else if(txtPostFix.getText().equals("")){
				MessageDialog.openInformation(null, "Not Allowed", "Post Fix cannot be blank");
				return false;
			}
			//Case user press Generate button with post fix other than 4 characters
			else if(txtPostFix.getText().length() < 4 || txtPostFix.getText().length()>4){
				MessageDialog.openInformation(null, "Not Allowed", "Post Fix must be of 4 characters");
				return false;
			}
				//Case user pressed Generate button without selecting any file
			else if(txtFile.getText() == null || txtFile.getText().equals("")){
					MessageDialog.openInformation(null, "Not Allowed", "Please select a File");
					return false;
				}
				//Case user pressed Generate button without specifying new user expiry date
			else if(txtUserExpiry == null || txtUserExpiry.getText().equals("")){
				MessageDialog.openInformation(null, "Not Allowed", "Please Enter User Expiry Date");
				return false;
			}
			
		}else{
			//Opening Balance Validation
			MessageDialog.openInformation(null, "Not Allowed", "Opening cash deposit cannot be zero");
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing if no program list is cached. A trader (type 3) gets only the first program
	 * whose trader code equals Resources.traderId numerically, so code "7" matches id "07". If
	 * none matches, the combo gets one empty entry. An administrator (type 0) gets every program
	 * name. Other user types get an empty combo.
	 */
	public void showScreen() {
        if (Resources.progResponse != null
                && Resources.progResponse.length != 0) {
            try {
                lstProgram = new String[Resources.progResponse.length];
                final String[] traderCodes = new String[Resources.progResponse.length];
                String traderProgram = "";

                for (int i = 0; i < Resources.progResponse.length; i++) {

                    lstProgram[i] = Resources.progResponse[i]
                            .getProgramName();
                    traderCodes[i] = Resources.progResponse[i]
                            .getTraderCode();
                    // user type 3: trader
                    if (Resources.userType == 3) {
                        // A non-numeric code or id throws NumberFormatException, which the catch
                        // below only prints, leaving the combo as it was.
                        final int traderCode = Integer
                                .parseInt(traderCodes[i]);
                        final int loggedInTrader = Integer
                                .parseInt(Resources.traderId);
                        if (traderCode == loggedInTrader) {
                            traderProgram = lstProgram[i];
                            break;
                        }
                    }
                }

                cmbProgm.removeAll();
                if (Resources.userType == 3) {
                    cmbProgm.add(traderProgram);
                } else if (Resources.userType == 0) {
                    // user type 0: administrator
                    for (int j = 0; j < lstProgram.length; j++)
                        cmbProgm.add(lstProgram[j]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a caught exception, selecting whatever the combo holds.
            cmbProgm.select(0);
        }
    }
	
	/**
	 * Only user types 0 and 3 may ask, and only while the server link reports a connection; the
	 * reply comes back through itemAdded, not as a return value.
	 */
	public void requestProgramsList() {
		try {
				String traderCode = Resources.traderId;
				String userId = Resources.userId;
				if (Resources.userType == 0
						|| Resources.userType == 3) {
					if(Resources.isServerConnected("",false, true))
						Resources.getServerLink("",false, true).writeData(new ProgramsRequest(traderCode, userId));
				} else {
					MessageDialog.openInformation(null, "Not Allowed",
							"Only Administrators or Traders are allowed this operation.");
				}
		
			} catch (Exception e) {
			System.out
					.println("requestUserListing():"
							+ e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the trader code of the first program with exactly this name, or an empty string if
	 * no name matches.
	 */
	private String getTraderCode(String program) {
		String traderCode = "";
		for (int i = 0; i < Resources.progResponse.length; i++) {
			String programName = Resources.progResponse[i].getProgramName();
			if (programName.equals(program)) {
				traderCode = Resources.progResponse[i].getTraderCode();
				break;
			}
		}
		return traderCode;
	}
	
	/**
	 * After validation, the steps run in this order: program chosen, deposit above zero, expiry
	 * date set, file read; each failure shows an error and stops before anything is sent. The
	 * deposit and rate are parsed with Double.parseDouble. The result of the import arrives later
	 * as an ImportUserResponse.
	 */
	public void requestImportUser(){
		if(fieldValidation()){
			String programName = cmbProgm.getText();
			if (programName == null || programName.length() == 0) {
				MessageDialog
						.openError(null, "Invalid Program",
								"Please select program");
				return;
			}
			String traderCode = getTraderCode(programName);
			double cashDeposit = 0;
			cashDeposit = Double.parseDouble(txtOpening.getText());
			String userPostFix = txtPostFix.getText();
			if (cashDeposit <= 0.00) {
				MessageDialog.openError(null, "Invalid Amount",
						"Please enter some valid amount");
				return;
			}
			double interestRate = Double.parseDouble(txtInterestRate.getText());
			if (expiryDate == null) {
				MessageDialog.openError(null, "Invalid Date",
								"Please enter valid Expiry Date");
				return;
			}
			ArrayList<ImportUserData> UList = getUsers();
			// A null list means reading failed; getUsers has already shown the error.
			if(UList == null) return;
			if(Resources.userType==0 || Resources.userType==3){
				if(Resources.isServerConnected("",false, true))
					Resources.getServerLink("",false, true).writeData(new ImportUserRequest(UList, traderCode, cashDeposit, interestRate, expiryDate, userPostFix));
			} else {
				MessageDialog.openInformation(null, "Not Allowed",
						"Only Administrators or Traders are allowed this operation.");
			}
			// The form is cleared whether or not a request was written, including when the server
			// link was not connected.
			clear();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// The observer is removed before the dialog is closed; removing it again in close is
		// harmless.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.cancelPressed();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Upload Users");
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 330);
	}
	
	@Override
	public boolean close() {
		// Stops repository callbacks once the dialog goes away, so no further updates are queued
		// against disposed widgets.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		return super.close();
	}
	
	public void itemAdded(final Object o) {
			
		// Callbacks may arrive on a non-UI thread, so the work is posted to the display thread
		// before any widget is touched.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				// showScreen reads the cached Resources.progResponse rather than the received
				// object; the isDisposed check skips the refresh if the dialog is already gone.
				if(o instanceof ProgramsResponse && !cmbProgm.isDisposed())
					showScreen();
				// Showing response according to response value
				 if(o instanceof ImportUserResponse){
					ImportUserResponse response = (ImportUserResponse)o;
					if(response.isUserImported()){
						MessageDialog.openInformation(null,"User Creation", "New User has been created Successfully");
					}else
						MessageDialog.openInformation(null,"User Creation", "User could not be created. " + response.getError());
				} 
			}
		});
	}

	/**
	 * Removals from the message list are ignored.
	 */
	public void itemRemoved(Object o) {
		
	}
	
	/**
	 * Parses month/day/year text built by the calendar; single-digit months and days such as "3"
	 * still parse under MM and dd. It returns null on a parse failure.
	 */
	public Date covertStringToDate(String dateText){
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		try {
			return df.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads the chosen file line by line and keeps each line that splits into exactly two
	 * comma-separated values, as id then name, without trimming. "A1,Ann" is kept; "A1" and
	 * "A1,Ann,x" are skipped, and so is "A1," because split drops trailing empty values. An empty
	 * file yields an empty list, not null. Any read or open error shows a dialog and returns null.
	 */
	public ArrayList<ImportUserData> getUsers() {
		ArrayList<ImportUserData> usersList = new ArrayList<ImportUserData>();
		// try-with-resources closes the reader on every path, including when an exception is
		// thrown.
		try (BufferedReader br = new BufferedReader(new FileReader(txtFile.getText()))) {
			String contents = br.readLine();
			while (contents!=null){
				String [] token = contents.split(",");
				// condition to skip empty or incomplete rows
				if(token.length > 1 && token.length < 3){
					ImportUserData user = new ImportUserData(token[0], token[1]);
					usersList.add(user);
				}
				contents = br.readLine();
			}
			return usersList;
		}catch(Exception e){
			e.printStackTrace();
			MessageDialog.openError(null, "Invalid File", "The file could not be read: " + txtFile.getText());
		}
		return null;
	}
}
