/*
 * Base for content providers that feed profiler elements from an IProfilerComponent into a JFace
 * structured viewer and keep the viewer current by listening for content events. inputChanged
 * moves the listener registration from the old input to the new one and records the viewer, and
 * dispose drops the registration. Each listener callback goes through one method that hops to the
 * display thread, keeps only elements that are instances of the type given to the constructor, and
 * applies them to the viewer as an add, remove or label update with redraw suspended. Subclasses
 * supply getElements for the initial contents.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public abstract class AProfilerContentProvider implements IStructuredContentProvider, IProfilerContentListener {

    /**
     * Component currently shown; this provider is registered as its content listener whenever this
     * is non-null.
     */
    private IProfilerComponent fInput;
    private StructuredViewer   fViewer;
    /**
     * Element class used as an instanceof filter on incoming events, so several providers can
     * share one component yet each passes on only its own kind of element.
     */
    private Class              fType;

    public AProfilerContentProvider(final Class type) {
        fType = type;
    }

    /**
     * Deregisters so the component stops calling back once the viewer is gone; a second call does
     * nothing because fInput is cleared.
     */
    public void dispose() {
        if (fInput != null) {
            fInput.deregisterContentListener(this);
            fInput = null;
        }
    }

    protected StructuredViewer getViewer() {
        return fViewer;
    }

    protected Class getType() {
        return fType;
    }

    protected IProfilerComponent getInput() { return fInput; }

    /**
     * Deregisters from the previous input before switching, so one provider is never left
     * listening to two components; a new input that is not an IProfilerComponent leaves fInput
     * null with nothing registered, though the viewer is still recorded.
     */
    public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
        if (fInput != null) {
            fInput.deregisterContentListener(this);
        }
        fInput = null;
        if (newinput instanceof IProfilerComponent) {
            fInput = (IProfilerComponent)newinput;
        }
        fViewer = (StructuredViewer)viewer;
        if (fInput != null) {
            fInput.registerContentListener(this);
        }
    }

    /**
     * Used to define and marshal IProfilerContentListener interface events
     */
    private final int ADD = 1;
    /**
     * Operation codes that updateViwer uses to pick the viewer call in its switch.
     */
    private final int REMOVE = 2;
    private final int UPDATE = 3;
    /**
     * Events may arrive off the UI thread, so the work is posted with asyncExec; the control is
     * checked again inside the runnable because it can be disposed between posting and running.
     */
    private void updateViwer(final int type, final IProfilerElement[] elements) {
        final Control ctrl = getViewer().getControl();
        if (fViewer == null || ctrl == null || ctrl.isDisposed()) return;
        ctrl.getDisplay().asyncExec(new Runnable() {
            public void run() {
                /**
                 * Don't even try to do anything if we are disposed
                 */
                if (ctrl.isDisposed()) return;

                // only pass on the elements of the type this provider handles
                final ArrayList typedElements = new ArrayList();
                // Example: an event with three elements, one of them an instance of the provider's
                // type, yields a one-element array; an event with no matching elements returns
                // before redraw is touched.
                for (int i = 0; i < elements.length; i++) {
                    if(getType().isInstance(elements[i])) typedElements.add(elements[i]);
                }
                if (typedElements.isEmpty()) return;

                StructuredViewer viewer = getViewer();

                // turn redraw off
                viewer.getControl().setRedraw(false);
                try {
                    // Editor updates are held while the table changes and released after the
                    // switch.
                    if (viewer instanceof EditorTableViewer) ((EditorTableViewer)viewer).holdEditorUpdate(true);
                    switch(type) {
                    case ADD:
                        // Add and remove act only on a TableViewer and are ignored for other
                        // structured viewers, while updates work on any StructuredViewer.
                        if (viewer instanceof TableViewer) {
                            ((TableViewer)viewer).add(typedElements.toArray());
                        }
                        break;
                    case REMOVE:
                        if (viewer instanceof TableViewer) {
                            ((TableViewer)viewer).remove(typedElements.toArray());
                        }
                        break;
                    case UPDATE:
                        // A null property list refreshes the labels of existing items without
                        // changing the structure.
                        viewer.update(typedElements.toArray(), null);
                        break;
                    }
                    if (viewer instanceof EditorTableViewer) ((EditorTableViewer)viewer).holdEditorUpdate(false);
                } finally {
                    // turn redraw back on
                    viewer.getControl().setRedraw(true);
                }
            }
        });
    }

    /**
     * The change is split into the additions and updates the component reports for this provider;
     * additions are posted first, and since asyncExec runnables run in posting order, new rows
     * exist before their labels are updated.
     */
    public void contentChanged(IProfilerComponent component) {
        newProfilerElements(component.getAdditionDeltas(this));
        updateProfilerElements(component.getUpdateDeltas(this));
    }
    public void newProfilerElements(final IProfilerElement[] elements) {
        updateViwer(ADD, elements);
    }
    public void removeProfilerElements(final IProfilerElement[] elements) {
        updateViwer(REMOVE, elements);
    }
    public void updateProfilerElements(final IProfilerElement[] elements) {
        updateViwer(UPDATE, elements);
    }    
}
