/*
 * Displays a read-only client profile fetched from the server and refreshes it on login
 * confirmations and on profile responses. The view observes the repository's misc message list for
 * its whole life. Requests go out from the Fetch button, the Enter key, part creation or a login
 * confirmation. Each reply arrives as an added item and is handled on the UI thread, where it
 * clears the form, fills it and re-enables Fetch. A disabled Fetch button means a request is still
 * outstanding, so a second request cannot be sent until the reply comes back.
 */
package pk.com.obbemex.tradingterminal.admin.views;

import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import pk.com.obbemex.messages.ClientProfileRequest;
import pk.com.obbemex.messages.ClientProfileResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;

public class ClientProfileView extends ViewPart implements ICollectionObserver
{
	public static final String VIEW_ID="pk.com.obbemex.tradingterminal.admin.views.ClientProfile";
	
	/**
	 * Fixed pixel sizes for field labels and read-only value boxes. Every label and box in the
	 * groups reuses the two GridData objects built from them.
	 */
	private static final int LABEL_WIDTH = 120;
	private static final int LABEL_HEIGHT = 15;
	private static final int TEXT_WIDTH = 200;
	private static final int TEXT_HEIGHT = 15;
	
	CTabFolder tabFolder;
	private Composite parent;
	Composite content;
	ScrolledComposite profileSC,commissionSC;
	Font font_bold;
	Color blue,red;
	Text txtClientCode=null;
	/**
	 * Read-only value boxes built by createText, filled by recieveClientProfileResponse and
	 * blanked by clearFields.
	 */
	Text cname,clientCode,nic,email,address,city,cMobile,smsService, onlineClient,tradingAcc,cdcAcc, participantId, fundingType,zakatStatus, openDate, expiryDate, branchCode,traderCode, tname, traderMobile, traderEmail, bankName, accountTitle, accountNo, branch , cityCode;
	Combo nominee, jointHolders;
	Label error;
	Button btnFetch=null;
	GridData lblGridData = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
	GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);
	private static final int BUTTON_WIDTH=100;
	private static final int BUTTON_HEIGHT=22;
	
	/**
	 * Registers before any widget exists. itemAdded therefore checks parent, which is only set
	 * once createPartControl runs.
	 */
	public ClientProfileView(){
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	/**
	 * Can be called off the UI thread, so all widget work is posted with asyncExec. Items added
	 * before the part is created, or after it is disposed, are dropped.
	 */
	public void itemAdded(final Object o)
	{
		if(parent!=null && !parent.isDisposed()){
			parent.getDisplay().asyncExec(new Runnable(){
				public void run(){
					if(parent.isDisposed())
						return; // closed since the message was queued
					if(o instanceof ClientProfileResponse){
						// Old values and combo entries are removed first so that fields missing
						// from the new reply do not keep stale data.
						clearFields();
						recieveClientProfileResponse((ClientProfileResponse)o);
						// Re-enabling here ends the in-flight state that sendClientProfileRequest
						// set. Without it, later fetches would be silently skipped.
						btnFetch.setEnabled(true);
					}
					if(o instanceof LoginConfirmation){
						// A login changes the current client id and client type, so the code box
						// is reset and is editable only for non-client logins before it
						// re-requests.
						txtClientCode.setText(Resources.clientId);
						txtClientCode.setEnabled(!Resources.isClientType());						
						
						sendClientProfileRequest();
					}
						
				}
			});
		}
	}

	/**
	 * Removals need no reaction. The view only acts on new messages.
	 */
	public void itemRemoved(Object o) {
		
	}
	
	@Override
	public void createPartControl(Composite parent) 
	{
		// Kept so itemAdded can reach the Display and can tell that the widgets exist.
		this.parent = parent;
		parent.setLayout(new GridLayout(1,true));
	    Display display = Display.getCurrent();
	    blue = display.getSystemColor (SWT.COLOR_BLUE);
		red = display.getSystemColor(SWT.COLOR_RED);		
	    Composite content = new Composite(parent,SWT.NULL);
	    GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);
	    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));	 
	    tabFolder = new CTabFolder(content,SWT.BOTTOM);	
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));	
		tabFolder.setForeground(blue);
	    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
		tabItem.setText("Client Profile");
		createProfileView(tabFolder);		
		// The scrolled composite built by createProfileView becomes the tab's only page.
		tabItem.setControl(profileSC);
	  
	    tabFolder.setSelection(0);
	    
	    // If the login already happened before the view opened, no LoginConfirmation will arrive,
	    // so the profile is requested right away.
	    if(Resources.loginStatus){
	    	sendClientProfileRequest();
	    }
	}

	@Override
	public void setFocus() {
	}
	
	/**
	 * Builds the form inside a ScrolledComposite. Groups use six columns, so each row holds three
	 * label/value pairs. profileSC and content are assigned here and must exist before
	 * createPartControl hands profileSC to the tab.
	 */
	public void createProfileView(Composite parent)
	{	
		font_bold = WidgetFactory.font_registry.get("FONT_9_BOLD");	
		profileSC = new ScrolledComposite(parent,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		profileSC.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));

		content = new Composite(profileSC,SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(content);

		Composite composite = new Composite(content,SWT.NULL);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new GridLayout(6,false));	 
		
		createLabel(composite,"Client Code",lblGridData,font_bold);
		txtClientCode = new Text(composite,SWT.BORDER);
		txtClientCode.setLayoutData(new GridData(90,TEXT_HEIGHT));
		txtClientCode.setText(Resources.clientId);
		txtClientCode.setEnabled(!Resources.isClientType());
		// Lets the field accept only capitalised text as the user types.
		txtClientCode.addVerifyListener(new CapitalTextListener());
		txtClientCode.addListener(SWT.KeyDown, new Listener(){
			public void handleEvent(Event e) {
				// Enter triggers the same fetch-or-complain logic as the Fetch button.
				if(e.character =='\r'){					
					if(txtClientCode.getText().length() > 0){						
						sendClientProfileRequest();
					}else{
						clearFields();
						MessageDialog.openError(null, "Inavlid Parameters", "Please Enter Client Code");						
					}
				}				
			}
		});
		
		btnFetch = new Button(composite,SWT.NULL);
		btnFetch.setText("Fetch");
		GridData btnFathcData=new GridData(BUTTON_WIDTH,BUTTON_HEIGHT);
		btnFetch.setLayoutData(btnFathcData);
		btnFetch.addSelectionListener(new SelectionListener(){
			
			public void widgetSelected(SelectionEvent e) {
				if(txtClientCode.getText().length() > 0){
					sendClientProfileRequest();
				}else{
					clearFields();
					MessageDialog.openError(null, "Inavlid Parameters", "Please Enter Client Code");
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		/* CLIENT INFO Section */
		Group grp1 = new Group(content,SWT.NULL);
		grp1.setLayoutData(new GridData());
		grp1.setLayout(new GridLayout(6,false));		 
		grp1.setText("Client Info");
		grp1.setFont(font_bold);
		
		createLabel(grp1,"Account Title",lblGridData);
		cname = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"Client Code",lblGridData);
		clientCode = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"Mobile No",lblGridData);
		cMobile = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"NIC No",lblGridData);
		nic = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"NIC Expiry Date",lblGridData);
		expiryDate = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"Email",lblGridData);
		email = createText(grp1,SWT.LEFT,txtGridData);

		createLabel(grp1,"Online Client",lblGridData);
		onlineClient = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"SMS Service",lblGridData);
		smsService = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"City",lblGridData);
		city = createText(grp1,SWT.LEFT,txtGridData);
		
		createLabel(grp1,"Address",lblGridData);
		address = createText(grp1,SWT.LEFT,txtGridData);
		// Span 5 lets the address box take the rest of its row after its label.
		GridDataFactory.fillDefaults().span(5,1).applyTo(address);
		
		
		/* Account Info Section */
		Group grp = new Group(content,SWT.NULL);
		grp.setLayoutData(new GridData());
		grp.setLayout(new GridLayout(6,false));		 
		grp.setText("Accounts Detail");
		grp.setFont(font_bold);
		
		createLabel(grp,"Trading Account No.",lblGridData);
		tradingAcc = createText(grp,SWT.LEFT,txtGridData);
		
		createLabel(grp,"CDC Sub Account No.",lblGridData);
		cdcAcc = createText(grp,SWT.LEFT,txtGridData);
		
		createLabel(grp,"Participant Id",lblGridData);
		participantId = createText(grp,SWT.LEFT,txtGridData);

		createLabel(grp,"Zakat Deduction ",lblGridData);
		zakatStatus = createText(grp,SWT.LEFT,txtGridData);
		
		createLabel(grp,"Account Open Date",lblGridData);
		openDate = createText(grp,SWT.LEFT,txtGridData);
		 		
		createLabel(grp,"Branch Name",lblGridData);
		branchCode = createText(grp,SWT.LEFT,txtGridData);
		
		createLabel(grp,"Funding Type",lblGridData);
		fundingType = createText(grp,SWT.LEFT,txtGridData);				
		
		createLabel(grp," Nominee/Successor",lblGridData);		
		// Nominees and joint holders can be several names, so read-only combos list them.
		nominee = new Combo(grp,SWT.READ_ONLY);
		nominee.setLayoutData(new GridData(180,TEXT_HEIGHT));
		
		createLabel(grp,"Joint account holder(s)",lblGridData);
		jointHolders = new Combo(grp, SWT.READ_ONLY);
		jointHolders.setLayoutData(new GridData(180,TEXT_HEIGHT));
		
		/* TRADER INFO Section */
		Group grp2 = new Group(content,SWT.NULL);
		grp2.setLayoutData(new GridData());
		grp2.setLayout(new GridLayout(6,false));		
		grp2.setText("Trader Info");
		grp2.setFont(font_bold);
		
		createLabel(grp2,"Trader Code ",lblGridData);
		traderCode = createText(grp2,SWT.LEFT,txtGridData);
		
		createLabel(grp2,"Trader Name",lblGridData);
		tname = createText(grp2,SWT.LEFT,txtGridData);
		
		createLabel(grp2,"Direct Number",lblGridData);
		traderMobile = createText(grp2,SWT.LEFT,txtGridData);
		
		createLabel(grp2,"Trader Email",lblGridData);
		traderEmail = createText(grp2,SWT.LEFT,txtGridData);
			
		/* DIVIDEND Section */
		error = new Label(content,SWT.NULL);
		error.setText("***No information available for Dividend Mandate");
		error.setForeground(red);			
		error.setFont(font_bold);
		Group grp3 = new Group(content,SWT.NULL);	
		grp3.setLayoutData(new GridData());
		grp3.setLayout(new GridLayout(6,false));		
		grp3.setText("Dividend Mandate");
		grp3.setFont(font_bold);
				
	    createLabel(grp3,"Bank Name ",lblGridData);
	    bankName = createText(grp3,SWT.LEFT,txtGridData);
	    
	    createLabel(grp3,"Account Title",lblGridData);
	    accountTitle = createText(grp3,SWT.LEFT,txtGridData);
	    
	    createLabel(grp3,"Account Number",lblGridData);
	    accountNo = createText(grp3,SWT.LEFT,txtGridData);
	    
	    createLabel(grp3,"Branch",lblGridData);
	    branch = createText(grp3,SWT.LEFT,txtGridData);
	    
	    createLabel(grp3,"City",lblGridData);
	    cityCode = createText(grp3,SWT.LEFT,txtGridData);
     
		profileSC.setContent(content);
		profileSC.setExpandHorizontal(true);
		profileSC.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scrollbars appear once the view is
		// smaller than the form.
		profileSC.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}
	
	/**
	 * Sends nothing while Fetch is disabled, because a request is still pending. An empty code or
	 * a lost server connection just blanks the form.
	 */
	private void sendClientProfileRequest()
	{
		if(txtClientCode.getText().length() > 0){
			try{
				if(btnFetch.isEnabled())
				{	
					if(Resources.isServerConnected("",false,true)){						
						System.out.println("Client Id : "+txtClientCode.getText()+" , Trader Id : "+Resources.traderId);
						// Both ids are trimmed, so for example " AB12 " is sent as "AB12".
						ClientProfileRequest request = new ClientProfileRequest(txtClientCode.getText().trim(), Resources.traderId.trim());
						Resources.getServerLink("",false,true).writeData(request);	
						// Disabled right after a successful write and enabled again only when
						// itemAdded receives a ClientProfileResponse.
						btnFetch.setEnabled(false);
					}else{						
						clearFields();
					}					
				}
			}catch(Exception e){
				// Send failures are logged and the button state is left as it was.
				CorePlugin.logException(e);
			}	   
		}else{
			clearFields();
		}
	}
	
	/**
	 * Posts another runnable, so when called from itemAdded the fields are filled in a later UI
	 * cycle, after clearFields and after Fetch is re-enabled.
	 */
	public void recieveClientProfileResponse(final ClientProfileResponse rsp){
		parent.getDisplay().asyncExec(new Runnable(){
			public void run(){
				if(parent.isDisposed())
					return;
				SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
				try{
					// Action 2 marks a failed lookup. Only the server's remarks are shown and the
					// form stays cleared.
					if(rsp.getAction() == 2){
						MessageDialog.openError(null, "ERROR", rsp.getRemarks());						
					}else{
						// A null field leaves its box blank, because the form was cleared
						// beforehand.
						if(rsp.getClientName() != null){
							cname.setText(rsp.getClientName());
						}
						if(rsp.getClientCode() != null){
							clientCode.setText(rsp.getClientCode());
						}
						if(rsp.getNIC() != null){
							nic.setText(rsp.getNIC());
						}
						if(rsp.getClientMobile()!= null){
							cMobile.setText(rsp.getClientMobile());
						}
						if(rsp.getEmail() != null){
							email.setText(rsp.getEmail());
						}
						if(rsp.getCity() != null){
							city.setText(rsp.getCity());
						}
						if(rsp.getAddress() != null){
							address.setText(rsp.getAddress());
						}
						// Codes 0, 1 and 2 map to N/A, Partial and Full. Any other code leaves the
						// box empty.
						if(rsp.getSmsService() == 0){
							smsService.setText("N/A");
						}else if(rsp.getSmsService() == 1){
							smsService.setText("Partial");
						}else if(rsp.getSmsService() == 2){
							smsService.setText("Full");
						}
						// Online client and zakat use 1 for Yes and 0 for No. Other values leave
						// the box blank.
						if(rsp.getOnlineClient() == 1){ 
							onlineClient.setText("Yes");
						}else if(rsp.getOnlineClient() == 0){
							onlineClient.setText("No");
						}
						if(rsp.getTradingAccountNo() != null){
							tradingAcc.setText(rsp.getTradingAccountNo());
						}
						if(rsp.getCdcAccountNo() != null){
							cdcAcc.setText(rsp.getCdcAccountNo());
						}
						if(rsp.getParticipantId() != null){
							participantId.setText(rsp.getParticipantId());
						}
						if(rsp.getZakatStatus() == 1){
							zakatStatus.setText("Yes");
						}else if(rsp.getZakatStatus() == 0){
							zakatStatus.setText("No");
						}
						if(rsp.getOpenDate() != null){
							// Dates are shown as two-digit day, two-digit month and four-digit
							// year, separated by slashes.
							openDate.setText(formater.format(rsp.getOpenDate()));
						}
						if(rsp.getExpiryDate() != null){
							expiryDate.setText(formater.format(rsp.getExpiryDate()));
						}
						if(rsp.getTraderName() != null){
							tname.setText(rsp.getTraderName());
						}
						if(rsp.getTraderCode() != null){
							traderCode.setText(rsp.getTraderCode());
						}
						if(rsp.getBranchCode() != null){
							branchCode.setText(rsp.getBranchCode());
						}
						if(rsp.getTraderMobile() != null){
							traderMobile.setText(rsp.getTraderMobile());
						}
						if(rsp.getTraderEmail() != null){
							traderEmail.setText(rsp.getTraderEmail());
						}
						if(rsp.getNominee() != null){
							List<String> nom = rsp.getNominee();
							for(int i=0;i<nom.size();i++){
								nominee.add(nom.get(i));
							}
							// Selecting index 0 shows the first name. With an empty list SWT
							// ignores the out-of-range index.
							nominee.select(0);
						}
						if(rsp.getJointHolder() != null){
							List<String> hol = rsp.getJointHolder();
							for(int i=0;i<hol.size();i++){
								jointHolders.add(hol.get(i));
							}
							jointHolders.select(0);
						}
						if(rsp.getFundingType() != null){
							fundingType.setText(rsp.getFundingType());
						}							
						// Bank details are filled only when the dividend flag is exactly "Yes",
						// which is a case-sensitive match. Any other value, including null, shows
						// the warning instead.
						if(rsp.getDividend() != null && rsp.getDividend().equals("Yes")){
							error.setVisible(false);
							if(rsp.getBankName() != null){
								bankName.setText(rsp.getBankName());
							}
							if(rsp.getAccountTitle() != null){
								accountTitle.setText(rsp.getAccountTitle());
							}
							if(rsp.getAccountNo() != null){
								accountNo.setText(rsp.getAccountNo());
							}
							if(rsp.getBranch() != null){
								branch.setText(rsp.getBranch());
							}
							if(rsp.getCityCode() != null){
								cityCode.setText(rsp.getCityCode());
							}
						}else{
							error.setVisible(true);
						}
					}		
				}catch(Exception e){
					e.printStackTrace();
					System.out.println("Exception in recieveClientProfileResponse : "+e);
				}	
			}
		});
	}
	/**
	 * Blue field label, used in the groups. The four-argument overload takes a font and keeps the
	 * default colour instead.
	 */
	private Label createLabel(Composite parent,String label,GridData gridData)
	{
		Label temp = new Label(parent, SWT.NONE);
		temp.setText(label);
		temp.setLayoutData(gridData);
		temp.setForeground(blue);
		return temp;
	}
	private Label createLabel(Composite parent,String label,GridData gridData, Font font)
	{
		Label temp = new Label(parent, SWT.NONE);
		temp.setFont(font);
		temp.setText(label);
		temp.setLayoutData(gridData);
		
		return temp;
	}
	/**
	 * Boxes stay enabled but not editable, so values keep the normal look and can still be
	 * selected while users cannot change them.
	 */
	private Text createText(Composite parent,int style, GridData gridData)
	{
		Text temp = new Text(parent, SWT.BORDER | style);
		temp.setLayoutData(gridData);
		temp.setEnabled(true);
		temp.setEditable(false);
		
		return temp;
	}	
	
	@Override
	public void dispose()
	{
		// Unregisters before the widgets go away, so no further messages are queued for this view.
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.dispose();
	}
	
	/**
	 * Runs on the UI thread. It resets every value box, empties both combos and hides the dividend
	 * warning.
	 */
	public void clearFields()
	{
		// A disabled code box holds the logged-in client's own id, so it is kept rather than
		// wiped.
		if(txtClientCode.isEnabled()){
			txtClientCode.setText("");
		}		
		cname.setText("");
		clientCode.setText("");
		city.setText("");
		cMobile.setText("");
		email.setText("");
		nic.setText("");
		smsService.setText("");
		onlineClient.setText("");
		address.setText("");
		tradingAcc.setText("");
		cdcAcc.setText("");
		participantId.setText("");
		zakatStatus.setText("");
		openDate.setText("");
		expiryDate.setText("");
		branchCode.setText("");
		fundingType.setText("");
		traderCode.setText("");
		tname.setText("");
		traderEmail.setText("");
		traderMobile.setText("");
		nominee.removeAll();
		jointHolders.removeAll();
		bankName.setText("");
		accountNo.setText("");
		accountTitle.setText("");
		branch.setText("");
		cityCode.setText("");
		error.setVisible(false);
	}
}
