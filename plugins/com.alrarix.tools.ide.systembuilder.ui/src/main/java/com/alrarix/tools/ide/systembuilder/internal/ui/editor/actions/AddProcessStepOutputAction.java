/*
 * Adds an output file to the selected process step. Each step may have only one output, and
 * Cleanup steps get none.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.jface.resource.ImageDescriptor;

public class AddProcessStepOutputAction extends AbstractAddProcessStepFileAction {

	public AddProcessStepOutputAction( ) {
		this("Add Output File", Images.getComposedImage(SystemPackage.Literals.SOURCE_FILE, "full/ovr16/output_co"));
	}

	public AddProcessStepOutputAction(String label, ImageDescriptor icon) {
		super(label, icon);
	}

	@Override
	protected boolean canCreateSourceFile(ProcessStep context) {
		// Refusing once an output is set means addFile only runs while the step has no output, so
		// setOutputFile does not replace an existing file.
		if(context.getOutputFile( ) == null && !(context instanceof Cleanup)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void addFile(ProcessStep context, SourceFile file) {
		context.setOutputFile(file);
	}

}
