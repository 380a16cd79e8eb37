/*
 * Builds an Eclipse view where an operator composes a text broadcast. The inputs are a message
 * body, a popup flag, a user type from a fixed list and an optional list of recipient ids. After a
 * server-connection check and a confirmation dialog, the view sends these as a TextMessage through
 * Resources. Recipients enter the list only through the public addRecipients; the Add Recipient
 * button just opens the connected-users view. The constructor registers the view as an observer of
 * the repository's misc-messages list and dispose removes it; createPartControl must run before
 * any method that touches the widgets.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;

/**
 * As an ICollectionObserver, the view can receive repository items through itemAdded, which hands
 * its work to the UI thread with asyncExec.
 */
public class MessageBroadcastView extends ViewPart implements ICollectionObserver
{
	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.admin.views.MessageBroadcastView";
	
    /**
     * Pixel size hints for the GridData templates in createPartControl. Every create helper copies
     * its template, so one instance can serve many widgets.
     */
    private static final int LABEL_WIDTH		= 75;
    private static final int LABEL_HEIGHT		= 19;
    private static final int TEXT_WIDTH			= 75;
    private static final int TEXT_HEIGHT		= 22;
    private static final int BUTTON_WIDTH		= 75;
    private static final int BUTTON_HEIGHT		= 22;
    
    /**
     * Stays null until createPartControl runs; itemAdded uses it to test for disposal and to reach
     * the Display.
     */
    Composite parent;
    
	private Group grpRecipients;
	private Group grpMessage;
	
	private List recipientsList;
	private Text message;
	private Button cbxPopup;
	private Button btnAddRecipient;

	Composite content;
	
	/**
	 * Entries of the user-type combo. Index 0 is selected at start and again by clearFields, and
	 * the selected text is what goes into the TextMessage.
	 */
	private String[] userTypes = { "ALL","ADMIN","CLIENT","SUBSCRIBER","TRADER","MEMBER","SUPPORT" };
	
