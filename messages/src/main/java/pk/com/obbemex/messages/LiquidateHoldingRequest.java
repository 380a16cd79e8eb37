package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server to liquidate the holdings of the users of a program as on a date. */
public class LiquidateHoldingRequest extends Message {

	private static final long serialVersionUID = 1L;

	private Date date;
	private ProgramsData program;

	/** Returns the date of the liquidation. */
	public Date getDate() {
		return date;
	}

	/** Sets the date of the liquidation. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Returns the program whose users are liquidated. */
	public ProgramsData getProgram() {
		return program;
	}

	/** Sets the program whose users are liquidated. */
	public void setProgram(ProgramsData program) {
		this.program = program;
	}
}
