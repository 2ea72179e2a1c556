/*
 * Stand-in for org.eclipse.emf.edit.ui.action.CreateChildAction of EMF Edit UI, which no registry
 * serves: creates the child that a new-child descriptor of the item providers describes.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CreateChildAction extends Action {

	protected EditingDomain editingDomain;
	protected Command command;

	public CreateChildAction(EditingDomain editingDomain, ISelection selection, Object descriptor) {
		this.editingDomain = editingDomain;
		Object owner = (selection instanceof IStructuredSelection) ? ((IStructuredSelection) selection).getFirstElement() : null;
		// Uses the first selected object as owner however many are selected, whereas EMF's action
		// is unexecutable unless exactly one object is selected.
		command = (owner == null) ? UnexecutableCommand.INSTANCE
				: CreateChildCommand.create(editingDomain, owner, descriptor, ((IStructuredSelection) selection).toList());
		setText(command.getLabel());
		if (descriptor instanceof CommandParameter) {
			setToolTipText(command.getDescription());
		}
		setEnabled(command.canExecute());
	}

	@Override
	public void run() {
		editingDomain.getCommandStack().execute(command);
	}
}
