/*
 * Opens files in workbench editors and finds editors that are already open. A path is first
 * resolved against the workspace. A workspace file is opened through IDE.openEditor on the active
 * page. Any other file that exists on disk is wrapped as a storage input, with an editor ID chosen
 * from its name. Both opening routes end in selectAndReveal, which puts the caret on a 1-based
 * line. The findEditor overloads search the active window and page first, then the others, and
 * return the first open editor of the requested type.
 */
package com.alrarix.tools.utils.ui.editors;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorUtility {

	private EditorUtility() {
	}

	public static IEditorPart openInEditor(IPath path, int line, boolean activate) throws PartInitException, CannotLocateResourceException {
		// Relative paths resolve to any workspace member. A folder match is not an IFile, so it
		// falls through to the disk branch just like a miss.
		IResource res= getWorkspaceFile(path);
		if (res instanceof IFile) {
			return openInEditor((IFile) res, line, activate);
		} else {
			File file= path.toFile();
			if (file.exists()) {
				IStorage storage= new StorageFile(file);
				IStorageEditorInput editorInput= new StorageEditorInput(storage, file);
				return openInEditor(editorInput, line, getEditorID(editorInput), activate);
			} else {
				String base= file.getName();
				String locationHelp= "Use session properties to add more locations where file '" + base + "' can be found";
				throw new CannotLocateResourceException("Cannot locate source file. " + locationHelp );
			}
		}
	}

	public static IEditorPart openInEditor(IFile file, int line, boolean activate) throws PartInitException {
		// Returns null without opening anything when the file is null or no page is active.
		if (file != null) {
			IWorkbenchPage page= UtilsUIPlugin.getActivePage();
			if (page != null) {
				IEditorPart editorPart= IDE.openEditor(page, file, activate);
				selectAndReveal(editorPart, line);
				return editorPart;
			}
		}
		return null;
	}

	public static IEditorPart openInEditor(IEditorInput input, int line, String editorId, boolean activate) throws PartInitException {
		IWorkbenchPage page= UtilsUIPlugin.getActivePage();
		if (page != null) {
			IEditorPart editorPart= IDE.openEditor(page, input, editorId, activate);
			selectAndReveal(editorPart, line);
			return editorPart;
		}
		return null;
	}
	
	public static void selectAndReveal(IEditorPart part, int line) {
		if (part instanceof ITextEditor) {
			try {
				ITextEditor editor = (ITextEditor) part;
				IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				if (doc != null) {
					--line;
					// A length of 0 places the caret without selecting any text.
					editor.selectAndReveal(doc.getLineOffset(line), 0);
				}
			}
			catch (BadLocationException e) {
				// ignore
			}
		}
	}

	public static String getEditorID(IEditorInput input) {
		IEditorDescriptor editorDescriptor;
		try {
			// The descriptor is looked up from the input's name alone. A lookup failure yields a
			// null ID rather than an exception.
			editorDescriptor= IDE.getEditorDescriptor(input.getName());
		} catch (PartInitException e) {
			return null;
		}
		if (editorDescriptor != null) {
			return editorDescriptor.getId();
		}
		return null;
	}
		
	@SuppressWarnings("unchecked")
	public static <T extends IEditorPart> T findEditor(IEditorInput input, String editorID, Class<T> type) {			
		T result = null;
		
		//TODO do we really need to search for editors in all windows, searching only the active window is good enough...
		
		IWorkbenchWindow activeWindow;
	
		IWorkbenchWindow [] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow != null) {
			result = findEditor(input, editorID, type, activeWindow);
		}
		// If an active window exists and it is the only window, it has already been searched, so
		// the method returns null early.
		if (result == null && windows != null) {
			if (activeWindow != null && windows.length == 1) {
				return null;
			}
			for (IWorkbenchWindow nextWindow : windows) {
				// Skips the active window, which was searched above, and stops at the first window
				// that has a match.
				if (nextWindow != activeWindow) {
					result = findEditor(input, editorID, type, nextWindow);
					if (result != null) {
						break;
					}
				}
			}
		}
			
		return result;
	}
		
	@SuppressWarnings("unchecked")
	public static <T extends IEditorPart> T findEditor(IEditorInput input, String editorID, Class<T> type, IWorkbenchWindow window) {		
		T result = null;
		IWorkbenchPage [] pages = window.getPages();
		IWorkbenchPage activePage = window.getActivePage();
		if (activePage != null) {
			result = findEditor(input, editorID, type, activePage);
		}
		if (result == null && pages != null) {
			// Same early exit as the window search: a single active page has already been checked.
			if (activePage != null && pages.length == 1) {
				return null;
			}
			for (IWorkbenchPage nextPage : pages) {
				if (nextPage != activePage) {
					result = findEditor(input, editorID, type, nextPage);
					if (result != null) {
						break;
					}
				}
			}
		}
			
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends IEditorPart> T findEditor(IEditorInput input, String editorID, Class<T> type, IWorkbenchPage page) {
		
		T result = null;
		// The match flags reflect which criteria are non-null. Input alone gives MATCH_INPUT, both
		// give MATCH_INPUT|MATCH_ID, and neither gives 0.
		int match = 0;
		if (input != null) {	
			match |= IWorkbenchPage.MATCH_INPUT;
		}
		if (editorID != null) {
			match |= IWorkbenchPage.MATCH_ID;
		}
		
		IEditorReference [] references = page.findEditors(input, editorID, match);
		if (references != null && references.length > 0) {
			for (IEditorReference next : references) {				
				// Passing false does not restore editors that have not been materialized yet, so
				// such references yield null and are skipped.
				IEditorPart editor = next.getEditor(false);
				// The first reference whose part is an instance of type wins. Parts of other types
				// are passed over.
				if (editor != null && type.isInstance(editor)) {
					result = (T)editor;
					break;
				}
			}
		}
			
		return result;
	}
	
	private static IWorkspaceRoot getWorkspaceRoot() {
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		if (workspace != null) {
			return workspace.getRoot();
		} 
		return null;
	}
	
	public static IResource getWorkspaceFile(IPath fullPath) {
		IWorkspaceRoot root= getWorkspaceRoot();
		// Relative paths are treated as workspace paths and resolved with findMember. Absolute
		// paths are filesystem locations, mapped back to a workspace file with getFileForLocation.
		if (!fullPath.isAbsolute()) {
			return root.findMember(fullPath);
		}
		return root.getFileForLocation(fullPath);
	}	
	
	public static class NoSourceLocationException extends Exception {
		public NoSourceLocationException(String message, Throwable e) {
			super(message, e);
		}
		public NoSourceLocationException(String message) {
			super(message);
		}		
	}
	
	public static class CannotLocateResourceException extends Exception {
		public CannotLocateResourceException(String message, Throwable e) {
			super(message, e);
		}
		public CannotLocateResourceException(String message) {
			super(message);
		}		
	}
	
	/**
	 * Searches for file in the folder, and in its subfolders if recursive is set.
	 */
	public static File findFile(File folder, String filename, boolean recursive) {
		// The direct child is checked before any subfolder, so a shallower match wins. Subfolders
		// are then searched depth-first in listFiles order. listFiles returns null for a
		// non-directory or an I/O error, and that case is skipped.
		File file = new File(folder, filename);
		if (file.exists()) {
			return file;
		}
		if (recursive) {
			File [] children = folder.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						file = findFile(children[i], filename, recursive);
						if (file != null) {
							return file;
						}
					}
				}
			}
		}
		return null;
	}
	
}
