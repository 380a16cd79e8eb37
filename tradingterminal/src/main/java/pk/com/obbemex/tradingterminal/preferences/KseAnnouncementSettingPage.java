/*
 * Edits the announcement alert settings held in the core plugin's preference store, as a workbench
 * preference page. init sets the store, createContents builds two groups of widgets and fills them
 * from the store through loadDefaultValues, and performOk writes the widget state back.
 * performDefaults resets only the widgets, so the store changes only on OK. The notification
 * checkbox controls whether the two radio options can be edited, both at load time and through a
 * selection listener.
 */
package pk.com.obbemex.tradingterminal.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import pk.com.obbemex.tradingterminal.core.CorePlugin;

public class KseAnnouncementSettingPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * These are assigned in createContents and read by every other method and the listener, so
	 * none of those may run before createContents.
	 */
	Button btnSoundAlert;
	Text txtSoundFile;
	Button btnBrowseSoundFile;
	Button btnNotificationAlert;
	Button btnTimeable;
	Spinner notificationTime;
	Button btnCloseable;

	public KseAnnouncementSettingPage() {
	}

	public KseAnnouncementSettingPage(String title) {
		super(title);
	}

	public KseAnnouncementSettingPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		Group cmpNorth = new Group(parent,SWT.SHADOW_ETCHED_IN);
		// The checkbox spans all four columns. The next row holds a 15-pixel empty label as an
		// indent, the caption, the stretching text field and the Browse button.
		cmpNorth.setLayout(new GridLayout(4,false));
		cmpNorth.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		cmpNorth.setText("Sound Alert Setting");
		
		btnSoundAlert = new Button(cmpNorth,SWT.CHECK);
		btnSoundAlert.setText("Enable KSE Announcement");
		btnSoundAlert.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,4,1));
		Label label  = new Label(cmpNorth,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		label = new Label(cmpNorth,SWT.NONE);
		label.setText("Sound File Name");
		txtSoundFile = new Text(cmpNorth,SWT.BORDER);
		txtSoundFile.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		txtSoundFile.setEnabled(false);
		btnBrowseSoundFile = new Button(cmpNorth,SWT.PUSH);
		btnBrowseSoundFile.setText("Browse");
		btnBrowseSoundFile.setEnabled(false);
		
		Group cmpCenter = new Group(parent,SWT.SHADOW_ETCHED_IN);
		cmpCenter.setLayout(new GridLayout(1,false));
		cmpCenter.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		cmpCenter.setText("Notification Alert Setting");
		Composite cmpCenterTop = new Composite(cmpCenter,SWT.NONE);
		// The checkbox spans all four columns. The timed row is indent, radio, spinner and
		// "seconds", and the blocking row is indent plus a radio spanning three columns.
		cmpCenterTop.setLayout(new GridLayout(4,false));
		cmpCenterTop.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		
		btnNotificationAlert = new Button(cmpCenterTop,SWT.CHECK);
		btnNotificationAlert.setText("Enable KSE Announcement");
		btnNotificationAlert.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,4,1));
		// the notification options are only editable while notifications are enabled
		btnNotificationAlert.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				if(btn.getSelection()) {
					btnCloseable.setEnabled(true);
					btnTimeable.setEnabled(true);
				}
				else {
					btnCloseable.setEnabled(false);
					btnTimeable.setEnabled(false);
				}
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		
		// Both radios share cmpCenterTop as parent, so SWT keeps at most one of them selected.
		btnTimeable = new Button(cmpCenterTop,SWT.RADIO);
		btnTimeable.setText("Notification time");
		notificationTime = new Spinner(cmpCenterTop,SWT.BORDER);
		// Spinner clamps out-of-range values into 5–60, so a stored 0 shows as 5.
		notificationTime.setMinimum(5);
		notificationTime.setMaximum(60);
		notificationTime.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,false));
		notificationTime.setToolTipText("");
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setText("seconds");
		
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		
		btnCloseable = new Button(cmpCenterTop,SWT.RADIO);
		btnCloseable.setText("Block on open");
		btnCloseable.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,3,1));
		// Runs last because it writes to every widget field created above.
		loadDefaultValues();
		
		return parent;
	}

	/**
	 * The two radios both come from the single CLOSEABLE key: true selects "Notification time" and
	 * false selects "Block on open".
	 */
	private void loadDefaultValues() {
		btnSoundAlert.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_SOUND_ALERT_BOOL"));
		txtSoundFile.setText(getPreferenceStore().getString("ANNOUNCEMENT_SOUND_ALERT_FILE_PATH"));
		btnNotificationAlert.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL"));
		btnTimeable.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));
		notificationTime.setSelection(getPreferenceStore().getInt("ANNOUNCEMENT_NOTIFICATION_TIME"));
		btnCloseable.setSelection(!getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));
		
		// Repeats the listener's rule so the radios start disabled when notifications are off in
		// the store, not only after a click.
		if(!getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL")) {
			btnCloseable.setEnabled(false);
			btnTimeable.setEnabled(false);
		}
		else {
			btnCloseable.setEnabled(true);
			btnTimeable.setEnabled(true);
		}
	}
	
	@Override
	public boolean performOk() {
		getPreferenceStore().setValue("ANNOUNCEMENT_SOUND_ALERT_BOOL",btnSoundAlert.getSelection());
		getPreferenceStore().setValue("ANNOUNCEMENT_SOUND_ALERT_FILE_PATH",txtSoundFile.getText());
		getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL",btnNotificationAlert.getSelection());
		// With notifications off, neither the time nor the closeable flag is written, so their
		// earlier stored values survive and reappear on the next load.
		if(btnNotificationAlert.getSelection()) {
			// Example: timed radio selected with the spinner at 20 stores time 20 and closeable
			// true. With "Block on open" selected, only closeable false is stored and the spinner
			// value is discarded.
			if(btnTimeable.getSelection()) {
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_TIME",notificationTime.getSelection());
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL",true);
			}else{
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL",false);
			}
		}
		return super.performOk();
	}

	/**
	 * Enables both radios directly, because setSelection on the checkbox does not fire its
	 * selection listener.
	 */
	protected void performDefaults() {
		btnSoundAlert.setSelection(false);
		txtSoundFile.setText("data/ding.wav");
		btnNotificationAlert.setSelection(true);
		btnCloseable.setEnabled(true);
		btnTimeable.setEnabled(true);
		notificationTime.setSelection(5);
		btnCloseable.setSelection(false);
		btnTimeable.setSelection(true);
	}

}
