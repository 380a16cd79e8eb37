/*
 * Runs a login dialog that collects a user ID, a password and a server choice, connects to one or
 * more message servers over TCP, sends a login message to all of them, and then polls shared flags
 * until the login is accepted, rejected or times out. Connection strings of the form
 * name:host:port are split into parallel arrays that fill the server combo. When a web-service
 * path is configured, the server list instead comes from a web service keyed by the user ID.
 * Connection state, links, queues and login results live in static fields of Resources, and this
 * dialog only reads loginStatus. Errors appear in a message group that starts hidden and is
 * revealed by showMessage.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Group;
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
 * Implements Listener so the dialog itself can be registered for KeyDown on both text fields,
 * where handleEvent turns the Enter key into a login attempt.
 */
public class KASBLoginDialog extends TitleAreaDialog implements Listener
{

	/**
	 * Initial state of the remember check box; it is read from preferences only by the constructor
	 * that takes just connection strings.
	 */
	private boolean rememberMe = false;

	/**
	 * Holds the preset or remembered user ID until okPressed overwrites it with the text field
	 * contents, and getUserName returns it.
	 */
	private String userNameStr = "";

	/**
	 * Preset password shown in the field; it is overwritten in okPressed and never loaded from
	 * preferences.
	 */
	private String passwordStr = "";

	/**
	 * Combo index restored from preferences, or 0 when the dialog is built with preset
	 * credentials.
	 */
	private int serverIdx = 0;

	private Text txtUserId;

	private Text txtPassword;

	private Combo serverCombo;

	private Button btnRememberMe;
	
	private Button btnRegister;

	/**
	 * serverNames, serverHosts and serverPorts are parallel arrays, so index i in each describes
	 * the combo entry at position i.
	 */
	private String[] serverNames = null;

	private String[] serverHosts = null;

	private String[] serverPorts = null;

	/**
	 * Raw connection strings, kept so they can be passed on unchanged to the forgot-password
	 * dialog.
	 */
	private String[] _connStrings = null;

	Log logger = LogFactory.getLog(KASBLoginDialog.class.getName());

	/**
	 * Static, so rejected attempts are counted across every instance of this dialog; it is reset
	 * only on a successful login and is also sent to the server inside the login message.
	 */
	private static int invalidTries = 0;

	/**
	 * Layout data of the message group; its exclude flag decides whether the group takes space in
	 * the layout.
	 */
	GridData data;

	Label message;

	/**
	 * Link under the error message that carries reactivation contact text; showMessage clears it.
	 */
	Link kasbLink;

	Composite content, msgComposite;

	/**
	 * System colors come from the display, so the dialog does not create or dispose them.
	 */
	Color red, blue;

	/**
	 * Title image created in each constructor and disposed only after a successful login.
	 */
	private Image image = null;

	/**
	 * Uses the given credentials and skips preferences, so the remember box starts unchecked and
	 * the first server is selected.
	 */
	public KASBLoginDialog(String userName, String password, String[] connStrings) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		this.image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();
		
