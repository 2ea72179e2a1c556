/*
 * Adds a Combine Images (Mkimage) step to a process phase, but only when the inherited checks pass
 * and the phase does not already hold an Mkimage step, so this action never adds a second one to
 * the same phase.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicates;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.utils.collect.Iterables2;

public class AddMkimageStepAction extends AddProcessStepAction<Mkimage> {

	public AddMkimageStepAction() {
		super("Combine Images", SystemPackage.Literals.MKIMAGE);
	}
	
	@Override
	protected boolean canCreateStep(ProcessPhase phase) {
		if (super.canCreateStep(phase)) {
			if (!Iterables2.exists(phase.getStep(), Predicates.instanceOf(Mkimage.class))) {
				return true;
			}
		}
		return false;
	}
	

}
