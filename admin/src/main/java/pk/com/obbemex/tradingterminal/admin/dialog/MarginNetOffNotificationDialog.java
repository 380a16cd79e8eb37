/*
 * Shows margin notification records in a checkable table, lets the user narrow them by client,
 * branch or trader text, and on Continue sends the checked rows to the server as one
 * MarginNotificationsResponse. The constructor keeps the full record array. createDialogArea
 * builds the widgets and calls setDataValues, and every search re-runs setDataValues against that
 * same array, so filtering never loses records. sendRequest rebuilds records from the table's cell
 * text rather than from the array, so the cell layout written by setDataValues and read back there
 * must stay in step. Column widths are saved to the plug-in preference store on resize and
 * restored when the dialog opens.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import pk.com.obbemex.messages.MarginNotificationsData;
import pk.com.obbemex.messages.MarginNotificationsResponse;
import pk.com.obbemex.messages.NetOffMarginResponse;
import pk.com.obbemex.tradingterminal.admin.Activator;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.util.CapitalTextListener;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;

public class MarginNetOffNotificationDialog extends Dialog {

	/**
	 * Width and height hints in pixels, handed to GridData in createDialogArea.
	 */
	private static final int LABEL_WIDTH = 60;
	private static final int LABEL_HEIGHT = 22;

	private static final int BUTTON_WIDTH = 60;
	private static final int BUTTON_HEIGHT = 22;

	private static final int TEXT_WIDTH = 80;
	private static final int TEXT_HEIGHT = 15;
	
	/**
	 * Preference key for the column widths, stored as one semicolon-terminated entry per column in
	 * table order, e.g. "40;120;100;".
	 */
	public static final String PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE = "PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE"; //$NON-NLS-1$
	
    /**
     * Which record field the filter text is matched against. The display text doubles as the
     * radio-button label and is compared back in setSearchActiveFilter, so each label and its enum
     * text must match.
     */
    private enum EnumFiterType {
        CLIENT("Client"),
        TRADER("Trader"),
        BRANCH("Branch");
        private EnumFiterType(String text) {
            this.text = text;
        }
        private final String text;

        @Override
        public String toString() {
            return text;
        }
    }

	/**
	 * Starts as CLIENT to agree with the radio button selected by default in createDialogArea.
	 */
	private EnumFiterType actFilter = EnumFiterType.CLIENT;
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Dialog area composite, kept so itemAdded and recieveMarginNetOffResponse can reach the
	 * Display from other threads; null until createDialogArea runs.
	 */
	Composite parent;
	Table table_acc = null;
	Composite content;
	Text txtFilterItem;
	private boolean sendNotification;
	Button cbxSelectAll;
	private Button btnResizeColumn;
	
	/**
	 * Full record set from the constructor; every filter rebuilds the table from this array, not
	 * from the rows currently shown.
	 */
	MarginNotificationsData[] data;
	Button  btnCalulateMargin, btnSendNotification;
	
	/**
	 * Built by sendRequest from the checked rows; null until a request with at least one checked
	 * row has been built.
	 */
	private MarginNotificationsResponse notificationsResponse;
	
	/**
	 * Writes every column's width, not just the resized one, so the store always holds a complete
	 * layout; with fifteen columns it writes fifteen entries, each followed by a semicolon.
	 */
	private ControlListener columnControlListener = new ControlAdapter() {
	    public void controlResized(ControlEvent e) {
	        StringBuffer sizes = new StringBuffer();
	    	for(int i=0; i < table_acc.getColumnCount(); i++) {
				sizes.append(table_acc.getColumn(i).getWidth() + ";"); //$NON-NLS-1$
			}
	    	Activator.getDefault().getPreferenceStore().setValue(PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE, sizes.toString());
	    }
	};


	@Override
	protected boolean isResizable() {
		return true;
	}
	/**
	 * data may be null; setDataValues then leaves the table empty.
	 */
	public MarginNetOffNotificationDialog(Shell parentShell,MarginNotificationsData[] data) {
		super(parentShell);
		this.data=data;
	}


	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Margin Net Off");
		super.configureShell(newShell);
		// Set after super.configureShell so this size applies on top of the base class setup.
		newShell.setSize(800, 500);
	}

	/**
	 * Also disposes the parent shell, so closing this dialog tears down the window it was opened
	 * from as well.
	 */
	public boolean close() {
		Shell shell = getShell();
		if (shell.getParent() != null)
			shell.getParent().dispose();
		return super.close();
	}
	
    
	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		GridData labelGD = new GridData(LABEL_WIDTH, LABEL_HEIGHT);
		GridData btnGridData = new GridData(BUTTON_WIDTH, BUTTON_HEIGHT);
		GridData txtGridData = new GridData(TEXT_WIDTH, TEXT_HEIGHT);

		content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		content.setLayout(new GridLayout(1, false));
		
		// Three rows stacked in the one-column content grid: prompt with Continue and Abort, then
		// the filter controls, then the table, which alone grabs the extra space.
		Composite compositeHead = new Composite(content,SWT.NONE);
		compositeHead.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		compositeHead.setLayout(new GridLayout(3, false));
		
		Composite compositeSubHead = new Composite(content,SWT.NONE);
		compositeSubHead.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		compositeSubHead.setLayout(new GridLayout(5, false));
		

		Composite compositeBody = new Composite(content, SWT.NONE);
		compositeBody.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		compositeBody.setLayout(new GridLayout(1, true));

		Label lblPrompt = new Label(compositeHead, SWT.NULL);
		lblPrompt.setText("Do you want to continue with these notifications?");
		
		Button btnContinue = new Button(compositeHead,SWT.PUSH);
		btnContinue.setText("Continue");
		btnContinue.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Sends first, then disposes: sendRequest reads the table items, which would be
				// gone if the shell were disposed before it.
				sendRequest(true);
				Display.getCurrent().getActiveShell().dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Button btnAbort = new Button(compositeHead,SWT.PUSH);
		btnAbort.setText("Abort");
		btnAbort.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Nothing is sent here; the active shell's parent is disposed, then the shell
				// itself, without calling sendRequest.
				Shell shell = Display.getCurrent().getActiveShell();
				shell.getParent().dispose();
				shell.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		
		Button btnRadioClientCode = new Button(compositeSubHead, SWT.RADIO);
		btnRadioClientCode.setText(EnumFiterType.CLIENT.toString());
		// Each radio gets the same listener; CLIENT is pre-selected to match the initial value of
		// actFilter.
		setSearchActiveFilter(btnRadioClientCode);
	    btnRadioClientCode.setSelection(true);
	    
		Button btnRadioBranch = new Button(compositeSubHead, SWT.RADIO);
		btnRadioBranch.setText(EnumFiterType.BRANCH.toString());
		setSearchActiveFilter(btnRadioBranch);
	    
		Button btnRadioTrader = new Button(compositeSubHead, SWT.RADIO);
		btnRadioTrader.setText(EnumFiterType.TRADER.toString());
		setSearchActiveFilter(btnRadioTrader);
		
		txtFilterItem = new Text(compositeSubHead, SWT.BORDER);
		txtFilterItem.setEnabled(true);
		txtFilterItem.setLayoutData(txtGridData);
		txtFilterItem.addVerifyListener(new CapitalTextListener());
		// Enter in the filter box runs the same search as the Search button.
		txtFilterItem.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				if (e.character == SWT.CR) 
					searchByActiveFilter();
			}
		});
		
		
		Button btnSearch = new Button(compositeSubHead,SWT.PUSH);
		btnSearch.setText("Search");
		btnSearch.setLayoutData(btnGridData);
		btnSearch.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				searchByActiveFilter();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Copies its state onto every shown row; setDataValues sets it back to checked because it
		// checks each row it adds.
		cbxSelectAll = new Button(compositeSubHead,SWT.CHECK);
		cbxSelectAll.setText("Select All");
		cbxSelectAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				selectAllCheckboxes();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		btnResizeColumn = new Button(compositeSubHead,SWT.PUSH);
		btnResizeColumn.setText("Reset Table");
		btnResizeColumn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				resizeTableColumn();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});


		// SWT.CHECK gives each row the check box that sendRequest reads to pick the rows to send.
		table_acc = new Table(compositeBody, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table_acc.setHeaderVisible(true);
		table_acc.setLinesVisible(true);
		table_acc.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		// Column order fixes the cell indexes used by setDataValues, sendRequest, the search
		// methods and resizeTableColumn: 0 Send, 1 client code, 2 name, 3 branch, 4 trader, 5
		// email, 6 CC, 7 margin requirement, 8 margin percent, 9 cash call, 10 margin call, 11
		// cash reg, 12 last call time, 13 calls sent, 14 exchange.
		TableColumn column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Send");
		column.addControlListener(columnControlListener);
		
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Client Code");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Client Name");
		column.addControlListener(columnControlListener);

		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Branch");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Trader");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Email");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("CC");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Margin Req");
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Margin %");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Cash Call");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Margin Call");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("cash Reg");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Last Call Time");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Calls Sent");
		column.addControlListener(columnControlListener);
		
		column = new TableColumn(table_acc, SWT.NONE);
		column.setText("Exchange");
		column.addControlListener(columnControlListener);
		
		// Missing or empty entries fall back to 100. With no stored value the split yields one
		// empty string, so all columns get 100. With "40;120;" the trailing empty piece is
		// dropped, so column 0 gets 40, column 1 gets 120 and the rest get 100. Each setWidth on a
		// listened column fires columnControlListener, which rewrites the store with a full list.
		String[] sizes = Activator.getDefault().getPreferenceStore().getString(PREFS_NOTIFICATION_DIALOG_COLUMNS_SIZE).split(";"); //$NON-NLS-1$
		for(int i=0; i < table_acc.getColumnCount() ; i++) {
			if(i < sizes.length && sizes[i].length() != 0) 
				table_acc.getColumn(i).setWidth(Integer.parseInt(sizes[i]));
			else 
				table_acc.getColumn(i).setWidth(100);
		}
		
		// On GTK the last column is packed to its content, replacing the restored width.
		if(SWT.getPlatform().equals("gtk")) //adjust last column to auto packed
			table_acc.getColumn(table_acc.getColumnCount()-1).pack();

		// set data values in table
		setDataValues(data);

		return parent;
	}
	
	/**
	 * Maps the clicked radio's label back to an enum value. SWT also sends a selection event to
	 * the radio being deselected, so only the button whose getSelection() is true updates
	 * actFilter.
	 */
	private void setSearchActiveFilter(Button btn) {
	      btn.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	                Button source = (Button) e.getSource();
	                if (source.getSelection()) {
	                    String btnPressText = source.getText();
	                    if(btnPressText.equalsIgnoreCase(EnumFiterType.CLIENT.toString())) {
	                        actFilter = EnumFiterType.CLIENT;
	                    } else if (btnPressText.equalsIgnoreCase(EnumFiterType.TRADER.toString())) {
	                        actFilter = EnumFiterType.TRADER;
	                    } else if (btnPressText.equalsIgnoreCase(EnumFiterType.BRANCH.toString())) {
	                        actFilter = EnumFiterType.BRANCH;
	                    }
	                    logger.info("Radio Press:" + actFilter);
	                }
	            }
	        });
	}
	
	/**
	 * Dispatches on the current mode; the filter text itself is read inside the search methods.
	 */
	private void searchByActiveFilter() {
	    if (actFilter == EnumFiterType.CLIENT) {
	        searchClients();
	    } else if (actFilter == EnumFiterType.TRADER) {
	        searchTrader();
	    } else if (actFilter == EnumFiterType.BRANCH) {
	        searchBranch();
	    }
	}
	
	/**
	 * With option false only the flag is cleared and nothing is built or sent. With true, each
	 * checked row is turned back into a MarginNotificationsData from its cell text. Blank numeric
	 * cells, which setDataValues writes for zero values, parse back to 0, so a zero survives the
	 * round trip. A cell holding non-numeric text would make Float.parseFloat or Integer.parseInt
	 * throw NumberFormatException.
	 */
	protected void sendRequest(boolean option) {
		sendNotification=option;
		Vector<MarginNotificationsData> dataVector = new Vector<MarginNotificationsData>();
		if(sendNotification){
			TableItem[] item = table_acc.getItems();
			for (int i = 0; i < item.length; i++){
				boolean sendNotify = item[i].getChecked();
				if(sendNotify){
					String clientCode=item[i].getText(1);
					if(clientCode==null) clientCode="";
					
					String clientName=item[i].getText(2);
					if(clientName==null) clientName="";
					
					String clientBranch=item[i].getText(3);
					if(clientBranch==null) clientBranch="";
					
					String clientTrader=item[i].getText(4);
					if(clientTrader==null) clientTrader="";
					
					String email=item[i].getText(5);
					if(email==null) email="";
					
					String email2=item[i].getText(6);
					if(email2==null) email2="";
					
					String currentMargin=item[i].getText(7);
					float currentMarginValue;
					if(currentMargin!=null && !currentMargin.equals(""))
						currentMarginValue= Float.parseFloat(currentMargin);
					else currentMarginValue=0;
					
					String currentMarginPerc=item[i].getText(8);
					float currentMarginPercValue;
					if(currentMarginPerc!=null && !currentMarginPerc.equals(""))
						currentMarginPercValue= Float.parseFloat(currentMarginPerc);
					else currentMarginPercValue=0;
					
					String shortAmount=item[i].getText(9);
					float shortAmountValue;
					if(shortAmount!=null && !shortAmount.equals(""))
						shortAmountValue= Float.parseFloat(shortAmount);
					else shortAmountValue=0;
					
					String lastMargin=item[i].getText(10);
					float  lastMarginValue;
					if(lastMargin!=null && !lastMargin.equals(""))
						lastMarginValue= Float.parseFloat(lastMargin);
					else lastMarginValue=0;
					
					
					String lastCash=item[i].getText(11);
					float  lastCashValue;
					if(lastCash!=null && !lastCash.equals(""))
						lastCashValue= Float.parseFloat(lastCash);
					else lastCashValue=0;
					
					
					// Index jumps from 11 to 13 because column 12 holds formatted time text, which
					// is not parsed back.
					String callsSent=item[i].getText(13);
					int callsSentValue;
					if(callsSent!=null && !callsSent.equals(""))
						callsSentValue= Integer.parseInt(callsSent);
					else callsSentValue=0;
					
					String stExCode=item[i].getText(14);
					if(stExCode==null) stExCode="";
					
					
					// last call time is not sent back
					dataVector.add(new MarginNotificationsData(clientCode, clientName, email, 
							currentMarginValue, lastMarginValue, lastCashValue, null, callsSentValue,
							shortAmountValue, email2, stExCode, currentMarginPercValue, clientBranch, clientTrader));
					
				}

			}
			// When no row is checked nothing is built or sent, and notificationsResponse keeps
			// whatever it held before.
			if(dataVector.size()>0){
				MarginNotificationsData[] data=new MarginNotificationsData[dataVector.size()];
				for(int j=0;j<dataVector.size();j++){
					data[j]=dataVector.get(j);
				}
				notificationsResponse= new MarginNotificationsResponse(data, "");
				// When the server is connected and Resources.PRODUCT_NAME matches the ProductNames
				// value tested here, the request goes over the link for the first checked row's
				// client code, and it is logged only if that write returns true. In every other
				// case, including not connected, it is written to the link fetched with an empty
				// key.
				if(getSendNotifications() && getNotificationsResponse()!=null){
					if(Resources.isServerConnected("", false, true)){
						if(Resources.PRODUCT_NAME==ProductNames.BIPL_DIRECT){
							if(Resources.getServerLink(data[0].getClient(), true, false) != null){
								if(Resources.getServerLink(data[0].getClient(), true, false).writeData(getNotificationsResponse()))
									logger.info("Sending Email Notifications request for Client = "+ txtFilterItem.getText());
							}
						}else
							Resources.getServerLink("", false, true).writeData(getNotificationsResponse());
					}else{
						Resources.getServerLink("", false, true).writeData(getNotificationsResponse());
					}
					
				}
			}
			
			
		}
	}
	
	/**
	 * True only after sendRequest(true).
	 */
	public boolean getSendNotifications(){
		return sendNotification;
	}
	
	public MarginNotificationsResponse getNotificationsResponse() {
		return notificationsResponse;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null drops the standard OK/Cancel bar; Continue and Abort in the dialog area
		// take its place.
		return null;
	}

	/**
	 * May be called off the UI thread. It does nothing before createDialogArea has run or after
	 * the area is disposed, and it acts only on NetOffMarginResponse objects, handing them over
	 * through asyncExec.
	 */
	public void itemAdded(final Object o) {
		if(parent != null){
			if (!parent.isDisposed()) {
				parent.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (o instanceof NetOffMarginResponse) {
							NetOffMarginResponse rsp = (NetOffMarginResponse) o;
								recieveMarginNetOffResponse(rsp);
						} 							
					}
				});
			}
		}	
	}

	public void itemRemoved(Object o) {
		
	}
	
	/**
	 * Only rows currently shown are affected; records hidden by the filter have no table item.
	 */
	public void selectAllCheckboxes() {
		if (cbxSelectAll.getSelection()) {
			TableItem[] item = table_acc.getItems();
			for (int i = 0; i < item.length; i++) {
				item[i].setChecked(true);
			}
		} else {
			TableItem[] item = table_acc.getItems();
			for (int i = 0; i < item.length; i++) {
				item[i].setChecked(false);
			}
		}
	}
	
	/**
	 * Clears and refills the table from data, keeping only records whose field for the current
	 * filter contains the trimmed filter text. The test is a case-sensitive substring check via
	 * lastIndexOf. Example: with filter BRANCH and text "AB", a record with branch "XABY" is kept,
	 * but one with "xaby" is not. Every added row is checked.
	 */
	public void setDataValues(MarginNotificationsData[] data) {
		// remove all table items, if any
		table_acc.removeAll();
		MarginNotificationsData[] tempData=data;
		
		cbxSelectAll.setSelection(true);
		
		if (tempData != null){
			for (int i = 0; i < tempData.length; i++) {
			    // A null field is matched as empty text, so that record passes only when the
			    // filter text is empty.
			    String searchForItem = txtFilterItem.getText().trim();
                String searchIn = "";
                switch(actFilter) {
                case CLIENT:
                    if(tempData[i].getClient()!= null)
                        searchIn = tempData[i].getClient().trim();
                    break;
                case TRADER:
                    if(tempData[i].getTraderName()!= null)
                        searchIn = tempData[i].getTraderName().trim();
                    break;
                case BRANCH:
                    if(tempData[i].getClientBranch()!= null)
                        searchIn = tempData[i].getClientBranch().trim();
                    break;
                default:
                    searchIn = tempData[i].getClient().trim();
                }
				if(searchForItem.equals("") || searchIn.lastIndexOf(searchForItem) != -1){
				// Text columns 1 to 4 are uppercased for display. Numeric cells show blank for
				// zero, which sendRequest reads back as 0.
				TableItem item = new TableItem(table_acc, SWT.NONE);
				item.setChecked(true);

				// Send
				item.setText(0, "");
					
				//client code
				if(tempData[i].getClient() != null)
					item.setText(1, tempData[i].getClient().toUpperCase());
				else item.setText(1, "");
				
				//client name
				if(tempData[i].getClientName() != null)
					item.setText(2, tempData[i].getClientName().toUpperCase());
				else item.setText(2, "");
				
				//Branch
				if(tempData[i].getClientBranch() != null)
					item.setText(3, tempData[i].getClientBranch().toUpperCase());
				else item.setText(3, "");
				
				//trader
				if(tempData[i].getTraderName() != null)
					item.setText(4, tempData[i].getTraderName().toUpperCase());
				else item.setText(4, "");
				
				// Email
				if(tempData[i].getClientEmail() != null)
					item.setText(5, tempData[i].getClientEmail());
				else item.setText(5, "");
				
				//Email CC
				if(tempData[i].getClientEmail2() != null)
					item.setText(6, tempData[i].getClientEmail2());
				else item.setText(6, "");
				
				// Margin Requirement
				if(tempData[i].getCurrentMargin()!= 0)
					item.setText(7, String.valueOf(tempData[i].getCurrentMargin()));
				else item.setText(7, "");
				
				//Margin %
				if(tempData[i].getMarginPercentage()!= 0)
					item.setText(8, String.valueOf(tempData[i].getMarginPercentage()));
				else item.setText(8, "");
				
				// 	Cash Call					
				if(tempData[i].getShortAmt()!= 0)
					item.setText(9, String.valueOf(tempData[i].getShortAmt()));
				else item.setText(9, "");
				
				// Margin Call in last call
				if(tempData[i].getLastCallMargin()!= 0)
					item.setText(10, String.valueOf(tempData[i].getLastCallMargin()));
				else item.setText(10, "");
				
				
				// 	Cash Registered in last call
				if(tempData[i].getLastCallCash()!= 0)
					item.setText(11, String.valueOf(tempData[i].getLastCallCash()));
				else item.setText(11, "");
				
				//  Last Call Time					
				if(tempData[i].getLastCallTime()!= null)
					item.setText(12, Utility.getTimeString(tempData[i].getLastCallTime()));
				else item.setText(12, "");
				
				//   Calls Sent
				if(tempData[i].getCallsSent()!= 0)
					item.setText(13, String.valueOf(tempData[i].getCallsSent()));
				else item.setText(13, "");
				
				// st ex code
				if(tempData[i].getStExCode()!= null)
					item.setText(14, tempData[i].getStExCode());
				else item.setText(14, "");
				}
			}
		}
	}

	/**
	 * setDataValues already filters by the active mode. This pass also disposes rows whose
	 * displayed, uppercased client code lacks the text. getItems returns an array copy, so
	 * disposing an item does not shift the indexes still to be visited.
	 */
	private void searchClients(){
		setDataValues(data);
		TableItem[] item = table_acc.getItems();
		for (int i = 0; i < item.length; i++){
		    String searchForItem = txtFilterItem.getText().trim();
			String searchIn = item[i].getText(1).trim();
			if(!searchForItem.equals("") && searchIn.lastIndexOf(searchForItem) == -1){
				item[i].dispose();
			}
		}
	}

    /**
     * Same as searchClients, but tests column 3, the uppercased branch.
     */
    private void searchBranch() {
        setDataValues(data);
        TableItem[] item = table_acc.getItems();
        for (int i = 0; i < item.length; i++){
            String searchForItem = txtFilterItem.getText().trim();
            String searchIn = item[i].getText(3).trim();
            if(!searchForItem.equals("") && searchIn.lastIndexOf(searchForItem) == -1){
                item[i].dispose();
            }
        }
    }
    
    /**
     * Same as searchClients, but tests column 4, the uppercased trader.
     */
    private void searchTrader() {
        setDataValues(data);
        TableItem[] item = table_acc.getItems();
        for (int i = 0; i < item.length; i++){
            String searchForItem = txtFilterItem.getText().trim();
            String searchIn = item[i].getText(4).trim();
            if(!searchForItem.equals("") && searchIn.lastIndexOf(searchForItem) == -1){
                item[i].dispose();
            }
        }
    }
	/**
	 * The Send column and the numeric and exchange columns (0, 7 to 11 and 14) are set to 50
	 * pixels. Every other column is widened to at least 75 and left alone if already wider.
	 * Example: column 2 at 60 becomes 75 and at 120 stays 120, while column 9 at 100 becomes 50.
	 * The setWidth calls fire columnControlListener, so the reset layout is saved.
	 */
	protected void resizeTableColumn() {
		for(int i=0;i<table_acc.getColumnCount();i++){
			int width=table_acc.getColumn(i).getWidth();
			if(!(i==0||i==7||i==8||i==9||i==10||i==11||i==14||i==15) || (width >= 50 && width <=50)){
				if(width<75)
					table_acc.getColumn(i).setWidth(75);	
			}else{
				table_acc.getColumn(i).setWidth(50);
			}
		}
		
	}
	
	/**
	 * Runs on the UI thread through asyncExec, so it may be called from any thread. The server's
	 * remarks appear in an information box for action 1 and in a warning for action 2; any other
	 * action shows nothing.
	 */
	public void recieveMarginNetOffResponse(final NetOffMarginResponse resp) {
		
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
		
		int action=resp.getAction();
		if(action==1){
			MessageDialog.openInformation(PlatformUI.getWorkbench()
					.getDisplay().getActiveShell(),
					"Margin Net Off", resp.getRemarks());
			
		}else if(action==2){
			MessageDialog.openWarning(PlatformUI
					.getWorkbench().getDisplay().getActiveShell(), 
					"Margin Net Off", resp.getRemarks());
			}
			}
		});
		}
}
