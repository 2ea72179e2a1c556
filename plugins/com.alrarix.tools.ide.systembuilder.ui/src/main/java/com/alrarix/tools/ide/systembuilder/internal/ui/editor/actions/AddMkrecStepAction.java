/*
 * Adds a Make Record step, supplying only its label and model class to the inherited step-adding
 * logic.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

public class AddMkrecStepAction extends AddProcessStepAction<Mkrec> {

	public AddMkrecStepAction() {
		super("Make Record", SystemPackage.Literals.MKREC);
	}
	
}
