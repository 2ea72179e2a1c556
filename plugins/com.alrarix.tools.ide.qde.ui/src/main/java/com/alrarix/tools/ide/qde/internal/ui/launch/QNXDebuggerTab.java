/*
 * Narrows the CDT debugger launch tab to debuggers whose platform is "qnx", and always preselects
 * one fixed debugger in the combo box.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.debug.core.ILaunchConfiguration;

public class QNXDebuggerTab extends CDebuggerTab {
	
	public QNXDebuggerTab(boolean attachMode) {
		super(attachMode);
	}
	
	protected boolean validatePlatform(ILaunchConfiguration config, ICDebugConfiguration debugConfig) {
		String debuggerPlatform = debugConfig.getPlatform();
		return debuggerPlatform.equals("qnx"); //$NON-NLS-1$						
	}

	protected void loadDebuggerComboBox(ILaunchConfiguration config, String selection) {
		// The caller's selection is ignored, so this fixed debugger ID is preselected every time.
		super.loadDebuggerComboBox(config, "com.alrarix.tools.ide.qde.debug.core.CDebugger");
	}
}
