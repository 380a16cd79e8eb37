package pk.com.obbemex.messages;

/** Asks the server for the symbols locked at their upper or lower limit. */
public class LockedSymbolRequest extends Message {

	private static final long serialVersionUID = 1L;
}
