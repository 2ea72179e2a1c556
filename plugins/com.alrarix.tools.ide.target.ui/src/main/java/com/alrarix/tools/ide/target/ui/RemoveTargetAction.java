package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.internal.ui.actions.RemoveTarget;

import org.eclipse.jface.action.Action;

/**
 * Deletes the target of a model, after the confirmation of RemoveTarget.
 */
public class RemoveTargetAction extends Action {
	private final ITargetModel model;

	public RemoveTargetAction(ITargetModel model) {
		super("Remove Target"); //$NON-NLS-1$
		this.model = model;
	}

	public void run() {
		if (model != null)
			RemoveTarget.delete(model.getConnection());
	}
}
