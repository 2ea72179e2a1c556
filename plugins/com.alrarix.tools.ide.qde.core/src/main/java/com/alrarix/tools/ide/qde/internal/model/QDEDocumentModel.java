/*
 * Wraps a workspace file's editor input with a FileDocumentProvider that is connected when the
 * model is built. All methods share that provider and input: getDocument, getFile and getProject
 * read through them, and saveDocument writes the document back. The connect in the constructor
 * pairs with the disconnect in dispose, so each model should be disposed once it is no longer
 * used.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * The text document of a workspace file, connected through a file document provider until
 * disposed.
 */
public class QDEDocumentModel extends PlatformObject {
	protected IDocumentProvider documentProvider;
	protected IFileEditorInput input;

	public QDEDocumentModel(IFileEditorInput input) throws CoreException {
		this.input = input;
		documentProvider = new FileDocumentProvider();
		// Connecting loads the document for the input; if it throws a CoreException, the model is
		// never constructed.
		documentProvider.connect(input);
	}

	public IDocument getDocument() {
		return documentProvider.getDocument(input);
	}

	public IFile getFile() {
		return input.getFile();
	}

	public IProject getProject() {
		return getFile().getProject();
	}

	/**
	 * Writes the document back to its file.
	 */
	public void saveDocument(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		// Using the file as the operation's scheduling rule runs the save as a workspace change on
		// that file.
		new WorkspaceModifyOperation(getFile()) {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException {
				// An overwrite of true saves even when the file has changed on disk since it was
				// loaded.
				documentProvider.saveDocument(monitor, input, getDocument(), true);
			}
		}.run(monitor);
	}

	public void dispose() {
		documentProvider.disconnect(input);
	}
}
