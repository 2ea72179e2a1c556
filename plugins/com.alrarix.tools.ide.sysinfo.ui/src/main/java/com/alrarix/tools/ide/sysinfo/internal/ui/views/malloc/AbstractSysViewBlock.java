/*
 * Defines the base type for the malloc view's blocks: each builds its control once with
 * createControl, then update redraws it for a given process.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractSysViewBlock extends DialogPage {

	public abstract void createControl(Composite parent);
	public abstract void update(ITargetDataElement process);
}
