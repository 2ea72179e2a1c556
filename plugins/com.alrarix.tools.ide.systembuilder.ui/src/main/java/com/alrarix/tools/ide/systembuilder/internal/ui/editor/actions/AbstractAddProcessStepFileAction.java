/*
 * Base class for editor actions that attach a source file to the selected process step.
 * updateSelection records the step and enables the action only when the subclass's
 * canCreateSourceFile accepts it and the inherited checks pass; setActiveWorkbenchPart records the
 * project of a file-backed editor. When the command from createCommand runs, it opens a selection
 * dialog scoped to that step and project. A picked path becomes a new SourceFile model element,
 * and a picked SourceFile is reused; either way the file goes to the subclass's addFile.
 * Cancelling aborts the command, and enablement is checked again after each execution.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.SourceFileSelectionDialog;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;

abstract class AbstractAddProcessStepFileAction extends AbstractEditAction {
    
    /**
     * Set by updateSelection and read only when the command executes, so the command acts on the
     * step from the latest selection update.
     */
    private ProcessStep step;
    
    /**
     * Kept apart from the superclass's private project and passed to the selection dialog; null
     * unless the active part is an editor on a workspace file.
     */
    private IProject project;

    public AbstractAddProcessStepFileAction(String label) {
        super(label);
    }

    public AbstractAddProcessStepFileAction(String label, ImageDescriptor icon) {
        this(label);
        setImageDescriptor(icon);
    }

    public Command createCommand(Collection<?> selection) {
        SystemModel model = getSystemModel(selection);
        return new DiagnosticChangeCommand(model) {
            /* (non-Javadoc)
             * @see com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand#getLabel()
             */
            @Override
            public String getLabel() {
                return getText();
            }

            /* (non-Javadoc)
             * @see com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand#doExecute()
             */
            protected void doExecute() {
                // Inside the anonymous command, step refers to the action's field, not to a
                // parameter, because the no-argument doExecute has none.
                doExecute(step);
                // After a file is added, the step may no longer accept another, so enablement is
                // recomputed.
                setEnabled(canCreateSourceFile(step));
            }

            protected void doExecute(ProcessStep step) {
                SourceFile newFile = createSourceFile(step);
                // A null file, as when the dialog is cancelled, aborts execution so that nothing
                // is recorded on the command stack.
                if (newFile == null)
                    throw new AbortExecutionException();
            }
        };
    }
    
    protected ProcessStep getStep(Collection<?> selection) {
        return getElement(selection, ProcessStep.class);
    }
 
    public ProcessStep getProcessStep() {
        return this.step;
    }
    
    protected SourceFile createSourceFile(ProcessStep step) {
        SourceFile result = null;
        SourceFileSelectionDialog dlg = new SourceFileSelectionDialog(getShell(), step, this.project, getFileType(), getAdapterFactory());
        if (dlg.open() == Dialog.OK) {
            Object first = dlg.getFirstResult();
            // A path result is a host file not yet in the model. A new element of getFileType() is
            // created, named after the last path segment (src/main.c gives main.c), and added to
            // the model's element list before it is attached to the step.
            if (first instanceof IPath) {
                IPath path = (IPath)first;
                result = (SourceFile)SystemFactory.eINSTANCE.create(getFileType());
                result.setPath(Path.newHostPath(path));
                result.setName(path.lastSegment());
                step.getModel().getElement().add(result);
            } else {
                // Any other result is taken to be an existing SourceFile from the model.
                result = (SourceFile)first;
            }
            addFile(step, result);
        }
        return result;
    }
    
    /**
     * Subclasses may return a more specific class; the cast in createSourceFile requires it to be
     * SourceFile or a subtype.
     */
    protected EClass getFileType() {
        return SystemPackage.Literals.SOURCE_FILE;
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.AbstractEditAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public boolean updateSelection(IStructuredSelection selection) {
        // The step is resolved first, so that getProcessStep and the command see the current step
        // even when the action ends up disabled.
        this.step = getStep(selection.toList());
        if (this.step == null)
            return false; // no step, don't bother further checks
        // The subclass test runs before the inherited checks, which create a command from the
        // selection.
        if (canCreateSourceFile(this.step) && super.updateSelection(selection)) {
            return true;
        } 
        return false;
    }

    /**
     * Decides whether the step can take another file; it is used both for enablement and again
     * after each execution.
     */
    protected abstract boolean canCreateSourceFile(ProcessStep step);
    
    /**
     * Links the chosen or newly created file into the step.
     */
    protected abstract void addFile(ProcessStep step, SourceFile file);

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.AbstractEditAction#setActiveWorkbenchPart(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void setActiveWorkbenchPart(IWorkbenchPart part) {
        // Cleared first so that a part that is not a file editor leaves no stale project behind.
        this.project = null;
        if (part instanceof IEditorPart) {
            IEditorInput input = ((IEditorPart)part).getEditorInput();
            if (input instanceof IFileEditorInput) {
                this.project = ((IFileEditorInput)input).getFile().getProject();                
            }
        }
        // Called last so the project is already set when the superclass replays the part's
        // selection.
        super.setActiveWorkbenchPart(part);
    }
    
    
}
