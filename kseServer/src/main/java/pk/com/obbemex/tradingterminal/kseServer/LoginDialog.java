/*
 * Shows a login dialog that collects a user id, password and server, connects the message-server
 * TCP links and waits for the server's verdict on the login. Connection strings of the form
 * name:host:port are split into parallel arrays that fill the server combo. okPressed validates
 * the input, opens links from either a web-service list or the selected server, sends a
 * LoginMessage, and polls shared flags in Resources until the login is accepted, rejected or times
 * out. On success it stores the credentials and fresh queues in Resources and persists the
 * remembered user name and server index; on failure it closes the sockets and keeps the dialog
 * open.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;
import pk.com.obbemex.util.Utility;
import pk.com.obbemex.util.WebServiceUtil;

/**
 * Provides capabilities to accept User Name and password from user
 */
public class LoginDialog extends TitleAreaDialog {
	
	/**
	 * Initial state of the remember checkbox; only the preference-loading constructor sets it,
	 * from the stored REMEMBER_ME value.
	 */
	private boolean rememberMe = false;
	/**
	 * Holds the constructor's default at first, then the text typed when OK was last pressed,
	 * which getUserName and getPassword return.
	 */
	private String userNameStr = "";
	private String passwordStr = "";
	/**
	 * Combo index selected when the area is built; it stays 0 unless loadDescriptors reads it from
	 * preferences.
	 */
	private int serverIdx = 0;
		
	//------------UI controls
	private Text txtUserId;
	private Text txtPassword;
	private Combo serverCombo;
	private Button btnRememberMe;
	private Button btnRegister;
	/**
	 * Parallel arrays filled by parseConnStrings: index i of each describes the same server and
	 * matches combo item i, so the combo's selection index looks up host and port.
	 */
	private String[] serverNames = null;
    private String[] serverHosts = null;
    private String[] serverPorts = null;
    private String[] _connStrings = null;
	//----------UI controls end
	
	Log logger = LogFactory.getLog(LoginDialog.class.getName());
	/**
	 * Static, so the count is shared by every LoginDialog instance; it counts rejected logins
	 * since the last success, goes out with each LoginMessage and is reset to 0 when a login
	 * succeeds.
	 */
	private static int invalidTries = 0;
	/** How long the login and forgotten password dialogs wait for the server's reply, in milliseconds. */
	static final long REPLY_TIMEOUT = 10000;
	
	// Image created in constructor.
	// If it is not disposed, swt will complain
	// We will dispose it when widget is getting disposed
	private Image image;
	
	/**
	 * Dispose listener which gets notification
	 * when the shell is getting disposed. We dispose image here.
	 */
	private DisposeListener disposeListener = new DisposeListener(){
	
		// Runs when the shell is disposed; image is null if loading failed or after a successful
		// login has already disposed it, so the check avoids disposing it twice.
		public void widgetDisposed(DisposeEvent e) {
			
			if(image != null){
				
				image.dispose();
			}
			
		}
		
	};
	
	/**
	 * @param userName : default user name
	 * @param password : default password
	 * @param connStrings : Collection of connection strings 
	 * (name:host:port)
	 */
	public LoginDialog( String userName, String password , String[] connStrings) {
		
		// The parent is the active workbench window's shell, so a workbench window must be active
		// when the dialog is built.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		this.userNameStr = userName;
		this.passwordStr = password;
		// A failure to load the icon is swallowed and leaves image null; the title area then shows
		// no image.
		try{
			image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();
		}catch (Exception e) {}
		
		parseConnStrings(connStrings);
                
	}//LoginDialog
	
