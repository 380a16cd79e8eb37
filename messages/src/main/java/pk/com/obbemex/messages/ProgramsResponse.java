package pk.com.obbemex.messages;

/** The programs of a ProgramsRequest. */
public class ProgramsResponse extends Message {

	private static final long serialVersionUID = 1L;

	private ProgramsData[] rows;

	/** Creates a ProgramsResponse. */
	public ProgramsResponse(ProgramsData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public ProgramsData[] getRows() {
		return rows;
	}
}
