package pk.com.obbemex.messages;

/**
 * Logs a user in. The server answers with a LoginConfirmation, or with a LoginRejection
 * carrying the reason.
 */
public class LoginMessage extends Message {

	private static final long serialVersionUID = 1L;

	/** Application type of this terminal, the same code as LoginConfirmation.ECLIPSE_TERMINAL. */
	public static final int ECLIPSE_TERMINAL = LoginConfirmation.ECLIPSE_TERMINAL;

	private String userId;
	private String password;
	private String newPassword;
	private int userType;
	private int invalidTries;
	private boolean newLogin;
	private int applicationType;
	private String eclipseVersion;

	/**
	 * Creates a login, with the number of failed tries the terminal has counted so far. The
	 * dialogs send "" as the new password, -1 as the user type (not known before the login) and
	 * true for a new login.
	 */
	public LoginMessage(String userId, String password, String newPassword, int userType,
			int invalidTries, boolean newLogin, int applicationType) {
		this.userId = userId;
		this.password = password;
		this.newPassword = newPassword;
		this.userType = userType;
		this.invalidTries = invalidTries;
		this.newLogin = newLogin;
		this.applicationType = applicationType;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the password. */
	public String getPassword() {
		return password;
	}


	/** Returns the user type, -1 when not known. */
	public int getUserType() {
		return userType;
	}



	/** Returns the application type, e.g. ECLIPSE_TERMINAL. */
	public int getApplicationType() {
		return applicationType;
	}

	/** Sets the version of the terminal. */
	public void setEclipseVersion(String eclipseVersion) {
		this.eclipseVersion = eclipseVersion;
	}

	/** Returns the version of the terminal. */
	public String getEclipseVersion() {
		return eclipseVersion;
	}
}
