package pk.com.obbemex.tradingterminal.core.db;

import java.util.Date;

/**
 * An exchange announcement: its title, the URL of its page, its source and date.
 */
public class AnnouncementItem extends PersistentObject {

	private String title;
	private String url;
	private String source;
	private Date date;

	public AnnouncementItem(String id, String title, String url, String source, Date date) {
		setId(id);
		this.title = title;
		this.url = url;
		this.source = source;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}

	public Date getDate() {
		return date;
	}
}
