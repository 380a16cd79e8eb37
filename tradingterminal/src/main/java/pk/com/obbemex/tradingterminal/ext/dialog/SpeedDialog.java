/*
 * Shows a modal dialog whose checkbox and slider write straight into the static fields
 * MarqueeTickerView.leftToRight and MarqueeTickerView.timeInterval, which the ticker view also
 * uses. The controls start from those fields' current values, and each change is stored as soon as
 * it is made.
 */
package pk.com.obbemex.tradingterminal.ext.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;

import pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView;

/**
 * Dialog Box to control the speed and direction of the ticker.
 *
 * */
public class SpeedDialog extends Dialog {
	private Composite parent;
	private Composite content;
	private Button jcbDirection;
	private Slider speedSlider;


	public SpeedDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		newShell.setText("Speed Dialog");
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		this.parent = parent;
		content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));

		jcbDirection = new Button(content, SWT.CHECK);
		jcbDirection.setText("Move the ticker left to right");
		// The checkbox starts from the shared direction flag, so it shows the ticker's current
		// direction.
		jcbDirection.setSelection(MarqueeTickerView.leftToRight);
		jcbDirection.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent theEvent) {
				// The flag is written on every toggle, not on OK, so pressing Cancel does not undo
				// a change.
				if (jcbDirection.getSelection()) {
					MarqueeTickerView.leftToRight = true;
				} else {
					MarqueeTickerView.leftToRight = false;
				}
			}
		});

		speedSlider = new Slider(content, SWT.HORIZONTAL);
		speedSlider.setSelection(MarqueeTickerView.timeInterval);
		speedSlider.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Example: selection 3 or 5 stores 5, and selection 6 stores 6, so the stored
				// interval is never below 5.
				if (speedSlider.getSelection() > 5) {
					MarqueeTickerView.timeInterval = speedSlider.getSelection();
				} else {
					// limit the slider to a positive value bigger than zero
					MarqueeTickerView.timeInterval = 5;
				}
			}

			// Only widgetSelected updates the interval.
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		return content;
	}
}
