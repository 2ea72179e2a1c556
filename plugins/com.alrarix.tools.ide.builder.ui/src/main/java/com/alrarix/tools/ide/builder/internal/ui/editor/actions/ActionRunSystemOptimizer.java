/*
 * Launches the system optimization wizard over the whole model of the active editor, ignoring the
 * tree selection.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.internal.ui.sysopt.SystemOptimizationWizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;

public class ActionRunSystemOptimizer extends BaseEditorAction 
{
	/**
	 * Hold the most recently created wizard and its dialog; each run replaces both.
	 */
	Wizard wiz;
	WizardDialog wizdialog;
	
    public ActionRunSystemOptimizer()
    {
    	
    }

	public ActionRunSystemOptimizer(String text)
	{
		super(text);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#createDialog()
	 */
	public BaseAddDialog createDialog()
	{
		return null;
	}
	
	public void run()
	{
		// With no editor or no loaded model there is nothing to optimize, so the action silently
		// does nothing.
		if(editor == null)
			return;
		IBuilderModel model = editor.getModel();
		if(model == null)
			return;					
		
		wiz = new SystemOptimizationWizard(editor.getProject(), model);
		wizdialog = new WizardDialog(getShell(), wiz);
		wizdialog.setTitle("System Optimization Wizard");
		wizdialog.open();

	}
		
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.IEditorAction#setCurrentSelection(org.eclipse.swt.widgets.TreeItem[])
	 */
	public boolean setCurrentSelection(TreeItem[] selection)
	{
		// Any selection, even an empty one, enables the action.
		setEnabled(true);
		return true;
	}
}
