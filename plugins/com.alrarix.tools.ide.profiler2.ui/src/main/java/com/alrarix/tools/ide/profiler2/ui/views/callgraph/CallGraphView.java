/*
 * Shows a call graph for the arc selected in the execution time view. init subscribes to that
 * view's selections, and dispose unsubscribes. createPartControl only stores the parent composite.
 * The graph viewer is built later, in initCg, on the first structured selection from that view.
 * After that, each selected arc is passed to the viewer. The selection provider methods forward to
 * that viewer.
 */
package com.alrarix.tools.ide.profiler2.ui.views.callgraph;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class CallGraphView extends ViewPart
implements ISelectionListener, ISelectionProvider {
    public static final String ID=CallGraphView.class.getName();
    /**
     * Stays null until the first structured selection from the execution time view, which is why
     * dispose and setFocus check it.
     */
    private AbstractProfilerViewer cg;
    static final String UNKNOWN = "Unknown";
    
    /**
     * Kept by createPartControl so that initCg can create the viewer's control here later.
     */
    Composite parent;
    
    public void updateEditors() {
        // do nothing 
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        // Uses the same view id as init, so the listener registered there is the one removed.
        getSite().getPage().removeSelectionListener(ExecutionTimeView.ID, this);
        if (cg!=null)
            cg.dispose();
        // Runs after the viewer is disposed, so the viewer's control goes before the part's own
        // controls.
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // Filtering by ExecutionTimeView.ID means selectionChanged only hears that view's
        // selections.
        getSite().getPage().addSelectionListener(ExecutionTimeView.ID, this);
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection s) {
        if (s instanceof IStructuredSelection) {
            if (part instanceof ExecutionTimeView) {
                // Runs before the arc test, so any structured selection from the view creates the
                // viewer, even one whose first element is not an arc.
                initCg((ExecutionTimeView)part);
                IStructuredSelection sel=(IStructuredSelection)s;
                if (sel.getFirstElement() instanceof IArc) {
                    IArc arc = (IArc)sel.getFirstElement();
                    // the graph's values are those of the data the execution time view shows
                    if (cg.getData() != ((ExecutionTimeView)part).getCurrentModeViewer().getData())
                        cg.updateData(((ExecutionTimeView)part).getCurrentModeViewer().getData());
                    // Set after the data check, so the arc is shown against the data object the
                    // execution time view currently uses. The check compares references, so a
                    // different data object, as when that view switches mode, triggers updateData.
                    cg.setInput(arc);
                }
            }
        }
    }

    /**
     * Creates the call graph viewer on first use.
     * @param part execution time view that provides the data
     */
    private void initCg(ExecutionTimeView part) {
        if (cg==null) {
            ExecutionTimeView tv=part;
            cg=new CallGraphViewer(tv);
            // Uses the parent from createPartControl, so this needs createPartControl to have run
            // already.
            cg.createControl(parent);
            // Lays out the parent again so its grid places the newly added control.
            parent.layout();
            // Registered only once cg exists, because each provider method below forwards to cg.
            getSite().setSelectionProvider(this);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite _parent) {
        GridLayout glayout = new GridLayout();
        // One column, so the viewer's control is the only cell in the grid.
        glayout.numColumns = 1;
        _parent.setLayout(glayout);
        parent=_parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        if (cg!=null) {
            // Until the viewer exists, focus requests do nothing.
            cg.getControl().setFocus();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Listeners are attached to the viewer itself, so they receive its selection events.
        cg.addSelectionChangedListener(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return cg.getSelection();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        cg.removeSelectionChangedListener(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) {
        cg.setSelection(selection);
    }
}
