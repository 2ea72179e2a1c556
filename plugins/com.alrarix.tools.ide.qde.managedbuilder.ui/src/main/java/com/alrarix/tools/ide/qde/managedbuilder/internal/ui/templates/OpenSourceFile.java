/*
 * A template-engine process step that opens a file of the new project in its default editor. The
 * "path" value is resolved against the project, and the editor is chosen by the file's name.
 * Failing to find an editor or to open it raises ProcessFailureException, with the path appended
 * to a localized message.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates;

import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.IQNXProjectContext;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.QNXProcessRunner;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.Messages;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class OpenSourceFile extends QNXProcessRunner {

	@Override
	protected void process(IQNXProjectContext ctx) throws ProcessFailureException {
		IPath sourceFile = new Path(ctx.getValue("path")); // The 'path' is expected to be a project-relative path
		IWorkbench wb = PlatformUI.getWorkbench();
		// Only the last segment is matched, so src/main.c is looked up by the name main.c.
		IEditorDescriptor desc = wb.getEditorRegistry().getDefaultEditor(sourceFile.lastSegment());
		if (desc == null) throw new ProcessFailureException(Messages.OpenSourceFile_noEditor + sourceFile);
			
		try {
			IEditorInput in = new FileEditorInput(ctx.getProject().getFile(sourceFile));
			// Requires an active workbench window with an active page.
			wb.getActiveWorkbenchWindow().getActivePage().openEditor(in, desc.getId());
		} catch (PartInitException e) {
			throw new ProcessFailureException(Messages.OpenSourceFile_editorFailed + sourceFile, e);
		}
	}

}
