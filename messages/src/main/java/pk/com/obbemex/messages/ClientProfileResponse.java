package pk.com.obbemex.messages;

import java.util.Date;
import java.util.List;

/**
 * The profile of a client. Action 2 means the client was not found, with the reason in the
 * remarks.
 */
public class ClientProfileResponse extends Message {

	private static final long serialVersionUID = 1L;

	private int action;
	private String remarks;
	private String clientName;
	private String clientCode;
	private String NIC;
	private String clientMobile;
	private String email;
	private String city;
	private String address;
	private int smsService;
	private int onlineClient;
	private String tradingAccountNo;
	private String cdcAccountNo;
	private String participantId;
	private int zakatStatus;
	private Date openDate;
	private Date expiryDate;
	private String traderName;
	private String traderCode;
	private String branchCode;
	private String traderMobile;
	private String traderEmail;
	private List<String> nominee;
	private List<String> jointHolder;
	private String fundingType;
	private String dividend;
	private String bankName;
	private String accountTitle;
	private String accountNo;
	private String branch;
	private String cityCode;

	/** Returns the result code: 2 when the profile could not be read. */
	public int getAction() {
		return action;
	}

	/** Sets the result code: 2 when the profile could not be read. */
	public void setAction(int action) {
		this.action = action;
	}

	/** Returns the remarks. */
	public String getRemarks() {
		return remarks;
	}

	/** Sets the remarks. */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/** Returns the client name. */
	public String getClientName() {
		return clientName;
	}

	/** Sets the client name. */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Sets the client code. */
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	/** Returns the national identity card number. */
	public String getNIC() {
		return NIC;
	}

	/** Sets the national identity card number. */
	public void setNIC(String NIC) {
		this.NIC = NIC;
	}

	/** Returns the client's mobile number. */
	public String getClientMobile() {
		return clientMobile;
	}

	/** Sets the client's mobile number. */
	public void setClientMobile(String clientMobile) {
		this.clientMobile = clientMobile;
	}

	/** Returns the client's e-mail address. */
	public String getEmail() {
		return email;
	}

	/** Sets the client's e-mail address. */
	public void setEmail(String email) {
		this.email = email;
	}

	/** Returns the city. */
	public String getCity() {
		return city;
	}

	/** Sets the city. */
	public void setCity(String city) {
		this.city = city;
	}

	/** Returns the address. */
	public String getAddress() {
		return address;
	}

	/** Sets the address. */
	public void setAddress(String address) {
		this.address = address;
	}

	/** Returns the SMS service: 0 none, 1 partial, 2 full. */
	public int getSmsService() {
		return smsService;
	}

	/** Sets the SMS service: 0 none, 1 partial, 2 full. */
	public void setSmsService(int smsService) {
		this.smsService = smsService;
	}

	/** Returns the online client: 1 yes, 0 no. */
	public int getOnlineClient() {
		return onlineClient;
	}

	/** Sets the online client: 1 yes, 0 no. */
	public void setOnlineClient(int onlineClient) {
		this.onlineClient = onlineClient;
	}

	/** Returns the trading account number. */
	public String getTradingAccountNo() {
		return tradingAccountNo;
	}

	/** Sets the trading account number. */
	public void setTradingAccountNo(String tradingAccountNo) {
		this.tradingAccountNo = tradingAccountNo;
	}

	/** Returns the CDC account number. */
	public String getCdcAccountNo() {
		return cdcAccountNo;
	}

	/** Sets the CDC account number. */
	public void setCdcAccountNo(String cdcAccountNo) {
		this.cdcAccountNo = cdcAccountNo;
	}

	/** Returns the CDC participant id. */
	public String getParticipantId() {
		return participantId;
	}

	/** Sets the CDC participant id. */
	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	/** Returns the zakat status: 1 yes, 0 no. */
	public int getZakatStatus() {
		return zakatStatus;
	}

	/** Sets the zakat status: 1 yes, 0 no. */
	public void setZakatStatus(int zakatStatus) {
		this.zakatStatus = zakatStatus;
	}

	/** Returns the account opening date. */
	public Date getOpenDate() {
		return openDate;
	}

	/** Sets the account opening date. */
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}

	/** Returns the account expiry date. */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/** Sets the account expiry date. */
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	/** Returns the trader name. */
	public String getTraderName() {
		return traderName;
	}

	/** Sets the trader name. */
	public void setTraderName(String traderName) {
		this.traderName = traderName;
	}

	/** Returns the trader code. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Sets the trader code. */
	public void setTraderCode(String traderCode) {
		this.traderCode = traderCode;
	}

	/** Returns the branch code. */
	public String getBranchCode() {
		return branchCode;
	}

	/** Sets the branch code. */
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	/** Returns the trader's mobile number. */
	public String getTraderMobile() {
		return traderMobile;
	}

	/** Returns the trader's e-mail address. */
	public String getTraderEmail() {
		return traderEmail;
	}

	/** Sets the trader's e-mail address. */
	public void setTraderEmail(String traderEmail) {
		this.traderEmail = traderEmail;
	}

	/** Returns the nominees. */
	public List<String> getNominee() {
		return nominee;
	}

	/** Sets the nominees. */
	public void setNominee(List<String> nominee) {
		this.nominee = nominee;
	}

	/** Returns the joint holders. */
	public List<String> getJointHolder() {
		return jointHolder;
	}

	/** Sets the joint holders. */
	public void setJointHolder(List<String> jointHolder) {
		this.jointHolder = jointHolder;
	}

	/** Returns the funding type. */
	public String getFundingType() {
		return fundingType;
	}

	/** Sets the funding type. */
	public void setFundingType(String fundingType) {
		this.fundingType = fundingType;
	}

	/** Returns the dividend mandate, "Yes" when the bank details apply. */
	public String getDividend() {
		return dividend;
	}

	/** Sets the dividend mandate, "Yes" when the bank details apply. */
	public void setDividend(String dividend) {
		this.dividend = dividend;
	}

	/** Returns the bank name. */
	public String getBankName() {
		return bankName;
	}

	/** Sets the bank name. */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/** Returns the bank account title. */
	public String getAccountTitle() {
		return accountTitle;
	}

	/** Sets the bank account title. */
	public void setAccountTitle(String accountTitle) {
		this.accountTitle = accountTitle;
	}

	/** Returns the bank account number. */
	public String getAccountNo() {
		return accountNo;
	}

	/** Sets the bank account number. */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/** Returns the bank branch. */
	public String getBranch() {
		return branch;
	}

	/** Sets the bank branch. */
	public void setBranch(String branch) {
		this.branch = branch;
	}

	/** Returns the bank city code. */
	public String getCityCode() {
		return cityCode;
	}

	/** Sets the bank city code. */
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
