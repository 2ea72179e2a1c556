/*
 * Editor action that switches from a C file to its partner header or source. setActiveEditor
 * tracks the current editor only when it is a CEditor. run adapts that editor's input to an
 * IResource, runs SourceFileLocator.getCorrespondingFile under a busy cursor, and opens any result
 * with CDT's EditorUtility. The shared state is the tracked editor plus a static cache of the
 * IResource class object.
 */
package com.alrarix.tools.ide.qde.enhancements.ceditor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class delegates opening the counterpart file (eg. .h or .c) when used as a command.  
 */
public class ToggleEditorActionDelegate implements IEditorActionDelegate {

	/**
	 * This field is null whenever the active editor is not a C editor, and run returns at once in
	 * that case.
	 */
	private ITextEditor editor = null;
	/**
	 * Filled on the first run through getClass and shared by all instances.
	 */
	static Class resourceClassCache;
	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (editor == null) {
			return;
		}
		IEditorInput input = editor.getEditorInput();
		if (input == null) {
			return;
		}
		// The IResource class is looked up by name once and cached
		IResource res = (IResource) ((IAdaptable) input).getAdapter(((resourceClassCache != null) ? resourceClassCache : (resourceClassCache = getClass("org.eclipse.core.resources.IResource"))));
		// Only workspace files are handled; inputs that adapt to no resource, or to a folder or
		// project, end the action.
		if (res == null || !(res instanceof IFile)) {
			return;
		}
		// The runnable returns nothing, so its result is passed out through this one-element
		// array.
		final ITranslationUnit[] toggleFile = new ITranslationUnit[1];
 			final IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					toggleFile[0] = SourceFileLocator.getCorrespondingFile((IFile)res, monitor);
				}
			};
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			try {
				// Blocks the UI with a busy cursor until the search finishes. Cancelling ends
				// quietly, while a failure inside the search prints the stack trace and ends.
				service.busyCursorWhile(runnable);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return;
			} catch (InterruptedException e) {
				return;
			}
		
		// Null means no partner was found, and nothing opens and no message is shown.
		if (toggleFile[0] != null) {
			try {
				EditorUtility.openInEditor(toggleFile[0]);
			} catch (CModelException e) {
				e.printStackTrace();
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor != null && targetEditor instanceof CEditor) {
			editor = (CEditor)targetEditor;
		} else {
			editor =  null;
		}
	}
	
	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked error that propagates out of run.
	 */
	private Class getClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
