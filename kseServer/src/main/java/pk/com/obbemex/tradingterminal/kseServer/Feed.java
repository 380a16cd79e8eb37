/*
 * Receives market data from a shared queue on its own background thread, turns each item into a
 * text message, and applies it to Security objects held in a subscription map or found in the
 * repository. start launches the thread that runs run, which takes one item at a time, optionally
 * writes it to a dump file, and passes it to update; stop sets a volatile flag and waits for the
 * loop to end. update sends pipe-prefixed order book messages to another queue and parses
 * comma-separated INAV, trade (LLT/LLM) and exchange statistics (LLS) messages by field position.
 * Trade messages also drive the locked-symbol list with its events and notifications, and copy
 * values into portfolio entries whose views are refreshed on the UI thread. History bars are
 * appended on ticks and, through snapshot, for every subscribed security.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import notification.INotification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.ExchangeData;
import pk.com.obbemex.messages.FeedData;
import pk.com.obbemex.messages.INAV;
import pk.com.obbemex.messages.MBO;
import pk.com.obbemex.messages.MBP;
import pk.com.obbemex.messages.SymbolFeedData;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.IFeed;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Bar;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.History;
import pk.com.obbemex.tradingterminal.core.db.IntradayHistory;
import pk.com.obbemex.tradingterminal.core.db.LockedSecurity;
import pk.com.obbemex.tradingterminal.core.db.PopupEvent;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.feed.FeedSource;
import pk.com.obbemex.tradingterminal.core.db.feed.Quote;
import pk.com.obbemex.tradingterminal.core.link.TerminalFileWriter;
import pk.com.obbemex.tradingterminal.core.notificationimpl.LockNotification;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;
import pk.com.obbemex.tradingterminal.trading.views.ConsolidatedView;
import pk.com.obbemex.tradingterminal.trading.views.PortfolioWatch;
import pk.com.obbemex.util.Utility;

/**
 * Implements IFeed for callers that subscribe securities, and Runnable so that its own run loop
 * can be handed to a Thread in start.
 */
public class Feed implements IFeed, Runnable {
	
	/**
	 * Subscribed securities keyed by Security id; lookups in update build keys as exchange + "." +
	 * symbol + "(" + market + ")", e.g. "X.ABC(REG)", so only securities whose id has that form
	 * are ever matched. A concurrent map because the feed thread reads it while public subscribe
	 * and unSubscribe calls may change it.
	 */
	private Map<String, Security> map = new ConcurrentHashMap<String, Security>();

	/**
	 * Worker thread running run; null before start and again after stop, which lets a later start
	 * create a fresh thread.
	 */
	private Thread thread;

	/**
	 * Volatile so the loop in run sees a stop request set from another thread without further
	 * locking.
	 */
	private volatile boolean stopping = false;
	
	/**
	 * Parses 14-digit exchange timestamps, year down to second, found in LLT/LLM field 24 and LLS
	 * field 3. SimpleDateFormat is not thread-safe; here it is only used by update, which only run
	 * calls on the feed thread.
	 */
	private SimpleDateFormat exDateTimeParser 	= new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat usDateTimeParser = new SimpleDateFormat(
			"MM/dd/yyyy h:mma");
	private SimpleDateFormat usDateParser 	= new SimpleDateFormat("MM/dd/yyyy");
	private SimpleDateFormat usTimeParser 	= new SimpleDateFormat("h:mma");

	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * Null unless start found a non-empty Resources.feedDumpFile; when set, run writes every
	 * non-empty message to it before update handles it.
	 */
	private TerminalFileWriter fileWriter=null;
	
	NumberFormat pf = CorePlugin.getPriceFormatter();
	/**
	 * Pattern "#.00" gives exactly two fraction digits, so 95.004 and 95.0 both become "95.00";
	 * updateLockedSymbols compares prices as these strings.
	 */
	DecimalFormat twoDecimals = new DecimalFormat("#.00"); 

	// ====================
	// === IFeed ===
	// ====================

	public void subscribe(Security security) {
		// A security without an id is ignored, since ConcurrentHashMap rejects null keys.
		if (security.getId() != null) {
			map.put(security.getId(), security);
		}
	}

	public void unSubscribe(Security security) {
		// Same null-id guard as subscribe; removing an id that is not present does nothing.
		if (security.getId() != null) {
			map.remove(security.getId());
		}
	}

	public void start() {
		// Only one worker thread: a second start while running creates no new thread, but the dump
		// writer below is still created again.
		if (thread == null) {
			stopping = false;
			thread = new Thread(this);
			thread.start();
		}
		
		if(Resources.feedDumpFile!=null && !Resources.feedDumpFile.equals("")){
			fileWriter = new TerminalFileWriter( Resources.feedDumpFile,true);
		}
	}

