/*
 * Stand-in for CDT's CoreFileDebuggerTab (CDT is not served): the Debugger tab of core file launches: the gdb to use and the core file.
 */
package org.eclipse.cdt.dsf.gdb.internal.ui.launching;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CoreFileDebuggerTab extends AbstractLaunchConfigurationTab {
	private static final String GDB = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME"; //$NON-NLS-1$
	private Text gdb;
	private Text core;

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		setControl(comp);
		gdb = field(comp, "GDB debugger:"); //$NON-NLS-1$
		core = field(comp, "Core file:"); //$NON-NLS-1$
	}

	private Text field(Composite comp, String label) {
		new Label(comp, SWT.NONE).setText(label);
		Text t = new Text(comp, SWT.SINGLE | SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		t.addModifyListener(e -> updateLaunchConfigurationDialog());
		return t;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(GDB, "gdb"); //$NON-NLS-1$
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			gdb.setText(config.getAttribute(GDB, "gdb")); //$NON-NLS-1$
			core.setText(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(GDB, gdb.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, core.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE);
	}

	@Override
	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}
}
