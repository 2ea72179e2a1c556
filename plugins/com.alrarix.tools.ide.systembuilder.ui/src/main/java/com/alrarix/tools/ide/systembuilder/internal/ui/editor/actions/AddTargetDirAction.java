/*
 * Adds a target folder entry by configuring each new file as a directory with the default target
 * path new_folder/.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

public class AddTargetDirAction extends AddFileAction {
	public AddTargetDirAction() {
		super("Target Folder", Images.getFileType(TypeKind.DIR, false));
	}

	protected void configure(File file) {
		file.setTargetPath(Path.newTargetPath("new_folder/"));
		// The DIR kind matches the directory icon chosen in the constructor.
		file.setType(TypeKind.DIR);
	}
}
