/*
 * Shows a master-details form over the model of the operation it shares with the components page,
 * so edits here go into that same model. createControl builds a ManagedForm whose master part is a
 * ComponentsFormPart on the operation's editing domain and whose details pages come from a
 * ComponentDetailsProvider. The components part's selection is forwarded to the form so the
 * details part follows it, and it is sent again each time the page is shown.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentDetailsProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The page for configuring properties of selected components that are included in the final build file.
 */
public class ComponentPropertiesPage extends WizardPage {
    private final AddComponentsOperation operation;

    /**
     * Null until createControl runs and again after dispose.
     */
    private ManagedForm managedForm;
    private ComponentsFormPart componentsPart;

    /**
     * Initializes me from the operation from which these properties are to be configured.
     * 
     * @param operation
     *            the shared operation
     */
    public ComponentPropertiesPage(AddComponentsOperation operation) {
        super("componentsPropertiesPage");
        this.operation = operation;
        setTitle("Component Properties");
        setDescription("Edit the properties of the components included in the build file.");
    }

    @Override
    public void createControl(Composite parent) {
        managedForm = new ManagedForm(parent);

        MasterDetailsBlock mdb = new MasterDetailsBlock() {
            @Override
            protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
                // The part is added before setInput so that it is among the parts the form hands
                // the operation's resource to.
                managedForm.addPart(createComponentsSection(managedForm.getToolkit(), parent));
                managedForm.setInput(operation.getResource());

                // Calling getSelectionProvider below depends on componentsPart, which
                // createComponentsSection assigned just above.
                componentsPart.refresh();
                getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // Forwarding through the managed form is how the DetailsPart learns which
                        // component to show.
                        managedForm.fireSelectionChanged(componentsPart, event.getSelection());
                    }
                });
            }

            @Override
            protected void createToolBarActions(IManagedForm managedForm) {
                // no toolbar actions
            }

            @Override
            protected void registerPages(DetailsPart detailsPart) {
                // Caps how many created details pages the DetailsPart keeps at once.
                detailsPart.setPageLimit(10);
                detailsPart.setPageProvider(createPropertiesProvider());
            }
        };
        mdb.createContent(managedForm);

        setControl(managedForm.getForm());
    }

    private IFormPart createComponentsSection(FormToolkit toolkit, Composite parent) {
        componentsPart = new ComponentsFormPart(parent, toolkit, operation.getEditingDomain());
        componentsPart.createContents(toolkit);

        return componentsPart;
    }

    private IDetailsPageProvider createPropertiesProvider() {
        return new ComponentDetailsProvider(operation.getEditingDomain());
    }

    /**
     * Obtain my selection provider for the <tt>MasterDetailsBlock</tt> of selected
     * component(s) whose properties are to be edited in the details section.
     * 
     * @return my selection provider
     */
    public ISelectionProvider getSelectionProvider() {
        // componentsPart is assigned only inside createControl, so this is meant for use after the
        // control exists.
        return componentsPart.getSelectionProvider();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // The null check covers visibility changes before the control is built; re-firing the
        // current selection refreshes the details for whatever is selected when the page
        // reappears.
        if (visible && (componentsPart != null)) {
            managedForm.fireSelectionChanged(componentsPart, getSelectionProvider().getSelection());
        }
    }

    @Override
    public void dispose() {
        // Clearing the field lets dispose run twice, or with no control ever created, without
        // disposing the form again.
        if (managedForm != null) {
            managedForm.dispose();
            managedForm = null;
        }
        super.dispose();
    }
}
