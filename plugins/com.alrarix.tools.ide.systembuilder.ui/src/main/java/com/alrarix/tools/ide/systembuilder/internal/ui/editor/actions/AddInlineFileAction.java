/*
 * Adds an inline file entry whose contents are held in the model, giving it a placeholder target
 * path, the FILE type and a one-line comment as its starting text.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.utils.StringUtil;

public class AddInlineFileAction extends AddFileAction {
	
	public AddInlineFileAction() {
		super("Inline File", Images.getFileType(TypeKind.FILE, false, true));
	}

	@Override
	protected void configure(File file) {
		file.setTargetPath(Path.newTargetPath("new_file")); //$NON-NLS-1$
		file.setType(TypeKind.FILE);
		// Ends with StringUtil.NEWLINE so the starting text is one terminated line.
		file.setContents("# new inline file" + StringUtil.NEWLINE);
	}
	
}
