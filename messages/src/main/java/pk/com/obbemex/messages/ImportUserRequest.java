package pk.com.obbemex.messages;

import java.util.Date;
import java.util.List;

/** Asks the server to create several users at once. */
public class ImportUserRequest extends Message {

	private static final long serialVersionUID = 1L;

	private List<ImportUserData> users;
	private String traderCode;
	private double cashDeposit;
	private double interestRate;
	private Date expiryDate;
	private String userPostFix;

	/** Creates an ImportUserRequest. */
	public ImportUserRequest(List<ImportUserData> users, String traderCode, double cashDeposit,
			double interestRate, Date expiryDate, String userPostFix) {
		this.users = users;
		this.traderCode = traderCode;
		this.cashDeposit = cashDeposit;
		this.interestRate = interestRate;
		this.expiryDate = expiryDate;
		this.userPostFix = userPostFix;
	}

	/** Returns the users to create. */
	public List<ImportUserData> getUsers() {
		return users;
	}

	/** Returns the trader code of the chosen program. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Returns the cash deposit of every user. */
	public double getCashDeposit() {
		return cashDeposit;
	}

	/** Returns the interest rate of every user. */
	public double getInterestRate() {
		return interestRate;
	}

	/** Returns the expiry date of every user. */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/** Returns the text appended to every user id. */
	public String getUserPostFix() {
		return userPostFix;
	}
}
