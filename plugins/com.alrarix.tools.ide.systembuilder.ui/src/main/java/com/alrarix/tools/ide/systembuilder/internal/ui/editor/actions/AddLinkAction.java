/*
 * Adds a symbolic-link entry: configure sets a placeholder link name as the target path, a
 * placeholder host path as the link source, and the LINK type, replacing the base configure
 * entirely.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

public class AddLinkAction extends AddFileAction {
	
	public AddLinkAction() {
		super("Symbolic Link", Images.getFileType(TypeKind.LINK, false));
	}
	
	@Override
	protected void configure(File file) {
		file.setTargetPath(Path.newTargetPath("new_link"));
		file.setSourcePath(Path.newHostPath("link_source"));
		file.setType(TypeKind.LINK);
	}
}
