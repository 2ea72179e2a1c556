/*
 * Base for component-tree edit actions that need the tree's display mode; setting a new mode
 * re-runs updateSelection on the current structured selection so subclasses can update their state
 * for that mode.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentTreeDisplayMode;

import org.eclipse.jface.resource.ImageDescriptor;

public class ComponentTreeEditAction extends AbstractEditAction {

	protected ComponentTreeEditAction(String label) {
		super(label);
	}

	protected ComponentTreeEditAction(String label, ImageDescriptor icon) {
		super(label, icon);
	}
	
	private ComponentTreeDisplayMode displayMode;
	
	public void updateDisplayMode(ComponentTreeDisplayMode displayMode) {
		this.displayMode=displayMode;
		updateSelection(getStructuredSelection());
	}

	protected ComponentTreeDisplayMode getDisplayMode() {
		return displayMode;
	}
	

}
