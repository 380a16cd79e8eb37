/*
 * A login dialog that collects a user id, password and server, opens the TCP trade link, sends a
 * login message and waits for the server's verdict before closing. Server choices come from
 * "name:host:port" strings, or from a web service when one is configured, while the last user id,
 * password and server index are loaded from and saved to the plugin preference store. On success
 * okPressed fills the shared Resources state (credentials, feed queues, optional UDP feed links)
 * before the dialog closes; on failure it shows an error and stays open.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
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
import pk.com.obbemex.parser.Parser;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.link.UDPFeedLink;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;
import pk.com.obbemex.util.Utility;
import pk.com.obbemex.util.WebServiceUtil;

public class LoginDialog extends TitleAreaDialog {

	/**
	 * Filled from the constructor or the preference store; okPressed overwrites both with the text
	 * fields before validating, and the getters return them.
	 */
	private String userNameStr = "";
	private String passwordStr = "";
	/**
	 * Preferred combo selection; the first constructor leaves it at 0.
	 */
	private int serverIdx = 0;

	private Text txtUserId;
	private Text txtPassword;
	private Combo serverCombo;
	private Button btnSavePassword;

	/**
	 * Parallel arrays indexed like the combo entries, so a combo selection index picks the
	 * matching host and port.
	 */
	private String[] serverNames = null;
	private String[] serverHosts = null;
	private String[] serverPorts = null;

	Log logger = LogFactory.getLog(WebServiceUtil.class.getName());

	/** How long the dialog waits for the server's reply to the login, in milliseconds. */
	static final long REPLY_TIMEOUT = 10000;

	private Image image = KSEServerPlugin.getImageDescriptor("icons/key.gif")
			.createImage();

	public LoginDialog(String userName, String password, String[] connStrings) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		userNameStr = userName;
		passwordStr = password;

		parseConnStrings(connStrings);
	}

	/**
	 * Reads the saved user, password and server index before the server list is parsed.
	 */
	public LoginDialog(String[] connStrings) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		loadDescriptors();

		parseConnStrings(connStrings);
	}

	/**
	 * Each string must hold at least three ":" tokens, as in "Main:hostA:6789" giving name "Main",
	 * host "hostA", port "6789"; fewer tokens make the array reads throw.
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

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LoginDialog_Caption + " .");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER,
				SWT.CENTER, true, true));

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_UserName);

		txtUserId = new Text(composite, SWT.BORDER);
		txtUserId.setText(userNameStr);
		txtUserId.setLayoutData(new GridData(200, SWT.DEFAULT));
		txtUserId.addVerifyListener(new CapitalTextListener());

		txtUserId.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				txtUserId.selectAll();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Password);

		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setText(passwordStr);
		txtPassword.setLayoutData(new GridData(200, SWT.DEFAULT));

		txtPassword.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				txtPassword.selectAll();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.LoginDialog_Server);

		serverCombo = new Combo(composite, SWT.READ_ONLY);

		for (int i = 0; i < serverNames.length; i++) {
			serverCombo.add(serverNames[i]);
		}

		// SWT ignores an out-of-range index, so a stale saved index leaves nothing selected.
		serverCombo.select(serverIdx);
		serverCombo.setLayoutData(new GridData(184, SWT.DEFAULT));

		// a single server needs no choice
		if (serverNames.length == 1) {
			serverCombo.setVisible(false);
			label.setVisible(false);
			// Keeps the hidden combo on entry 0 so startMessageServerLink and saveDescriptors read
			// a valid index.
			serverCombo.select(0);
		}

		// Empty filler occupies the first grid column so the checkbox lines up under the fields.
		label = new Label(composite, SWT.NONE);

		btnSavePassword = new Button(composite, SWT.CHECK);
		btnSavePassword.setText(Messages.LoginDialog_SavePassword);
		// Pre-checked whenever a password was passed in or loaded.
		btnSavePassword.setSelection(passwordStr.length() > 0);

		return super.createDialogArea(parent);
	}

	public int open() {
		// The dialog must be created before the title area can take a title, message and image.
		create();
		setTitle(Messages.LoginDialog_Title);
		setMessage(Messages.LoginDialog_Description);

		setTitleImage(image);
		return super.open();
	}

	protected void okPressed() {
		Cursor cursorWait = new Cursor(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell().getDisplay(),
				SWT.CURSOR_WAIT);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
				.setCursor(cursorWait);

		userNameStr = txtUserId.getText();
		passwordStr = txtPassword.getText();

		// Validation failure returns straight to the wait-cursor reset, leaving the dialog open
		// for correction.
		if (loginValidation()) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

				@Override
				public void run() {
					// Reuses an existing link; if connecting fails, tcpLink stays false and
					// nothing further happens.
					if (!Resources.tcpLink)
						startMessageServerLink();

					if (Resources.tcpLink) {

						// Cleared before sending so a rejection from an earlier attempt does not
						// end this wait.
						Resources.loginRejected = false;
						boolean sent = sendLoginMessage();
						// wait to see server reply, while it may come
						long end = System.currentTimeMillis() + REPLY_TIMEOUT;
						// Polls every 200 ms until the login is accepted, rejected, the send
						// failed, or REPLY_TIMEOUT (10 s) passes.
						while (sent && !Resources.loginRejected && !Resources.loginStatus && System.currentTimeMillis() < end) {
							try {
								Thread.sleep(200);
							} catch (Exception ex) {
							}
						}

						if (Resources.loginStatus) {
							Resources.userName = txtUserId.getText();
							Resources.password = txtPassword.getText();

							Resources.feedQueue = new FIFOQueue();
							Resources.MBOQueue = new FIFOQueue();

							// Feed links are built only when the port and parser name arrays match
							// in length and are non-empty.
							if (Resources.localFeedOption) {
								if (Resources.udpPorts.length == Resources.udpPortsParsers.length) {
									if (Resources.udpPorts.length > 0) {
										Resources.udpFeedLink = new UDPFeedLink[Resources.udpPorts.length];
										int k = 0;
										Class parserClass;
										try {
											for (k = 0; k < Resources.udpPorts.length; k++) {
												try {
													// Each parser is loaded by class name and
													// instantiated reflectively; a failure is printed
													// and leaves that slot of udpFeedLink null while the
													// remaining ports are still tried.
													parserClass = Class.forName(Resources.udpPortsParsers[k]);
													Resources.udpFeedLink[k] = new UDPFeedLink(
															Resources.feedQueue,
															Resources.udpPorts[k],
															((Parser) parserClass.newInstance()));
												} catch (Exception pe) {
													System.err
															.println("Unable to load parser "
																	+ Resources.udpPortsParsers[k]
																	+ " : "
																	+ pe.getMessage());
												}
											}
										} catch (Exception e) {
											System.err
													.println("Unable to load parser "
															+ e.getMessage());
										}
									}
								}
							}

							TCPLink.alredyConnected = true;

							// Must run before super.okPressed, which closes the dialog and
							// disposes the widgets saveDescriptors reads.
							saveDescriptors();

							image.dispose();
							image = null;
							LoginDialog.super.okPressed();

						} else if (!Resources.loginRejected) {
							MessageDialog.openError(null, "Login Dialog",
									"The server did not answer the login. Please try again.");
							Resources.tradeLink.closeTCPLink();
						} else {
							MessageDialog.openError(null, "Login Dialog",
									Resources.loginRejReason);
							Resources.tradeLink.closeTCPLink();
						}
					}
				}
			});
		}

		cursorWait = new Cursor(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell().getDisplay(),
				SWT.CURSOR_ARROW);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
				.setCursor(cursorWait);
	}

	/**
	 * Any exception is printed and the fields keep their empty defaults.
	 */
	private void loadDescriptors() {
		try {
			IPreferenceStore preferences = KSEServerPlugin.getDefault()
					.getPreferenceStore();

			userNameStr = preferences.getString(KSEServerPlugin.USERNAME_PREFS);
			passwordStr = preferences.getString(KSEServerPlugin.PASSWORD_PREFS);
			serverIdx = preferences.getInt(KSEServerPlugin.SERVER_IDX_PREFS);

		} catch (Exception wex) {
			wex.printStackTrace();
		}
	}

	public void saveDescriptors() {
		try {
			KSEServerPlugin.getDefault().getPreferenceStore()
					.setValue(KSEServerPlugin.USERNAME_PREFS, txtUserId.getText());
			KSEServerPlugin.getDefault().getPreferenceStore()
					.setValue(KSEServerPlugin.PASSWORD_PREFS, btnSavePassword.getSelection() ? txtPassword.getText() : "");
			KSEServerPlugin.getDefault().getPreferenceStore()
					.setValue(KSEServerPlugin.SERVER_IDX_PREFS, serverCombo.getSelectionIndex());
		} catch (Exception wex) {
			wex.printStackTrace();
		}
	}

	protected void cancelPressed() {

		super.cancelPressed();

	}

	public String getUserName() {
		return userNameStr;
	}

	public String getPassword() {
		return passwordStr;
	}

	/**
	 * Opens the trade link, taking the address from the web service when ipWebServicePath is set,
	 * otherwise from the selected combo entry; both branches replace the defaults.
	 */
	protected void startMessageServerLink() {

		Resources.tradeLink = new TCPLink(Resources.tradeQueue);

		String host = "localhost";
		String port = "6789";

		if (Resources.ipWebServicePath != null
				&& Resources.ipWebServicePath.length() > 0) {

			// The service is asked by the upper-cased user id and must answer "host:port".
			String ipPort = WebServiceUtil.getIpPort(userNameStr.toUpperCase());

			int idx = ipPort.indexOf(":");
			// No colon, or a colon at position 0 meaning an empty host, makes the reply itself the
			// error message and leaves tcpLink false.
			if (idx < 1) {
				MessageDialog.openError(null, "Invalid IP and Port", ipPort);

				return;
			}

			host = ipPort.substring(0, idx);
			port = ipPort.substring(idx + 1);
			logger.info("IP:Port recieved from web service is " + host + ":"
					+ port);
		} else {
			host = serverHosts[serverCombo.getSelectionIndex()];
			port = serverPorts[serverCombo.getSelectionIndex()];
		}

		if (Resources.tradeLink.initTcpLink(host, port))
			Resources.tcpLink = true;
		else
			MessageDialog.openError(null, "Login Dialog",
					"Unable to connect to Host : " + host + " at Port : "
							+ port);
	}

	/**
	 * Both the user id and password are upper-cased; returns whether writeData reported success,
	 * or false when no link is open.
	 */
	protected boolean sendLoginMessage() {
		if (Resources.tcpLink) {
			boolean sent = Resources.tradeLink.writeData(new LoginMessage(userNameStr
					.toUpperCase(), passwordStr.toUpperCase(), "", -1, true,
					LoginMessage.ECLIPSE_TERMINAL));

			System.out.println("Login Message Sent... ");
			return sent;
		}
		return false;
	}

	/**
	 * Rejects an empty user id, then an empty password, showing a message and focusing the
	 * offending field.
	 */
	private boolean loginValidation() {
		try {

			if (userNameStr.equals("")) {
				MessageDialog.openError(null, "Application Login",
						"Please enter your user Id.");
				txtUserId.setFocus();
				return false;
			}

			if (passwordStr.equals("")) {
				MessageDialog.openError(null, "Application Login",
						"Please enter your password.");
				txtPassword.setFocus();
				return false;
			}
		} catch (Exception e) {
			return true;
		}

		return true;
	}
}
