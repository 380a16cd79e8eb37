package pk.com.obbemex.messages;

import java.util.Date;

/** Carries the user's feedback, with an optional attached file, to the server. */
public class FeedbackRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String fileType;
	private byte[] attachment;
	private String traderId;
	private String userId;
	private Date date;
	private String userComments;

	/** Returns the content type of the attachment, e.g. image/jpg. */
	public String getFileType() {
		return fileType;
	}

	/** Sets the content type of the attachment, e.g. image/jpg. */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/** Returns the attached file, or null. */
	public byte[] getAttachment() {
		return attachment;
	}

	/** Sets the attached file, or null. */
	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}

	/** Sets the trader id. */
	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Sets the user id. */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** Returns the date of the feedback. */
	public Date getDate() {
		return date;
	}

	/** Sets the date of the feedback. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Returns the feedback text. */
	public String getUserComments() {
		return userComments;
	}

	/** Sets the feedback text. */
	public void setUserComments(String userComments) {
		this.userComments = userComments;
	}
}
