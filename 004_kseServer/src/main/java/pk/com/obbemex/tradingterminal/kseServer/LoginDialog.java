/*
 * Shows a login dialog that takes a user id, password and server, opens TCP links to one or more
 * message servers, sends a login message and then polls shared flags in Resources until the login
 * is accepted, rejected or times out. The servers come either from "name:host:port" strings given
 * to a constructor or, when a web service path is set in Resources, from a web service lookup
 * keyed by the user id. On success the credentials and fresh queues go into Resources, preferences
 * are saved and the dialog closes with OK. The remember-me flag, user name and server index are
 * read from the plugin preference store by one constructor and written back after a successful
 * login.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;
import pk.com.obbemex.util.Utility;
import pk.com.obbemex.util.WebServiceUtil;

public class LoginDialog extends TitleAreaDialog 
{

	// preferences descriptors
	private boolean rememberMe = false;
	/**
	 * Filled by the constructor or loadDescriptors, then overwritten from the text fields each
	 * time OK is pressed; getUserName and getPassword return these.
	 */
	private String userNameStr = "";
	private String passwordStr = "";
	/**
	 * Combo index restored from preferences; SWT ignores an out-of-range index passed to select,
	 * so a stale value leaves nothing selected.
	 */
	private int serverIdx = 0;


	private Text txtUserId;	
	private Text txtPassword;	
	private Combo serverCombo;
	private Button btnRememberMe;
	private Button btnRegister;
	
	/**
	 * Parallel arrays filled by parseConnStrings: index i of each belongs to combo item i, which
	 * is how the selected item maps to a host and port.
	 */
	private String[] serverNames = null;
	private String[] serverHosts = null;
	private String[] serverPorts = null;

	Log logger = LogFactory.getLog(LoginDialog.class.getName());
	/**
	 * Static, so the count carries across dialog instances; it rises on each rejection, returns to
	 * 0 on success, and is sent inside the login message.
	 */
	private static int invalidTries = 0;
	/** How long the login and forgotten password dialogs wait for the server's reply, in milliseconds. */
	static final long REPLY_TIMEOUT = 10000;
	
	/**
	 * Created with the dialog and disposed only on a successful login.
	 */
	private Image image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();

	public LoginDialog(String userName, String password, String[] connStrings)
	{		
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		userNameStr = userName;
		passwordStr = password;
		
		parseConnStrings(connStrings);
	}
	
	protected Point getInitialSize() {
		return new Point(450, 280);
   	}
	
	
	
	/**
	 * Prefills only the user name (when remember-me is set) and server index from preferences; the
	 * password starts empty.
	 */
	public LoginDialog(String[] connStrings)
	{
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		loadDescriptors();
		
		parseConnStrings(connStrings);
	}
	
	
	// each entry is "name:host:port"
	private void parseConnStrings(String[] strings)
	{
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
	
   	protected void setShellStyle(int style)
   	{
		// The requested style is ignored; the shell always gets close, title and resize.
		super.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
   	}
   	 	
   	protected void configureShell(Shell newShell)
   	{
   		super.configureShell(newShell);
   		newShell.setText(Messages.LoginDialog_Caption);
   		// Size and minimum size match getInitialSize, so the dialog cannot shrink below 450 by
   		// 280.
   		newShell.setSize(450, 280);
		newShell.setMinimumSize(450, 280);
		newShell.setLocation(450, 250);
   	}

	protected Control createDialogArea(Composite parent)
	{
		try {
		    // Sets the Swing look and feel; any failure is silently ignored.
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_UserName);

		txtUserId = new Text(composite, SWT.BORDER);
		txtUserId.setText(userNameStr);
		txtUserId.setLayoutData(new GridData(200, SWT.DEFAULT));
		txtUserId.addVerifyListener(new CapitalTextListener());
		
		txtUserId.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e){}
			public void focusGained(FocusEvent e){txtUserId.selectAll();}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Password);

		txtPassword = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		txtPassword.setText(passwordStr);
		txtPassword.setLayoutData(new GridData(200, SWT.DEFAULT));
		
		txtPassword.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e){}
			public void focusGained(FocusEvent e){txtPassword.selectAll();}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Server);

		serverCombo = new Combo(composite, SWT.READ_ONLY);
		
		for (int i = 0; i < serverNames.length; i++) {
			serverCombo.add(serverNames[i]);
		}
		serverCombo.select(serverIdx);
		serverCombo.setLayoutData(new GridData(184, SWT.DEFAULT));
		
		// With a single server there is nothing to choose, so the combo and its label are hidden
		// and index 0 is forced.
		if (serverNames.length == 1) 
		{
			serverCombo.setVisible(false);
			label.setVisible(false);
			serverCombo.select(0);
		}

		// Empty label fills the first grid column so the checkbox lines up under the input fields.
		label = new Label(composite, SWT.NONE);
		
		btnRememberMe = new Button(composite, SWT.CHECK);
		btnRememberMe.setText(Messages.LoginDialog_SavePassword);
		btnRememberMe.setSelection(rememberMe);
		// The registration button exists only when a registration web service path is configured.
		if (Resources.registrationWebServicePath != null && !Resources.registrationWebServicePath.equals("")) {
			label = new Label(composite, SWT.NONE);
			btnRegister = new Button(composite, SWT.NONE);
			btnRegister.setText("Request for Account");
			btnRegister.addSelectionListener(new SelectionListener() {
				
				public void widgetSelected(SelectionEvent e) {
					// The login dialog is closed as cancelled before the registration dialog
					// opens.
					cancelPressed();
					ClientRegistrationDialog dlg = new ClientRegistrationDialog();
					dlg.open();
				}
				public void widgetDefaultSelected(SelectionEvent e) {				
				}
			}) ;
		}

		return super.createDialogArea(parent);
	}
	
	public int open() 
	{
		// Controls must exist before the title area can be set; Window.open does not create them
		// again while the shell is alive.
		create();
		if (Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0) // is access through webservice...
			setTitle(Messages.LoginDialog_Title + " (Web Service)"); 
		else 
			setTitle(Messages.LoginDialog_Title);
		setMessage(Messages.LoginDialog_Description);
		setTitleImage(image);
		return super.open();
	}
	
	protected void okPressed()
	{
		// Wait cursor on the workbench shell; the arrow cursor is restored at the end whatever the
		// outcome.
		Cursor cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_WAIT);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);

		userNameStr = txtUserId.getText();
		passwordStr = txtPassword.getText();
		
		if (loginValidation()) 
		{
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					// The links are opened only once; startMessageServerLink sets tcpLink to true
					// only if every server connected.
					if(!Resources.tcpLink)
						startMessageServerLink();
					if (Resources.tcpLink) {
						
					  // Cleared before sending so a rejection left over from an earlier attempt
					  // does not end the wait at once.
					  Resources.loginRejected = false;
					  boolean sent = sendLoginMessage();
					  
					  // wait until the server accepts or rejects the login, or the time is up
					  long end = System.currentTimeMillis() + REPLY_TIMEOUT;
					  // Polls every 200 ms for up to REPLY_TIMEOUT (10000 ms, about 50 checks); if
					  // sending failed the loop is skipped. This class never sets loginStatus and
					  // sets loginRejected only to false, so the loop ends early only when another
					  // part of the program changes them.
					  while(sent && !Resources.loginRejected && !Resources.loginStatus && System.currentTimeMillis() < end) {
						try {
						  Thread.sleep(200);
						} catch(InterruptedException e) {
							System.out.println(e);
						} catch (Exception e) {
							e.printStackTrace();
						}
					  }
					  
					  // Accepted: reset the try counter, publish the credentials and new queues,
					  // mark the link connected, save preferences, then close with OK.
					  if(Resources.loginStatus) {
						  
						  invalidTries = 0;
                          Resources.userName = txtUserId.getText();
                          Resources.password = txtPassword.getText();
						  Resources.feedQueue = new FIFOQueue();
						  Resources.MBOQueue = new FIFOQueue();
					      
				          TCPLink.alredyConnected = true;
				          
				          try {
				        	  saveDescriptors();
				        	  image.dispose();
				        	  image = null;
				          }catch(Exception e){}

					      LoginDialog.super.okPressed();
					  } else if (!Resources.loginRejected) {
						  MessageDialog.openError(null, "Login Dialog", "The server did not answer the login. Please try again.");
						  CorePlugin.closeSockets();
					  } else {
						  // Rejected: the try is counted and the server's reason is shown.
						  invalidTries++;
						  MessageDialog.openError(null, "Login Dialog", Resources.loginRejReason);					
						  CorePlugin.closeSockets();
					  }
	
				    }
					else
					{
					  CorePlugin.closeSockets();
					}
				}
			});
		}
		Cursor cursorDefault = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_ARROW);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorDefault);
		
	}

	private void loadDescriptors()
	{
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault().getPreferenceStore();
	
			// The flag is stored as a boolean and read back as its string form, compared
			// case-insensitively; the stored user name is used only when the flag is set.
			rememberMe = preferences.getString("REMEMBER_ME").equalsIgnoreCase("true");
			if (rememberMe)
				userNameStr = preferences.getString(KSEServerPlugin.USERNAME_PREFS);
			else
				userNameStr = "";
			
			// An absent key yields the preference store's default of 0, the first server.
			serverIdx = preferences.getInt(KSEServerPlugin.SERVER_IDX_PREFS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the checkbox, the user name (even when remember-me is off, since loading ignores it
	 * then) and the server index; the password is never stored.
	 */
	public void saveDescriptors()
	{
		try {
			KSEServerPlugin.getDefault().getPreferenceStore().setValue("REMEMBER_ME", btnRememberMe.getSelection());
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.USERNAME_PREFS, txtUserId.getText());
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.SERVER_IDX_PREFS, serverCombo.getSelectionIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void cancelPressed()
	{
		super.cancelPressed();
	}
	
	public String getUserName() 
	{
		return userNameStr;
	}
	
	public String getPassword() 
	{
		return passwordStr;
	}

	/**
	 * Builds clientLinks (user to "host:port") and msLinks ("host:port" to link, null until
	 * connected), then connects every link that is still null. For example, a web service reply
	 * "a:h1:1|b:h2:2" gives two entries in each map and the status texts "2/2 MS Connected" and
	 * "2/2 MS Disconnected".
	 */
	protected void startMessageServerLink() {
		Resources.clientLinks = new Hashtable<>();
		Resources.msLinks = new HashMap<>();
		String host = "localhost";
		String port = "6789";
		if (Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0) {
			// entries are "user:host:port" separated by '|'
			String msLinks = WebServiceUtil.getIpPort(txtUserId.getText());
			// Replies longer than 200 characters are logged as their first 199.
			logger.info("MS links = " + (msLinks != null && msLinks.length() > 200 ? msLinks.substring(0, 199) : msLinks));
			// These early returns leave tcpLink false, so okPressed closes the sockets instead of
			// sending a login.
			if (msLinks == null || msLinks.equals("")) {
				MessageDialog.openError(null, "Invalid Format", "MS configuration not recieved from server = " + msLinks);
				return;
			}
			String[] servers = msLinks.split("\\|");
			if (servers == null || servers.length <= 0) {
				MessageDialog.openError(null, "Invalid Format", "Invalid format of MS configuration recieved from server = " + msLinks);
				return;
				
			}
			for (int i = 0; i < servers.length; i++) {
				String[] ipPort = servers[i].split("\\:");
				// Each entry must split into exactly three parts; entries already added before a
				// bad one stay in the maps.
				if (ipPort != null && ipPort.length != 3) {
					MessageDialog.openError(null, "Invalid Server Configuration", i + "-Invalid configuration recieved from server = " + Arrays.toString(ipPort));
					return ;
				}
				Resources.clientLinks.put(ipPort[0], ipPort[1] + ":" + ipPort[2]);
				// Users that share a host and port collapse into one msLinks key, so the count
				// below is of distinct servers.
				Resources.msLinks.put(ipPort[1] + ":" + ipPort[2], null);
			}
			int links = Resources.msLinks.size();
	    	CorePlugin.MS_CONNECTED = links + "/" + links + " MS Connected";
	    	CorePlugin.MS_NOT_CONNECTED = links + "/" + links + " MS Disconnected";
			
		} else {
			// Without the web service, the one link comes from the combo selection and is keyed by
			// the typed user id.
			host = serverHosts[serverCombo.getSelectionIndex()];
			port = serverPorts[serverCombo.getSelectionIndex()];
			Resources.clientLinks.put(this.txtUserId.getText(), host + ":" + port);
			Resources.msLinks.put(host + ":" + port, null);
		}
		
		
		
		// okPressed runs on the UI thread, so syncExec runs this body at once before the login is
		// sent.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				int connected = 0;
				for (Iterator<String> iter = Resources.clientLinks.values().iterator(); iter.hasNext();) {
					String ipPort = iter.next();
					// Only links still null are opened, so a server shared by several users is
					// connected once; tradeLink ends as the last link connected.
					if (Resources.msLinks.get(ipPort) == null) {
						TCPLink link = new TCPLink(Resources.tradeQueue);
						String[] arr = ipPort.split("\\:");
						if (link.initTcpLink(arr[0], arr[1])) {
							logger.info(connected + " MS link connected " + ipPort );
							link.setName("MS Link " + connected);
							Resources.msLinks.put(ipPort, link);
							Resources.tradeLink = link;
							connected++;
						} else {
							MessageDialog.openError(null, "Login Dialog", "Unable to connect to " + ipPort);
							Resources.tcpLink = false;
							// The first failure stops the loop with tcpLink false; links opened
							// before it stay in msLinks.
							return;
						}
					}
				}
				// Reached only when every link connected.
				Resources.tcpLink = true;
			}
		});
	}
	
	protected boolean sendLoginMessage()
	{
		// A non-null tradeLink is taken to mean at least one link is open; otherwise nothing is
		// sent and the wait loop is skipped.
		if (Resources.tradeLink != null) {
			// User id and password are both upper-cased, and the current count of rejected tries
			// is included.
			LoginMessage msg = new LoginMessage(this.userNameStr.toUpperCase(), this.passwordStr.toUpperCase(), "", -1, invalidTries, true, LoginMessage.ECLIPSE_TERMINAL);
			msg.setEclipseVersion(Resources.eclipseVersion);
			return Resources.sendToAllMS(msg);
		}
		return false;
	}

	private boolean loginValidation()
	{
		try {
		  // An empty user id is checked first and takes focus; the password is checked only when
		  // the user id is filled in.
		  if (userNameStr.equals("")) {
			MessageDialog.openError(null, "Application Login", "Please enter your user Id.");
			txtUserId.setFocus();
			return false;
		  } else if (passwordStr.equals("")) {
			MessageDialog.openError(null, "Application Login", "Please enter your password.");
			txtPassword.setFocus();
			return false;
		  } 
		} catch (Exception e) {
			return true;
		}
		return true;
	}
}
