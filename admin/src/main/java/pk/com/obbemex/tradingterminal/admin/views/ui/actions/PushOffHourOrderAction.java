/*
 * Command handler that, once the user confirms, sends a PushOffHourOrders message over the server
 * link, provided the server reports it is connected.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.PushOffHourOrders;
import pk.com.obbemex.tradingterminal.core.Resources;

public class PushOffHourOrderAction extends AbstractHandler{

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		boolean push = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Push Off Hour Order","This option will push the pending off hour order(s) to\nregular market. Do you want to continue with the option?");
		if(push){
			// Unlike the open and close market handlers, the connection check and the write are
			// wrapped here. Any exception from them is printed to stderr instead of escaping
			// execute.
			try{
				if(Resources.isServerConnected("",false,true)){
						Resources.getServerLink("",false,true).writeData(new PushOffHourOrders());
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return null;
	}

}