	public void stop() {
		// The flag is set before joining so the loop exits after its current pass. join waits at
		// most 2000 ms, and thread is cleared even if the loop has not ended by then, so a later
		// start can launch another thread.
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

	public void snapshot() {
		log.info("Snapshot update");

		// Bars are added here only when the PREFS_UPDATE_HISTORY preference is true; otherwise
		// snapshot only logs.
		boolean updateHistory = KSEServerPlugin.getDefault()
				.getPreferenceStore().getBoolean(KSEServerPlugin.PREFS_UPDATE_HISTORY);

		if (updateHistory)
			updateHistory();
	}

	// ====================
	// === Runnable ===
	// ====================

	public void run() {
		// Polls until stop sets stopping; each pass handles at most one queued item.
		while(!stopping) {

			try {
				
				// While no queue exists the loop sleeps 200 ms per pass instead of spinning.
				if(Resources.feedQueue!=null){
								
					// Any exception thrown while taking or handling this item reaches the outer
					// catch, is printed and logged, and the loop continues with the next pass.
					Object obj = Resources.feedQueue.remove();
					
					String msg = "";
					
					// A FeedData carries several optional parts; only the first non-null one in
					// the order symbol, exchange, MBO, MBP, INAV is formatted, and msg stays empty
					// if none is set or formatting throws.
					if(obj instanceof FeedData){
						
						try {
							FeedData feed = (FeedData) obj;	
							
							SymbolFeedData symbolFeed = feed.getSymbolData();
							ExchangeData exchangeData = feed.getExchangeData();	
							
							MBO mbo = feed.getMBO();
							MBP mbp = feed.getMBP();
							INAV inav = feed.getInav();
							
							if ( symbolFeed != null )
							{
								msg = symbolFeed.formatString();
								  
								   log.info("Feed Received : "+msg);
							}else if ( exchangeData != null )
							{
								
								// GSE exchange data is formatted through the overload taking a
								// string, passed empty; every other exchange uses the no-argument
								// form.
								if (exchangeData.getExchange().equalsIgnoreCase("GSE") ) {
									
									msg = exchangeData.formatString("");
									
								}else{
									msg = exchangeData.formatString();
								}
							}else if ( mbo != null )
							{
								msg = mbo.formatString();
							}else if ( mbp != null )
							{
								msg = mbp.formatString();
							}else if ( inav != null )
							{
								msg = inav.formatString();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					}else{
						// Any other queued object is treated as an already formatted message; an
						// object that is not a String fails the cast and is caught by the outer
						// handler.
						msg = (String)obj;
					}
					
					// Empty messages are not written to the dump file, but update is still called
					// with them.
					if(fileWriter != null && msg.length() > 0){
						log.info("Feed Received : "+msg);
						fileWriter.write(msg);
					}
					
					update(msg);

				}else{
					try{
						Thread.sleep(200);
					}catch(Exception e){}
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage());
			}
		}
	}

	// ============
	// === Misc ===
	// ============

	private void update(String msg) {
		// The text before the first "|" selects routing: "MBO|..." and "MBP|..." both go unchanged
		// to Resources.MBOQueue and are dropped if that queue is null. Messages without "|" go to
		// the comma-separated parsing below.
		if (msg.indexOf("|")>-1 && msg.substring(0,msg.indexOf("|")).equals("MBO")) {
			//Mbo is handle here
			  log.debug("MBO Msg Type "+msg);
			
			if(Resources.MBOQueue!=null)
				Resources.MBOQueue.add(msg);
		}
		else if (msg.indexOf("|")>-1 && msg.substring(0,msg.indexOf("|")).equals("MBP"))
		{
			log.debug("MBP Msg Type "+msg);
			if(Resources.MBOQueue!=null)
				Resources.MBOQueue.add(msg);
		}
		else{

			// Field 1 is the exchange and field 2 the message type that picks one of the three
			// branches below; any other type is ignored.
			String[] item = Utility.getTokens(msg, ",");
			
			if (item == null || item.length == 0)
				return;
			
			// INAV layout: 4 calculation time, 5 symbol, 6 volume, 7 creation unit price, 8 INAV
			// value.
			if ( item[2].equals("INAV") )
			{
				String exchange			= item[1];
				String calculationTime	= item[4];
				String symbol			= item[5];
				long volume				= Utility.parseLong(item[6],0);
				double createUnitPrice	= Utility.parseDouble(item[7],0.0);
				double inavValue		= Utility.parseDouble(item[8],0.0);
				// Market is fixed to "REG" for INAV, so only securities keyed with that market
				// match, e.g. "X.ABC(REG)".
				String exchMarket		= "REG"; //hardcoded
				String id 				= exchange + "." + symbol + "(" + exchMarket + ")";
				
				Security security = map.get(id);
				
				if (security != null) {
					// The INAV fields are set on the quote returned by Quote.getQuoteShallow for
					// the current quote, and that quote is stored through setETFQuote rather than
					// setQuote.
					Quote tempQuote = security.getQuote();
					Quote newQuote = Quote.getQuoteShallow(tempQuote);
					newQuote.setInavValue(inavValue);
					newQuote.setInavVolume(volume);

					try {
						// A failing calculation-time setter is ignored so the value and volume
						// still apply.
						newQuote.setInavCalculationTime(calculationTime);
					}
					catch (Exception e) {}
					
					security.setETFQuote(newQuote);
				}
				else {
					// An unsubscribed security is looked up in the repository and updated only if
					// its symbol equals the message symbol; observers are notified below whenever
					// a security was found, updated or not.
					security = CorePlugin.getRepository().getSecurity(exchange, exchMarket, symbol);
					
					if(security!=null && security.getSymbol().equals(symbol)){
						Quote tempQuote = security.getQuote();
						Quote newQuote = Quote.getQuoteShallow(tempQuote);
						newQuote.setInavValue(inavValue);
						newQuote.setInavVolume(volume);

						try {newQuote.setInavCalculationTime(calculationTime);}
						catch (Exception e) {}
						
						security.setETFQuote(newQuote);
					}
				}
				
				if (security != null)
				{
					security.getQuoteMonitor().notifyObservers(security);
				}
			}
			else if ( item[2].equals("LLT") || item[2].equals("LLM") )
			{
				try
				{
					// Open starts at 0.0 and changes only if the message carries the optional
					// field 26.
					Double open				= new Double(0.0);

					Double high				= null;
					Double low				= null;
					Double close 			= null;
					Double change 			= null;
					Float average			= null;

					Quote quote 			= new Quote();
					String direction		= null;

					// LLT/LLM layout: 3 comment, 4 symbol, 5 last, 6 volume, 7 market, 8 and 9 bid
					// and ask, 10 and 11 their sizes, 12 close, 13 total turnover, 14 high, 15
					// low, 16 average, 18 change, 19 spot, 24 timestamp, 25 total trades, then
					// optional 26 open and 27 direction. Unlike INAV and LLS, the market comes
					// from the message itself.
					String exchange			= item[1];
					String comments 		= item[3];
					String symbol			= item[4];

					quote.setLast(Utility.parseDouble(item[5],0.0)); 
		
					quote.setVolume(Utility.parseLong(item[6],0));

					String exchMarket		= item[7];
				
					quote.setBid(Utility.parseDouble(item[8],0.0));
					quote.setAsk(Utility.parseDouble(item[9],0.0));
					quote.setBidSize(Utility.parseInt(item[10],0));
					quote.setAskSize(Utility.parseInt(item[11],0));
					close 					= new Double(Utility.parseDouble(item[12],0.0));
					//total turn over
					long totalTurnover		= Utility.parseLong(item[13],0);
					high					= new Double(Utility.parseDouble(item[14],0.0));
					low 					= new Double(Utility.parseDouble(item[15],0.0));
					average 				= new Float(Utility.parseDouble(item[16],0.0));
					change 					= Utility.parseDouble(item[18],0.0);
					Double changePercentage = Resources.getChangePercentage(quote.getLast(), change); 
				
					Double highPercentage 	= Resources.getHighPercentage(quote.getLast(), high); 
					Double lowPercentage 	= Resources.getChangePercentage(quote.getLast(), low); 
					String spot 			= item[19];	
					
					// An unparsable or missing timestamp is ignored, leaving the quote date as the
					// new Quote had it; both history methods add bars only when that date is not
					// null.
					try {quote.setDate(exDateTimeParser.parse(item[24]));}catch (Exception e) {}
					quote.setQuoteType(item[2]);
					long totalTrades				= Utility.parseLong(item[25],0);
									
					//two extra fields for oldlast and direction
					try{
						// Shorter messages end before fields 26 and 27; the index error is
						// swallowed, so open keeps 0.0 and direction stays null, or only direction
						// stays null when just field 26 is present.
						open 					= Utility.parseDouble(item[26],0.0);
						direction 				= item[27];
					}catch(Exception e){}	
									
					String id = exchange + "." + symbol + "(" + exchMarket + ")";

					Security security = map.get(id);
					if (security != null) {
						// retain INAV values which are not supplied in historical resets
						try{
							// Each message builds a new Quote, so the INAV value, volume and time,
							// which trade messages do not carry, are copied over from the
							// security's current quote; each copy has its own catch so one missing
							// value does not stop the others.
							Quote tempQuote = security.getQuote();
							try{quote.setInavVolume(tempQuote.getInavVolume()); 					
							}catch (NullPointerException e){}
							try{quote.setInavValue(tempQuote.getInavValue());	
							}catch (NullPointerException e){}
							try{quote.setInavCalculationTime(tempQuote.getInavCalculationTime());
							}catch (NullPointerException e){}
							
							// Only subscribed securities get history bars from trade ticks, and
							// both calls run before setQuote below, so the bars take open, high
							// and low from the security as they were before this tick is applied.
							updateIntradayHistory(security, quote);
							updateHistory(security, quote);
						}catch (NullPointerException e){}
					}else {
						// Unsubscribed securities come from the repository; if missing and
						// ADD_NEW_SECURITIES_AUTOMATIC is true, a new Security with the defaults
						// below is created and registered, otherwise security stays null and the
						// tick is dropped.
						security = CorePlugin.getRepository().getSecurity(exchange, exchMarket, symbol);
						if(security==null) 
						{
							if(CorePlugin.getDefault().getPreferenceStore().getBoolean("ADD_NEW_SECURITIES_AUTOMATIC")){

								security=new Security();
									
								// Built exactly like the lookup key above, so subscribing this
								// security later matches the map key that ticks use.
								security.setId(exchange + "." + symbol + "(" + exchMarket + ")");
								security.setExchange(exchange);
								security.setSymbol(symbol);
								security.setMarket(exchMarket);
									
								security.setDescription(symbol);
								security.setSector("MISCELLANEOUS");
								security.setCurrency(Currency.getInstance("PKR"));
								security.setBeginTime(0);
								security.setEndTime(0);
								security.setWeekDays(62);
								security.setKeepDays(1); //Keep only current day's data in history view
								security.setEnableDataCollector(true);
							
								security.setUp(0);
								security.setDown(0);
								security.setEqual(0);
								security.setMaximumVolume(500000);
								security.setMaximumValue(25000000);
								security.setLotSize(1);
							
								// Quote, level 2 and history feeds each get their own FeedSource
								// with the same symbol, exchange and this plugin's id.
								FeedSource feed = new FeedSource();
								feed.setSymbol(symbol);
								feed.setExchange(exchange);
								feed.setId("pk.com.obbemex.tradingterminal.kseServer");
									
								security.setQuoteFeed(feed);
									
								feed = new FeedSource();
								feed.setSymbol(symbol);
								feed.setExchange(exchange);
								feed.setId("pk.com.obbemex.tradingterminal.kseServer");
								security.setLevel2Feed(feed);
									
								feed = new FeedSource();
								feed.setSymbol(symbol);
								feed.setExchange(exchange);
								feed.setId("pk.com.obbemex.tradingterminal.kseServer");									
								security.setHistoryFeed(feed);
									
								// Registered in the repository but not put into map, so later
								// ticks reach it through the repository lookup until it is
								// subscribed.
								CorePlugin.getRepository().addSecurity(security);										
							}
						}else{
							// retain INAV values which are not supplied in historical resets
							try{
								Quote tempQuote = security.getQuote();
								try{quote.setInavVolume(tempQuote.getInavVolume()); 					
								}catch (NullPointerException e){}
								try{quote.setInavValue(tempQuote.getInavValue());	
								}catch (NullPointerException e){}
								try{quote.setInavCalculationTime(tempQuote.getInavCalculationTime());
								}catch (NullPointerException e){}
							}catch (NullPointerException e){}
						}
					}

					// Applies the tick to a subscribed, found or newly created security and
					// notifies its quote observers; the lock and portfolio updates that follow
					// read security.getQuote() after this setQuote call.
					if (security != null) {	
						//populating only open, high, low and close
						security.setQuote(quote, open, high, low, close);
						security.setCurrentIndex(quote.getLast());
						
						security.setTotalTurnover(totalTurnover);
						security.setAverage(average);
						security.setChange(change);
						security.setChangePerc(changePercentage);
						
						security.setHighPerc(highPercentage);
						security.setLowPerc(lowPercentage);
						security.setComment(comments);
						
						security.setSpot(spot);
						
						security.setTotalTrades(totalTrades);
						security.setDirection(direction);
						
						security.getQuoteMonitor().notifyObservers(security);

						//maintaining locked status
						updateLockedSymbols(security);
						
						updatePortfolioWatch(security);
						
						updatePortfolioPositionWatch(security);
						
						// The consolidated view updates run only when Resources.PRODUCT_NAME is
						// the single ProductNames constant checked here.
						if(Resources.PRODUCT_NAME==ProductNames.ASKARI){
							updateConsolidatePortfolioWatch(security);
							updateConsolidatePositionWatch(security);
						}
					}
					
				}catch(Exception e){
					// A failure anywhere in a trade message is printed and logged; the message is
					// dropped and the feed thread goes on.
					e.printStackTrace();
					log.info("Exception in Trade Msg Feed : "+e);									
				}
					
			}else if ( item[2].equals("LLS") )
			{
				// Market is fixed to "EXCH" for LLS, so these statistics update securities keyed
				// like "X.ABC(EXCH)".
				String exchMarket		= "EXCH"; //hardcoded
				Double open 			= null;
				Double high 			= null;
				Double low				= null;
				Double close 			= null;
				Double current 			= null;
				Double last 			= null;
				Double change 			= null;
				Double changePerc 		= null;
				Quote quote 			= new Quote();
				
				// Denominator and multiplier are read only for GSE and stay 0 for other exchanges.
				long denominator		= 0;
				long multiplier			= 0;
				
				open					=  new Double(0.0) ;
				close					=  new Double(0.0) ;
				
				try{ 
					String exchange		= item[1];

					// LLS layout: 3 timestamp, 4 current, 5 high, 6 low, 7 last, 8 total trades, 9
					// total turnover, 10 monetary value, 11 to 13 depending on the exchange, 14
					// symbol.
					try {quote.setDate(exDateTimeParser.parse(item[3]));}catch (Exception e) {}
					current 		= new Double( Utility.parseDouble( item[4],0.0) );

					high			= new Double( Utility.parseDouble( item[5],0.0) );
					low 			= new Double( Utility.parseDouble( item[6],0.0) ); 
					last 			= new Double( Utility.parseDouble( item[7],0.0) ); 
					long totalTrades   		= Utility.parseLong(	  item[8],0  );
					long totalTurnover   	= Utility.parseLong(	  item[9],0  );
					long monetaryValue 		= Utility.parseLong(	  item[10],0 );
					quote.setVolume(0);
			
					long up					= 0;
					long down				= 0;
					long equal				= 0;
					
					// For GSE, fields 11 to 13 are denominator, multiplier and change; for other
					// exchanges they are up, down and equal counts, and change is current minus
					// last, e.g. 1050.5 - 1040.0 = 10.5.
					if (exchange.equalsIgnoreCase("GSE")) {
						log.info("Exchange : "+exchange);
						denominator 		= Utility.parseLong(item[11],0);
						multiplier 			= Utility.parseLong(item[12],0);
						change				= new Double( Utility.parseDouble(item[13],0.0) );
					} else {
						up					= Utility.parseLong(item[11],0);
						down				= Utility.parseLong(item[12],0);
						equal				= Utility.parseLong(item[13],0);
						change				= current-last;
					}
									
					String symbol			= item[14];
					
						// The quote's last is the message's last field, not current; current goes
						// to setCurrentIndex instead. Volume, bid, ask and their sizes are set to
						// zero.
						quote.setLast(last);
						changePerc 		= Resources.getChangePercentage(current, change);
						quote.setBid(0.0); //not in feed
						quote.setBidSize(0);//not in feed
						quote.setAsk(0.0);//not in feed
						quote.setAskSize(0);//not in feed
					String id = exchange + "." + symbol + "(" + exchMarket + ")";
					Security security = map.get(id);
					
					// Subscribed securities get the INAV carry-over, the new values and history
					// bars; open and close are passed as 0.0 because LLS does not carry them.
					if (security != null) {	
						try{
							Quote tempQuote = security.getQuote();
							try{quote.setInavVolume(tempQuote.getInavVolume()); 					
							}catch (NullPointerException e){}
							try{quote.setInavValue(tempQuote.getInavValue());	
							}catch (NullPointerException e){}
							try{quote.setInavCalculationTime(tempQuote.getInavCalculationTime());
							}catch (NullPointerException e){}
						}catch (NullPointerException e){}
						
						//populating only open, high, low and close
						security.setQuote(quote, open, high, low, close);
						security.setCurrentIndex(current);
						security.setChange(change);
						security.setChangePerc(changePerc);
						
						security.setUp(up);
						security.setDown(down);
						security.setEqual(equal);
						
						security.setTotalTrades(totalTrades);
						security.setTotalTurnover(totalTurnover);
						security.setMonetaryValue(monetaryValue);
						
						if (exchange.equalsIgnoreCase("GSE")) {	
							security.setMultiplier(multiplier);
							security.setDenominator(denominator);
						}
						
						updateIntradayHistory(security, quote);
						updateHistory(security, quote);
					}else {
						security = CorePlugin.getRepository().getSecurity(exchange, exchMarket, symbol);

						// A repository security is used only if symbol, market and exchange all
						// match exactly; it gets the same values but no history bars.
						if(security!=null && security.getSymbol().equals(symbol) 
								&& security.getMarket().equals(exchMarket) 	
								&& security.getExchange().equals(exchange)	){
							// retain INAV values which are not supplied in historical resets
							try{
								Quote tempQuote = security.getQuote();
								try{quote.setInavVolume(tempQuote.getInavVolume()); 					
								}catch (NullPointerException e){}
								try{quote.setInavValue(tempQuote.getInavValue());	
								}catch (NullPointerException e){}
								try{quote.setInavCalculationTime(tempQuote.getInavCalculationTime());
								}catch (NullPointerException e){}
							}catch (NullPointerException e){}
							
							security.setQuote(quote, open, high, low, close);
							security.setCurrentIndex(current);
							security.setChange(change);
							security.setChangePerc(changePerc);
						
							security.setUp(up);
							security.setDown(down);
							security.setEqual(equal);
							
							security.setTotalTrades(totalTrades);
							security.setTotalTurnover(totalTurnover);
							security.setMonetaryValue(monetaryValue);
							
							if (exchange.equalsIgnoreCase("GSE")) {	
								security.setMultiplier(multiplier);
								security.setDenominator(denominator);
							}
						}
					}

					// Observers are notified for any security returned by the lookup, including a
					// repository security that failed the exact match above.
					if (security != null)
					{
						security.getQuoteMonitor().notifyObservers(security);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					log.info("Exception in Exchange Feed "+e);
				}				
			}
		}
	}
	/**
	 * 
	 * @param security
	 * This sub routine is used to update the locked symbols. 
	 * Locked symbols are those symbols which are added to event log on tick received. this sub routine
	 * is called on every tick for adding or updating the locked symbol list in Event log.
	 */
	private synchronized void updateLockedSymbols(Security security) {
		double tradePrice=-1;
		double bid=-1;
		double ask=-1;
		// tradePrice is overwritten by the last price, so the -1 check below fails only when the
		// last price itself is -1.
		tradePrice =security.getQuote().getLast();
		bid = security.getQuote().getBid();
		ask = security.getQuote().getAsk();
		// Index in the repository's locked list matched by market and symbol, or -1; the same
		// index is used both to update and to remove the entry.
		int position = contains(security.getMarket(), security.getSymbol());
		//convert all double precision to two digits
		String upperLimit = twoDecimals.format(security.getUpperLimit());
		String LowerLimit= twoDecimals.format(security.getLowerLimit());
		String bidStr = twoDecimals.format(bid);
		String askStr = twoDecimals.format(ask);
		
		if(tradePrice!=-1 ){
		/**
		 * check for lower locked
		 */
			if((bid==0x0 || bid == 0x0  ) && (askStr.equalsIgnoreCase(LowerLimit))){
				if(position==-1 ){
					addLowerLockedSymbol(security);
				}else{
					LockedSecurity lockedSecurity = CorePlugin.getRepository().allLockedSymbols().get(position);
					
					lockedSecurity.setDate(security.getQuote().getDate());
					lockedSecurity.setLastPrice(tradePrice+"");
					lockedSecurity.setVolume(security.getQuote().getAskSize());
					lockedSecurity.setChanged();
					lockedSecurity.notifyObservers();
				}
				/**
				 * check for upper locked
				 */
			
			}else if((ask==0x0 || ask == 0x0) && (bidStr.equalsIgnoreCase(upperLimit))){
				if( position ==-1 ){
					addUpperLockedSymbol(security);
				}else{
					LockedSecurity lockedSecurity = CorePlugin.getRepository().allLockedSymbols().get(position);
					lockedSecurity.setDate(security.getQuote().getDate());
					lockedSecurity.setLastPrice(tradePrice+"");
					lockedSecurity.setVolume(security.getQuote().getBidSize());
					lockedSecurity.setChanged();
					lockedSecurity.notifyObservers();
				}
			}else{
			/**
			 * 	remove Symbol in GUI as it is no more locked at any level.
			 */
				if(position!=-1){
					LockedSecurity sec = CorePlugin.getRepository().allLockedSymbols().get(position);
					CorePlugin.getRepository().allLockedSymbols().remove(position);
					addToEvent(security, sec.isUpperLocked(), false);
				}	
			}
		}	
	}
	/**
	 * 
	 * @param security
	 * This Add the lower locked securities into the Event log for notifying this security is lower locked.
	 */
	private void addLowerLockedSymbol(Security security) {
		// Records the ask size and the last price as a string; the final argument is false here
		// and true in addUpperLockedSymbol, and is read back through isUpperLocked when the entry
		// is removed.
		LockedSecurity lockedSecurity = new LockedSecurity(security.getMarket(),security.getSymbol(),security.getQuote().getAskSize(), String.valueOf(security.getQuote().getLast()),security.getQuote().getDate(),false);
		CorePlugin.getRepository().allLockedSymbols().add(lockedSecurity);
		addToEvent(security, false, true);
	}
	/**
	 * 
	 * @param security
	 * This Add the upper locked securities into the Event log for notifying this security is upper locked.
	 */
	private void addUpperLockedSymbol(Security security) {
		// Same as addLowerLockedSymbol but records the bid size, since an upper-locked security
		// has only bids.
		LockedSecurity lockedSecurity = new LockedSecurity(security.getMarket(),security.getSymbol(),security.getQuote().getBidSize(), String.valueOf(security.getQuote().getLast()),security.getQuote().getDate(),true);
		CorePlugin.getRepository().allLockedSymbols().add(lockedSecurity);
		addToEvent(security, true, true);
	}
	private void addToEvent(Security security,boolean upperLock, boolean added){
		String addOrRemove="";
		if(added)
			addOrRemove="added to ";
		else 
			addOrRemove="removed from ";
			
		String message ="";
		// Builds one message such as "C. Upper Lock added to REG.ABC at 105.0", where C is the
		// security's comment; upper locks quote the bid and lower locks the ask.
		if(upperLock)message = security.getComment()+". Upper Lock "+addOrRemove+security.getMarket()+"."+security.getSymbol()+" at "+security.getQuote().getBid();
		else message = security.getComment()+". Lower Lock "+addOrRemove+security.getMarket()+"."+security.getSymbol()+" at "+security.getQuote().getAsk();
		
		// The initial 9 is always replaced: upper added gives 6, lower added 7, and any removal 8.
		int event_type=9;

		if(upperLock && added)
			event_type = 6; // upper lock added
		else if (!upperLock && added)
			event_type = 7; // lower lock added
		else event_type = 8; // lock removed
		// Saving an event and raising the notification below are governed by separate preferences,
		// so either, both or neither can happen.
		if(CorePlugin.getDefault().getPreferenceStore().getBoolean("LOCKED_ADD_TO_EVENTS_BOOL")){
			Event event=null;
			
			// Popup events get an id of the current event count plus one, e.g. "42" when 41 events
			// exist.
			if(CorePlugin.getDefault().getPreferenceStore().getBoolean("LOCKED_POPUP_BOOL"))
				event= new PopupEvent(new Integer(CorePlugin.getRepository().allEvents().size()+1).toString());
			else
				 event = new Event();
			 
			// A failure to attach the security is ignored so the event is still saved with its
			// message.
			try {
				event.setSecurity(security);
			} catch (Exception e) {
			}
			event.setMessage(message);
			event.setLongMessage(message);
			event.setEvent_type(event_type);

			CorePlugin.getRepository().save(event);

		}
			
		
		// The notification carries the same message and event type as the event above.
		if(CorePlugin.getDefault().getPreferenceStore().getBoolean("LOCKED_NOTIFICATION_ALERT_BOOL")){
			
		INotification notification= new LockNotification("Symbol Lock", "Remarks : "+message,event_type);
		CorePlugin.getDefault().triggerNofication(notification);
		}
	}
	/**
	 * 
	 * @param market
	 * @param symbol
	 * @return position of symbol in Locked Symbols List
	 * This method is used to search the locked securities.
	 */
	private int contains(String market, String symbol) {
		
		int poistion =-1;
		LockedSecurity lockedSecurity = null;
		ObservableList list = CorePlugin.getRepository().allLockedSymbols();
		// Linear scan returning the first entry whose market and symbol match; exchange is not
		// compared, so the same symbol on two exchanges shares one entry.
		for(int i=0;i<list.size();i++){
			lockedSecurity = (LockedSecurity)list.get(i);
			if(lockedSecurity.getMarket().equals(market) && lockedSecurity.getSymbol().equals(symbol)){
				poistion = i;
				break;
			}
		}
		return poistion;
	}
	/**
	 * Removes one leading and one trailing double quote, e.g. "\"ABC\"" becomes ABC, and a lone
	 * "\"" becomes an empty string because the trailing check then sees an empty string.
	 */
	private String stripQuotes(String s) {
		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	protected void updateHistory() {
		// Iterating a ConcurrentHashMap view does not throw on concurrent subscribe or
		// unSubscribe; securities added or removed during the pass may or may not be visited.
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			Security security = (Security) iter.next();
			updateHistory(security, security.getQuote());
		}
	}

	protected void updateHistory(Security security, Quote quote) {
		History history = security.getHistory();
		
		// Daily bars need a quote date and a history with at least one bar; an empty history never
		// gets its first bar here.
		if (quote.getDate() != null && history != null && !history.isEmpty()) {
			
			// The feed time is cut to midnight in the default time zone, so at most one bar per
			// day is added: after a last bar dated day 10, a tick on day 11 at 09:30 adds a bar
			// dated day 11 00:00, and later day-11 ticks compare equal to it and add nothing.
			Calendar currentFeedDate = Calendar.getInstance();
			currentFeedDate.setTime(quote.getDate());
			// keep only the date part of the feed time
			currentFeedDate = new GregorianCalendar(
					currentFeedDate.get(Calendar.YEAR), 
					currentFeedDate.get(Calendar.MONTH), 
					currentFeedDate.get(Calendar.DAY_OF_MONTH));
			
			Bar lastBar = history.get(history.size() - 1);
			Calendar lastBarDate = Calendar.getInstance();
			lastBarDate.setTime(lastBar.getDate());

			if (currentFeedDate.getTime().after(lastBarDate.getTime())) {
				Bar bar = new Bar();
				bar.setDate(currentFeedDate.getTime());
				// The bar takes open, high and low from the security and close and volume from the
				// quote; the whole history is then saved.
				bar.setOpen(security.getOpen());
				bar.setHigh(security.getHigh());
				bar.setLow(security.getLow());
				bar.setClose(quote.getLast());
				bar.setVolume(quote.getVolume());
				
				history.add(bar);

				CorePlugin.getRepository().save(history);
			}
		}
	}

	protected void updateIntradayHistory(Security security, Quote quote) {
		IntradayHistory history = security.getIntradayHistory();
		
			// With existing bars, a bar is added for every quote whose full timestamp is after the
			// last bar, so ticks are not merged into intervals; a quote with the same or an
			// earlier time adds nothing.
			if (quote.getDate() != null && history != null && !history.isEmpty()) {
			Calendar quoteCalendar = Calendar.getInstance();
			quoteCalendar.setTime(quote.getDate());
						
			Bar lastBar = history.get(history.size() - 1);
			Calendar lastBarDate = Calendar.getInstance();
			lastBarDate.setTime(lastBar.getDate());
			
			Calendar securityEndTime = Calendar.getInstance();
			securityEndTime.setTime(quote.getDate());
			securityEndTime.set(Calendar.HOUR_OF_DAY, security.getEndTime() / 60);
			securityEndTime.set(Calendar.MINUTE, security.getEndTime() % 60);
			securityEndTime.set(Calendar.SECOND, 0);
			securityEndTime.set(Calendar.MILLISECOND, 0);

			if (quoteCalendar.getTime().after(lastBarDate.getTime())) {
				Bar bar = new Bar();
				bar.setDate(quoteCalendar.getTime());
				bar.setOpen(security.getOpen());
				bar.setHigh(security.getHigh());
				bar.setLow(security.getLow());
				bar.setClose(quote.getLast());
				bar.setVolume(quote.getVolume());

					history.add(bar);
				CorePlugin.getRepository().save(history);

			}
		} else if (quote.getDate() != null && history!=null) {
			
			// An empty but non-null history takes its first bar without any time check.
			Calendar quoteCalendar = Calendar.getInstance();
			quoteCalendar.setTime(quote.getDate());
			
			Bar bar = new Bar();
			bar.setDate(quoteCalendar.getTime());
			bar.setOpen(security.getOpen());
			bar.setHigh(security.getHigh());
			bar.setLow(security.getLow());
			bar.setClose(quote.getLast());
			bar.setVolume(quote.getVolume());

				history.add(bar);

			CorePlugin.getRepository().save(history);
		}
		// Marks the security changed on every call, including calls that added no bar; no
		// observers are notified here.
		security.setChanged();
	}
	/**
	 * @param market
	 * @param symbol
	 * @return Position of the symbol in the portfolio watch list, -1 if absent
	 */
	private int containsPortfolioWatch(String market, String symbol) {
		int poistion =-1;
		Security portfolioSecurity = null;
		ObservableList list = CorePlugin.getRepository().allSecurityPortfolio();
		// Linear scan of the portfolio list that skips null entries and matches market and symbol
		// only, returning the first match.
		for(int i=0;i<list.size();i++){
			portfolioSecurity = (Security) list.get(i);
			if(portfolioSecurity!=null && portfolioSecurity.getMarket().equals(market) && portfolioSecurity.getSymbol().equals(symbol)){
				poistion =i;
				break;
			}
		}
		return poistion;
	}
	private synchronized void updatePortfolioWatch(Security security) {
		// The portfolio keeps its own Security objects, so values are copied field by field into
		// the matching entry instead of replacing it.
		int position = containsPortfolioWatch(security.getMarket(), security.getSymbol());
		if(position !=-1){
			final Security OldSecurity = CorePlugin.getRepository().allSecurityPortfolio().get(position);
			/*Security to Update--- OldSecurity
			 * 							|
			 * 							| Copy (true)----->						Security Received ----> security from Portfolio
			 */
			OldSecurity.setMarket(security.getMarket());						
			OldSecurity.setSymbol(security.getSymbol()); 						 								
			OldSecurity.setQuote(security.getQuote());
			OldSecurity.setChange(security.getChange());
			OldSecurity.setTotalTurnover(security.getTotalTurnover());	
			OldSecurity.setTotalTrades(security.getTotalTrades());
			OldSecurity.setOpen(security.getOpen());
			OldSecurity.setClose(security.getClose());
			OldSecurity.setLow(security.getLow());
			OldSecurity.setHigh(security.getHigh());
			OldSecurity.setLowerLimit(security.getLowerLimit());
			OldSecurity.setUpperLimit(security.getUpperLimit());
			OldSecurity.setSector(security.getSector());
			OldSecurity.setDescription(security.getDescription());
			// Observers of the portfolio entry are notified on the feed thread; the view refresh
			// is queued with asyncExec because SWT widgets may only be touched on the UI thread,
			// and the feed thread does not wait for it.
			OldSecurity.notifyObservers();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try{
						// Throws when no workbench window or page is active; the exception is
						// printed and only that refresh is skipped.
						IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PortfolioWatch.VIEW_ID);
						if(view!=null)
							((PortfolioWatch) view).update(OldSecurity);
					}catch(Exception e){e.printStackTrace();}
				}
			});			
		}
	}
	
