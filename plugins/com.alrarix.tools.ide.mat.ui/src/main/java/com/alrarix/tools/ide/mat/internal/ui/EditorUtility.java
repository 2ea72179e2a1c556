package com.alrarix.tools.ide.mat.internal.ui;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.editors.StorageEditorInput;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Static helpers that open the source location of a backtrace item in an editor. The class is
 * never instantiated.
 */
public class EditorUtility  {

	/**
	 * A NoSourceLocationException indicates that there are no source file/line
	 * information available
	 * 
	 */
	public static class NoSourceLocationException extends Exception {

		/**
		 * Constructs a new NoSourceLocationException
		 * @param message 
		 * @param cause 
		 */
		public NoSourceLocationException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Constructs a new NoSourceLocationException
		 * @param message 
		 */
		public NoSourceLocationException(String message) {
			super(message);
		}

	}

	/**
	 * A CannotLocateResourceException indicates that no resource could be found for a 
	 * given backtrace
	 */
	public static class CannotLocateResourceException extends Exception {

		/**
		 * Constructs a new CannotLocateResourceException
		 * @param message 
		 * @param cause 
		 */
		public CannotLocateResourceException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Constructs a new CannotLocateResourceException
		 * @param message 
		 */
		public CannotLocateResourceException(String message) {
			super(message);
		}
	}

	
	/**
	 * Constructs a new EditorUtility
	 */
	private EditorUtility() {
		super();
	}

	/**
	 * Opens an editor for the given backtrace item
	 * 
	 * @param session session
	 * @param bt backtrace item
	 * @param activate <code>true</code> if the editor should be activated.
	 * @return Returns the editor part of <code>null</code> if no editor
	 *         could be opened.
	 * @throws PartInitException
	 * @throws NoSourceLocationException
	 * @throws CannotLocateResourceException
	 */
	public static IEditorPart openInEditor(IMSession session, IBacktrace bt, boolean activate)
			throws PartInitException, NoSourceLocationException, CannotLocateResourceException {
		// A trace item without a file name cannot be mapped to source, so this fails before any
		// folder is searched.
		String name= bt.getFilename();
		if (name == null || name.length() == 0)
			throw new NoSourceLocationException("This trace item does not contain source code location information");
		int line= bt.getLineNumber();
		IPath path= new Path(name);
		// Only the base name is searched for in the source folders. For example,
		// "/build/src/main.c" is looked up as "main.c", so equal names in different directories
		// resolve to the first one found.
		String filename = path.lastSegment();

		File file = null;
		ISearchFolder[] sourceFolders = session.getSourceFolders();
		// Folders are tried in the order the session returns them, and the first match wins.
		search_for_file: for (int i = 0; i < sourceFolders.length; i++) {
			ISearchFolder folder = sourceFolders[i];
			file = findFile(new File(folder.getPathName().toOSString()), filename, folder.isRecursive());
			if (file != null)
				break search_for_file;
		}
		
		if (file != null) {
			IPath foundPath = new Path(file.getAbsolutePath());
			// A match inside the workspace opens as a workspace file. A match outside it opens as
			// read-only external storage.
			IResource res = getWorkspaceFile(foundPath);
			if (res instanceof IFile)
				return openInEditor((IFile) res, line, activate);

			if (file.exists()) {
				IStorage storage= new StorageFile( file);
				IStorageEditorInput editorInput= new StorageEditorInput(storage, file);
				return openInEditor(editorInput, line, getEditorID(editorInput), activate);
			}
		}

		// If no source folder holds the file, fall back to the path recorded in the backtrace,
		// which may be absolute or workspace-relative.
		return openInEditor(path, line, activate);
	}

	/**
	 * Opens an editor for the given path name.
	 * 
	 * @param path Path pointing to some resource of the file.
	 * @param line Line numuber which should be selected in the editor.
	 * @param activate <code>true</code> if the editor should be activated.
	 * @return Returns the editor part of <code>null</code> if no editor
	 *         could be opened.
	 * @throws CannotLocateResourceException 
	 */
	public static IEditorPart openInEditor(IPath path, int line, boolean activate)
			throws PartInitException, CannotLocateResourceException {

		// Resolution order: first a workspace resource, then a plain file on disk, else fail.
		IResource res = getWorkspaceFile(path);
		if (res instanceof IFile)
			return openInEditor((IFile) res, line, activate);

		File file = path.toFile();
		if (file.exists()) {
			IStorage storage= new StorageFile( file);
			IStorageEditorInput editorInput= new StorageEditorInput(storage, file);
			return openInEditor(editorInput, line, getEditorID(editorInput), activate);
		}

		// The message names only the base name, since that is what the source folder search looks
		// for.
		String base= file.getName();
		String locationHelp= "Use session properties to add more locations where file \'" + base + "\' can be found";
		throw new CannotLocateResourceException("Cannot locate source file. " + locationHelp);
	}

