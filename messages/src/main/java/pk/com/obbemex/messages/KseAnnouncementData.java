package pk.com.obbemex.messages;

import java.util.Date;

/** An exchange announcement. */
public class KseAnnouncementData extends Message {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String url;
	private String source;
	private Date date;

	/** Creates a KseAnnouncementData. */
	public KseAnnouncementData(String id, String title, String url, String source, Date date) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.source = source;
		this.date = date;
	}

	/** Returns the announcement id. */
	public String getId() {
		return id;
	}

	/** Returns the title. */
	public String getTitle() {
		return title;
	}

	/** Returns the URL of the announcement. */
	public String getUrl() {
		return url;
	}

	/** Returns the source. */
	public String getSource() {
		return source;
	}

	/** Returns the date. */
	public Date getDate() {
		return date;
	}
}
