/*
 * Opens the source file named in a memory backtrace in an editor, at the backtrace's line. It
 * looks for the file by its last name segment in the session's source search folders. A file found
 * inside the workspace opens as a workspace file. One found outside it opens as storage. If
 * neither works, it falls back to the recorded path. The two openInEditorFull overloads wrap this
 * search, show failures in error dialogs and return null instead of throwing. The overload for a
 * memory event first takes that event's first backtrace.
 */
package com.alrarix.tools.ide.mat.internal.ui;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.utils.ui.editors.EditorUtility;
import com.alrarix.tools.utils.ui.editors.StorageEditorInput;
import com.alrarix.tools.utils.ui.editors.StorageFile;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

public class MatEditorUtility {

  /**
   * Only static methods are offered, so no instances are made.
   */
  private MatEditorUtility() {
  }

  /**
   * Throws NoSourceLocationException when the backtrace has no file name. Other exceptions come
   * from the EditorUtility calls.
   */
  public static IEditorPart openInEditor(IMSession session, IBacktrace bt, boolean activate) 
  throws PartInitException, EditorUtility.NoSourceLocationException, EditorUtility.CannotLocateResourceException {
    String name = bt.getFilename();
    if (name == null || name.length() == 0) {
      throw new EditorUtility.NoSourceLocationException("This trace item does not contain source code location information");
    }
    int line = bt.getLineNumber();
    IPath path = new Path(name);
    // Only the last segment is searched for, so the recorded directory is ignored. For example,
    // "/src/a/foo.c" is looked up as "foo.c" in every search folder.
    String filename = path.lastSegment();
    File file = null;
    // iterate over all source search folders
    ISearchFolder[] sourceFolders = session.getSourceFolders();
    // Folders are tried in the order the session returns them, and the first match wins. A later
    // folder holding a file of the same name is never used.
    for (int i = 0; i < sourceFolders.length; i++) {
      ISearchFolder folder = sourceFolders[i];
      // Search the source content
      file = EditorUtility.findFile(new File(folder.getPathName().toOSString()), filename, folder.isRecursive());
      if (file!=null) {
        break;
      }
    }
    // Reached when no folder matched, or when the match is outside the workspace and no longer
    // exists.
    if (file != null) {
      IPath p = new Path(file.getAbsolutePath());
      IResource res = EditorUtility.getWorkspaceFile(p);
      // A file the workspace maps to an IFile opens through the workspace, so the editor is tied
      // to the resource.
      if (res instanceof IFile) {
        // it is in the workspace
        return EditorUtility.openInEditor((IFile) res, line, activate);
      } else if (file.exists()) {
        // not inside workspace, open as storage in editor
        IStorage storage = new StorageFile(file);
        StorageEditorInput input = new StorageEditorInput(storage, file);
        // The editor ID is chosen from the storage input, for example by the file name.
        return EditorUtility.openInEditor(input, line, EditorUtility.getEditorID(input), activate);
      }
    }
    // fallback - try to open the file based on path - maybe there is something on the file system after all
    return EditorUtility.openInEditor(path, line, activate);
  }
  
  // returns null if no editor could be opened
  public static IEditorPart openInEditorFull(IMSession session, IBacktrace bt, boolean activate) {
    // Returns null when nothing opens. Errors for a missing or unlocatable source and editors
    // that fail to open are shown in a dialog.
    IEditorPart retval = null;
    try {
      retval = openInEditor(session, bt, activate);
    } catch (PartInitException e) {
      MessageDialog.openError(null, "Open Editor Error", e.getMessage());
    } catch (EditorUtility.NoSourceLocationException e) {
      MessageDialog.openError(null, "Open Editor Error", e.getMessage());
    } catch (EditorUtility.CannotLocateResourceException e) {
      MessageDialog.openError(null, "Open Editor Error", e.getMessage());
    } 
    return retval;
  }

  /**
   * Returns null after showing a dialog when the session is null.
   */
  public static IEditorPart openInEditorFull(IMSession session, IMemoryEvent mem, boolean activate) {
    IEditorPart retval = null;
    if (session == null) {
      MessageDialog.openError(null, "Open Editor Error", "Session?");
      return retval;
    }
    IBacktrace bt = null;
    
    // The event is held as Object so it can be tested against IMemoryLocatable, which it need not
    // implement.
    Object data = mem;
    if (data instanceof IMemoryLocatable) {
      IBacktraceLocator locator = ((IMemoryLocatable)data).getEventLocator();
      // Only the first backtrace of the locator is used. A missing locator, a null array or an
      // empty array leaves bt null.
      if (locator != null && locator.getBacktraces() != null && locator.getBacktraces().length > 0) {
        bt = locator.getBacktraces()[0];
      }
    }
    // With no backtrace the method returns null and shows no dialog.
    if (bt != null) {
      try {
        retval = openInEditor(session, bt, activate);
      } catch (PartInitException e) {
        MessageDialog.openError(null, "Open Editor Error", e.getMessage());
      } catch (EditorUtility.NoSourceLocationException e) {
        MessageDialog.openError(null, "Open Editor Error", e.getMessage());
      } catch (EditorUtility.CannotLocateResourceException e) {
        MessageDialog.openError(null, "Open Editor Error", e.getMessage());
      }
    }
    return retval;
  }
}
