/*
 * Adds a named-pipe entry to the system model through the inherited add-file command, which calls
 * configure on each newly created file.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

public class AddFIFOAction extends AddFileAction {

	public AddFIFOAction() {
		super("Named Pipe", Images.getFileType(TypeKind.FIFO, false));
	}
	
	@Override
	protected void configure(File file) {
		// Overrides the base configure without calling it, so no host source path is set.
		file.setTargetPath(Path.newTargetPath("new_pipe"));
		file.setType(TypeKind.FIFO);
	}
}
