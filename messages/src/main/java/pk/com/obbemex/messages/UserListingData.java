package pk.com.obbemex.messages;

/** A user with its deposit and margins, as listed and changed by the user views. */
public class UserListingData extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String password;
	private String userStatus;
	private double cashDeposit;
	private double addReduceDeposit;
	private boolean reduceCash;
	private String dc;
	private double cashMargin;
	private double custodyMargin;
	private double forwardMargin;
	private double interestRate;

	/** Creates a user without an interest rate. */
	public UserListingData(String userId, String userName, String password, String userStatus,
			double cashDeposit, double addReduceDeposit, boolean reduceCash, String dc,
			double cashMargin, double custodyMargin, double forwardMargin) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.userStatus = userStatus;
		this.cashDeposit = cashDeposit;
		this.addReduceDeposit = addReduceDeposit;
		this.reduceCash = reduceCash;
		this.dc = dc;
		this.cashMargin = cashMargin;
		this.custodyMargin = custodyMargin;
		this.forwardMargin = forwardMargin;
	}

	/** Creates a user with its interest rate. */
	public UserListingData(String userId, String userName, String password, String userStatus,
			double cashDeposit, double addReduceDeposit, boolean reduceCash, String dc,
			double cashMargin, double custodyMargin, double forwardMargin, double interestRate) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.userStatus = userStatus;
		this.cashDeposit = cashDeposit;
		this.addReduceDeposit = addReduceDeposit;
		this.reduceCash = reduceCash;
		this.dc = dc;
		this.cashMargin = cashMargin;
		this.custodyMargin = custodyMargin;
		this.forwardMargin = forwardMargin;
		this.interestRate = interestRate;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the user name. */
	public String getUserName() {
		return userName;
	}

	/** Returns the password. */
	public String getPassword() {
		return password;
	}

	/** Returns the user status. */
	public String getUserStatus() {
		return userStatus;
	}

	/** Returns the cash deposit. */
	public double getCashDeposit() {
		return cashDeposit;
	}

	/** Returns the amount added to or taken from the deposit. */
	public double getAddReduceDeposit() {
		return addReduceDeposit;
	}

	/** Returns the whether the amount is taken from the deposit. */
	public boolean getReduceCash() {
		return reduceCash;
	}

	/** Returns the DC flag. */
	public String getDc() {
		return dc;
	}

	/** Returns the cash margin. */
	public double getCashMargin() {
		return cashMargin;
	}

	/** Returns the custody margin. */
	public double getCustodyMargin() {
		return custodyMargin;
	}

	/** Returns the forward margin. */
	public double getForwardMargin() {
		return forwardMargin;
	}

	/** Returns the interest rate. */
	public double getInterestRate() {
		return interestRate;
	}
}
