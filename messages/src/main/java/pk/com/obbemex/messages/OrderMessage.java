package pk.com.obbemex.messages;

/**
 * Base of the order messages. The trading provider reads their stock exchange code, inherited
 * from Message.
 */
public class OrderMessage extends Message {

	private static final long serialVersionUID = 1L;
}
