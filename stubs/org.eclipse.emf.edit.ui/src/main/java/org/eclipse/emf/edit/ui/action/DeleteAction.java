/*
 * Stand-in for org.eclipse.emf.edit.ui.action.DeleteAction of EMF Edit UI, which no registry
 * serves: deletes the selected objects, and with removeAllReferences the references to them.
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DeleteAction extends CommandActionHandler {

	protected boolean removeAllReferences;

	public DeleteAction(EditingDomain domain, boolean removeAllReferences) {
		super(domain, "&Delete"); //$NON-NLS-1$
		this.removeAllReferences = removeAllReferences;
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}

	@Override
	public Command createCommand(Collection<?> selection) {
		return removeAllReferences ? DeleteCommand.create(domain, selection) : RemoveCommand.create(domain, selection);
	}
}
