/*
 * Wraps a NewConditionWizard in a JFace action: run opens the wizard in a dialog over the given
 * shell. When the wizard finishes, the resulting condition is added to the manager and kept for
 * getCondition.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewConditionAction extends Action {

	IConditionManager fCondManager;
	ITraceEventProvider fEventProvider;
	Shell fShell;
	ITraceEventCondition fNewCondition;
	
	public 	NewConditionAction(Shell parent, 
					       IConditionManager manager, 
					       ITraceEventProvider provider){
		fCondManager = manager;
		fEventProvider = provider;
		fShell = parent;
	}
	
	public void run() {
		// No existing condition names are passed, unlike the add path in ConfigureConditionDialog.
		NewConditionWizard wiz = new NewConditionWizard(fEventProvider, null);
	    WizardDialog dlg = new WizardDialog(fShell, wiz);
		
		// Cleared before opening, so getCondition returns null after a cancelled run rather than
		// the result of an earlier one.
		fNewCondition = null;
		if( dlg.open() == WizardDialog.CANCEL){
			return;
		}
		
		fNewCondition = wiz.getCondition();
		if (fNewCondition != null) {
			fCondManager.addCondition( fNewCondition );
		}
	}
	
	public ITraceEventCondition getCondition() {
		return fNewCondition;
	}
}
