/*
 * Fills the block contract with empty bodies, so this block builds no control and ignores every
 * process passed to update.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.swt.widgets.Composite;

public class AllocatorBandUtilizationHistory extends AbstractSysViewBlock {

	public void createControl(Composite parent) {
		
	}

	public void update(ITargetDataElement process) {
		
	}
}