	/**
	 * Loads the remembered user name and server index from the preference store.
	 * @param connStrings :Collection of connection strings 
	 * (name:host:port)
	 */
	public LoginDialog( String[] connStrings ){
            
            super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            // Runs before the dialog area exists, so the loaded user name, checkbox state and
            // server index seed the controls in createDialogArea.
            loadDescriptors();
            try{
                    image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();
            }
            catch ( Exception e ){}
            
            parseConnStrings( connStrings );
	}//LoginDialog
	
	
	/**
	 * parse connection strings into server names, hosts and ports
	 * @param strings
	 */
	private void parseConnStrings( String[] strings ){
		
		String[] temp = null;
        this._connStrings = strings;
        // The three arrays are sized to the input; a null input array throws NullPointerException
        // here.
        serverNames = new String[strings.length];
        serverHosts = new String[strings.length];
        serverPorts = new String[strings.length];

        for (int i = 0; i < strings.length; i++) {
            // For example "Main:localhost:6789" gives name "Main", host "localhost" and port
            // "6789"; tokens past the third are ignored, and fewer than three make the index
            // access throw.
            temp = Utility.getTokens(strings[i],":");
            serverNames[i] = temp[0];
            serverHosts[i] = temp[1];
            serverPorts[i] = temp[2];
        }//for
	}
	
