/*
 * Wizard page offering three optimizations and a preview switch as checkboxes, each one
 * initialised from the shared OptimizationSpec. The callback handed to UIFactory calls
 * checkPageComplete. That method copies all four checkbox states into the spec and recomputes
 * whether the wizard may finish, so the spec is updated as the user edits rather than read back
 * from the widgets at the end.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class FirstPage extends WizardPage {
    private static final String message = "Select the optimizations to apply.";

    private OptimizationSpec spec;

    private Button removeUnused;
    private Button addMissing;
    private Button systemDiet;
    private Button preview;

    FirstPage(String pageName, OptimizationSpec spec) {
        super(pageName);

        this.spec = spec;
    }

    /**
     * Dereferences all four buttons, so calling it before createControl has assigned them throws a
     * NullPointerException.
     */
    private void checkPageComplete() {
        spec.setRemoveUnusedLibraries(removeUnused.getSelection());
        spec.setAddMissingLibraries(addMissing.getSelection());
        spec.setDietLibraries(systemDiet.getSelection());
        spec.setPreviewMode(preview.getSelection());
        
        // Preview alone does not complete the page: with only the preview box checked, this
        // expression is false.
        setPageComplete(spec.isRemoveUnusedLibraries() || spec.isAddMissingLibraries() || spec.isDietLibraries());
    }

    public void widgetSelected(SelectionEvent e) {
        checkPageComplete();
    }

    public void createControl(Composite parent) {
        UIFactory factory = UIFactory.on(parent, new Block<Control>() {
            @Override
            public void apply(Control input) {
                checkPageComplete();
            }});
        
        setControl(factory.composite(1));
        setTitle("System Optimizer");
        setMessage(message);
        factory.section("Optimizations to apply", 1);
        removeUnused = factory.checkbox("Remove unused shared libraries", spec.isRemoveUnusedLibraries());
        addMissing = factory.checkbox("Add missing shared libraries.", spec.isAddMissingLibraries());
        systemDiet = factory.checkbox("Reduce (diet) shared libraries by discarding unused content.", spec.isDietLibraries());
        factory.pop();
        factory.section("Preview mode", 1);
        preview = factory.checkbox("Preview the available optimizations (do not apply the changes).", spec.isPreviewMode());
        
        // Runs once every checkbox exists, so the spec and the completeness state match the
        // initial selections.
        checkPageComplete();
    }
}
