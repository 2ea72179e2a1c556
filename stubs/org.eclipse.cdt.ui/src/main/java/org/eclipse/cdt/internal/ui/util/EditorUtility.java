/*
 * Stand-in for CDT's EditorUtility (CDT is not served): opens a C model element in the workbench's
 * editor for it; a workspace file through the editor registry, a file outside the workspace through
 * its file store.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class EditorUtility {
	public static IEditorPart openInEditor(ICElement element) throws CModelException, PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (element.getResource() instanceof IFile)
			return IDE.openEditor(page, (IFile) element.getResource());
		return IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(element.getPath()));
	}
}
