/*
 * Provides an Eclipse view for editing the news-ticker text and submitting it as an
 * AdminNewsRequest over the link from Resources.getServerLink. If Resources.loginStatus is true
 * when the widgets are built, it requests the current text with the integer 0. An
 * AdminNewsResponse that later reaches itemAdded through the observed misc-messages list has its
 * message copied into the text box on the UI thread. Update and Send run the same connection
 * check, empty-text check and confirmation, and differ only in the integer they pass with the
 * text, 1 or 2.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.AdminNewsRequest;
import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;

public class NewsBroadcastView extends ViewPart implements ICollectionObserver
{
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.NewsBroadcastView";
	
    private static final int LABEL_WIDTH		= 75;
    private static final int LABEL_HEIGHT		= 19;
    private static final int TEXT_WIDTH			= 75;
    private static final int TEXT_HEIGHT		= 22;
    private static final int BUTTON_WIDTH		= 75;
    private static final int BUTTON_HEIGHT		= 22;
    
    Composite parent;
    
	private Group grpRecipients;
	private Group grpMessage;
	
	private List recipientsList;
	private Text message;
	private Button cbxPopup;
	
	Button btnSend;
	Button btnUpdate;

	Composite content;
	/**
	 * Holds the last received news text; itemAdded sets it on the UI thread.
	 */
	String msg=null;
  	
    public NewsBroadcastView()
    {
    	// Registration happens before any widget exists, so itemAdded checks for a null parent.
    	CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);    
    }
    
	public void createPartControl(Composite parent)
	{
		this.parent = parent;
		
	    GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
	    GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
	    GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
	    GridData txtGridDataFourCol = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		
		content = new Composite(parent, SWT.NONE);
	    content.setLayout(new GridLayout(1,true));
	    
	    Composite composite = new Composite(content, SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // Three equal columns: Clear, Update and Send fill row one, and the three-column Message
	    // group fills row two.
	    composite.setLayout(new GridLayout(3,true));
	    
	    Button btnClear = createButton(composite, btnGridData);
	    btnClear.setText("Clear");
	    
	    btnClear.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				clearFields();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    btnUpdate = createButton(composite, btnGridData);
	    btnUpdate.setText("Update");
	    btnUpdate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				updateMessage();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
		
	    btnSend = createButton(composite, btnGridData);
	    btnSend.setText("Send");
	    btnSend.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				sendMessage();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    
	    // heightHint 100 fixes the preferred height of the message area. This GridData is set on
	    // the group and a copy goes to the text inside it.
	    GridData messageData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        messageData.heightHint = 100;
        grpMessage = new Group(composite, SWT.SHADOW_ETCHED_IN);
		grpMessage.setLayoutData(messageData);
		grpMessage.setText("Message");
		GridLayoutFactory.swtDefaults().numColumns(3).equalWidth(true).applyTo(grpMessage);
	    // Only SWT.LEFT is given, without SWT.MULTI, so the text box is single-line.
	    message = createText(grpMessage, SWT.LEFT, messageData);
	    // The current ticker text is requested only if the user is logged in at this moment; the
	    // reply fills the box later through itemAdded.
	    if(Resources.loginStatus){
	    	sendRequest();
	    }
	}
	
	private Text createText(Composite parent, int allignment, GridData gridData)
	{
		Text temp = new Text(parent, SWT.BORDER | allignment );
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		temp.setEnabled(true);
		return temp;
	}
	private Button createButton(Composite parent, GridData gridData)
	{
		Button temp = new Button(parent, SWT.PUSH );
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		return temp;
	}
	
    private void sendMessage() 
    {
		if( Resources.isServerConnected("",false,true) )
		{
			if( message.getText().length() > 0 )
			{
				boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),"News Ticker Broadcast",
					"This Message Will Be Displayed to all Recipients, Are you sure to Continue?" );
				if(confirm)
				{
					// Sends the integer 2; updateMessage sends the same text with 1.
					AdminNewsRequest request = new AdminNewsRequest(message.getText(), 2);
					Resources.getServerLink("",false,true).writeData(request);
				}
			}
			else
			{
				MessageDialog.openError(null, "Invalid parameters", "Please enter message");
			}
		}		
	}
    //send updated message
    private void updateMessage() 
    {
		if( Resources.isServerConnected("",false,true) )
		{
			if( message.getText().length() > 0 )
			{
				boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),"News Ticker Broadcast",
					"This Message Will Be Displayed to all Recipients, Are U Sure To Continue " );
				if(confirm)
				{
					AdminNewsRequest request = new AdminNewsRequest(message.getText(), 1);
					Resources.getServerLink("",false,true).writeData(request);
				}
			}
			else
			{
				MessageDialog.openError(null, "Invalid parameters", "Please enter message");
			}
		}		
	}

    
	/**
	 * Empties the text box locally; nothing is sent to the server.
	 */
	private void clearFields()
	{
		this.message.setText("");
	}
	public void itemAdded(final Object o) 
	{
		// Ignored before createPartControl or after disposal; otherwise handled later on the UI
		// thread.
		if(parent != null && !parent.isDisposed()) 
		{
			parent.getDisplay().asyncExec(new Runnable() 
			{
				public void run() 
				{
					if(o instanceof TextMessage) 
					{
						TextMessage message = (TextMessage) o;
					}
					
					if(o instanceof AdminNewsResponse) {
						// The response's message goes through toString into msg and then replaces
						// whatever the user has typed.
						msg = ((AdminNewsResponse)o).message.toString();
						message.setText(msg);
					}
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
	  // Removes the constructor's registration so a closed view gets no more callbacks.
	  CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
	  super.dispose();
	}
	
	private void sendRequest(){
		//sending request for the latest message
		
	    	if(Resources.getServerLink("",false,true) != null){
	    		// Carries a one-space text and the integer 0; nothing is written if getServerLink
	    		// returns null.
	    		AdminNewsRequest newsRequest = new AdminNewsRequest(" ",0);
	    		Resources.getServerLink("",false,true).writeData(newsRequest);
	    	}
	}
	
}
