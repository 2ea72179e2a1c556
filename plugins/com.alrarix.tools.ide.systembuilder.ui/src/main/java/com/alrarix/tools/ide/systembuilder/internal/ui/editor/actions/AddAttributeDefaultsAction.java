/*
 * Adds a new Defaults element to the system model, placed before the selected element where
 * possible, and returns the command wrapped by UITags.highlight together with the list of added
 * elements. updateSelection captures the selected element and limits the action to the BUILDFILE
 * display mode; the command then creates and inserts the Defaults.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentTreeDisplayMode;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.UITags;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AddAttributeDefaultsAction extends ComponentTreeEditAction {
	
	private Element selectedElement;
	
	public AddAttributeDefaultsAction() {
		super("Attribute Defaults", Images.getEditImage(SystemPackage.Literals.DEFAULTS));
	}

	public Command createCommand(Collection<?> selection) {
		SystemModel model = getSystemModel(selection);
		// Filled during execution with the one created element and handed to UITags.highlight
		// together with the command.
		final Collection<Defaults> added = Lists.newArrayListWithCapacity(1);
		return UITags.highlight(new DiagnosticChangeCommand(model) {
			
			public String getLabel() {
				return "Add " + getText();
			}
			
			protected void doExecute() {
				doExecute(model);
			}
			
			protected void doExecute(SystemModel model) {
				Defaults newDefaults = createDefaults(model);
				// A null from an overriding createDefaults aborts the command.
				if (newDefaults == null)
					throw new AbortExecutionException();
                // A negative index means append at the end of the element list.
                int insertionIndex = getInsertionIndex(model);
                if (insertionIndex < 0)
                    model.getElement().add(newDefaults);
                else
                    model.getElement().add(insertionIndex, newDefaults);
				added.add(newDefaults);
			}
			
		}, 
		added);
	}
	
	protected Defaults createDefaults(SystemModel model) {
		return SystemFactory.eINSTANCE.createDefaults();
	}
	
	/**
	 * The new defaults take the selected element's index and so land just before it: a selection
	 * at index 3 inserts at 3 and moves the selection to 4. No selection, an Image, or an element
	 * not directly in the list gives -1, which appends.
	 */
	protected int getInsertionIndex(SystemModel model) {
		int result = -1;
		if (this.selectedElement != null && !(this.selectedElement instanceof Image))
			result = model.getElement().indexOf(this.selectedElement);
		return result;
	}
	
	@Override
	public boolean updateSelection(IStructuredSelection selection) {
	    // Captured before any check, so the field always reflects the latest selection even when
	    // the action is disabled.
	    this.selectedElement = getElement((Iterable<?>) selection, Element.class);
        if (super.updateSelection(selection)
                && getDisplayMode() == ComponentTreeDisplayMode.BUILDFILE)
            return true;
        return false;
	}
}
