/*
 * Adds a binary file of one fixed kind to the model by letting the user pick it from the image's
 * search path. When the project preference asks for it, it then also adds the libraries that the
 * new file requires. createFile and postProcess are hooks of the superclass; postProcess runs a
 * missing-library finder under a busy cursor and inserts the libraries it finds right after the
 * new file, adding them to the set to highlight.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IDieticianFactory;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.SearchPathFileSelectionDialog;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AddBinaryAction extends AddFileAction {
	
	private final BinaryKind kind;
	
	
	public AddBinaryAction(String label, BinaryKind kind) {
		super(label, Images.getFileType(kind));
		this.kind = kind;
	}
	
	protected File createFile(SystemModel model) {
		SearchPathFileSelectionDialog dlg = new SearchPathFileSelectionDialog(getShell(), model.getImage(), this.kind, false);
		dlg.setBlockOnOpen(true);
		dlg.open();
		Path path = dlg.getSelectedPath();
		// Only the last segment of the chosen path is stored, as a host path; for example,
		// lib/libfoo.so becomes libfoo.so. A cancelled dialog leaves the path null, and so the
		// result is null.
		return path == null ? null : SystemFactory.eINSTANCE.createFile(kind, Path.newHostPath(path.lastSegment()));
	}
	
	protected void postProcess(final File newFile, final Collection<File> filesToHighlight) {
		// Uses the project recorded from the active editor, which may be null.
		if (CorePreferences.isAutoAddRequiredLibraries(getProject())) {
			try {
				// The progress service's busyCursorWhile blocks the UI thread with a busy cursor
				// while the search runs.
				getWorkbenchPart().getSite().getWorkbenchWindow().getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							IDieticianFactory factory = IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
							ILibraryFinder.Incremental finder = factory.createIncrementalMissingLibraryFinder(getProject());
							Image image = newFile.getModel().getImage();
							IStatus status = finder.execute(newFile, image, monitor);
							// Warnings and errors are logged, but whatever libraries were found
							// are still inserted.
							if (status.getSeverity() >= IStatus.WARNING)
								UIPlugin.log(status);
							// The +1 places the libraries directly after the new file, in the
							// finder's order; a file at index 4 gets libraries starting at index
							// 5.
							int insertionIndex = newFile.getModel().getElement().indexOf(newFile) + 1;
							Collection<File> results = finder.getResults().get(image);
							newFile.getModel().getElement().addAll(insertionIndex, results);
							filesToHighlight.addAll(results);
						}
					}		
				);
			}
			catch (Exception e) {
				// Any exception, including one wrapped from the runnable, is logged and shown in a
				// dialog; the new file itself stays in the model.
				IStatus error = UIPlugin.error("Unexpected problem in determining required libraries.", e);
				UIPlugin.log(error);
				StatusUtil.errorDialog(getText(), error.getMessage(), error);
			}
		}
		
	}
	
}
