/*
 * A stock liquidation form: the user picks a program and a date, then sends a
 * LiquidateHoldingRequest to the server, and the server's reply shows in a status line. The
 * constructor registers the dialog as an observer of the repository's misc messages list, and
 * cancelPressed and close remove it. Replies reach itemAdded, which moves to the UI thread before
 * changing widgets. The program list comes from Resources.progResponse, or a ProgramsRequest is
 * sent when that is null. The request object is created in createDialogArea, so okPressed and the
 * calendar handler depend on the dialog area having been built.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.messages.LiquidateHoldingRequest;
import pk.com.obbemex.messages.LiquidateHoldingResponse;
import pk.com.obbemex.messages.ProgramsData;
import pk.com.obbemex.messages.ProgramsRequest;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.ui.WidgetFactory;

public class LiquidateStockDialog extends Dialog implements ICollectionObserver{

	private Logger logger = Logger
			.getLogger(LiquidateStockDialog.class);
	private ComboViewer comboViewerBatch;
	private Combo cmbBatch;
	private Font font_bold_18;
	private Color alert_primary_fg;
	Text txtDate;
	private Button btnSetDate;
	/**
	 * Created once per dialog area and reused for every send; the calendar OK handler changes its
	 * date and okPressed sets its program.
	 */
	LiquidateHoldingRequest liquidateRequest;
	/**
	 * Holds the program chosen in the combo, and stays null until a selection is made; okPressed
	 * refuses to send while it is null.
	 */
	public ProgramsData curPurogram;
	private Button btnLiquidate;
	/**
	 * Used only to show the initial system date in the date field.
	 */
	private static final DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
	Text txtStatus;
	/**
	 * The system date captured when the area is built; okPressed uses it if the request's date is
	 * null, which happens when calendar text fails to parse.
	 */
	public Date curDate;
	public Color alert_success_fg;
	public Color alert_danger_fg;

	/**
	 * Observer registration happens at construction, before any widget exists, and lasts until
	 * cancelPressed or close removes it.
	 */
	public LiquidateStockDialog() {
		super(Display.getDefault().getActiveShell());
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
	}
	
	/**
	 * The bar holds only Cancel; the liquidate action is a button inside the dialog area that
	 * calls okPressed directly.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout());
		createButton(parent, IDialogConstants.CANCEL_ID,"Cancel", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);

		final Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		alert_success_fg = new Color(null, 139, 195, 74);
		alert_danger_fg = new Color(null, 217, 48, 37);
		
		// Deferred until the current UI event finishes; it asks the server for programs only when
		// no list is cached.
		area.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if(Resources.progResponse == null)
						requestProgramsList();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		
		alert_primary_fg = new Color(null, 52, 99, 183);
		 font_bold_18 = WidgetFactory.font_registry.get("FONT_18_BOLD");
		 
		final Label labelHead = new Label(composite, SWT.NONE);
		labelHead.setFont(font_bold_18);
		labelHead.setForeground(alert_primary_fg);
		labelHead.setText("Stock Liquidation Request");
		
		
		Composite centerComposite = new Composite(composite, SWT.NONE);
		centerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		centerComposite.setLayout(new GridLayout(3, false));
		
		new GridData(100, 15);
		
		// Shared by the date field and the combo so each takes two of the three grid columns,
		// leaving the third for the button beside it.
		final GridData twoSpanGridData = new GridData();
		twoSpanGridData.grabExcessHorizontalSpace = true;
		twoSpanGridData.grabExcessVerticalSpace = false ;
		twoSpanGridData.horizontalSpan = 2 ;
		twoSpanGridData.widthHint = 200;
		twoSpanGridData.heightHint = 22;
		
		liquidateRequest = new LiquidateHoldingRequest();
		txtDate = new Text(centerComposite, SWT.READ_ONLY);
		txtDate.setLayoutData(twoSpanGridData);
		
		// The system date is preset on the request as well as shown, so sending without opening
		// the calendar uses it.
		curDate = Resources.systemDate;
		txtDate.setText(df.format(curDate));
		liquidateRequest.setDate(curDate);

		btnSetDate = new Button(centerComposite, SWT.PUSH);
		btnSetDate.setText("Date");
		btnSetDate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		

		comboViewerBatch = new ComboViewer(centerComposite, SWT.READ_ONLY);
		comboViewerBatch.setContentProvider(new ArrayContentProvider());
		// Input is set from Resources.progResponse through an ArrayContentProvider, so each
		// element is cast to ProgramsData and shown by program name.
		comboViewerBatch.setLabelProvider(new ColumnLabelProvider(){
			public String getText(Object element) {
				return ((ProgramsData)element).getProgramName();
			}
		});
		cmbBatch = comboViewerBatch.getCombo();
		cmbBatch.setLayoutData(twoSpanGridData);
		
		// Clears the previous status and stores the first selected element; an empty selection
		// sets curPurogram back to null.
		comboViewerBatch.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				txtStatus.setText("");
				IStructuredSelection selectionObject = (IStructuredSelection) event.getSelection();  
		        Object o = selectionObject.getFirstElement();
		        LiquidateStockDialog.this.curPurogram =  (ProgramsData) o;
			}
		});
		
		btnLiquidate = new Button(centerComposite, SWT.PUSH);
		btnLiquidate.setText("Liquidate Stock");
		// Calls okPressed directly instead of going through the button bar, so the dialog stays
		// open to show the result.
		btnLiquidate.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		
		// Makes the status text span the whole row; the width hint of 343 fits inside the initial
		// width of 400.
		final GridData gridThreeSpan = new GridData();
		gridThreeSpan.grabExcessHorizontalSpace = false;
		gridThreeSpan.horizontalSpan = 3;
		gridThreeSpan.widthHint = 343;
		gridThreeSpan.heightHint = 20;
		
		// This label takes the first cell of a new row; txtStatus spans three columns and cannot
		// fit beside it, so it moves to the following row.
		Label labelEmpty = new Label(centerComposite, SWT.NONE);
		txtStatus = new Text(centerComposite, SWT.READ_ONLY);
		txtStatus.setLayoutData(gridThreeSpan);
		
		btnSetDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A separate calendar shell whose open() returns at once, so the chosen date is
				// applied only in the OK listener below.
				final Shell dialog = new Shell(Display.getDefault().getActiveShell());
				dialog.setLayout(new GridLayout(1, true));
			
				dialog.setActive();
				dialog.setText("Calendar");
				dialog.setLocation(520, 250);
				
				final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
				final String activeDate = (calendar.getMonth()+1) + "/" + calendar.getDay() + "/" + calendar.getYear();
				
				
				 new Label(dialog, SWT.NONE);
	             new Label(dialog, SWT.NONE);
	             final Button ok = new Button(dialog, SWT.PUSH);
	             ok.setText("OK");
	             ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	             ok.addSelectionListener(new SelectionAdapter() {
	 				@Override
	 					public void widgetSelected(SelectionEvent e) {
	 						// DateTime months start at zero, hence the +1: month index 2 and day 5
	 						// give "3/5/" plus the year, which the MM/dd/yyyy parser still
	 						// accepts.
	 						String dateString = (calendar.getMonth() + 1) + "/" + calendar.getDay() + "/" + calendar.getYear();
	 						Date cDate = covertStringToDate(dateString);
	 						// Recreates the request if it is missing, so setDate always has a
	 						// target.
	 						if(liquidateRequest == null)
	 							liquidateRequest = new LiquidateHoldingRequest();
	 						liquidateRequest.setDate(cDate);
	 						// The field shows the unpadded string built above, not the df format
	 						// used for the initial date.
	 						txtDate.setText(dateString);
	 						
	 						dialog.close();
	 					}

	 				});
	             
	             dialog.setDefaultButton(ok);
	             dialog.pack();
	             dialog.open();

				
			
			}

			// Returns null when parsing fails; that null is stored as the request date, and
			// okPressed later replaces it with curDate.
			public Date covertStringToDate(String str) {
				DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				Date date = null;
				try {
					date = df.parse(str);
					return date;
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				return null;
			}
		});
		
		// Runs after the area is built and fills the combo from the cached program list; with no
		// cache it sends another program request.
		area.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if(Resources.progResponse != null) {
						comboViewerBatch .setInput(Resources.progResponse);
					 }
					else{
						requestProgramsList();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		
		return area;
	}

	/**
	 * A false return from writeData and any exception are only logged; itemAdded fills the combo
	 * when the program response arrives.
	 */
	public void requestProgramsList() {
		try {
			if(!Resources.getServerLink("", true, false).writeData(new ProgramsRequest())){
				logger.info("No Program Fetched, Because server is not connected");
			} 
		} catch (Exception e) {
			logger.info("Program Fetched Exception" + e.getMessage());
		}
	}

	/**
	 * Unregisters before the superclass closes the dialog.
	 */
	@Override
	protected void cancelPressed() 
	{
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		super.cancelPressed();
	}
	
	@Override
	public boolean close() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
		return super.close();
	}
	
	/**
	 * Does not call super, so the dialog stays open. The button is disabled to block repeat sends
	 * until itemAdded re-enables it, or re-enabled at once if no program is chosen or the request
	 * could not be sent.
	 */
	protected void okPressed() 
	{ 
		btnLiquidate.setEnabled(false);
		if(curPurogram != null) {
			liquidateRequest.setProgram(curPurogram);
			// Falls back to the system date when the calendar produced no parsable date.
			Date date = liquidateRequest.getDate();
			if(date == null)
				liquidateRequest.setDate(curDate);
			
			// writeData reports whether the request went out: true shows a green "sent" message,
			// false shows a red one.
			if (Resources.getServerLink("", false, true).writeData(liquidateRequest)) {
				logger.info("Liquidate Request has been sent!");
				txtStatus.setText("Liquidate Request has been sent!");
				txtStatus.setForeground(alert_success_fg);
				txtStatus.setEnabled(false);
			}
			else {
				logger.info("NO Server Link For Liquidate Request sending!");
				txtStatus.setText("NO Server Link For Liquidate Request sending!");
				txtStatus.setForeground(alert_danger_fg);
				btnLiquidate.setEnabled(true);
			}
		}
		else {
			btnLiquidate.setEnabled(true);
			MessageDialog.openError(null, "Invalid Form Fill", "Please Provide Program Selection!");
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Liquidate Stock");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 260);
	}

	/**
	 * Called for every misc message and acts only on LiquidateHoldingResponse. It updates the
	 * status on the UI thread by isStatus and re-enables the Liquidate button in either case.
	 */
	@Override
	public void itemAdded(final Object o) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
					if(o instanceof ProgramsResponse && !cmbBatch.isDisposed())
						comboViewerBatch.setInput(Resources.progResponse);
					if(o instanceof LiquidateHoldingResponse)			
					{
						LiquidateHoldingResponse response = (LiquidateHoldingResponse)o;
						if(response.isStatus()) {
							txtStatus.setText("Confirmation Liquidate Stock Posted Successfully");
							txtStatus.setForeground(alert_success_fg);
						}
						else {
							txtStatus.setText("Confirmation Liquidate Stock Service Not Available!");
							txtStatus.setForeground(alert_danger_fg);
						}
						btnLiquidate.setEnabled(true);
					}

			}	
			
		});
	}

	/**
	 * Removals from the list need no action here.
	 */
	@Override
	public void itemRemoved(Object o) {
		return;
	}
}
