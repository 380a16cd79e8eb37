/*
 * Command handler that asks for confirmation and then sends a MarketState message with state 4 and
 * the regular market code over the server link. The confirm dialog opens first, so a disconnected
 * server is only detected after the user agrees. In that case nothing is sent, and the user gets
 * no feedback.
 */
package pk.com.obbemex.tradingterminal.admin.views.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.MarketState;
import pk.com.obbemex.tradingterminal.core.Resources;

public class OpenMarketAction extends AbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		boolean push = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Open Market","This option sends open market message to all connected users.\nDo you want to continue with the option?");
		if(push && Resources.isServerConnected("",false,true)){
				// 4 = market open state
				Resources.getServerLink("",false,true).writeData(new MarketState(Resources.regMarketCode,4,"The Regular Market is Opened"));
		}
		return  null;
	}
}
