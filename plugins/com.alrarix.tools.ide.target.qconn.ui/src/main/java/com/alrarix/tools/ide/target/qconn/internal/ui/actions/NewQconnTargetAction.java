/*
 * Action that starts the qconn target creation flow, supplying NewQconnTargetWizard as the wizard
 * its base class runs; the one-argument constructor passes an empty name.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.ide.target.qconn.ui.actions.AbstractNewTargetAction;
import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetWizard;

import org.eclipse.swt.widgets.Shell;

public class NewQconnTargetAction extends AbstractNewTargetAction {

    public NewQconnTargetAction(Shell shell) {
        this(shell, ""); //$NON-NLS-1$
    }
    
	public NewQconnTargetAction(Shell shell, String name) {
		super(shell, name);
	}

	
	public AbstractNewTargetWizard getWizard(){
		return new NewQconnTargetWizard();
	}
	
}
