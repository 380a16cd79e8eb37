package pk.com.obbemex.messages;

/** A program: a name and the trader code its users are created under. */
public class ProgramsData extends Message {

	private static final long serialVersionUID = 1L;

	private String programName;
	private String traderCode;

	/** Creates a ProgramsData. */
	public ProgramsData(String programName, String traderCode) {
		this.programName = programName;
		this.traderCode = traderCode;
	}

	/** Returns the program name. */
	public String getProgramName() {
		return programName;
	}

	/** Returns the trader code. */
	public String getTraderCode() {
		return traderCode;
	}
}
