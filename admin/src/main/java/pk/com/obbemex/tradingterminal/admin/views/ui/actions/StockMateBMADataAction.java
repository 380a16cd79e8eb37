/*
 * Command handler that, only when Resources.systemClient equals 9, opens a login URL in the
 * workbench's external browser. getLoginUrl builds that URL from the current user id and an auth
 * code derived from today's date. For any other client value the command does nothing, and
 * exceptions are logged rather than thrown.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.tradingterminal.core.Resources;

public class StockMateBMADataAction extends AbstractHandler{
	
	private Log logger = LogFactory.getLog(this.getClass());
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try{
			if (Resources.systemClient == 9){
				logger.info("" + "StockMateBMADataAction ### AppGlobal.BMA");
				
				String strResponse = "";
				
				strResponse = getLoginUrl();
					
				logger.info("" + "Response : " + strResponse);
				
				// getLoginUrl returns null only when building the URL failed, and in that case
				// nothing is opened.
				if (strResponse != null){
					try{
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(strResponse));
						
					}catch (Exception e) {
						e.printStackTrace();
												
						logger.info("" + "Exception in Finnancial Data Link : " + e.getMessage());
						
					}
				}
			}
		} catch (Exception e){
			
			logger.info("" + "Exception : " + e.getMessage());
			
		}		
		return null;
	}
	
	public String getLoginUrl(){

		String strResponse = null;
		
		try{
			// The pattern does not pad the day, so day 5 yields one digit and day 15 yields two.
			// The month is always two digits and the year four. The current date is taken from the
			// JVM's default time zone.
			SimpleDateFormat Formater = new SimpleDateFormat("dMMyyyy");
			String strDate = Formater.format(new Date());
			
			// auth code is the Base64 of the current date followed by the user id
			String strAuthCode = strDate + Resources.userId;
			
			// getBytes uses the platform default charset. This commons-codec overload produces
			// unchunked Base64 with no line breaks.
			byte[] bytesEncoded = Base64.encodeBase64(strAuthCode.getBytes());
			strAuthCode = new String(bytesEncoded);
			
			strResponse = "http://www.broker.example/stockmate/authenticateapi.asp?txtUID=" + Resources.userId + "&authcode=" + strAuthCode;
			
			return strResponse ;
		
		}catch(Exception e){
			
			e.printStackTrace();

			logger.warn("" + "%%%%%%%%%%############$%$#&&&&&&&&&&&&&&&&&&&&&&$%### Exception in getFinnancialDataUrl : " + e.getMessage());
	
			// strResponse is only set at the end of the try, so any exception makes this return
			// null.
			return strResponse;
		}	
	}
}
