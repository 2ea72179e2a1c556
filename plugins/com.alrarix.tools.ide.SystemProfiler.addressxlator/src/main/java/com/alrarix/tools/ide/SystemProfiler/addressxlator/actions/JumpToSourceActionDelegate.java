/*
 * Context-menu action that opens the source file recorded in a selected trace event and highlights
 * the recorded line. selectionChanged reads the "srcfile" and "srcline" values from the first
 * selected event through its data extractor, stores them in fields and enables the action only
 * when both exist. run later uses those fields to find the workspace file for that path, open it
 * in an editor and, for text editors, select the whole line. The line lookup connects to the
 * editor's document provider just long enough to read the line's region.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.actions;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings({"nls","restriction"})
public class JumpToSourceActionDelegate implements IObjectActionDelegate {
    // File-system path of the source file, taken from the event's "srcfile" value; null makes run
    // do nothing.
    String fFilename;
    // Source line from "srcline", counted from one; selectAndReveal turns it into a document line.
    int fLine;
    TraceEvent fSelectedEvent;

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        if (fSelectedEvent==null || fFilename==null) {
            return;
        }
        Path p = new Path (fFilename);
        // Maps a file-system location to workspace files; a file outside the workspace yields no
        // match and nothing opens.
        IFile files[] = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(p );
        if (files==null || files.length==0) {
            return;
        }
        // When several workspace resources share the location, the first one is used.
        IFile res = files[0];

//      Open the editor in the active page
        IWorkbenchWindow dw = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = dw.getActivePage();
        IEditorPart eda = null;
        try {
            eda = IDE.openEditor(page, res);
        } catch (Exception e1) {
            // After a failed open eda stays null, so the line step below is skipped.
            MessageDialog.openError(dw.getShell(), "Jump to Source", e1.getMessage());
        }


//      pick the correct line
        if (eda instanceof ITextEditor) {
            selectAndReveal((ITextEditor) eda, fLine,-1,-1 );
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // State is cleared and the action disabled first, so a selection that fails any check
        // leaves no file from the previous event behind.
        fSelectedEvent = null;
        fFilename =null;
        action.setEnabled(false);
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection curSelection = (IStructuredSelection)selection;
        if (!(curSelection.getFirstElement() instanceof TraceEvent)) {
            return;
        }
        fSelectedEvent = (TraceEvent) curSelection.getFirstElement();
        // Look up the source file and line recorded for the event
        IDataExtractor extrac = fSelectedEvent.getEventProvider().getDataExtractionManager().getDataExtractor(fSelectedEvent);

        // The raw event data goes in with offset 0 and the event's byte order; a missing file
        // value stops here with the action still disabled.
        IDataResult result2 = extrac.getDataResult("srcfile", fSelectedEvent.getDataArray(), 0,fSelectedEvent.isLittleEndian());
        if (result2==null || result2.getData()==null) {
            return;
        }
        fFilename= (String) result2.getData();
        result2 = extrac.getDataResult("srcline", fSelectedEvent.getDataArray(), 0,fSelectedEvent.isLittleEndian());
        if (result2==null || result2.getData()==null) {
            return;
        }
        // The line may come back as any Number type, so it is read through intValue.
        fLine = ((Number)result2.getData()).intValue();
        action.setEnabled(true);
    }

    private void selectAndReveal(ITextEditor te, int lineNumber, int offset, int length) {
        lineNumber--;

        // run always passes -1 for offset and length, so it always takes the whole-line path
        // below.
        if (offset > 0 && length > offset) {
            te.selectAndReveal(offset, length - offset);
            return;
        }
        // Sets the offset and the length corresponding to the selected line number.
        int lineOffset = -1;
        int lineLength = -1;
        IRegion region = getLineInformation(te, lineNumber);
        // A line the document cannot resolve, such as one past its end, leaves the editor
        // selection untouched.
        if (region == null) {
            return;
        }
        if (offset > 0) {
            lineOffset = offset;
        } else {
            lineOffset = region.getOffset();
        }
        lineLength = region.getLength();
        te.selectAndReveal(lineOffset, lineLength);
    }


    private IRegion getLineInformation(ITextEditor te, int lineNumber) {
        // get line information
        IDocumentProvider provider = te.getDocumentProvider();
        IEditorInput input = te.getEditorInput();
        try {
            // connect makes the provider hold the document for this input; the disconnect in the
            // finally block keeps connects and disconnects paired.
            provider.connect(input);
        } catch (CoreException e) {
            return null;
        }
        try {
            IDocument document = provider.getDocument(input);
            // A BadLocationException from an out-of-range line falls through to the null return.
            if (document != null)
                return document.getLineInformation(lineNumber);
        } catch (BadLocationException e) {
        } finally {
            provider.disconnect(input);
        }
        return null;
    }

}
