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
	
	Button btnLockSoundAlert;
	Text txtLockSoundFile;
	Button btnBrowseLockSoundFile;
	Button btnLockNotificationAlert;
	Button btnLockTimeable;
	Spinner lockNotificationTime;
	Button btnLockCloseable;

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
		cmpNorth.setLayout(new GridLayout(4,false));
		cmpNorth.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		cmpNorth.setText("Sound Alert Setting");
		
		btnLockSoundAlert = new Button(cmpNorth,SWT.CHECK);
		btnLockSoundAlert.setText("Enable KSE Announcement");
		btnLockSoundAlert.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,4,1));
		Label label  = new Label(cmpNorth,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		label = new Label(cmpNorth,SWT.NONE);
		label.setText("Sound File Name");
		txtLockSoundFile = new Text(cmpNorth,SWT.BORDER);
		txtLockSoundFile.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		txtLockSoundFile.setEnabled(false);
		btnBrowseLockSoundFile = new Button(cmpNorth,SWT.PUSH);
		btnBrowseLockSoundFile.setText("Browse");
		btnBrowseLockSoundFile.setEnabled(false);
		
		Group cmpCenter = new Group(parent,SWT.SHADOW_ETCHED_IN);
		cmpCenter.setLayout(new GridLayout(1,false));
		cmpCenter.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		cmpCenter.setText("Notification Alert Setting");
		Composite cmpCenterTop = new Composite(cmpCenter,SWT.NONE);
		cmpCenterTop.setLayout(new GridLayout(4,false));
		cmpCenterTop.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		
		btnLockNotificationAlert = new Button(cmpCenterTop,SWT.CHECK);
		btnLockNotificationAlert.setText("Enable KSE Announcement");
		btnLockNotificationAlert.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,4,1));
		// the notification options are only editable while notifications are enabled
		btnLockNotificationAlert.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				if(btn.getSelection()) {
					btnLockCloseable.setEnabled(true);
					btnLockTimeable.setEnabled(true);
				}
				else {
					btnLockCloseable.setEnabled(false);
					btnLockTimeable.setEnabled(false);
				}
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		
		btnLockTimeable = new Button(cmpCenterTop,SWT.RADIO);
		btnLockTimeable.setText("Notification time");
		lockNotificationTime = new Spinner(cmpCenterTop,SWT.BORDER);
		lockNotificationTime.setMinimum(5);
		lockNotificationTime.setMaximum(60);
		lockNotificationTime.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,false));
		lockNotificationTime.setToolTipText("");
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setText("seconds");
		
		label = new Label(cmpCenterTop,SWT.NONE);
		label.setLayoutData(new GridData(15,0));
		
		btnLockCloseable = new Button(cmpCenterTop,SWT.RADIO);
		btnLockCloseable.setText("Block on open");
		btnLockCloseable.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,true,false,3,1));
		loadDefaultValues();
		
		return parent;
	}

	private void loadDefaultValues() {
		btnLockSoundAlert.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_SOUND_ALERT_BOOL"));
		txtLockSoundFile.setText(getPreferenceStore().getString("ANNOUNCEMENT_SOUND_ALERT_FILE_PATH"));
		btnLockNotificationAlert.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL"));
		btnLockTimeable.setSelection(getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));
		lockNotificationTime.setSelection(getPreferenceStore().getInt("ANNOUNCEMENT_NOTIFICATION_TIME"));
		btnLockCloseable.setSelection(!getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL"));
		
		if(!getPreferenceStore().getBoolean("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL")) {
			btnLockCloseable.setEnabled(false);
			btnLockTimeable.setEnabled(false);
		}
		else {
			btnLockCloseable.setEnabled(true);
			btnLockTimeable.setEnabled(true);
		}
	}
	
	@Override
	public boolean performOk() {
		getPreferenceStore().setValue("ANNOUNCEMENT_SOUND_ALERT_BOOL",btnLockSoundAlert.getSelection());
		getPreferenceStore().setValue("ANNOUNCEMENT_SOUND_ALERT_FILE_PATH",txtLockSoundFile.getText());
		getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_ALERT_BOOL",btnLockNotificationAlert.getSelection());
		if(btnLockNotificationAlert.getSelection()) {
			if(btnLockTimeable.getSelection()) {
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_TIME",lockNotificationTime.getSelection());
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL",true);
			}else{
				getPreferenceStore().setValue("ANNOUNCEMENT_NOTIFICATION_CLOSEABLE_BOOL",false);
			}
		}
		return super.performOk();
	}

	protected void performDefaults() {
		btnLockSoundAlert.setSelection(false);
		txtLockSoundFile.setText("data/ding.wav");
		btnLockNotificationAlert.setSelection(true);
		btnLockCloseable.setEnabled(true);
		btnLockTimeable.setEnabled(true);
		lockNotificationTime.setSelection(5);
		btnLockCloseable.setSelection(false);
		btnLockTimeable.setSelection(true);
	}

}
