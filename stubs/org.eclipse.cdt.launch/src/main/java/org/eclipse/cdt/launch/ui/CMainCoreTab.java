/*
 * Stand-in for CDT's CMainCoreTab (CDT is not served): the Main tab of C/C++ core file launches: project, program and core file.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CMainCoreTab extends CMainTab {
	protected Text fCoreText;

	public CMainCoreTab() {
		super(0);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite comp = new Composite((Composite) getControl(), SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(comp, SWT.NONE).setText("Core file:"); //$NON-NLS-1$
		fCoreText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		fCoreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCoreText.addModifyListener(e -> updateLaunchConfigurationDialog());
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		super.initializeFrom(config);
		try {
			fCoreText.setText(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		super.performApply(config);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, fCoreText.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE);
	}
}
