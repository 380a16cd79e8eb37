package pk.com.obbemex.messages;

/** A client group. */
public class ClientGroupData extends Message {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	/** Creates a ClientGroupData. */
	public ClientGroupData(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/** Returns the group code. */
	public String getCode() {
		return code;
	}

	/** Returns the group name. */
	public String getName() {
		return name;
	}
}