	private Combo jcbUserType ;
  
	
    public MessageBroadcastView()
    {
    	// Registration happens before any widget exists, which is why itemAdded has to tolerate a
    	// null parent.
    	CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);    
    }
    
	public void createPartControl(Composite parent)
	{
		this.parent = parent;
		
	    // Templates only: SWT lets one GridData belong to a single control, so the helpers hand
	    // each widget its own copy via GridDataFactory.copyData.
	    GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
	    GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
	    GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
	    // Spans four of the composite's five columns and grows both ways. It is set directly on
	    // the Message group and copied for the text inside it.
	    GridData txtGridDataFourCol = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		
		content = new Composite(parent, SWT.NONE);
	    content.setLayout(new GridLayout(1,true));
	    
	    Composite composite = new Composite(content, SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // Five equal columns, filled in creation order. Row one holds Add Recipient, the User Type
	    // label, the combo, the Popup label and the checkbox. Row two holds Recipients (1 cell)
	    // and Message (4 cells). Row three holds Delete, two spacers, Clear and Send. Delete All
	    // wraps to row four.
	    composite.setLayout(new GridLayout(5,true));
	    
	    btnAddRecipient = createButton(composite, btnGridData);
	    btnAddRecipient.setText("Add Recipient");
	    // Replaces the copied template so this button stays top-left aligned with a width hint of
	    // 100 instead of 75.
	    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false,  false).hint(100, SWT.DEFAULT).applyTo(btnAddRecipient);
	    btnAddRecipient.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
              // open the connected users view
				try 
				{
					// Only shows the view with this id; the handler itself adds no recipients.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("pk.com.obbemex.tradingterminal.admin.views.ConnectedUsersView");
				} 
				catch ( PartInitException exc ) 
				{
					// If the view fails to open, the error is only printed and this view stays
					// usable.
					exc.printStackTrace();
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    
	    createLabel(composite, "User Type: ", lblGridData);
	    jcbUserType = createCombo(composite, userTypes, txtGridData);
	    // Starts on ALL, the first userTypes entry.
	    jcbUserType.select(0);
	    
	    createLabel(composite, "Popup: ", lblGridData);
	    cbxPopup = createCheckBox(composite, lblGridData);
	    
	    
	    grpRecipients = new Group(composite, SWT.SHADOW_ETCHED_IN);
	    grpRecipients.setText("Recipients");
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(grpRecipients);
		GridDataFactory.fillDefaults().grab(false, true).minSize(SWT.DEFAULT, 100).hint(LABEL_WIDTH, SWT.DEFAULT).applyTo(grpRecipients);
		
		// MULTI lets several ids be selected so Delete removes them in one click.
		recipientsList = new List(grpRecipients, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(false, true).minSize(SWT.DEFAULT, 115).hint(LABEL_WIDTH+15, SWT.DEFAULT).applyTo(recipientsList);
		
		grpMessage = new Group(composite, SWT.SHADOW_ETCHED_IN);
		grpMessage.setLayoutData(txtGridDataFourCol);
		grpMessage.setText("Message");
		GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(true).applyTo(grpMessage);
	    message = createText(grpMessage, SWT.LEFT | SWT.WRAP, txtGridDataFourCol);
	    
	    Button btnDelRecipient = createButton(composite, btnGridData);
	    btnDelRecipient.setText("Delete");
	    btnDelRecipient.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				deleteSelectedRecipient();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    // These two empty labels fill columns two and three, which puts Clear and Send in columns
	    // four and five.
	    createLabel(composite, "", lblGridData);
	    createLabel(composite, "", lblGridData);
	    Button btnClear = createButton(composite, btnGridData);
	    btnClear.setText("Clear");
	    
	    btnClear.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				// Clears only the text. Recipients, the popup flag and the user type are kept,
				// unlike clearFields after a send.
				message.setText("");
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	    Button btnSend = createButton(composite, btnGridData);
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
	    //only user types 3 and 0 may send messages
	    if(Resources.userType != 3 && Resources.userType != 0) 
	    	btnSend.setEnabled(false);
	    else
	    	btnSend.setEnabled(true);
	    
	    Button btnDelAllRecipients = createButton(composite, btnGridData);
	    btnDelAllRecipients.setText("Delete All");
	    btnDelAllRecipients.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				deleteAllRecipient();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
	
	}
	

	/**
	 * An empty label string yields a blank spacer cell in the grid.
	 */
	private Label createLabel(Composite parent, String label, GridData gridData)
	{
		Label temp = new Label(parent,SWT.NONE );
		temp.setText(label);
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		return temp;
	}
	private Text createText(Composite parent, int allignment, GridData gridData)
	{
		Text temp = new Text(parent, SWT.BORDER | allignment );
		temp.setLayoutData(GridDataFactory.copyData(gridData));
		temp.setEnabled(true);
		return temp;
	}
	private Combo createCombo(Composite parent,String[] arrCombo,GridData gridData)
	{
		// READ_ONLY stops free typing, so once createPartControl selects an item, getText returns
		// one of the added entries.
		Combo cmbUserType= new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		for(int i=0;i<arrCombo.length;i++){
			cmbUserType.add(arrCombo[i]);
		}
		cmbUserType.setLayoutData(GridDataFactory.copyData(gridData));
		return cmbUserType;
	}
	private Button createCheckBox(Composite parent, GridData gridData)
	{
		Button temp = new Button(parent,  SWT.CHECK);
		temp.setLayoutData(GridDataFactory.copyData(gridData));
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
		// If isServerConnected returns false, this method sends nothing and shows no dialog of its
		// own.
		if( Resources.isServerConnected("",false,true) )
		{
			// An empty body triggers an error dialog, but text made only of spaces counts as
			// non-empty and is sent.
			if( message.getText().length() > 0 )
			{
				boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),"Message Broadcast",
					"This Message Will Be Sent To All (Or Selected) Connected Users Are U Sure U Want To Continue" );
				if(confirm)
				{
					// get users list from recipients list
					String[] recipients = recipientsList.getItems();
					TextMessage textmessage = null;
					
					// When the list is empty, null is passed to TextMessage rather than a
					// zero-length array.
					if(recipients.length > 0)
					{
						textmessage = new TextMessage(message.getText(),cbxPopup.getSelection(),recipients,jcbUserType.getText());
					}
					else
					{
						textmessage = new TextMessage(message.getText(),cbxPopup.getSelection(),null,jcbUserType.getText());
					}
					
					// send message to all of them
					Resources.sendToAllMS(textmessage);
					// Every input, recipients included, is reset only after sendToAllMS returns;
					// if it throws, the fields keep their values.
					clearFields();					
				}				
			}
			else
			{
				MessageDialog.openError(null, "Invalid parameters", "Please enter message");
			}
		}		
	}
	/**
	 * Appends each id that is non-null, non-empty and not yet listed, keeping input order. Because
	 * contains checks the growing list, repeats inside userIds are dropped too: ["a", "", "a",
	 * null, "b"] on an empty list adds a, then b. It touches the List widget, so it must run on
	 * the UI thread after createPartControl. A non-String element throws ClassCastException.
	 */
	public void addRecipients(ArrayList userIds) 
	{
		Iterator it = userIds.iterator();
	    while (it.hasNext()) 
	    {
	    	String value = (String)it.next();
	    	if (value != null && !value.equals("") && !contains(value))
	    	{
	    		this.recipientsList.add(value);
	    	}
	    }
	}
	/**
	 * Scans a snapshot of the items linearly with an exact, case-sensitive equals.
	 */
	private boolean contains(String userId)
	{
		boolean exists = false;
		String[] list = this.recipientsList.getItems();
		
		for(int i=0;i<list.length;i++)
		{
			if(list[i].equals(userId))
			{
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	private void deleteSelectedRecipient()
	{
		// remove(String) deletes the first item equal to each selected string; addRecipients keeps
		// ids unique, so that is the selected item.
		String selRecipient[] = this.recipientsList.getSelection();
		for(int i=0;i<selRecipient.length;i++)
		{
			this.recipientsList.remove(selRecipient[i]);
		}		
	}
	/**
	 * Deletes every recipient at once, whatever is selected.
	 */
	private void deleteAllRecipient()
	{
		this.recipientsList.removeAll();		
	}
	private void clearFields()
	{
		this.message.setText("");
		this.cbxPopup.setSelection(false);
		this.jcbUserType.select(0);
		this.recipientsList.removeAll();
	}
	public void itemAdded(final Object o) 
	{
		// Callbacks that arrive before createPartControl or after disposal are ignored; otherwise
		// the work runs later on the UI thread.
		if(parent != null && !parent.isDisposed()) 
		{
			parent.getDisplay().asyncExec(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(o instanceof TextMessage) 
					{
						TextMessage message = (TextMessage) o;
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
	  // Removes the observer added in the constructor so the repository list stops calling into a
	  // closed view.
	  CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
	  super.dispose();
	}
	
}
