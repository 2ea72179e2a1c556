/*
 * Replaces one condition in a condition manager with the result of a wizard that starts from it.
 * run opens the wizard modally, changes nothing on cancel, and otherwise removes the old condition
 * and adds the wizard's result if there is one.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits one condition through the wizard, outside the configure dialog.
 */
class EditConditionAction extends Action {
	IConditionManager fCondManager;
	ITraceEventProvider fEventProvider;
	/**
	 * May be null, in which case run only adds the wizard's result.
	 */
	ITraceEventCondition fOldCondition;
	Shell shell;
	public EditConditionAction(Shell parent, 
							   IConditionManager manager, 
							   ITraceEventProvider provider,
							   ITraceEventCondition condition){
		fCondManager = manager;
		fEventProvider = provider;
		fOldCondition = condition;
		shell = parent;
	}
	
	public void run() {
		// The cast requires the condition to be a TraceEventCondition or null; any other
		// implementation throws ClassCastException here.
		NewConditionWizard wiz = new NewConditionWizard((TraceEventCondition)fOldCondition,
									   			fEventProvider, 
									   			null);
	    WizardDialog dlg = new WizardDialog(shell, wiz);
		if( dlg.open() == WizardDialog.CANCEL){
			return;
		}
		// The old condition is removed only after the wizard finishes, so a cancel leaves it
		// untouched.
		if(fOldCondition != null){
			fCondManager.removeCondition(fOldCondition);
			}
		
		// A null result after finishing leaves the old condition removed with nothing added in its
		// place.
		ITraceEventCondition cond = wiz.getCondition();
		if (cond != null) {
		  fCondManager.addCondition(cond);
		}
	}
}
