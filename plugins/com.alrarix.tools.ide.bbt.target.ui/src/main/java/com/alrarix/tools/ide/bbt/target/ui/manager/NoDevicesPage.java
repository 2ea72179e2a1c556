/*
 * Builds the placeholder shown for an empty device list: a large bold greeting, a wrapping hint
 * and a button whose selection asks the given DeviceTab to open its wizard. The header font is
 * derived from the shell font and is disposed together with this composite.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Content shown when the device list is empty.
 *
 */
public class NoDevicesPage extends Composite {

	/**
	 * Create the content
	 */
	public NoDevicesPage(final DeviceTab deviceTab, Composite parent, int style) {
		super(parent, style);
		final Font headerFont;
		FontData[] fds = getShell().getFont().getFontData();
		for (FontData fd : fds) {
			// Each FontData copy is enlarged by 8 points and made bold, so a 9-point shell font
			// becomes 17-point bold; getFontData returns copies, so the shell font itself is
			// unchanged.
			fd.setHeight(fd.getHeight()+8);
			fd.setStyle(SWT.BOLD);
		}
	
		headerFont = new Font(getDisplay(), fds);
		// The font is an operating-system resource created here, so it is released when this
		// composite is disposed.
		addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				headerFont.dispose();
			}
		});
	
		// The background matches the parent so the page blends in, and the layout centers the
		// single contents composite.
		setBackground(parent.getBackground());
		setLayout(new CenteredLayout(50,100,SWT.CENTER, SWT.CENTER));

		final Composite contents = new Composite(this,SWT.NONE);
		contents.setBackground(getBackground());
		contents.setLayout(new GridLayout(1,true));
		Label lbl = new Label(contents, SWT.NONE);
		lbl.setText(Messages.DeviceTab_Hello_Developer);
		lbl.setFont(headerFont);
		lbl.setLayoutData(new GridData());
		lbl.setBackground(contents.getBackground());

		lbl = new Label(contents,SWT.WRAP);
		lbl.setText(Messages.DeviceTab_Setup_Device_Hint_Below);
		
		// Grabbing horizontal space lets the SWT.WRAP label wrap at the column width instead of
		// growing into one long line.
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lbl.setBackground(contents.getBackground());
		final Button setupDevBn = new Button(contents, SWT.FLAT);
		// The image comes from the plugin's image registry by key; if the key is absent, the
		// registry returns null and the button shows only text.
		setupDevBn.setImage(BBTTargetUI.getDefault().getImageRegistry().get("qdevice"));
		setupDevBn.setText(Messages.DeviceTab_Setup_New_Device);
		GridData setupBnGD = new GridData();
		setupBnGD.verticalIndent = 15;
		setupBnGD.horizontalAlignment = SWT.CENTER;
		setupDevBn.setLayoutData(setupBnGD);
		setupDevBn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deviceTab.openWizard();
			}
			
		});
	}
}
