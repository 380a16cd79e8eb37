/*
 * Shows a wizard in a standard JFace WizardDialog whose only change is that its Finish button
 * reads Execute.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TradeConfirmDlg extends WizardDialog{
    public TradeConfirmDlg(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    	
    	super.createButtonsForButtonBar(parent);
    	{
    			// Relabel the wizard's Finish button
    			Control [] children = parent.getChildren();
    			for(Control child : children)
    			{
    				if(child instanceof Button)
    				{
    					Button temp = (Button)child;
    					// Dialog.createButton stores each button's id as its data, so comparing it
    					// with FINISH_ID picks out Finish among the bar's children. This runs
    					// after super, so the buttons already exist.
    					if(temp.getData().equals(IDialogConstants.FINISH_ID))
    					{
    						temp.setText("Execute");
    					}
    				}
    			}
    	}
    	
    		
    }
}
