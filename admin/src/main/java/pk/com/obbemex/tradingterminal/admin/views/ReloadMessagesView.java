/*
 * Provides an Eclipse view with a single Execute button. After a confirmation and a
 * server-connection check, it writes a ReloadMessagesCommand to the server link. While the command
 * is in flight, the button is disabled and the workbench shell shows a wait cursor. A UI timer
 * restores both after interval milliseconds, independent of any server reply. The view registers
 * with the repository's misc-messages list in the constructor and unregisters in dispose.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ReloadMessagesCommand;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;

public class ReloadMessagesView extends ViewPart implements ICollectionObserver
{
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.ReloadMessagesView";
	
    private static final int BUTTON_WIDTH 		= 75;
    private static final int BUTTON_HEIGHT 		= 22;
    private static final int LABEL_VALUE_WIDTH	= 75;
    private static final int LABEL_VALUE_HEIGHT	= 22;
    
    /**
     * Delay in milliseconds (10000, i.e. 10 seconds) before the cursor and the Execute button are
     * restored.
     */
    private int interval = 10000;
    
	private Group grpExecute;
	
    Composite parent;
    
	private Text message;
	
	Button btnExecute;
	Composite content;
    	
    public ReloadMessagesView()
    {
    	// Registration happens before any widget exists, so itemAdded checks for a null parent.
    	CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);    
    }
    
	public void createPartControl(Composite parent)
	{
		this.parent = parent;
		
	    GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
	    GridData lblGridDataValue = new GridData(LABEL_VALUE_WIDTH, LABEL_VALUE_HEIGHT);
		
		content = new Composite(parent, SWT.NONE);
	    content.setLayout(new GridLayout(1,true));
	    
	    Composite composite = new Composite(content, SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // Five equal columns. The eight empty labels fill row one (5 cells) and the first three
	    // cells of row two, so the Reload Messages group lands in column four of row two.
	    composite.setLayout(new GridLayout(5,true));
	    
	    
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    createLabel(composite, "", lblGridDataValue);
	    
	    grpExecute = new Group(composite, SWT.SHADOW_ETCHED_IN);
	    grpExecute.setText("Reload Messages");
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpExecute);
		// A width hint of 100 and a minimum height of 50 size the group around its one button.
		GridDataFactory.fillDefaults().grab(false, true).minSize(SWT.DEFAULT, 50).hint(100, SWT.DEFAULT).applyTo(grpExecute);
		
	    btnExecute = createButton(grpExecute, btnGridData);
	    btnExecute.setText("  Execute  ");
	    btnExecute.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				reloadMessages();
			}
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    
	}
	
	private Button createButton(Composite parent, GridData gridData)
	{
		Button temp = new Button(parent, SWT.PUSH );
		// Sets the given GridData itself, not a copy as the other admin views do.
		temp.setLayoutData(gridData);
		return temp;
	}
	
	private Label createLabel(Composite parent, String label,GridData gridData)
	{
		Label temp = new Label(parent, SWT.CENTER);
		temp.setText(label);	
		temp.setLayoutData(gridData);
		return temp;
	}
    
	private void reloadMessages() 
	{
	   // Nothing is checked or sent unless the user confirms.
	   boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Reload Messages", 
	                                               "This option reloads order/trade messages, ignores already received confirmations\n" +
	                                               "and sends missing ones to the client. Do you want to continue with the option?");
	   if(confirm) 
	   {
		   try
		   {
			   if( Resources.isServerConnected("",false,true) ) 
			   {  
				   // Disabled before the write, so a second click cannot send another command
				   // during the interval.
				   btnExecute.setEnabled(false);
				   // The wait cursor covers the whole workbench window shell, not just this view.
				   final Shell shell = getSite().getWorkbenchWindow().getShell();
				   Cursor cursorWait = shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		           shell.setCursor(cursorWait);
		           // restore the cursor and the button after the interval, also when the view was closed
		           parent.getDisplay().timerExec(interval, new Runnable() 
		           {
		        	   public void run() 
		        	   {
		        		   // Display.getCurrent is valid here because timerExec runs the task on
		        		   // the UI thread.
		        		   Cursor cursorDefault = Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW);
		        		   if (!shell.isDisposed())
		        			   shell.setCursor(cursorDefault);
		        		   if (!btnExecute.isDisposed())
		        			   btnExecute.setEnabled(true);
		        	   }
		           });
		           
		           // Written after the timer is scheduled, so if writeData throws, the catch below
		           // only prints the error and the timer still restores the button and cursor.
		           Resources.getServerLink("",false,true).writeData(new ReloadMessagesCommand(0));
			   }
		   }
		   catch( Exception exc )
		   {
			   // Errors from the connection check, the cursor setup or the write are printed and
			   // otherwise ignored; no dialog is shown.
			   exc.printStackTrace();
		   }
	   }
	}
    
	public void itemAdded(final Object o) 
	{
		// Ignored before createPartControl or after the parent is disposed.
		if(parent != null && !parent.isDisposed()) 
		{
			parent.getDisplay().asyncExec(new Runnable() 
			{
				public void run() 
				{
				}
			});
		}	    
	}
	public void itemRemoved(Object o)
	{
	}
	public void setFocus() 
	{
	
	}
	
	public void dispose() 
	{
	  // Removes the constructor's registration so the repository list stops notifying a closed
	  // view.
	  CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
	  super.dispose();
	}
}
