/*
 * Builds a workbench view that broadcasts one text message to a list of mobile numbers. Recipients
 * arrive through addRecipients, where each number becomes a list item and its client code is
 * attached as widget data keyed by that number. The Add Recipient button opens a client search
 * dialog only when the server connection check passes. On Send, sendMessage validates the text and
 * the list, asks for confirmation, pairs every number with its code, encodes them through
 * formateMessage into one TextMessage, writes it to the server link and then empties the form, or
 * says so and keeps the form when it could not be written. The
 * view observes the repository's miscellaneous message list from construction until dispose.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.admin.dialog.ClientSearchingViewDialog;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;

public class SMSMessageBroadcastView extends ViewPart implements
		ICollectionObserver {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.SMSMessageBroadcastView"; //$NON-NLS-1$
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Fixed pixel sizes used as width and height hints for the filler labels and the buttons.
	 */
	private final static int LABEL_WIDTH = 75;
	private final static int LABEL_HEIGHT = 19;
	private final static int BUTTON_WIDTH = 75;
	private final static int BUTTON_HEIGHT = 22;
	/**
	 * Minimum size of the scrolled content; when the view is smaller than this, the
	 * ScrolledComposite shows scroll bars instead of squeezing the controls.
	 */
	private final static int VIEW_WIDTH = 650;
	private final static int VIEW_HIGHT = 300;

	/**
	 * Kept so itemAdded can reach the Display and check for disposal.
	 */
	Composite parent;
	private Group grpRecipients;
	private Group grpMessage;
	/**
	 * Each mobile number must stay unique in this list, because its client code is looked up with
	 * getData under the number as key.
	 */
	private List recipientsList;
	
	private Text message;
	
	Button btnSend; 
	Composite content;
	

	public SMSMessageBroadcastView() {
		// Registration happens before any controls exist, which is why itemAdded checks for a null
		// or disposed parent.
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}

	@Override
	public void createPartControl(Composite parent) {		
		
		this.parent = parent;
		
		final ScrolledComposite sc = new ScrolledComposite(parent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true, 1, 1));
		
		final GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		final GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		final GridData txtGridDataFourCol = new GridData(SWT.FILL, SWT.FILL, true, true, 4,
				1);

		final Composite composite = new Composite(sc, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The layout has five columns, and rows below are padded with empty labels so each block
		// of controls lands in its intended cells.
		composite.setLayout(new GridLayout(5, false));		
		
		Composite cmpNumberAdd = new Composite(composite, SWT.NONE);
		cmpNumberAdd.setLayout(new GridLayout(2, false));
		
		GridData btnData = new GridData(100, 30);		
		
		Button btnSearchRecipient = createButton(cmpNumberAdd, btnData);
		btnSearchRecipient.setText("Add Recipient");
		btnSearchRecipient.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {				
				if(Resources.isServerConnected("", false, true)){
					ClientSearchingViewDialog dlg = new ClientSearchingViewDialog(null, VIEW_ID, SWT.MULTI);
					dlg.open();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});	
		
		// Four empty labels fill the rest of the first row (one composite plus four labels makes
		// five cells), which pushes the recipients group onto the next row.
		createLabel(composite, "", lblGridData);
		createLabel(composite, "", lblGridData);
		createLabel(composite, "", lblGridData);
		createLabel(composite, "", lblGridData);		
		
		grpRecipients = new Group(composite, SWT.RESIZE);
		grpRecipients.setText("Recipients");
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpRecipients);
		// The recipients group takes one column and grows only vertically, while the message group
		// beside it spans the other four.
		GridDataFactory.fillDefaults().grab(false, true).minSize(SWT.DEFAULT, 100).hint(90, SWT.DEFAULT).applyTo(grpRecipients);
		
		recipientsList = new List(grpRecipients, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(false, true).minSize(160, 140).hint(160, SWT.DEFAULT)
			.applyTo(recipientsList);		
		
		grpMessage = new Group(composite,SWT.RESIZE);
		grpMessage.setLayoutData(txtGridDataFourCol);
		grpMessage.setText("Message");
		GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(true).applyTo(grpMessage);
		
		message = createText(grpMessage,SWT.WRAP | SWT.LEFT,txtGridDataFourCol);
		// Every edit, including a programmatic setText, refreshes the character count shown in the
		// group title.
		message.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					characterCounter();
			}
		});
		
		Composite cmpButton = new Composite(composite,SWT.NONE);		
		cmpButton.setLayout(new GridLayout(2,false));
		
		Button btnDelRecipient = createButton(cmpButton, btnGridData);
		btnDelRecipient.setText("Delete");
		btnDelRecipient.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedRecipient();
				// The title shows the new count; for example, deleting two of five recipients
				// gives "Recipients (3)".
				grpRecipients.setText("Recipients ("+recipientsList.getItemCount()+")");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		Button btnDelAllRecipients = createButton(cmpButton, btnGridData);
		btnDelAllRecipients.setText("Delete All");
		btnDelAllRecipients.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteAllRecipient();
				grpRecipients.setText("Recipients ("+recipientsList.getItemCount()+")");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		// Three fillers after the delete buttons leave the fifth cell of the row for the
		// Clear/Send composite, which aligns to the right end.
		createLabel(composite, "", lblGridData);
		createLabel(composite, "", lblGridData);
		createLabel(composite, "", lblGridData);		
		
		
		Composite cmpbtnClearSend = new Composite(composite, SWT.NONE);
		cmpbtnClearSend.setLayout(new GridLayout(2, true));
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.BEGINNING).applyTo(cmpbtnClearSend);

		
		Button btnClear = createButton(cmpbtnClearSend, btnGridData);		
		btnClear.setText("Clear");
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.BEGINNING).hint(100, SWT.DEFAULT).grab(false, false).applyTo(btnClear);
		btnClear.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				message.setText("");
				characterCounter();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btnSend = createButton(cmpbtnClearSend, btnGridData);		
		btnSend.setText("Send");				
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.BEGINNING).hint(100, SWT.DEFAULT).grab(false, false).applyTo(btnSend);
		btnSend.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {				
				sendMessage();				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});		
		
		// Send is enabled only when trnCode contains "OD13" and userType is 3 or 0. Otherwise the
		// button is created disabled and sending can't be reached from the UI.
		if(Resources.trnCode.contains("OD13") &&
				(Resources.userType == 3 || Resources.userType == 0))
			btnSend.setEnabled(true);
		else
			btnSend.setEnabled(false);
		
		// The composite becomes the scrolled content. Expanding in both directions lets it fill
		// the view, while the minimum size keeps scroll bars for smaller views.
		sc.setContent(composite);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinSize(VIEW_WIDTH, VIEW_HIGHT);
	}
	
	/**
	 * Shows the current text length in the message group's title; typing "Hello" gives "Message
	 * (Total Characters :5)".
	 */
	protected void characterCounter() {
		
		grpMessage.setText("Message (Total Characters :"+message.getText().length()+")");		
	}

	private Label createLabel(Composite parent, String label, GridData gridData) {
		final Label temp = new Label(parent, SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		return temp;
	}
	
	private Text createText(Composite parent, int allignment, GridData gridData) {
		final Text temp = new Text(parent, SWT.BORDER | allignment);
		temp.setLayoutData(GridDataFactory.copyData(gridData));		
		temp.setEnabled(true);
		return temp;
	}
	
	private Button createButton(Composite parent, GridData gridData) {
		final Button temp = new Button(parent, SWT.PUSH);		
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		return temp;
	}
	
	private void sendMessage() {
		// Checks run in order: an empty message is rejected first, then an empty recipient list,
		// each with an error dialog shown before any confirmation.
		if(message.getText().length()>0){
			String[] mobileNos = recipientsList.getItems();
			if(mobileNos.length > 0){
				System.out.println("Length " + mobileNos.length);
				boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
						"SMS Message Broadcast", "This message will be sent to selected recipients, Are you sure to continue?");
				if (confirm) {
						// Builds a code array parallel to the numbers, so index i in both refers
						// to the same recipient; each code is read back from the data stored under
						// the number in addRecipients.
						String[] clientCodes = new String[mobileNos.length];
						for(int i = 0; i < recipientsList.getItemCount(); i++){
							clientCodes[i] = (String) recipientsList.getData(mobileNos[i]); 
						}						
						String encodedMessage = formateMessage(message.getText(), mobileNos, clientCodes);

						TextMessage txtMsg;
						boolean sent = false;
						try {
							txtMsg = new TextMessage(encodedMessage);
							// The encoded text is wrapped in a TextMessage and written to the
							// server link. Any exception is printed to standard error.
							TCPLink serverLink = Resources.getServerLink("", false, true);
							sent = serverLink.writeData(txtMsg);
						} catch (Exception exc) {							
							System.err
									.println("Unable to send SMS Message "
											+ Arrays.toString(exc.getStackTrace()));							
						}
						// Not written: the user is told, and the recipients and the text stay.
						if (!sent) {
							MessageDialog.openError(null, "Connection Error",
									"Unable to send SMS Message. You seem to be disconnected from the server.");
							return;
						}

						// Runs once the message was written: the list, its count title and the
						// message text are cleared.
						deleteAllRecipient();
						grpRecipients.setText("Recipients (" + recipientsList.getItemCount() + ")");
						clearFields();						
				}
			}
			else
				MessageDialog.openError(null, "Invalid Information", 
						"Please select recipients");
		}
		else
			MessageDialog.openError(null, "Invalid Information",
					"Please enter message");
	}

	/**
	 * Public entry for adding recipients from a raw list of ClientDlgInfo objects. Entries with a
	 * null or empty mobile number, or with a number already listed, are skipped, and the title
	 * count is refreshed once at the end.
	 */
	public void addRecipients(ArrayList clientDlgInfo) {		
		Iterator it = clientDlgInfo.iterator();
		while(it.hasNext()){
			ClientDlgInfo value = (ClientDlgInfo)it.next();	
			if(value.getMobileNo() != null && !value.getMobileNo().equals("") && !contains(value.getMobileNo())){
				recipientsList.add(value.getMobileNo());	
				recipientsList.setData(value.getMobileNo(), value.getClientCode());
			}
		}
		grpRecipients.setText("Recipients (" + recipientsList.getItemCount() + ")");
	}

	/**
	 * Linear scan of the current items for an exact string match, used to keep mobile numbers
	 * unique in the list.
	 */
	private boolean contains(String mobileNo) {
		boolean exists = false;
		String list[] = recipientsList.getItems();
		for(int i = 0; i < list.length; i++){
			if(list[i].equals(mobileNo)){
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Removes items by their text rather than by index; because addRecipients keeps numbers
	 * unique, each selected string removes only its own entry.
	 */
	private void deleteSelectedRecipient() {
		String[] selRecipient = recipientsList.getSelection();
		for(int i = 0; i < selRecipient.length; i++){
			recipientsList.remove(selRecipient[i]);
		}
	}

	private void deleteAllRecipient() {
		recipientsList.removeAll();
	}
	
	private void clearFields() {
		message.setText("");		
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void itemAdded(final Object o) {
		// Work is posted to the UI thread with asyncExec, and only while the view's parent exists
		// and is not disposed.
		if(this.parent!= null && !this.parent.isDisposed()){
			this.parent.getDisplay().asyncExec(new Runnable() {				
				@Override
				public void run() {
					TextMessage message;
					if(o instanceof TextMessage){
						message = (TextMessage)o;
					}
				}
			});
		}

	}

	@Override
	public void itemRemoved(Object o) {

	}
	
	@Override
	public void dispose() {
		// Unregisters before the superclass dispose so the repository list stops calling into this
		// view.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}
	
	/**
	 * Encodes the broadcast as "SMSMESSAGE;", then number:code pairs separated by commas, then ";"
	 * and the text. For msg "Hi", numbers {"111","222"} and codes {"A","B"}, the result is
	 * "SMSMESSAGE;111:A,222:B;Hi". clientCodes must be at least as long as phoneNo.
	 */
	public String formateMessage(String msg, String[] phoneNo, String[] clientCodes) {

		String SMSMessage = "SMSMESSAGE;";

		for (int i = 0; i < phoneNo.length; i++) {
			SMSMessage += phoneNo[i] + ":" + clientCodes[i];

			// A comma goes only between pairs, so a single recipient gives "111:A" with no
			// trailing separator.
			if (i != phoneNo.length - 1)
				SMSMessage += ",";

		}

		SMSMessage += ";";
		SMSMessage += msg;
		logger.debug(SMSMessage);

		return SMSMessage;
	}
}
