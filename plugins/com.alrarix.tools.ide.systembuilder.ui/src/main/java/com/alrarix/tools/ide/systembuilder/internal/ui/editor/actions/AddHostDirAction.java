/*
 * Adds a host folder entry by asking the user to pick a directory from the search paths of the
 * model's image in a modal dialog. The inherited add-file command calls createFile, and a null
 * result, returned when nothing is picked, makes that command abort.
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

public class AddHostDirAction extends AddFileAction {
	
	public AddHostDirAction() {
		super("Host Folder", Images.getFileType(TypeKind.FILE, true));
	}
	
	@Override
	protected File createFile(SystemModel model) {
		SearchPathFileSelectionDialog dlg = new SearchPathFileSelectionDialog(
				getShell(), model.getImage(), BinaryKind.NONE, true);
		// Blocking open means getSelectedPath is read only after the dialog has closed.
		dlg.setBlockOnOpen(true);
		dlg.open();
		Path path = dlg.getSelectedPath();
		// Only the last segment of the selected path is kept and passed through asDirectory;
		// configure is not called on this route, so the base placeholder source path is never
		// applied.
		return (path == null) ? null : SystemFactory.eINSTANCE.createFile(BinaryKind.NONE,
				Path.newHostPath(Path.asDirectory(path.lastSegment())));
	}


}
