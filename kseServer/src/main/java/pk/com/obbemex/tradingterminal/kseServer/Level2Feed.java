/*
 * Takes level-2 order book messages from the shared Resources.MBOQueue on its own thread and
 * pushes parsed bid and ask lists into subscribed Security objects. Subscribers are kept by
 * Security.getId(), and update builds the key "exchange.symbol(market)" from each message, so only
 * messages whose key matches a subscription are applied. startLevel2 and stopLevel2 run and end
 * the thread through a volatile flag; snapshotLevel2 does nothing.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.tradingterminal.core.ILevel2Feed;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Level2Ask;
import pk.com.obbemex.tradingterminal.core.db.Level2Bid;
import pk.com.obbemex.tradingterminal.core.db.Security;

public class Level2Feed implements ILevel2Feed, Runnable {
	
	/**
	 * Synchronized so subscribe and unsubscribe calls can change the map while run reads it.
	 */
	private Map<String, Security> map = Collections.synchronizedMap(new HashMap<String, Security>());
	private Thread thread;
	private volatile boolean stopping = false;
	
	private Log log = LogFactory.getLog(getClass());	

	public void subscribeLevel2(Security security) {
		map.put(security.getId(), security);
	}

	public void unSubscribeLevel2(Security security) {
		map.remove(security.getId());
	}

	/**
	 * A second call while a thread reference is held does nothing.
	 */
	public void startLevel2() {
		if (thread == null) {
			stopping = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Waits up to 2 seconds for the loop to see the flag; the thread reference is cleared either
	 * way.
	 */
	public void stopLevel2() {
		stopping = true;
		if (thread != null) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
			thread = null;
		}
	}

	public void snapshotLevel2() {}

	@Override
	public void run() {
		
		// With no queue yet, the loop sleeps 200 ms and checks again. Any exception while taking
		// or parsing a message is logged, and the loop goes on.
		while (!stopping) {
			try {
				if(Resources.MBOQueue != null){					
					String msg = (String) Resources.MBOQueue.remove();
					update(msg);
				}else{
					Thread.sleep(200);
				}				
			} catch (Exception ex) {
				log.error("Level2Feed run : ", ex);								
				log.error(ex.getMessage());
			} 
		}
	}
	
	/**
	 * Example: "MBP|KSE;ABC;REG;BUY;1,500,10.5$2,300,10.4$;SELL;1,200,10.6$" gives the key
	 * "KSE.ABC(REG)", two bid entries, "1,500,10.5" and "2,300,10.4", and one ask entry,
	 * "1,200,10.6".
	 */
	private void update(String msg){
		// message type (MBO/MBP) | exchange;symbol;market;BUY;...;SELL;...

		log.trace("Level2 " + msg);
		String[] allTokens = getTokens(msg, "|");
		String buySell = allTokens[1];
		
		String[] buySellTokens = getTokens(buySell, ";");
		String exchange = buySellTokens[0];
		String symbol = buySellTokens[1];		
		String market = buySellTokens[2];
		
		Security security = map.get(exchange + "." + symbol + "(" + market + ")");
		if(security != null){
		
			String[] buyTokens = null;
			String[] sellTokens = null;
			
			int buyIndex = findStringIndex(buySellTokens, "BUY");
			int sellIndex = findStringIndex(buySellTokens, "SELL");
			
			if(buySellTokens[buyIndex].equals("BUY") && buyMsgExixt(buySellTokens, buyIndex)){
				
				buyIndex++;
				String buyMsg = buySellTokens[buyIndex];
				
				buyTokens = getTokens(buyMsg, "$");			
			}
					
			if(buySellTokens[sellIndex].equals("SELL") && sellMsgExist(buySellTokens, sellIndex)){
				
				sellIndex++;
				String sellMsg = buySellTokens[sellIndex];
				
				sellTokens = getTokens(sellMsg, "$");
			}
	
			
			String[] valueTokens = null;
			Level2Bid bid = new Level2Bid();
			Level2Ask ask = new Level2Ask();
	
			
			if(buyTokens != null){
							
				for(int i = 0; i < buyTokens.length; i++){
					
					valueTokens  = getTokens(buyTokens[i], ",");
					
					// MBO entries are read as price, volume, firm and a fourth integer; MBP
					// entries as level, volume and price, so the price is the third field.
					if(allTokens[0].equals("MBO"))
						bid.add(Float.parseFloat(valueTokens[0]), Integer.parseInt(valueTokens[1]), valueTokens[2], Integer.parseInt(valueTokens[3])); //Price, Volume, Firm
					else if (allTokens[0].equals("MBP"))
						bid.add(Float.parseFloat(valueTokens[2]), Integer.parseInt(valueTokens[1]), Integer.parseInt(valueTokens[0])); //Price, Volume, Level (index)
					
				}
				
			}
				
			if(sellTokens != null){
				
				for(int i = 0; i < sellTokens.length; i++){
	
					valueTokens  = getTokens(sellTokens[i], ",");
					
					if(allTokens[0].equals("MBO"))
						ask.add(Float.parseFloat(valueTokens[0]), Integer.parseInt(valueTokens[1]), valueTokens[2], Integer.parseInt(valueTokens[3])); //Price, Volume, Firm
					else if (allTokens[0].equals("MBP"))
						ask.add(Float.parseFloat(valueTokens[2]), Integer.parseInt(valueTokens[1]), Integer.parseInt(valueTokens[0])); //Price, Volume, Level (index)
	
				}
			}
		
			// A message type other than MBO or MBP parses its entries but sets nothing on the
			// security.
			if(allTokens[0].equals("MBO"))
				security.setLevel2MBO(bid, ask);
			else if (allTokens[0].equals("MBP"))
				security.setLevel2MBP(bid, ask);
		}		
	}
	
	//buysell message exist e.g QABA;BUY;19,5749 not exist when QABA;BUY;SELL;23,21194$22,30225$
	private boolean buyMsgExixt(String[] arr, int buyIndex){
		
		if(!arr[buyIndex + 1].equals("SELL"))	
			return true;
		else
			return false;
	}
	
	/**
	 * True only when SELL is the second-to-last token, so its data is the last token.
	 */
	private boolean sellMsgExist(String[] arr, int sellIndex){
		
		if(sellIndex + 2 == arr.length)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the first index whose token equals matchStr, or -1 when there is none.
	 */
	private int findStringIndex(String[] arr, String matchStr) {

		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(matchStr)) {
				return i;
			} 
		}
		
		return -1;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "a$$b$" yields only "a" and "b".
	 */
	private String[] getTokens(String line, String delimiter){
		String[] tokens = null;
		StringTokenizer strToken = new StringTokenizer(line, delimiter);
		int tokenCount = strToken.countTokens();
		tokens = new String[tokenCount];
		for (int i = 0; i < tokenCount; i++)
			tokens[i] = strToken.nextToken();
		return tokens;
	}
}
