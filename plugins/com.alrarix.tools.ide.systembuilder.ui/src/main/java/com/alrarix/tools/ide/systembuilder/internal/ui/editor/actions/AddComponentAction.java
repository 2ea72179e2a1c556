/*
 * Menu action for one registered component type; it takes its label, tooltip and icon from the
 * type's descriptor and opens the add-components wizard preset to the type the descriptor
 * resolves.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.ComponentTreeFormPage;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.AddComponentsWizard;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class AddComponentAction extends ComponentTreeEditAction {
    
    private final ComponentModelRegistry.ComponentDescriptor descriptor;

    public AddComponentAction(ComponentModelRegistry.ComponentDescriptor descriptor) {
        super(descriptor.getDisplayName());
        this.descriptor = descriptor;
        setToolTipText(descriptor.getDescription());
        URL icon = descriptor.getIconURL();
        // The icon is optional; without one, no image is set.
        if (icon != null) {
            setImageDescriptor(ImageDescriptor.createFromURL(icon));
        }
    }
    
    public void run() {
        // Assumes that the active part is a ComponentTreeFormPage; any other part makes the cast
        // throw.
        IComponentModelDocument document = ((ComponentTreeFormPage)getWorkbenchPart()).getDocument();
        AddComponentsWizard wizard = new AddComponentsWizard(document, this.descriptor.resolveComponentType());
        WizardDialog dlg = new WizardDialog(getShell(), wizard);
        dlg.open();
    }
    
    /**
     * Returning true skips the inherited command-based check, so enablement depends only on the
     * checks made before this hook.
     */
    protected boolean basicUpdateSelection(IStructuredSelection selection) {
        // always available
        return true;
    }
}
