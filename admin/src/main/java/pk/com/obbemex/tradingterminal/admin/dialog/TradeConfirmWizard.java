/*
 * Runs the trade confirmation wizard, which sends a NotificationRequest for the page's client and
 * date and reports the server's NotificationResponse. The wizard observes the repository's misc
 * message list from construction until dispose. It keeps the latest response in a field that
 * performFinish reads.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

import pk.com.obbemex.messages.NotificationRequest;
import pk.com.obbemex.messages.NotificationResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;

public class TradeConfirmWizard extends Wizard implements ICollectionObserver {

	private TradeConfirmPage page;

	private volatile NotificationResponse response;
	private boolean finish = false;
	
	public TradeConfirmWizard() {
		setWindowTitle(TradeConfirmPage.PAGE_NAME);
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	@Override
	public void addPages() {
		addPage(page = new TradeConfirmPage());
	}
	
	@Override
	public boolean performCancel() { return true; }
	
	@Override
	public void dispose() {
		super.dispose();
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);

	}

	@Override
	public void itemAdded(Object obj) {
		// Only the most recent NotificationResponse is kept; other message types are ignored.
		if(obj instanceof NotificationResponse) { 
			this.response = (NotificationResponse) obj;
		}
	}

	@Override
	public void itemRemoved(Object o) { }

	@Override
	public boolean performFinish() {
		if(Resources.isServerConnected("",false,true)){
			String clientCode = page.getClientCode();
			Date date = Utility.getDate(page.getDate());
			if(date != null) {
				NotificationRequest req = new NotificationRequest(clientCode, date);
				response = null;
				Resources.getServerLink("",false,true).writeData(req);
				// showWhile runs the block at once on the calling thread, under the busy cursor,
				// where the reply is awaited. It is cleared before the write and after use, so a
				// late reply to an earlier Finish is not taken for this one's.
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					@Override
					public void run() {
						// itemAdded stores the reply from the collector thread; up to 10 s
						for(int i = 0; response == null && i < 100; i++)
							try { Thread.sleep(100); } catch (InterruptedException e) { break; }
						if(response == null) {
							System.out.println("NotificationResponse is null in TradeConfirmationWizard");
						} else {
							// action 1 means the request succeeded
	    					if(response.getAction() ==  1) {
								MessageDialog.openInformation(null, "Trade Confirmation Response", response.getRemarks());
								finish = true;
							} else {
								MessageDialog.openError(null, "Trade Confirmation Response", response.getRemarks());
								page.resedValues();
							}
							response = null;
						}
					}
				});
			} else {
				MessageDialog.openError(getShell(),"Invalid Parameters","Invalid date pattern. Expected : "+CorePlugin.getDateParse().toPattern());
			}
		}	
    	return finish;
	}	
}
