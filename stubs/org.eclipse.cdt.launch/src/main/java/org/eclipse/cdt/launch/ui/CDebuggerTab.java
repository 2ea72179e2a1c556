/*
 * Stand-in for CDT's CDebuggerTab (CDT is not served): the Debugger tab of C/C++ launches: the debugger (from org.eclipse.cdt.debug.core.CDebugger) and whether to stop at main.
 */
package org.eclipse.cdt.launch.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lists the debuggers contributed under CDebugger in a read-only combo, plus a stop-at-main
 * checkbox when not in attach mode. Unlike CDT's tab, it shows no settings page for the chosen
 * debugger.
 */
public class CDebuggerTab extends AbstractLaunchConfigurationTab {
	protected final boolean fAttachMode;
	protected Combo fDCombo;
	protected Button fStopInMain;
	private final List<String> ids = new ArrayList<>();

	public CDebuggerTab(boolean attachMode) {
		fAttachMode = attachMode;
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		setControl(comp);
		new Label(comp, SWT.NONE).setText("Debugger:"); //$NON-NLS-1$
		fDCombo = new Combo(comp, SWT.READ_ONLY | SWT.DROP_DOWN);
		fDCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDCombo.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		if (!fAttachMode) {
			fStopInMain = new Button(comp, SWT.CHECK);
			fStopInMain.setText("Stop on startup at main"); //$NON-NLS-1$
			fStopInMain.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		}
	}

	protected boolean validatePlatform(ILaunchConfiguration config, ICDebugConfiguration debugConfig) {
		// This accepts every debugger. CDT's tab instead checks each debugger's supported
		// platforms against the configuration and leaves out those that do not match.
		return true;
	}

	/** Fills the debugger list from the contributed debuggers and selects one. */
	protected void loadDebuggerComboBox(ILaunchConfiguration config, String selection) {
		ids.clear();
		fDCombo.removeAll();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CDebugCorePlugin.PLUGIN_ID, "CDebugger")) { //$NON-NLS-1$
			ICDebugConfiguration dc = CDebugCorePlugin.getDefault().getDebugConfiguration(e.getAttribute("id")); //$NON-NLS-1$
			if (dc != null && validatePlatform(config, dc)) {
				ids.add(e.getAttribute("id")); //$NON-NLS-1$
				fDCombo.add(dc.getName());
			}
		}
		int at = ids.indexOf(selection);
		fDCombo.select(at >= 0 ? at : 0);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			loadDebuggerComboBox(config, config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "")); //$NON-NLS-1$
			if (fStopInMain != null)
				fStopInMain.setSelection(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN,
						ICDTLaunchConfigurationConstants.DEBUGGER_STOP_AT_MAIN_DEFAULT));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		int at = fDCombo.getSelectionIndex();
		if (at >= 0 && at < ids.size())
			config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, ids.get(at));
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE,
				fAttachMode ? ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH : ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
		if (fStopInMain != null)
			config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, fStopInMain.getSelection());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE,
				fAttachMode ? ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH : ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, ICDTLaunchConfigurationConstants.DEBUGGER_STOP_AT_MAIN_DEFAULT);
	}

	@Override
	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_DEBUGGER_TAB);
	}
}
