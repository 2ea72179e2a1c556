package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.cdt.launch.ui.CMainCoreTab;
import org.eclipse.swt.widgets.Composite;

public class QNXCoreMainTab extends CMainCoreTab {

	/**
	 * Drops the build option group and build configuration combo from the inherited main tab.
	 */
	@Override
	protected void createBuildOptionGroup(Composite parent, int colSpan) {
		// No need for this
	}

	@Override
	protected void createBuildConfigCombo(Composite parent, int colspan) {
		// No need for this
	}

}
