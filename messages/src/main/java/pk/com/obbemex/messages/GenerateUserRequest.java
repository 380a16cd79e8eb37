package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server to create a user. */
public class GenerateUserRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String password;
	private String traderCode;
	private String userRole;
	private String userType;
	private double cashDeposit;
	private double interestRate;
	private Date expiryDate;

	/** Creates a GenerateUserRequest. */
	public GenerateUserRequest(String userId, String userName, String password, String traderCode,
			String userRole, String userType, double cashDeposit, double interestRate,
			Date expiryDate) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.traderCode = traderCode;
		this.userRole = userRole;
		this.userType = userType;
		this.cashDeposit = cashDeposit;
		this.interestRate = interestRate;
		this.expiryDate = expiryDate;
	}

	/** Returns the id of the new user. */
	public String getUserId() {
		return userId;
	}

	/** Returns the name of the new user. */
	public String getUserName() {
		return userName;
	}

	/** Returns the password of the new user (the dialog sends the user id). */
	public String getPassword() {
		return password;
	}

	/** Returns the trader code of the chosen program. */
	public String getTraderCode() {
		return traderCode;
	}


	/** Returns the user type, e.g. CL or TR. */
	public String getUserType() {
		return userType;
	}

	/** Returns the cash deposit. */
	public double getCashDeposit() {
		return cashDeposit;
	}

	/** Returns the interest rate. */
	public double getInterestRate() {
		return interestRate;
	}

	/** Returns the expiry date of the user. */
	public Date getExpiryDate() {
		return expiryDate;
	}
}
