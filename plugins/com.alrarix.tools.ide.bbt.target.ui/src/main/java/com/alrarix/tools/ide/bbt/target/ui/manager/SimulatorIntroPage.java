/*
 * Builds the welcome panel that the simulator tab shows when no simulator exists yet: a white page
 * whose one column holds a header, OS-specific setup text, a link that opens the clicked link
 * target in the system's associated program, a note on how to continue, and a button that moves
 * the tab's page stack on to the download page. The page keeps no state of its own and reaches
 * back only to its SimulatorTab, for the header font and for page switching.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class SimulatorIntroPage extends Composite {

	public SimulatorIntroPage(final SimulatorTab container, Composite parent, int style) {
		super(parent, style);

		Display display = this.getDisplay();

		Color backgroundColor = display.getSystemColor(SWT.COLOR_WHITE);

		this.setLayout(new CenteredLayout(50, 100, SWT.CENTER, SWT.CENTER));
		this.setBackground(backgroundColor);


		Composite content = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		layout.verticalSpacing = 20;

		content.setLayout(layout);
		content.setBackground(backgroundColor);
		
		
		// The header font comes from the container, so SimulatorTab must build its fonts before
		// this page exists; openIntroPage is only reached after createContent has made them.
		final Label header = new Label(content, SWT.NONE);
		header.setText(Messages.SimulatorIntroPage_Hello_Developer);
		header.setBackground(backgroundColor);
		header.setFont(container.getHeaderFont());
		
		

		// The text is set further down once the OS is known; SWT.WRAP together with a horizontally
		// grabbing FILL layout lets long text wrap to the column width instead of widening the
		// page.
		Label instructions = new Label(content, SWT.WRAP);
		instructions.setBackground(backgroundColor);
		instructions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		

		Link getVmware = new Link(content, SWT.NONE);
		getVmware.setBackground(backgroundColor);
		// In a Link selection event, e.text carries the href of the clicked anchor (or its text
		// when there is no href), which is passed straight to the system launcher.
		getVmware.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch(e.text);
			}
		});

		// Only macOS gets the Fusion wording; every other OS gets the Player wording. The "{0}{1}"
		// pattern joins the two messages with no separator, so any spacing must live in the
		// messages themselves.
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			instructions.setText(NLS.bind("{0}{1}", Messages.SimulatorIntroPage_Try_Simulator, Messages.SimulatorIntroPage_Require_VMware_Fusion)); //$NON-NLS-1$

			getVmware.setText(Messages.SimulatorIntroPage_Get_VMware_Fusion);
		} else {
			instructions.setText(NLS.bind("{0}{1}", Messages.SimulatorIntroPage_Try_Simulator, Messages.SimulatorIntroPage_Need_VMware_Player)); //$NON-NLS-1$
			getVmware.setText(Messages.SimulatorIntroPage_Get_VMware_Player);
		}

		
		

		Label instructionsToContinue = new Label(content, SWT.WRAP);		
		instructionsToContinue.setText(Messages.SimulatorIntroPage_Continue_VMware);
		instructionsToContinue.setBackground(backgroundColor);
		instructionsToContinue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button button = new Button(content, SWT.FLAT);
		button.setText(Messages.SimulatorIntroPage_Begin_Sim_Setup);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		button.setImage(BBTTargetUI.getDefault().getImageRegistry().get("simdevice")); //$NON-NLS-1$
		// Pressing the button swaps the visible page in the tab's stack to the download page,
		// creating that page on first use.
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				container.openDownloadPage();
			}
		});



	}

}
