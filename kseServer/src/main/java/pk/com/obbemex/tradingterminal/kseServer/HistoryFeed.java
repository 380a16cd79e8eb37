/*
 * Builds one chart-data request for a security and writes it to `Resources.tradeLink`. A
 * periodicity of 8 asks for history over a date range. Any other value asks for intraday data. A
 * market of `EXCH` gives an index-graph request, and every other market gives a symbol-chart
 * request carrying the market. The exchange code is taken from `exchangeCodes` at the position the
 * exchange name holds in `exchangeNames`, so the two lists must stay aligned.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.messages.IndexGraphRequest;
import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.SymbolChartRequest;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.IHistoryFeed;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class HistoryFeed implements IHistoryFeed {
	
	private Log log = LogFactory.getLog(getClass());
	
	/* (non-Javadoc)
	 * @see pk.com.obbemex.tradingterminal.core.IHistoryFeed#updateHistory(pk.com.obbemex.tradingterminal.core.db.Security, int)
	 */
	@Override
	public void updateHistory(Security sec, int periodicity) {
		
		Message m = null;
		String exCode;
		
		// The start date is 1 January of the year that lies `HISTORICAL_PRICE_RANGE` years back.
		// With a range of 3, a call in any month of year Y starts at 1 January of Y-3.
		if (periodicity == 8) {
			Calendar cal = Calendar.getInstance();
			// go back the configured number of years, to the first day of that year
			cal.add(Calendar.YEAR, -CorePlugin.getDefault().
					getPreferenceStore().getInt("HISTORICAL_PRICE_RANGE"));
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			
			log.info("Updating historical chart data for: " + sec.getSymbol() + " - " + sec.getDescription());
			if ( sec.getMarket().equalsIgnoreCase("EXCH")) {
				m = new IndexGraphRequest(sec.getSymbol(), cal.getTime(), new Date());
			} else {
				m = new SymbolChartRequest(sec.getSymbol(), sec.getMarket(), cal.getTime(), new Date());
			}
			// An exchange name missing from `exchangeNames` gives index -1, and the `get` then
			// throws before anything is sent.
			exCode = Resources.exchangeCodes.get(Resources.exchangeNames.indexOf(sec.getExchange())).toString();
			m.setStExCode(exCode);
		} else {
			log.info("Updating intraday chart data for: " + sec.getSymbol() + " - " + sec.getDescription());
			if ( sec.getMarket().equalsIgnoreCase("EXCH")) {
				m = new IndexGraphRequest(sec.getSymbol());
			} else {
				m = new SymbolChartRequest(sec.getSymbol(), sec.getMarket());
			}
			exCode = Resources.exchangeCodes.get(Resources.exchangeNames.indexOf(sec.getExchange())).toString();
			m.setStExCode(exCode);
		}		
		// Sent without waiting for a reply. The response arrives through whatever reads the trade
		// link.
		Resources.tradeLink.writeData(m);
	}

}
