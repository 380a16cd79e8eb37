package pk.com.obbemex.messages;

import java.util.Date;

/** A remark about a user. */
public class UserRemarksData extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private Date date;
	private String comments;

	/** Creates an UserRemarksData. */
	public UserRemarksData(String userId, Date date, String comments) {
		this.userId = userId;
		this.date = date;
		this.comments = comments;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the date. */
	public Date getDate() {
		return date;
	}

	/** Returns the remark text. */
	public String getComments() {
		return comments;
	}
}