	/**
	 * Ignores the style passed in and always uses close, title and resize; no modality flag is
	 * added.
	 */
	@Override
	protected void setShellStyle( int style ){
		//Modeless dialog with title bar, close button and resize border
		super.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		
		//Shell title
		newShell.setText(Messages.LoginDialog_Caption);
		// Ties image cleanup to the shell's lifetime, whichever way the dialog closes.
		newShell.addDisposeListener(disposeListener);
	}//configureShell
	
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		// Two columns: each row puts a label on the left and its input on the right.
		composite.setLayout( new GridLayout( 2 , false ) );
		
		
		//------------UI components
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_UserName);
		
		//User Name text 
		txtUserId = new Text(composite, SWT.BORDER);
		txtUserId.setText(userNameStr);
		txtUserId.setLayoutData(new GridData(
				convertHorizontalDLUsToPixels(140), SWT.DEFAULT));
		txtUserId.addVerifyListener(new CapitalTextListener());
		
		txtUserId.addFocusListener( new FocusListener(){

			public void focusLost(FocusEvent e) {}

			public void focusGained(FocusEvent e) {
				// Selecting all on focus lets typing replace the whole entry; the password field
				// does the same.
				txtUserId.selectAll();
			}
			
		});

		//Password
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Password);
		
		//Password text
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD );
		txtPassword.setText(passwordStr);
		txtPassword.setLayoutData(new GridData(
				convertHorizontalDLUsToPixels(140), SWT.DEFAULT));
		
		txtPassword.addFocusListener( new FocusListener(){

			public void focusLost(FocusEvent e) {}

			public void focusGained(FocusEvent e) {
				txtPassword.selectAll();
			}
			
		});

		//Server Selection
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Server);
		
		serverCombo = new Combo(composite, SWT.READ_ONLY);

		// Populate combo box with server names.
		for (int i = 0; i < serverNames.length; i++) {

			serverCombo.add(serverNames[i]);

		}//for
		
		// SWT ignores an index outside the combo's items, so a stale stored index leaves no item
		// selected.
		serverCombo.select(serverIdx);
		serverCombo.setLayoutData(new GridData(
				convertHorizontalDLUsToPixels(100), SWT.DEFAULT));
		
		// With one server, the combo and its label are hidden and item 0 is forced, so
		// startMessageServerLink always uses the only entry; label still refers to the server
		// label at this point.
		if( serverNames.length == 1){ 
                    
                    serverCombo.setVisible(false);
                    label.setVisible(false);
                    serverCombo.select(0);
		}
		
		// The empty label fills the first column, so the checkbox and link composite line up under
		// the inputs in the second column.
		label = new Label(composite, SWT.NONE);
		
                Composite actionComposite = new Composite(composite, SWT.NONE);
                actionComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
                actionComposite.setLayout(new GridLayout(2,false));
                //Save password check box
                btnRememberMe = new Button(actionComposite, SWT.CHECK);
                btnRememberMe.setText(Messages.LoginDialog_SavePassword);
                btnRememberMe.setSelection(rememberMe);
                
                //Forgot Password Link
                Link link = new Link(actionComposite, SWT.NONE);
                link.setText("<a>Forgot Password?</a>");
                link.addListener (SWT.Selection, new Listener () {
                    public void handleEvent(Event event) {
                    	// For the listed product names the link closes this dialog and opens
                    	// ForgetPasswordDialog with the same connection strings; for one other
                    	// product it opens a fixed page in the external browser; for any other
                    	// product it does nothing.
                    	if(Resources.PRODUCT_NAME==ProductNames.BIPL_DIRECT || 
                    		Resources.PRODUCT_NAME==ProductNames.IMTRADE ||
                    		Resources.PRODUCT_NAME==ProductNames.ITRADE ||
                    		Resources.PRODUCT_NAME==ProductNames.ABBASI ||
                    		Resources.PRODUCT_NAME==ProductNames.ASKARI ||
                    		Resources.PRODUCT_NAME==ProductNames.BMA ||
                    		Resources.PRODUCT_NAME==ProductNames.SHAJAR_PAK ||
                    		Resources.PRODUCT_NAME==ProductNames.OMNI ||
                    		Resources.PRODUCT_NAME==ProductNames.KTRADE ||
                    		Resources.PRODUCT_NAME==ProductNames.NEXTCAP ||
                    		Resources.PRODUCT_NAME==ProductNames.FOUNDATION ||
                    		Resources.PRODUCT_NAME==ProductNames.ZAFFAR ||
                    		Resources.PRODUCT_NAME==ProductNames.ALFLAH ||
                    		Resources.PRODUCT_NAME==ProductNames.YMS ||
                    		Resources.PRODUCT_NAME==ProductNames.AHL ||
                    		Resources.PRODUCT_NAME==ProductNames.IGI ||
                    		Resources.PRODUCT_NAME==ProductNames.INSIGHT ||
                    		Resources.PRODUCT_NAME==ProductNames.ENRICHERS){
                    		// Cancels first, so the login dialog is closed before the password
                    		// dialog opens.
                    		LoginDialog.this.cancelPressed();
                    		ForgetPasswordDialog dlg = new ForgetPasswordDialog(_connStrings);
                    		dlg.open();
                    	}else if(Resources.PRODUCT_NAME==ProductNames.IBROKER){
                    		try{
	                    		String url ="http://terminal.example:7878/webterminal/forgot_password.html"; 
	                    		PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
                    		}catch (Exception e) {
								logger.info("Exception in Forget Password Link : "+e.getMessage());
							}
                    		
                    	}
                    }});//link.addListener
                // The account request button appears only when a registration web-service path is
                // set; the empty label before it keeps the button in the second column.
                if(Resources.registrationWebServicePath!=null && !Resources.registrationWebServicePath.equals("")){
	                label = new Label(composite, SWT.NONE);
	                btnRegister = new Button(composite, SWT.NONE);
	                btnRegister.setText("Request for Account");
	                btnRegister.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Closes the login dialog with a cancel result before showing the
							// registration dialog.
							LoginDialog.this.cancelPressed();
                    		ClientRegistrationDialog dlg = new ClientRegistrationDialog();
                    		dlg.open();
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}
					});
                }
		//--------------UI components end
		
		return super.createDialogArea( parent );
	}//createDialogArea

	public int open() {
		
		// create() must come first, because the title, message and image controls of the title
		// area exist only once the dialog is created.
		create();
                
                // The " (Web Service)" suffix marks the same condition that makes
                // startMessageServerLink fetch links from the web service instead of the combo.
                if( Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0 ){
                    
                    setTitle( Messages.LoginDialog_Title + " (Web Service)" );
                }else{
                    
                    setTitle( Messages.LoginDialog_Title );
                }
                
		setMessage( Messages.LoginDialog_Description );
		setTitleImage( image  );   
		return super.open();
	}//open

	protected void okPressed() {
            
            // Wait cursor on the workbench window; the arrow cursor is restored at the end
            // whatever the outcome.
            Cursor cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_WAIT);
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);

            // The text is copied before validation, so the getters return the last typed values
            // even when validation fails.
            userNameStr = txtUserId.getText();
            passwordStr = txtPassword.getText();
            if (loginValidation()) {
                 
                 // BusyIndicator.showWhile runs the runnable synchronously on this thread while
                 // showing a busy cursor, so okPressed returns only after the whole login attempt
                 // ends.
                 BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            	 
        		@Override
        		public void run() {
        			
        			//Following function starts message server connections
    	            // if requird
    				if( ! Resources.tcpLink )startMessageServerLink();
    				
    				// True either from links made by an earlier attempt or because
    				// startMessageServerLink has just connected them all.
    				if( Resources.tcpLink ){
    		
    		
    					// Without this reset, a rejection left over from an earlier attempt would
    					// end the wait below at once.
    					Resources.loginRejected  = false ; //reset Login Rejected Flag
    					boolean sent = sendLoginMessage();
    		
    					//wait for login response, while it may come
    					long end = System.currentTimeMillis() + REPLY_TIMEOUT;
    					// Stops when nothing was sent, or the login was rejected or accepted, or
    					// REPLY_TIMEOUT passes; with 200 ms sleeps that is about 50 checks in
    					// 10,000 ms. Both flags are set by code outside this dialog.
    					while( sent && !Resources.loginRejected && !Resources.loginStatus && System.currentTimeMillis() < end ){
    			
    						try {
		
    							Thread.sleep(200);
		
    						} catch (InterruptedException e){ System.out.println(e); } catch (Exception e){e.printStackTrace();}
		
    					}//while
    		
    					//------------- if login successful
    					if( Resources.loginStatus ){
    						
    						// A successful login clears the shared rejection count so that later
    						// attempts start from zero.
    						LoginDialog.invalidTries = 0;
    			
    						//initialize queues
    						Resources.userName = txtUserId.getText();
    			            Resources.password = txtPassword.getText();
    			            // Each successful login gets fresh feed and MBO queues.
    			            Resources.feedQueue = new FIFOQueue();
    			            Resources.MBOQueue = new FIFOQueue();
    						TCPLink.alredyConnected = true;
    					
    						//-------Persist descriptors
    						try{
    				
    							// Persists preferences, then disposes the image and nulls it so
    							// the dispose listener skips it; any exception here is ignored so
    							// the dialog still closes.
    							saveDescriptors();
    							image.dispose();
    							image = null;
    							
    						} catch (Exception e){}
    						
    						// The base okPressed sets the OK return code and closes the dialog.
    						LoginDialog.super.okPressed( );
    					
    					}else if( !Resources.loginRejected ){
    						// Reached when no verdict came before the timeout or the message was
    						// not sent; the sockets are closed and the dialog stays open for
    						// another attempt.
    						MessageDialog.openError( null, "Login Dialog",  "The server did not answer the login. Please try again." );
    						CorePlugin.closeSockets();
    					}else{
    				
    						// Each rejection adds one; for example, on the third rejection whose
    						// reason contains "blocked", the product's reactivation contact text
    						// is appended to the reason shown.
    						LoginDialog.invalidTries++;
    						String errorStr = Resources.loginRejReason;
    						if(LoginDialog.invalidTries >= 3 && errorStr.contains("blocked")) {
	    						errorStr += reactivationText();
    						}
    						MessageDialog.openError( null, "Login Dialog",  errorStr );
    						CorePlugin.closeSockets();
    						
    					}//else
    					//---------if login successful
    										
    				}else{ CorePlugin.closeSockets(); }//if TCPLink able to start
        		}//run
                 });//BusyIndicator.showWhile(
            }//if( loginValidation() ){
            // Restores the normal arrow cursor after success, failure or a failed validation.
            cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_ARROW);
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);
	}//okPressed
        
        
	private void loadDescriptors(){
	
	    try{
	
	    	//read from preference store
	    	 IPreferenceStore preferences = 
	        	KSEServerPlugin.getDefault().getPreferenceStore();
	
	         // saveDescriptors stores a boolean, which the preference store keeps as the text
	         // "true" or "false"; a missing key reads as an empty string and so counts as false.
	         rememberMe = preferences.getString("REMEMBER_ME").equalsIgnoreCase("true");
	         if( rememberMe ) userNameStr = preferences.getString(KSEServerPlugin.USERNAME_PREFS);
	         else userNameStr = "";
	         // The preference store returns 0 when this key has never been set, which selects the
	         // first server.
	         serverIdx = preferences.getInt(KSEServerPlugin.SERVER_IDX_PREFS);
	
	    }catch (Exception e){
	
		   e.printStackTrace();
	
	    }//try
                
	}//loadDescriptors
	
	public void saveDescriptors(){
	
		try{
	
			// Stores the checkbox state, the user name whatever the checkbox says, and the combo
			// index; the password is never stored here, and loadDescriptors uses the user name
			// only when the box was checked.
			KSEServerPlugin.getDefault().getPreferenceStore().setValue("REMEMBER_ME", this.btnRememberMe.getSelection() );
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.USERNAME_PREFS, this.txtUserId.getText() );
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.SERVER_IDX_PREFS, serverCombo.getSelectionIndex() );
	
		}catch (Exception e){ e.printStackTrace(); }
	
	}//saveDescriptors
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
	
	    //Called when cancel button is pressed
	    super.cancelPressed();
	}//cancelPressed
	
	public String getUserName(){
	
		// Value captured at the last OK press, or the constructor's default before that.
		return userNameStr;
	
	}//getUserName
	
	public String getPassword(){
	
		return passwordStr;
	}//getPassword
	
	/**
	  * Starts message server links. The server addresses come from the web service
	  * when one is configured, otherwise from the server selected in the dialog.
	  * Sets Resources.tcpLink to tell whether all links were connected.
	  */
	protected void startMessageServerLink(){
	
			//open TCP/IP message server link
			Resources.clientLinks = new Hashtable<String, String>();
			// Both maps are replaced on every call, so Resources loses the entries of any earlier
			// attempt.
			Resources.msLinks = new HashMap<String, TCPLink>();
			String host = "localhost";
			String port = "6789";
			// When a web-service path is set, the links come from the service; the host and port
			// defaults are used only by the config branch, which overwrites them.
			if(Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0) {//use web service to get ms links e.g. user1:ip1:port1|user2:ip2:port2
				String msLinks = WebServiceUtil.getIpPort(txtUserId.getText());
				// Logs at most the first 199 characters of a long reply.
				logger.info("MS links = "+(msLinks != null && msLinks.length()>200? msLinks.substring(0,199) : msLinks));
				if(msLinks == null || msLinks.equals("")) {
					MessageDialog.openError( null, "Invalid Format",  "MS configuration not recieved from server = "+msLinks );
					// These early returns leave Resources.tcpLink with whatever value it already
					// had.
					return;
				}
				String[] servers = msLinks.split("\\|");
				
				if(servers == null || servers.length <= 0) {
					MessageDialog.openError( null, "Invalid Format",  "Invalid format of MS configuration recieved from server = "+msLinks );
					return;
				}
				
				for(int i=0;i<servers.length;i++) {
					
					// Each entry must be user:host:port; for "u1:h1:p1|u2:h1:p1", clientLinks maps
					// u1 and u2 to "h1:p1" and msLinks gets a single key "h1:p1", so links is 1
					// and the status reads "1/1 MS Connected".
					String[] ipPort = servers[i].split("\\:");
					if(ipPort != null && ipPort.length != 3) {
						
						MessageDialog.openError( null, "Invalid Server Configuration",  i+"-Invalid configuration recieved from server = "+Arrays.toString(ipPort) );
						return;
					}
					// A repeated user id overwrites its earlier address, and a repeated address
					// stays one msLinks key.
					Resources.clientLinks.put(ipPort[0], ipPort[1]+":"+ipPort[2]);
					Resources.msLinks.put(ipPort[1]+":"+ipPort[2], null);					
				}
				int links = Resources.msLinks.size();
				CorePlugin.MS_CONNECTED =  links+"/"+links+" MS Connected";
				CorePlugin.MS_NOT_CONNECTED =  links+"/"+links+" MS Disconnected";
			}else {//use config file
				// Without a web service, the single link is the server selected in the combo,
				// keyed by the typed user id.
				host = serverHosts[serverCombo.getSelectionIndex()];
				port = serverPorts[serverCombo.getSelectionIndex()];
				Resources.clientLinks.put(txtUserId.getText(), host+":"+port);
				Resources.msLinks.put(host+":"+port, null);
			}
			//Connect the links on the UI thread
			Display.getDefault().syncExec(new Runnable() {
	            public void run() {
            		int connected = 0;
	            	Iterator<String> iter = Resources.clientLinks.values().iterator();
	            	while(iter.hasNext()) {
	            		String ipPort = iter.next();
	            		// A null value means the address is not connected yet; a later user
	            		// sharing the address finds the stored link and skips it, so each address
	            		// connects once.
	            		if(Resources.msLinks.get(ipPort) == null) {
	            			TCPLink link = new TCPLink( Resources.tradeQueue );
	            			String[] arr =  ipPort.split("\\:");
	            			if(link.initTcpLink(arr[0], arr[1])){
	    						logger.info(connected+" MS link connected "+ipPort);
	    						link.setName("MS Link "+connected);
	    						Resources.msLinks.put(ipPort, link);
		    					// tradeLink ends up as the last link connected, and
		    					// sendLoginMessage needs it to be non-null.
		    					Resources.tradeLink = link;
		    					connected++;
	    					}else{
		    					MessageDialog.openError( null, "Login Dialog",  "Unable to connect to "+ipPort );
								// The first failure stops the loop; links connected before it stay
								// in msLinks.
								Resources.tcpLink = false;
			    				return;
		    				}
	            		}
	            	}
            		// Reached only after every distinct address has connected.
            		Resources.tcpLink = true;
	            }
	        });
	}//startMessageServerLink
	
	/**
	 * Sends the user's login request to all message servers.
	 * The result is reported through Resources.loginStatus and Resources.loginRejected.
	 * @return false if nothing was sent
	 */
	protected boolean sendLoginMessage(){
		//UserName and password are sent in uppercase
		
		//create login message
		if( Resources.tradeLink != null){
			// The user name and password are uppercased, and the current rejection count goes with
			// the message.
			LoginMessage msg = new LoginMessage(userNameStr.toUpperCase(),  passwordStr.toUpperCase(), "", -1, invalidTries, true, LoginMessage.ECLIPSE_TERMINAL);
			msg.setEclipseVersion(Resources.eclipseVersion);
			Resources.isReconnecting = false;
			// Returns sendToAllMS's result, which okPressed uses to decide whether to wait for a
			// reply.
			return Resources.sendToAllMS(msg);
		}
		
		// With no tradeLink nothing is sent, so okPressed skips the wait and reports that the
		// server did not answer unless a flag is already set.
		return false;
	}//sendLoginMessage
	
	/**
	 * Validates User id and password
	 * @return false if user id or password is empty
	 */
	 private boolean loginValidation(){
		 
		try	{
			// An empty user id shows an error and moves focus to that field.
			if (userNameStr.equals("")){
                            MessageDialog.openError(null, "Application Login", "Please enter your user Id.");
                            txtUserId.setFocus();
                            return false;
			}
			// An empty password only moves focus; no message is shown.
			if (passwordStr.equals("")){                           
                            txtPassword.setFocus();
                            return false;
			}
		}catch (Exception e){return true;}
		return true;
	}//loginValidation
	 
	/**
	 * Returns reactivation contact text for the current product, or an empty string for any
	 * product not listed, which leaves the caller's reason unchanged.
	 */
	private String reactivationText() {
		String errorStr = "";
		if(Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00001 or email us at \nsupport@broker01.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.IMTRADE){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00002 or email us at \nsupport@broker02.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.ITRADE){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00003 or email us at \nsupport@broker03.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.ABBASI){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00004 or email us at \nsupport@broker04.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.ASKARI){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00005 or email us at \nsupport@broker05.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.BMA){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00006 or email us at \nsupport@broker06.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.SHAJAR_PAK){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00007 or email us at \nsupport@broker07.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.OMNI){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00008 or 0800-00018 or email us at \nsupport@broker08.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.KTRADE){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00009 Fax  0800-00019 or email us at \nsupport@broker09.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.NEXTCAP){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00010 or email us at \nsupport@broker10.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.FOUNDATION){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00011 or email us at \nsupport@broker11.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.ZAFFAR){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00012 or email us at \nsupport@broker12.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.ALFLAH){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00013 or email us at \nsupport@broker13.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.YMS){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00014 or email us at \nsupport@broker14.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.AHL){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00015 or email us at \nsupport@broker15.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.IGI){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00016 or email us at \nsupport@broker16.example\nalong with your account id.";
		}else if(Resources.PRODUCT_NAME == ProductNames.INSIGHT){	
			errorStr += "\n\nFor reactivation,\nKindly call our helpline 0800-00017 or email us at \n support@broker17.example\nalong with your account id.";
		}
		return errorStr;
	}//reactivationText
	
}//class LoginDialog