	/**
	 * @param market
	 * @param symbol
	 * @return Position of Portfolio Security in Security List
	 * Check whether the Portfolio Securities contains in Position Portfolio List
	 */
	private int containsOpeningPortfolioWatch(String market, String symbol) {
		int poistion =-1;
		Security portfolioSecurity = null;
		ObservableList list = CorePlugin.getRepository().allSecurityPositionPortfolio();
		for(int i=0;i<list.size();i++){
			portfolioSecurity = (Security) list.get(i);
			if(portfolioSecurity!=null && portfolioSecurity.getMarket().equals(market) && portfolioSecurity.getSymbol().equals(symbol)){
				poistion =i;
				break;
			}
		}
		return poistion;
	}
	
	/**
	 * @param security
	 * Updating Position Portfolio with all securities available in Position Portfolio
	 */
	private synchronized void updatePortfolioPositionWatch(Security security) {
		// Same copy and refresh as updatePortfolioWatch, but on the position portfolio list and
		// through the view's updatePosition.
		int position = containsOpeningPortfolioWatch(security.getMarket(), security.getSymbol());
		if(position !=-1){
			final Security OldSecurity = CorePlugin.getRepository().allSecurityPositionPortfolio().get(position);
			/*Security to Update--- OldSecurity
			 * 							|
			 * 							| Copy (true)----->						Security Received ----> security from Portfolio
			 */
			OldSecurity.setMarket(security.getMarket());						
			OldSecurity.setSymbol(security.getSymbol()); 						 								
			OldSecurity.setQuote(security.getQuote());
			OldSecurity.setChange(security.getChange());
			OldSecurity.setTotalTurnover(security.getTotalTurnover());	
			OldSecurity.setTotalTrades(security.getTotalTrades());
			OldSecurity.setOpen(security.getOpen());
			OldSecurity.setClose(security.getClose());
			OldSecurity.setLow(security.getLow());
			OldSecurity.setHigh(security.getHigh());
			OldSecurity.setLowerLimit(security.getLowerLimit());
			OldSecurity.setUpperLimit(security.getUpperLimit());
			OldSecurity.setSector(security.getSector());
			OldSecurity.setDescription(security.getDescription());
			OldSecurity.notifyObservers();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try{
						IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PortfolioWatch.VIEW_ID);
						if(view!=null)
							((PortfolioWatch) view).updatePosition(OldSecurity);
					}catch(Exception e){e.printStackTrace();}
				}
			});			
		}
	}
	
	/**
	 * Updating all Portfolios in consolidated view
	 * @param security
	 */
	private synchronized void updateConsolidatePortfolioWatch(Security security) {
		// Uses the same portfolio list as updatePortfolioWatch, so the entry it already updated is
		// copied again before ConsolidatedView is refreshed.
		int position = containsPortfolioWatch(security.getMarket(), security.getSymbol());
		if(position !=-1){
			final Security OldSecurity = CorePlugin.getRepository().allSecurityPortfolio().get(position);
			/*Security to Update--- OldSecurity
			 * 							|
			 * 							| Copy (true)----->						Security Received ----> security from Portfolio
			 */
			OldSecurity.setMarket(security.getMarket());						
			OldSecurity.setSymbol(security.getSymbol()); 						 								
			OldSecurity.setQuote(security.getQuote());
			OldSecurity.setChange(security.getChange());
			OldSecurity.setTotalTurnover(security.getTotalTurnover());	
			OldSecurity.setTotalTrades(security.getTotalTrades());
			OldSecurity.setOpen(security.getOpen());
			OldSecurity.setClose(security.getClose());
			OldSecurity.setLow(security.getLow());
			OldSecurity.setHigh(security.getHigh());
			OldSecurity.setLowerLimit(security.getLowerLimit());
			OldSecurity.setUpperLimit(security.getUpperLimit());
			OldSecurity.setSector(security.getSector());
			OldSecurity.setDescription(security.getDescription());
			OldSecurity.notifyObservers();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try{
						IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ConsolidatedView.VIEW_ID);
						if(view!=null)
							((ConsolidatedView) view).update(OldSecurity);
					}catch(Exception e){e.printStackTrace();}
				}
			});			
		}
		
	}
	
	private synchronized void updateConsolidatePositionWatch(Security security) {
		// Position-list counterpart of updateConsolidatePortfolioWatch, refreshing
		// ConsolidatedView through updatePosition.
		int position = containsOpeningPortfolioWatch(security.getMarket(), security.getSymbol());
		if(position !=-1){
			final Security OldSecurity = CorePlugin.getRepository().allSecurityPositionPortfolio().get(position);
			/*Security to Update--- OldSecurity
			 * 							|
			 * 							| Copy (true)----->						Security Received ----> security from Portfolio
			 */
			OldSecurity.setMarket(security.getMarket());						
			OldSecurity.setSymbol(security.getSymbol()); 						 								
			OldSecurity.setQuote(security.getQuote());
			OldSecurity.setChange(security.getChange());
			OldSecurity.setTotalTurnover(security.getTotalTurnover());	
			OldSecurity.setTotalTrades(security.getTotalTrades());
			OldSecurity.setOpen(security.getOpen());
			OldSecurity.setClose(security.getClose());
			OldSecurity.setLow(security.getLow());
			OldSecurity.setHigh(security.getHigh());
			OldSecurity.setLowerLimit(security.getLowerLimit());
			OldSecurity.setUpperLimit(security.getUpperLimit());
			OldSecurity.setSector(security.getSector());
			OldSecurity.setDescription(security.getDescription());
			OldSecurity.notifyObservers();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try{
						IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ConsolidatedView.VIEW_ID);
						if(view!=null)
							((ConsolidatedView) view).updatePosition(OldSecurity);
					}catch(Exception e){e.printStackTrace();}
				}
			});			
		}
	}
	
}
