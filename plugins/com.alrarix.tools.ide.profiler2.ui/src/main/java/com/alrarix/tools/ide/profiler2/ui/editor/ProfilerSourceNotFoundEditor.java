/*
 * Handles the profiler's "source not found" editor by using the session selected in the Profiler
 * Sessions view as its context. Both public methods read the first selected element of that view
 * and adapt it to a session. Reopening the source passes that session and the editor's artifact to
 * the annotating editor opener. The source locator is taken from the session's source lookup.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.arcs.IProfilerSourceElement;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.ide.qde.ui.sourcelookup.ToolsSourceNotFoundEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;

public class ProfilerSourceNotFoundEditor extends ToolsSourceNotFoundEditor {

    /**
     * Identifier equals the fully qualified class name.
     */
    public static final String ID = ProfilerSourceNotFoundEditor.class.getName();

    /**
     * Does nothing when nothing is selected or the selection does not adapt to a session.
     */
    protected void reopenSourceEditor() {
        IAdaptable selection = getSessionSelection();
        if (selection == null) {
            return;
        }
        if (selection != null && selection.getAdapter(IQSession.class) != null) {

            IQSession session = selection.getAdapter(IQSession.class);
            // The artifact is cast, so this editor must have been opened for a profiler source
            // element.
            new OpenEditor().openEditorWithProfilingAnnotations(session,
                    (IProfilerSourceElement)getArtifact());
        }
    }

    /**
     * Returns null in two cases: no selection, after a blocking informational dialog, or a
     * selection that does not adapt to a session.
     */
    public ISourceLocator getSourceLocator() {

        ISourceLocator locator = null;
        IQSession session = null;
        IAdaptable selection = getSessionSelection();
        if (selection == null) {
            MessageDialog dlg = new MessageDialog(getSite().getShell(),
                    "Select a Context", null,
                    "You must select a session in the Profiler Sessions view to use as context"
                            + " for source lookup path changes.\n", MessageDialog.INFORMATION,
                    new String[] { IDialogConstants.OK_LABEL }, 0);
            dlg.open();
            return null;
        }

        if (selection != null && selection.getAdapter(IQSession.class) != null) {
            session = selection.getAdapter(IQSession.class);
            locator = session.getSourceLookup();
        }
        return locator;
    }

    /**
     * Get the selected session in the Profiler Sessions view.
     */
    private IAdaptable getSessionSelection() {
        // Only the first selected element counts; an empty selection yields null.
        return (IAdaptable)((IStructuredSelection)getView().getViewer().getSelection())
                .getFirstElement();
    }

    private AppProfilerSessionView getView() {
        try {
            // Opening or activating the view by its identifier can bring the sessions view to the
            // front as a side effect.
            AppProfilerSessionView part = (AppProfilerSessionView)Activator.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
                            AppProfilerSessionView.ID);
            return part;
        } catch (PartInitException e) {
            // A view that fails to initialise is reported as null.
            return null;
        }
    }
}