	/**
	 * Opens an editor for the given <code>IFile</code>.
	 * 
	 * @param file The resource of the file to open
	 * @param line Line number which should be selected in the editor.
	 * @param activate <code>true</code> if the editor should be activated.
	 * @return Returns the editor part of <code>null</code> if no editor
	 *         could be opened.
	 */
	public static IEditorPart openInEditor(IFile file, int line, boolean activate)
			throws PartInitException {
		if (file != null) {
			IWorkbenchPage page= MATUIPlugin.getActivePage();
			if (page != null) {
				IEditorPart editorPart= IDE.openEditor(page, file, activate);
				selectAndReveal(editorPart, line);
				return editorPart;
			}
		}
		return null;
	}

	/**
	 * Opens an editor for the given file input.
	 * 
	 * @param input The editor input
	 * @param line line The line number to be selected.
	 * @param editorId The unique id of the editor, as specified in the
	 *            editors extension. If <code>null</code>, an editor is
	 *            resolved based on the content type of the file represented
	 *            by the input.
	 * @param activate <code>true</code> if the editor should be activated.
	 * @return Returns the editor part of <code>null</code> if no editor
	 *         could be opened.
	 */
	public static IEditorPart openInEditor(IEditorInput input, int line,
			String editorId, boolean activate) throws PartInitException {
		
		IWorkbenchPage page= MATUIPlugin.getActivePage();
		if (page != null) {
			IEditorPart editor= IDE.openEditor(page, input, editorId, activate);
			selectAndReveal(editor, line);
			return editor;
		}
		return null;
	}

	/**
	 * Line numbers are 1-based. Editors that are not text editors are opened without any
	 * selection. A line outside the document, such as 0, raises BadLocationException, which is
	 * ignored, so the editor stays open unselected.
	 */
	public static void selectAndReveal(IEditorPart editor, int line) {
		if (editor instanceof ITextEditor) {
			try {
				ITextEditor textEditor= (ITextEditor) editor;
				// The document may be null if the provider has none for this input, and then
				// nothing is selected.
				IDocument doc = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
				if (doc != null) {
					line--;
					textEditor.selectAndReveal(doc.getLineOffset(line),doc.getLineLength(line));
				}
			} catch (BadLocationException ex) {
				// ignore
			}
		}
	}

	
	/**
	 * Looks up the editor by file name only. It returns null when none is registered or the lookup
	 * fails, and null leaves the choice to IDE.openEditor.
	 */
	private static String getEditorID(IEditorInput input) {
		IEditorDescriptor editorDesc;
		try {
			editorDesc = IDE.getEditorDescriptor(input.getName());
		} catch (PartInitException e) {
			return null;
		}
		if (editorDesc != null)
			return editorDesc.getId();
		return null;
	}

	private static IWorkspaceRoot getWorkspaceRoot() {
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		if (workspace != null)
			return workspace.getRoot();
		return null;
	}
	
	/**
	 * Maps a file system path to a workspace resource. For example, with the workspace at
	 * /home/u/ws, the path /home/u/ws/p/a.c becomes p/a.c under the root. The device is cleared
	 * because workspace-relative paths carry none. Absolute paths outside the workspace give null.
	 */
	private static IResource getWorkspaceFile(IPath fullPath) {
		IWorkspaceRoot root= getWorkspaceRoot();
		IPath wsPath = root.getLocation();
		if (wsPath != null && wsPath.isPrefixOf(fullPath)) {
			int segments = fullPath.matchingFirstSegments(wsPath);
			IPath relPath = fullPath.setDevice(null).removeFirstSegments(segments);
			return root.findMember(relPath);
		}
		// see if it is a relative path
		if (!fullPath.isAbsolute()) {
			return root.findMember(fullPath);
		}
		return null;
	}
	
	/**
	 * Depth-first search. The folder itself is checked before any subdirectory, and subdirectories
	 * go in listFiles order. Any existing entry with that name matches, including a directory.
	 */
	private static File findFile(File folder, String filename,boolean recurse) {
		File file = new File(folder,filename);
		if (file.exists()) 
			return file;
		
		if (recurse) {
			// listFiles returns null for a non-directory or an unreadable folder, and such
			// branches are skipped.
			File[] children = folder.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						file = findFile(children[i],filename,recurse);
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
