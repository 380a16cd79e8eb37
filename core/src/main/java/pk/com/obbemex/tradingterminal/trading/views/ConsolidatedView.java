package pk.com.obbemex.tradingterminal.trading.views;

/**
 * The portfolio and the position portfolio of all the accounts together; the feed calls
 * update and updatePosition when it has changed one of their securities.
 */
public class ConsolidatedView extends PortfolioWatch {

	/** The ID of the view as specified by the extension. */
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.trading.ConsolidatedView"; //$NON-NLS-1$
}
