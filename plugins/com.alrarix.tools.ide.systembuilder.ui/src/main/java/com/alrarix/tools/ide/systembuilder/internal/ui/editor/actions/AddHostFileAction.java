/*
 * Adds a regular host file entry that the user picks from a search-path selection dialog for the
 * model's image. The inherited add-file command calls createFile and aborts when it returns null,
 * which happens when no path is selected.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.SearchPathFileSelectionDialog;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

public class AddHostFileAction extends AddFileAction {
	
	public AddHostFileAction() {
		super("Regular File", Images.getFileType(TypeKind.FILE, false));
	}
	
	@Override
	protected File createFile(SystemModel model) {
		SearchPathFileSelectionDialog dlg = new SearchPathFileSelectionDialog(
				getShell(), model.getImage(), BinaryKind.NONE, false);
		dlg.setBlockOnOpen(true);
		dlg.open();
		Path path = dlg.getSelectedPath();
		// Keeps only the last segment of the chosen path as the host path and bypasses configure,
		// so the base placeholder source path is not used.
		return (path == null)? null: SystemFactory.eINSTANCE.createFile(BinaryKind.NONE, Path.newHostPath(path.lastSegment()));
	}

}
