package pk.com.obbemex.tradingterminal.core.db;

/**
 * The intraday price history of a security: a bar for each trade, oldest first.
 */
public class IntradayHistory extends History {
}
