/*
 * Shows a title-area dialog where a user enters a user ID and email address, picks a server from a
 * list parsed from "name:host:port" strings, and submits a forgot-password request. On Submit,
 * okPressed checks the input and opens message-server links through startMessageServerLink when
 * Resources.tcpLink is false. It then sends a ForgetPasswordRequest through Resources.sendToAllMS
 * and polls Resources.respForgotPasswordResponse until it is set or LoginDialog.REPLY_TIMEOUT
 * passes. The reply's action decides whether the dialog closes with an information box or stays
 * open with the remarks shown in a red message group. Link and reply state lives in static
 * Resources fields that this class resets and reads.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.ForgetPasswordRequest;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.util.Utility;
import pk.com.obbemex.util.WebServiceUtil;

public class ForgetPasswordDialog extends TitleAreaDialog {
	
	Composite content;
	private Text txtUserId;
	private Text txtEmail;
	private String userIdStr = "";
	private String emailAddressStr = "";
	
	/**
	 * Parallel arrays filled by parseConnStrings; index i of each matches item i of serverCombo,
	 * so a combo selection index picks the host and port.
	 */
	private String[] serverNames = null;
	private String[] serverHosts = null;
	private String[] serverPorts = null;
	
	/**
	 * Initial combo selection; nothing in this class changes it, so the first server is selected
	 * by default.
	 */
	private int serverIdx = 0;
	private Combo serverCombo;
	
	Log logger = LogFactory.getLog(LoginDialog.class.getName());

	/**
	 * Layout data of msgComposite; its exclude flag hides the message group and takes it out of
	 * the grid until showMessage clears it.
	 */
	GridData data;
	Label message;
	Link forgotPasswordLink;
	Composite msgComposite;
	/**
	 * A system colour owned by the display, so this dialog does not dispose it.
	 */
	Color red;
	
	/**
	 * The connection strings are parsed here, before the widgets exist, because createDialogArea
	 * needs serverNames to fill the combo.
	 */
	public ForgetPasswordDialog(String[] connStrings) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		parseConnStrings(connStrings);
	}	

	/**
	 * Splits each entry on ":" into name, host and port, e.g. "Main:hostA:6789" gives name Main,
	 * host hostA, port 6789.
	 */
	private void parseConnStrings(String[] strings) {
		String[] temp = null;
		serverNames = new String[strings.length];
		serverHosts = new String[strings.length];
		serverPorts = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			temp = Utility.getTokens(strings[i], ":");
			serverNames[i] = temp[0];
			serverHosts[i] = temp[1];
			serverPorts[i] = temp[2];
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LoginDialog_Caption);
		
		newShell.setSize(400, 300);
		newShell.setLocation(450, 250);		
	}	
	
	/**
	 * Returning null stops the standard button bar; Submit and Cancel are made in createDialogArea
	 * through createButton, which still routes presses to okPressed and cancelPressed.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}	

	@Override
	protected void setShellStyle(int newStyle) {
		// The requested style is ignored, so the shell always gets only a close box and resizing.
		super.setShellStyle(SWT.CLOSE | SWT.RESIZE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The given parent is wrapped in a new composite holding all content; the standard dialog
		// area from super.createDialogArea is added into it last.
		parent = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();		
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;		
		parent.setLayout(gridLayout);
		
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));		
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("User ID: ");
		
		txtUserId = new Text(composite, SWT.BORDER);
		txtUserId.setLayoutData(new GridData(100, SWT.DEFAULT));
		txtUserId.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		txtUserId.addVerifyListener(new CapitalTextListener());
		txtUserId.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {			
			}
			@Override
			public void focusGained(FocusEvent e) {		
				txtUserId.selectAll();
			}
		});
		// Tab or Shift+Tab in the user ID field goes straight to the email field; setting doit to
		// false cancels the default traversal.
		txtUserId.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS){
					e.doit = false;
					txtEmail.setFocus();
				}				
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("Email ID: ");
		
		txtEmail = new Text(composite, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(100, SWT.DEFAULT));
		txtEmail.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		txtEmail.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {			
			}
			@Override
			public void focusGained(FocusEvent e) {		
				txtEmail.selectAll();
			}
		});
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Server);		

		serverCombo = new Combo(composite, SWT.READ_ONLY);		

		for (int i = 0; i < serverNames.length; i++)
			serverCombo.add(serverNames[i]);

		serverCombo.select(serverIdx);
				
		serverCombo.setLayoutData(new GridData(85, SWT.DEFAULT));
		
		// With a single server there is nothing to choose, so the combo and its label are hidden
		// and entry 0 is used.
		if (serverNames.length == 1) {			
			serverCombo.setVisible(false);
			label.setVisible(false);
			serverCombo.select(0);
		}
		
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		buttonComposite.setLayout(new GridLayout(2, false));
		createButton(buttonComposite, IDialogConstants.OK_ID, "Submit", false);
		createButton(buttonComposite, IDialogConstants.CANCEL_ID, "Cancel",false);
		
		//------- Message Composite
		
		msgComposite = new Group(parent, SWT.SHADOW_ETCHED_IN);
		msgComposite.setLayout(new GridLayout());		
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 4);
		msgComposite.setLayoutData(data);
		
		message = new Label(msgComposite, SWT.NONE);
		message.setText("");				
		forgotPasswordLink = new Link(msgComposite, SWT.NONE);
		forgotPasswordLink.setText("");
		
		//------- Message Composite End
		
		Display display = Display.getCurrent();
		red = display.getSystemColor(SWT.COLOR_RED);
		
		// exclude starts false, so this toggle hides the message group when the dialog opens;
		// showMessage shows it again.
		data.exclude = !data.exclude;
		msgComposite.setVisible(!data.exclude);	
		parent.layout();
		
		return super.createDialogArea(parent);
	}
	
	private boolean forgotPasswordValidation(){

		try{
		
			if(userIdStr.equals("")){
				MessageDialog.openError(null, "Forgot Password", "Please enter your user Id.");
				txtUserId.setFocus();
				return false;
			}
			else if(emailAddressStr.equals("")){
				MessageDialog.openError(null, "Forgot Password", "Please enter your email address.");
				txtEmail.setFocus();
				return false;
			}
			else if(emailAddressStr.contains("@") && emailAddressStr.length() > 5){
				return true;
			}
			else{
				MessageDialog.openError(null, "Forgot Password", "Please enter a valid email address.");
				txtEmail.setFocus();
				return false;
			}
		}
		catch(Exception exp){
			return true;
		}		
	}
	
	/**
	 * Turns the message label red, puts the group back into the layout and enlarges the active
	 * shell; the label text is set by the caller first, as okPressed does.
	 */
	public void showMessage(String msg) {		
		message.setForeground(red);						
		data.exclude = false;
		msgComposite.setVisible(true);
		Display.getDefault().getActiveShell().setSize(485, 290);
	}
	
	@Override
	protected void okPressed() {
		// A wait cursor is set on the workbench shell while the request runs and replaced by an
		// arrow cursor at the end.
		Cursor cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_WAIT);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);
		
		userIdStr = txtUserId.getText();
		emailAddressStr = txtEmail.getText();
		
		if (forgotPasswordValidation()) {
			
			// BusyIndicator.showWhile runs the runnable at once on the calling UI thread, so
			// connecting, sending and waiting all finish before okPressed returns.
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				@Override
				public void run() {					
					if (!Resources.tcpLink) {
						startMessageServerLink();
					}
					// Checked again because startMessageServerLink sets tcpLink to true only when
					// every link connects.
					if (Resources.tcpLink) {
						// Cleared before sending so a reply left over from an earlier attempt is
						// not taken as the answer to this one.
						Resources.loginRejected = false;
						Resources.respForgotPasswordResponse = null;
						
						final boolean sent = sendForgotPasswordMessage();						
					
						BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
							@Override
							public void run() {						
								// wait until the server response arrives, or the time is up
								long end = System.currentTimeMillis() + LoginDialog.REPLY_TIMEOUT;
								// Polls every 200 ms. If sending failed, sent is false, the loop
								// is skipped and the null reply leads to the no-answer error
								// below.
								while (sent && Resources.respForgotPasswordResponse == null && System.currentTimeMillis() < end) {
									try {
										Thread.sleep(200);
									} catch (Exception exp) {}
								}
								
								// Display.syncExec called from the UI thread runs the runnable
								// directly.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										if(Resources.respForgotPasswordResponse == null){
											MessageDialog.openError(null, "Forgot Password", "The server did not answer. Please try again.");
											// With no reply, the open sockets are closed so the
											// next Submit reconnects from scratch.
											CorePlugin.closeSockets();
										}
										else if(Resources.respForgotPasswordResponse.getAction() == 0){
											cancelPressed();
											MessageDialog.openInformation(null, "Information", Resources.respForgotPasswordResponse.getRemarks());
										}
										else{
											message.setText(Resources.respForgotPasswordResponse.getRemarks());
											showMessage(Resources.respForgotPasswordResponse.getRemarks());
											Display.getDefault().getActiveShell().setSize(485, 295);
										}
									}
								});
							}
						});						
					} else {
						// Reached when the links could not be opened; the sockets are closed.
						CorePlugin.closeSockets();						
					}					
				}
			});			
		}		
		cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_ARROW);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}	

	/**
	 * Runs on every edit of either field and sets the title-area error for the first empty field,
	 * checking the user ID first.
	 */
	private void validatePage() {
		if (txtUserId.getText().equals("")) {
			setErrorMessage("Please enter user id");
		} else if (txtEmail.getText().equals("")) {
			setErrorMessage("Please enter email adddress");
		} else if (!txtEmail.getText().contains("@") || 
					txtEmail.getText().length() <= 5) {
			setErrorMessage(null);
		}
	}

	@Override
	public int open() {		
		// create() comes first so the title area exists before setTitle and setMessage;
		// Window.open then reuses the existing shell.
		create();
		setTitle("Forgot Password");
		setMessage("Please enter user id and email adddress");		
		setTitleImage(null);
		return super.open();
	}
	
	/**
	 * Needs Resources.tradeLink, which startMessageServerLink sets to the last link it connected.
	 * Both fields are upper-cased, and the result is that of sendToAllMS, or false when there is
	 * no link.
	 */
	protected boolean sendForgotPasswordMessage() {
		
		if (Resources.tradeLink != null) {
			ForgetPasswordRequest msg = new ForgetPasswordRequest(userIdStr.toUpperCase(), emailAddressStr.toUpperCase());					
			return Resources.sendToAllMS(msg);					
		}		
		return false;
	}
	
	/**
	 * Builds Resources.clientLinks and Resources.msLinks, from the web service when
	 * ipWebServicePath is non-empty and otherwise from the selected combo entry, then connects
	 * every host:port that has no link yet.
	 */
	protected void startMessageServerLink() {		
		
		Resources.clientLinks = new Hashtable<String, String>();
		Resources.msLinks = new HashMap<String, TCPLink>();
		
		String host = "localhost";
		String port = "6789";		
		
		if (Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0) {
			
			String msLinks = WebServiceUtil.getIpPort(txtUserId.getText());
			// The logged value is cut to its first 199 characters when it is longer than 200.
			logger.info("MS links = " + (msLinks != null && msLinks.length() > 200 ? msLinks.substring(0, 199) : msLinks));
			
			if (msLinks == null || msLinks.equals("")) {
				MessageDialog.openError(null, "Invalid Format", "MS configuration not recieved from server = " + msLinks);
				return;
			}
			
			// Entries are "|"-separated triples, e.g. "A:h1:6789|B:h2:6790" maps A to h1:6789 and
			// B to h2:6790, with msLinks keys h1:6789 and h2:6790 holding null until connected.
			String[] servers = msLinks.split("\\|");
			
			if (servers == null || servers.length <= 0) {
				MessageDialog.openError(null, "Invalid Format", "Invalid format of MS configuration recieved from server = " + msLinks);
				return;
			}
			
			String[] ipPort;
			for (int i = 0; i < servers.length; i++) {
				
				ipPort = servers[i].split("\\:");
				
				if (ipPort != null && ipPort.length != 3) {
					MessageDialog.openError(null, "Invalid Server Configuration", i+"-Invalid configuration recieved from server = " + Arrays.toString(ipPort));
					return;
				}
				
				Resources.clientLinks.put(ipPort[0], ipPort[1] + ":" + ipPort[2]);
				
				Resources.msLinks.put(ipPort[1] + ":" + ipPort[2], null);				
			}

			// Counts distinct host:port keys, so entries that share a server count once in both
			// status strings.
			int links = Resources.msLinks.size();
			CorePlugin.MS_CONNECTED = links + "/" + links + " MS Connected";
			CorePlugin.MS_NOT_CONNECTED = links + "/" + links + " MS Disconnected";
					
		} else {
			host = serverHosts[serverCombo.getSelectionIndex()];
			port = serverPorts[serverCombo.getSelectionIndex()];
			Resources.clientLinks.put(txtUserId.getText(), host + ":" + port);
			Resources.msLinks.put(host + ":" + port, null);
		}

		// Connects on the UI thread so error boxes can open. On the first failed connection it
		// shows an error, sets tcpLink to false and returns, leaving links already opened in
		// msLinks.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {

				int connected = 0;
				Iterator<String> iter = Resources.clientLinks.values().iterator();
				while (iter.hasNext()) {
					String ipPort = iter.next();

					// The null check means a host:port listed under several keys is connected only
					// once.
					if (Resources.msLinks.get(ipPort) == null) {

						TCPLink link = new TCPLink(Resources.tradeQueue);

						String[] arr = ipPort.split("\\:");

						if (link.initTcpLink(arr[0], arr[1])) {

							logger.info(connected + " MS link connected "
									+ ipPort);
							link.setName("MS Link " + connected);
							Resources.msLinks.put(ipPort, link);
							Resources.tradeLink = link;
							connected++;

						} else {
							MessageDialog.openError(null, "Login Dialog",
									"Unable to connect to " + ipPort);
							Resources.tcpLink = false;
							return;
						}
					}
				}

				Resources.tcpLink = true;
			}
		});
	}	
		
	/**
	 * Reads the widgets directly, so it works only while the dialog's widgets are not disposed.
	 */
	public String getUserId() {
		return txtUserId.getText();
	}
	
	public String getEmailAddress() {
		return txtEmail.getText();
	}
}
