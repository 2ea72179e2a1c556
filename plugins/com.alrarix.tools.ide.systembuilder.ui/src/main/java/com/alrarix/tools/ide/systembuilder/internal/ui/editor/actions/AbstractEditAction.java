/*
 * Base class for the system builder editor's command actions, which take their editing domain,
 * selection, shell and project from whichever workbench part is made active.
 * setActiveWorkbenchPart must be called before running: it installs the part's editing domain,
 * replays the part's current structured selection through selectionChanged, and records the
 * project of a file-backed editor. The action is enabled only when the selection lies inside a
 * SystemModel, and then only if the inherited command checks also pass. Helper methods walk the
 * selection to find the root model or the nearest container of a requested type.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicates;
import com.alrarix.tools.ide.emf.edit.util.EIterable;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.ui.action.CommandActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;

abstract public class AbstractEditAction extends CommandActionHandler {

    /**
     * Project relating to editor input, if any.
     */
    private IProject project;

    /**
     * Reference to active workbench part
     */
    private IWorkbenchPart part;

    public AbstractEditAction(String label) {
        // Starts with no editing domain; setActiveWorkbenchPart supplies one.
        super(null, label);
    }

    protected AbstractEditAction(String label, ImageDescriptor icon) {
        super(null, label);
        setImageDescriptor(icon);
    }

    @Override
    public void run() {
        super.run();
        // A successful result is reported only if the command stack has recorded the command.
        notifyResult(getEditingDomain().getCommandStack().getMostRecentCommand() == command);
    }

    protected IProject getProject() {
        return this.project;
    }

    public void setActiveWorkbenchPart(IWorkbenchPart part) {
        this.part = part;
        // Reset so that switching to a part without a file input does not keep the previous
        // project.
        this.project = null;
        // update editing domain, if applicable
        if (part instanceof IEditingDomainProvider) {
            // The domain is installed before the selection is replayed below, because EMF's
            // CommandActionHandler builds the command through the editing domain when the
            // selection changes.
            setEditingDomain(((IEditingDomainProvider)part).getEditingDomain());
        } else
            setEditingDomain(null);
        // update selection, if applicable
        if (part != null) {
            // A part that is not itself a selection provider falls back to its site's provider,
            // which may be null.
            ISelectionProvider selectionProvider = (part instanceof ISelectionProvider) ? (ISelectionProvider)part : part.getSite().getSelectionProvider();
            if (selectionProvider != null) {
                ISelection sel = selectionProvider.getSelection();
                if (sel instanceof IStructuredSelection) {
                    // Replaying the current selection updates enablement for the new part right
                    // away, instead of waiting for the next selection event.
                    selectionChanged((IStructuredSelection)sel);
                }
            }
            if (part instanceof IEditorPart) {
                // determine project, if applicable
                IEditorInput input = ((IEditorPart)part).getEditorInput();
                if (input instanceof IFileEditorInput) {
                    IFile file = ((IFileEditorInput)input).getFile();
                    // A file input without a file leaves the project null.
                    this.project = (file == null) ? null : file.getProject();
                }
            }
        }
    }

    protected AdapterFactory getAdapterFactory() {
        // Null when there is no editing domain or it is not an AdapterFactoryEditingDomain.
        AdapterFactory result = (getEditingDomain() instanceof AdapterFactoryEditingDomain) ? ((AdapterFactoryEditingDomain)getEditingDomain()).getAdapterFactory()
                : null;
        return result;
    }

    protected SystemModel getSystemModel(Iterable<?> selection) {
        SystemModel result = null;
        // The first selected object whose root container is a SystemModel decides the result; for
        // example, a selected process step inside a model yields that model. An empty selection,
        // or one outside any model, yields null.
        for (EObject next : EIterable.on(selection)) {
            EObject root = EcoreUtil.getRootContainer(next);
            if (root instanceof SystemModel) {
                result = (SystemModel)root;
                break;
            }
        }
        return result;
    }

    protected SystemModel getSystemModel(IStructuredSelection selection) {
        return getSystemModel(selection.toList());
    }

    protected <T extends EObject> T getElement(Iterable<?> selection, Class<T> type) {
        // Returns the first object yielded by EcoreUtil2.searchContainers for the selection that
        // is an instance of type; the cast is unchecked, and the instanceOf predicate is what
        // keeps the type.
        return (T) EcoreUtil2.searchContainers(EIterable.on(selection)).find(Predicates.instanceOf(type));
    }

    protected <T extends EObject> T getElement(IStructuredSelection selection, Class<T> type) {
        return getElement(selection.toList(), type);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.actions.BaseSelectionListenerAction#updateSelection(org
     * .eclipse.jface.viewers.IStructuredSelection)
     */
    public boolean updateSelection(IStructuredSelection selection) {
        // The cast selects the Iterable overload. A selection outside any SystemModel disables the
        // action before any command is created.
        SystemModel model = getSystemModel((Iterable<?>) selection);
        if (model == null)
            return false;
        return basicUpdateSelection(selection);
    }

    /**
     * Hook that subclasses override to replace the inherited command-based check.
     */
    protected boolean basicUpdateSelection(IStructuredSelection selection) {
        return super.updateSelection(selection);
    }

    /**
     * @return Returns the part.
     */
    protected IWorkbenchPart getWorkbenchPart() {
        return this.part;
    }

    protected Shell getShell() {
        // Requires that setActiveWorkbenchPart was called with a non-null part.
        return getWorkbenchPart().getSite().getShell();
    }
}