		userNameStr = userName;
		passwordStr = password;
		parseConnStrings(connStrings);
	}

	/**
	 * Loads preferences before parsing, so the remembered user name and server index are ready
	 * when createDialogArea builds the widgets.
	 */
	public KASBLoginDialog(String[] connStrings) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		this.image = KSEServerPlugin.getImageDescriptor("icons/key.gif").createImage();
		
		loadDescriptors();
		parseConnStrings(connStrings);
	}

	/**
	 * Splits each entry on colons into name, host and port. For example, "Main:hostA:5000" gives
	 * the name "Main", the host "hostA" and the port "5000". If getTokens returns fewer than three
	 * tokens, the indexing throws.
	 */
	private void parseConnStrings(String[] strings) {
		this._connStrings = strings;
		String[] temp = null;
		serverNames = new String[strings.length];
		serverHosts = new String[strings.length];
		serverPorts = new String[strings.length];
		for (int i = 0; i < strings.length; ++i) {
			temp = Utility.getTokens(strings[i], ":");
			serverNames[i] = temp[0];
			serverHosts[i] = temp[1];
			serverPorts[i] = temp[2];
		}
	}

	/**
	 * Ignores the style passed in and always uses a closable, resizable, titled shell, so any
	 * other flags the base class would request are dropped.
	 */
	protected void setShellStyle(int style) {
		super.setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.TITLE);
	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText(Messages.LoginDialog_Caption);
		// One product constant gets a 430x300 shell, and every other product gets 400x230, both at
		// a fixed screen position.
		if (Resources.PRODUCT_NAME == ProductNames.ITRADE) {
			newShell.setSize(430, 300);
		} else {
			newShell.setSize(400, 230);
		}
		newShell.setLocation(480, 300);
	}

	/**
	 * Creates no buttons in the standard button bar; Login and Cancel are added inside the dialog
	 * area instead.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		parent.setLayout(new GridLayout());
	}

	/**
	 * Builds three stacked children in a single-column grid: the form, the Login/Cancel row and
	 * the hidden message group.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite;

		content = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		// Three columns per row: user label, field and remember box; then password label, field
		// and forgot link; then server label, combo and an empty label; then, optionally, an empty
		// label and the register button.
		composite.setLayout(new GridLayout(3, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_UserName);
		
		txtUserId = new Text(composite, SWT.BORDER);
		txtUserId.setText(userNameStr);
		txtUserId.setLayoutData(new GridData(100, SWT.DEFAULT));
		txtUserId.addVerifyListener(new CapitalTextListener());

		txtUserId.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

			}

			public void focusGained(FocusEvent e) {

				txtUserId.selectAll();
			}
		});

		// Tab in either direction from the user ID jumps straight to the password field, skipping
		// the check box that sits between them in tab order.
		txtUserId.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {

				if ((e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
					e.doit = false;
					txtPassword.setFocus();
				}
			}
		});
		
		btnRememberMe = new Button(composite, SWT.CHECK);
		btnRememberMe.setText(Messages.LoginDialog_SavePassword);
		btnRememberMe.setSelection(rememberMe);

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Password);
		
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setText(passwordStr);
		txtPassword.setLayoutData(new GridData(100, SWT.DEFAULT));
		txtPassword.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

			}

			public void focusGained(FocusEvent e) {

				txtPassword.selectAll();
			}
		});
		
		// Forgot Password link
		Link link = new Link(composite, SWT.NONE);
		link.setText("<a>Forgot Password?</a>");
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The listed products close the login dialog and open the forgot-password dialog
				// with the same connection strings; one other product opens a web page in the
				// external browser, and the rest do nothing.
				if (Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT
						|| Resources.PRODUCT_NAME == ProductNames.IMTRADE
						|| Resources.PRODUCT_NAME == ProductNames.ITRADE
						|| Resources.PRODUCT_NAME == ProductNames.ABBASI
						|| Resources.PRODUCT_NAME == ProductNames.ASKARI
						|| Resources.PRODUCT_NAME == ProductNames.BMA
						|| Resources.PRODUCT_NAME == ProductNames.SHAJAR_PAK
						|| Resources.PRODUCT_NAME == ProductNames.OMNI
						|| Resources.PRODUCT_NAME == ProductNames.KTRADE
						|| Resources.PRODUCT_NAME == ProductNames.NEXTCAP
						|| Resources.PRODUCT_NAME == ProductNames.FOUNDATION
						|| Resources.PRODUCT_NAME == ProductNames.ZAFFAR
						|| Resources.PRODUCT_NAME == ProductNames.ALFLAH
						|| Resources.PRODUCT_NAME == ProductNames.YMS) {
					// Closes the login dialog before opening the replacement, so the two are not
					// shown at once.
					cancelPressed();
					
					ForgetPasswordDialog dlg = new ForgetPasswordDialog(_connStrings);
					dlg.open();
					
				} else if (Resources.PRODUCT_NAME == ProductNames.IBROKER) {
					try {
						String url = "http://webterminal.example:7878/webterminal/forgot_password.html";
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
					} catch (Exception e) {
						logger.info("Exception in Forget Password Link : " + e.getMessage());
					}
				}
			}
		});
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Server);
		
		serverCombo = new Combo(composite, SWT.READ_ONLY);
		// Fills the combo in array order so that its selection index can index serverHosts and
		// serverPorts directly.
		for (int i = 0; i < serverNames.length; ++i) {
			serverCombo.add(serverNames[i]);
		}
		serverCombo.select(serverIdx);
		serverCombo.setLayoutData(new GridData(84, SWT.DEFAULT));

		// With only one server, the combo and its label are hidden but still take their grid
		// cells, and index 0 is forced.
		if (serverNames.length == 1) {
			serverCombo.setVisible(false);
			label.setVisible(false);
			serverCombo.select(0);
		}
		// Fills the third column of the server row so the optional register row starts in the
		// first column.
		label = new Label(composite, SWT.NONE);
		label.setText("");
		
		// The register row appears only when a non-empty registration web-service path is set; the
		// empty label puts the button under the field column.
		if (Resources.registrationWebServicePath != null && !Resources.registrationWebServicePath.equals("") ) {
			label = new Label(composite, SWT.NONE);
			btnRegister = new Button(composite, SWT.NONE);
			btnRegister.setText("Request for Account");
			btnRegister.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Closes the login dialog first, then opens the registration dialog.
					cancelPressed();
					ClientRegistrationDialog dlg = new ClientRegistrationDialog();
					dlg.open();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		
		// Composite holding the Login and Cancel buttons
		Composite buttonComposite = new Composite(content, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		buttonComposite.setLayout(new GridLayout(2, false));
	
		// createButton ties the ids to buttonPressed, so Login runs okPressed and Cancel runs
		// cancelPressed.
		createButton(buttonComposite, IDialogConstants.OK_ID, "Login", false);
		createButton(buttonComposite, IDialogConstants.CANCEL_ID, "Cancel", false);
		
		// Message area shown on errors; the shell is resized
		// to accommodate it, while initially it remains invisible
		msgComposite = new Group(content, SWT.SHADOW_ETCHED_IN);
		msgComposite.setLayout(new GridLayout());
		// A new GridData has exclude set to false, which the toggle below depends on.
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 4);

		msgComposite.setLayoutData(data);

		// label to show message
		message = new Label(msgComposite, SWT.NONE);
		message.setText("");
		
		kasbLink = new Link(msgComposite, SWT.NONE);
		kasbLink.setText("");
		
		Display display = Display.getCurrent();
		red = display.getSystemColor(SWT.COLOR_RED);
		blue = display.getSystemColor(SWT.COLOR_BLUE);
		
		// hidden initially
		data.exclude = !data.exclude;
		msgComposite.setVisible(!data.exclude);
		// on visibilty changed, I've to do it manually
		content.layout();

		// Enter in either text field submits through handleEvent.
		txtUserId.addListener(SWT.KeyDown, this);
		txtPassword.addListener(SWT.KeyDown, this);

		return super.createDialogArea(parent);
	}

	
	public int open() {

		// create() must run first so the title area exists before the title, message and image are
		// set.
		create();

		if(Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0)
			setTitle(Messages.LoginDialog_Title + " (Web Service)");
		else
			setTitle(Messages.LoginDialog_Title);

		setMessage(Messages.LoginDialog_Description);
		setTitleImage(image);

		return super.open();
	}

	/**
	 * Reads the fields, validates them, opens links if needed, sends the login and waits; every
	 * outcome then restores the arrow cursor on the workbench shell.
	 */
	protected void okPressed() {

		Cursor cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_WAIT);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);

		userNameStr = txtUserId.getText();
		passwordStr = txtPassword.getText();

		if (loginValidation()) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				
				public void run() {

					// Existing links are reused; new ones are opened only when no link is marked
					// up.
					if (Resources.tcpLink == false)
						startMessageServerLink();
					
					if (Resources.tcpLink) {
						// Clears any rejection left from an earlier attempt, so it cannot end the
						// wait loop at once.
						Resources.loginRejected = false;
						boolean sent = sendLoginMessage();
						// Checks every 200 ms until a rejection, an acceptance or the
						// LoginDialog.REPLY_TIMEOUT deadline. If the send failed, the loop is
						// skipped and the no-answer branch runs.
						long end = System.currentTimeMillis() + LoginDialog.REPLY_TIMEOUT;
						while (sent && Resources.loginRejected == false && Resources.loginStatus == false && System.currentTimeMillis() < end) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								System.out.println(e);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// On success the counter resets, the credentials and fresh queues are
						// stored, and preferences are saved while the widgets still exist; then
						// the base okPressed closes the dialog with OK. Exceptions from saving or
						// disposing the image are ignored, so the dialog still closes.
						if (Resources.loginStatus) {
							invalidTries = 0;
							Resources.userName = txtUserId.getText();
							Resources.password = txtPassword.getText();
							// Reseting fifo queues
							Resources.feedQueue = new FIFOQueue();
							Resources.MBOQueue = new FIFOQueue();
							TCPLink.alredyConnected = true;
							try {
								saveDescriptors();
								image.dispose();
								image = null;
							} catch (Exception e) {
							}
							KASBLoginDialog.super.okPressed();
						} else if (Resources.loginRejected == false) {
							message.setText("The server did not answer the login. Please try again.");
							showMessage();
							CorePlugin.closeSockets();
						} else {
							// For the listed products, the first two rejections show the server's
							// reason and the third or later shows the blocked notice; other
							// products always show the reason.
							invalidTries++;
							if (invalidTries >= 3
									&& (Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT 
									|| Resources.PRODUCT_NAME == ProductNames.IMTRADE
									|| Resources.PRODUCT_NAME == ProductNames.ITRADE
									|| Resources.PRODUCT_NAME == ProductNames.ABBASI
									|| Resources.PRODUCT_NAME == ProductNames.ASKARI
									|| Resources.PRODUCT_NAME == ProductNames.BMA
									|| Resources.PRODUCT_NAME == ProductNames.SHAJAR_PAK
									|| Resources.PRODUCT_NAME == ProductNames.OMNI
									|| Resources.PRODUCT_NAME == ProductNames.KTRADE
									|| Resources.PRODUCT_NAME == ProductNames.NEXTCAP
									|| Resources.PRODUCT_NAME == ProductNames.FOUNDATION
									|| Resources.PRODUCT_NAME == ProductNames.ZAFFAR
									|| Resources.PRODUCT_NAME == ProductNames.ALFLAH
									|| Resources.PRODUCT_NAME == ProductNames.YMS)) {
								
								// Sets the text and color directly instead of calling showMessage,
								// because showMessage would clear the contact text set next.
								message.setText("Account is blocked due to 3 " + "unsuccessful attempts!");
								message.setForeground(red);
								if(Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT) {
									kasbLink.setText("For reactivation, kindly call our helpline 0800-00001 or email us at        \n<a> support@broker-one.example</a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.IMTRADE) {
									kasbLink.setText("For reactivation, kindly call our helpline 0800-00002 or email us at        \n<a> support@broker-two.example</a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.ITRADE) {
									kasbLink.setText("For reactivation, kindly call our helpline 0800-00003 or email us at        \n<a> support@broker-three.example</a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.ABBASI) {
									kasbLink.setText("For reactivation, kindly call +00-00-00000004 - 00000005 Ext:100,101  or email us at        \n<a>  support@broker-four.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.ASKARI) {
									kasbLink.setText("For reactivation, kindly call  + 00 00 0000006 – 7 or email us at        \n<a>   support@broker-five.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.BMA) {
									kasbLink.setText("For reactivation, kindly call  +00 00 000 000 008 or email us at        \n<a>   support@broker-six.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.SHAJAR_PAK) {
									kasbLink.setText("For reactivation, kindly call  000 - 0000 0009-1 or email us at        \n<a>  support@broker-seven.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.OMNI) {
									kasbLink.setText("For reactivation, kindly call  000-000-0010 or 000-000-0011 or email us at        \n<a>  support@broker-eight.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.KTRADE) {
									kasbLink.setText("For reactivation, kindly call  (000)00000012-3 Fax  (000)00000014  or email us at        \n<a>  support@broker-nine.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.NEXTCAP) {
									kasbLink.setText("For reactivation, kindly call   00-00-000-000-015 Ext 100  or email us at        \n<a>  support@broker-ten.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.FOUNDATION) {
									kasbLink.setText("For reactivation, kindly call   0800-00016  or email us at        \n<a>  support@broker-eleven.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.ZAFFAR) {
									kasbLink.setText("For reactivation, kindly call   +00 000 0000017  | +00 000 0000018  or email us at        \n<a>  support@broker-twelve.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.ALFLAH) {
									kasbLink.setText("For reactivation, kindly call  +00-00-000 000 019  or email us at        \n<a>  support@broker-thirteen.example </a> along with your account id.");
								} else if(Resources.PRODUCT_NAME == ProductNames.YMS) {
									kasbLink.setText("For reactivation, kindly call  +00-00-00000020, +00-00-00000021-22  or email us at        \n<a>   support@broker-fourteen.example </a> along with your account id.");
								} 
								else {
									kasbLink.setText("For reactivation, kindly contact to System Administrator along with your account id.");
								}
								
								// Clicking the contact link opens the desktop mail client
								// addressed to the support mailbox for the current product.
								kasbLink.addListener(SWT.Selection, new Listener() {
									public void handleEvent(Event event) {
										try {
											if (Resources.PRODUCT_NAME == ProductNames.BIPL_DIRECT) {
											URI uri = URI.create("mailto:support@broker-one.example");
											Desktop.getDesktop().mail(uri);
											} else if (Resources.PRODUCT_NAME == ProductNames.IMTRADE) {
										    URI uri = URI.create("mailto:support@broker-two.example");
										    Desktop.getDesktop().mail(uri);
										    } else if (Resources.PRODUCT_NAME == ProductNames.ITRADE) {
										    	 URI uri = URI.create("mailto:support@broker-three.example");
										    	 Desktop.getDesktop().mail(uri);
										    	 } else if (Resources.PRODUCT_NAME == ProductNames.ABBASI) {
										    		 URI uri = URI.create("mailto:support@broker-four.example");
										    		 Desktop.getDesktop().mail(uri);
										    		 } else if (Resources.PRODUCT_NAME == ProductNames.ASKARI) {
										    			 URI uri = URI.create("mailto:support@broker-five.example");
										    			 Desktop.getDesktop().mail(uri);
										    			 } else if (Resources.PRODUCT_NAME == ProductNames.BMA) {
										    				 URI uri = URI.create("mailto:support@broker-six.example");
										    				 Desktop.getDesktop().mail(uri);
										    				 } else if (Resources.PRODUCT_NAME == ProductNames.SHAJAR_PAK) {
										    					 URI uri = URI.create("mailto:support@broker-seven.example");
										    					 Desktop.getDesktop().mail(uri);
										    					 } else if (Resources.PRODUCT_NAME == ProductNames.OMNI) {
										    						 URI uri = URI.create("mailto:support@broker-eight.example");
										    						 Desktop.getDesktop().mail(uri);
										    						 } else if (Resources.PRODUCT_NAME == ProductNames.KTRADE) {
										    							 URI uri = URI.create("mailto:support@broker-nine.example");
										    							 Desktop.getDesktop().mail(uri);
										    							 } else if (Resources.PRODUCT_NAME == ProductNames.NEXTCAP) {
										    								 URI uri = URI.create("mailto:support@broker-ten.example");
										    								 Desktop.getDesktop().mail(uri);
										    								 } else if (Resources.PRODUCT_NAME == ProductNames.FOUNDATION) {
										    									 URI uri = URI.create("mailto:support@broker-eleven.example");
										    									 Desktop.getDesktop().mail(uri);
										    									 } else if (Resources.PRODUCT_NAME == ProductNames.ZAFFAR) {
										    										 URI uri = URI.create("mailto:support@broker-twelve.example");
										    										 Desktop.getDesktop().mail(uri);
										    										 } else if (Resources.PRODUCT_NAME == ProductNames.ALFLAH) {
										    											 URI uri = URI.create("mailto:support@broker-thirteen.example");
										    											 Desktop.getDesktop().mail(uri);
										    											 } else if (Resources.PRODUCT_NAME == ProductNames.YMS) {
										    												 URI uri = URI.create("mailto:support@broker-fourteen.example");
										    												 Desktop.getDesktop().mail(uri);
										    												 } 
										} catch (Exception e) {
											logger.info(e.getMessage());
										}
									}
								});
								
								// Makes the active shell taller to fit the two-line contact text.
								Display.getDefault().getActiveShell().setSize(400, 310);
								
							} else {
								// Shows the reason the server supplied in
								// Resources.loginRejReason.
								message.setText(Resources.loginRejReason);
								showMessage();
								Display.getDefault().getActiveShell().setSize(400, 295);
							}
							// Every rejection closes the sockets, so the next attempt reconnects.
							CorePlugin.closeSockets();

						}
					} else {
						// A link could not be set up, so any sockets that were opened are closed.
						CorePlugin.closeSockets();
					}

				}

			});
		}

		cursorWait = new Cursor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay(), SWT.CURSOR_ARROW);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(cursorWait);
	}

	/**
	 * The remember flag is stored as a string, and "true" in any case turns it on. The user name
	 * is restored only when the flag is on, while the server index is always restored.
	 */
	private void loadDescriptors() {
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault().getPreferenceStore();
			rememberMe = preferences.getString("REMEMBER_ME").equalsIgnoreCase("true");
			if (rememberMe) {
				userNameStr = preferences.getString(KSEServerPlugin.USERNAME_PREFS);
			} else {
				userNameStr = "";
			}
			serverIdx = preferences.getInt(KSEServerPlugin.SERVER_IDX_PREFS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads live widgets, so it must run before the dialog closes; the password is not stored.
	 */
	public void saveDescriptors() {
		try {
			KSEServerPlugin.getDefault().getPreferenceStore().setValue("REMEMBER_ME", btnRememberMe.getSelection());
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.USERNAME_PREFS, txtUserId.getText());
			KSEServerPlugin.getDefault().getPreferenceStore().setValue(KSEServerPlugin.SERVER_IDX_PREFS, serverCombo.getSelectionIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void cancelPressed() {
		super.cancelPressed();
	}

	/**
	 * Returns the value captured by the last okPressed, or the constructor's value if Login was
	 * never pressed.
	 */
	public String getUserName() {

		return userNameStr;
	}

	public String getPassword() {

		return passwordStr;
	}

	/**
	 * Rebuilds clientLinks and msLinks on every call. A null value in msLinks marks a server that
	 * still needs a connection.
	 */
	protected void startMessageServerLink() {
		
		Resources.clientLinks = new Hashtable<String, String>();
		Resources.msLinks = new HashMap<String, TCPLink>();
		
		String host = "localhost";
		String port = "6789";
		if(Resources.ipWebServicePath != null && Resources.ipWebServicePath.length() > 0)
		{
			// Expects entries like "A:h1:7000|B:h2:7000", which give clientLinks {A=h1:7000,
			// B=h2:7000}, msLinks {h1:7000=null, h2:7000=null} and the status text "2/2 MS
			// Connected".
			String msLinks = WebServiceUtil.getIpPort(txtUserId.getText());
			// Replies longer than 200 characters are logged as their first 199.
			logger.info("MS links = "+(msLinks != null && msLinks.length()>200 ? msLinks.substring(0, 199): msLinks));
			
			if(msLinks == null || msLinks.equals(""))
			{
				message.setText("MS configuration not recieved from server = " + msLinks);
				showMessage();
				Display.getDefault().getActiveShell().setSize(400, 292);
				return;
			}
			String[] servers = msLinks.split("\\|");
			
			if(servers == null || servers.length <= 0)
			{
				message.setText("Invalid format of MS configuration recieved from server = " + msLinks);
				showMessage();
				Display.getDefault().getActiveShell().setSize(400, 292);
				return;
			}
			for(int i=0; i<servers.length; i++)
			{
				String[] ipPort = servers[i].split("\\:");
				if(ipPort != null)
					if(ipPort.length != 3)
					{
						message.setText("-Invalid configuration recieved from server = \n"+Arrays.toString(ipPort));
						showMessage();
						Display.getDefault().getActiveShell().setSize(400, 305);
						return;
					}
				
				// Duplicate host:port pairs collapse into one msLinks key, so the link count
				// counts distinct servers.
				Resources.clientLinks.put(ipPort[0], ipPort[1]+":"+ipPort[2]);
				Resources.msLinks.put(ipPort[1]+":"+ipPort[2], null);
			}
			int links = Resources.msLinks.size();
			CorePlugin.MS_CONNECTED = links+"/"+links +" MS Connected";
			CorePlugin.MS_NOT_CONNECTED = links+"/"+links +" MS Disconnected";
		}
		else
		{
			// Without the web service, one link is made to the chosen server, keyed by the typed
			// user ID.
			host = serverHosts[serverCombo.getSelectionIndex()];
			port = serverPorts[serverCombo.getSelectionIndex()];
			Resources.clientLinks.put(txtUserId.getText(), host+":"+port);
			Resources.msLinks.put(host+":"+port, null);
		}	
	
		// Runs on the UI thread, which okPressed already uses, so it completes before this method
		// returns.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				
				int connected = 0;
				String ipPort;
				Iterator<String> iter = Resources.clientLinks.values().iterator();
				

				while(iter.hasNext())
				{
					ipPort = iter.next();
					// Only unconnected entries get a link; a second client mapped to the same
					// host:port finds the link already stored and skips it.
					if(Resources.msLinks.get(ipPort) == null)
					{
						TCPLink link = new TCPLink(Resources.tradeQueue);
						String arr[] = ipPort.split("\\:");
						// arr[0] is the host and arr[1] is the port; each success becomes the
						// trade link, so the last success wins.
						if(link.initTcpLink(arr[0], arr[1]))
						{
							logger.info(connected+" MS link connected " + ipPort);
							link.setName("MS Link " + connected);
							Resources.msLinks.put(ipPort, link);
							Resources.tradeLink = link; //keeping last successful connection as trade link
							connected++;
						} else {
							// The first failure stops the loop and leaves tcpLink false, while
							// links opened earlier stay in msLinks.
							message.setText("Unable to connect to "+ ipPort);
							showMessage();
							Display.getDefault().getActiveShell().setSize(400, 292);
							Resources.tcpLink = false;
							return;
						}
					}
				}
					// Reached only when every pending server connected.
					Resources.tcpLink = true;
			}
		});
	}
		
	/**
	 * Sends nothing unless a trade link exists. Both credentials are uppercased, so "abc" and
	 * "pw1" are sent as "ABC" and "PW1", together with the current count of rejected tries.
	 */
	protected boolean sendLoginMessage() {
		
		if (Resources.tradeLink != null) {
			LoginMessage msg = new LoginMessage(userNameStr.toUpperCase(), passwordStr.toUpperCase(), "",
					-1, invalidTries, true, LoginMessage.ECLIPSE_TERMINAL);
			msg.setEclipseVersion(Resources.eclipseVersion);
			// send msg to all MS
			return Resources.sendToAllMS(msg);
		}
		return false;
	}

	/**
	 * Checks the user ID before the password, reports the first empty one and moves focus to that
	 * field.
	 */
	private boolean loginValidation() {
		
		try {
			if (userNameStr.equals("")) {
				message.setText("Please enter your user Id.    ");
				showMessage();
				txtUserId.setFocus();
				return false;
			} else if (passwordStr.equals("")) {
				message.setText("Please enter your password.    ");
				showMessage();
				txtPassword.setFocus();
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	public void handleEvent(Event event) {
		// KeyDown reports Enter as the carriage-return character.
		if (event.character == '\r')
			okPressed();
	}

	/**
	 * Turns the message red and clears the contact link. The group is revealed and the shell
	 * resized to 400x290 only the first time, and callers often resize again afterwards.
	 */
	public void showMessage() {
		message.setForeground(red);
		kasbLink.setText(""); // clears the reactivation link
		if (!msgComposite.isVisible()) {
			data.exclude = false;
			msgComposite.setVisible(true);
			content.layout();
			Display.getDefault().getActiveShell().setSize(400, 290);
		}

	}
}
