/*
 * Opens an editor for each selected session element and then brings the memory traces and memory
 * problems views to the front. SelectionListenerAction calls updateSelection to decide whether the
 * action is enabled, and updateSelection depends on canOpen. canOpen accepts a selection only when
 * it is non-empty and every item is an IMElement whose session exists and is connected. run checks
 * the current selection with canOpen again before opening anything. Failures to open an editor or
 * a view are logged to the plugin, not thrown.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditorInput;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.editors.EditorUtility;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Open the session editor
 */
public class ViewSessionAction extends SelectionListenerAction {

    /**
     * Action id made from the plugin's unique identifier plus a fixed suffix; the constructor
     * gives it to each instance through setId.
     */
    public static String ID = MATUIPlugin.getUniqueIdentifier()
            + ".openSession"; //$NON-NLS-1$

    TreeViewer fViewer;

    public ViewSessionAction(TreeViewer viewer) {
        super("View"); //$NON-NLS-1$
        fViewer = viewer;
        setToolTipText("View Session");
        setId(ID);
        setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/chart.gif")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        IStructuredSelection sel = getStructuredSelection();
        if( ! canOpen(sel) )
            return;

        try {
            // Each selected element gets its own MATEditorInput and editor, and the editor is
            // activated. A PartInitException ends the loop, so the elements after the failing one
            // are not opened.
            Iterator iter = sel.iterator();
            while( iter.hasNext() ) {
                IMElement elem = (IMElement) iter.next();
                IEditorInput input = new MATEditorInput(elem);
                EditorUtility.openInEditor(input, 0, "com.alrarix.tools.ide.mat.ui.editor", true); //$NON-NLS-1$
            }
        } catch (PartInitException e) {
        	MATUIPlugin.getDefault().log(e);
        }
        
        //show the memory traces and memory problems views
        try {
			// Reached even when an editor failed, because the loop above catches its own
			// exception. If the first view fails to open, the second one is skipped.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView"); //$NON-NLS-1$
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			MATUIPlugin.getDefault().log(e);
			
		}
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected boolean updateSelection(IStructuredSelection selection) {
        // The action is enabled only when both the base class check and canOpen pass.
        if( super.updateSelection(selection) && canOpen(selection) ){
            return true;
        }
        else{
        	return false;
        }
    }


    private boolean canOpen(IStructuredSelection selection) {
        if( selection.isEmpty() )
            return false;
        Iterator iter = selection.iterator();
        while( iter.hasNext() ) {
            Object obj = iter.next();
            // One item that is not an IMElement, or one element whose session is missing or
            // disconnected, rejects the whole selection. For example, two connected elements plus
            // one disconnected element give false.
            if( !( obj instanceof IMElement ))
                return false;
            IMElement elem = (IMElement) obj;
            IMSession session = elem.getSession();
            if ( session == null || !session.isConnected() )
                return false;
        }
        return true;
    }
}
