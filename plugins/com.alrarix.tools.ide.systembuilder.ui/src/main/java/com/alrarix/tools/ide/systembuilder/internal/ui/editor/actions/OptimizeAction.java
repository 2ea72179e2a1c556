/*
 * Opens the system optimisation wizard for the model shown in an editor, in a blocking dialog on
 * the site's shell. The action is enabled only while the document has a component model. run reads
 * that model again at call time and passes it, with the file captured from the editor input at
 * construction, to the wizard.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet.SystemOptimizationWizard;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;

public class OptimizeAction extends Action {
    private Shell shell;
    private IComponentModelDocument document;
    private IFile modelFile;
    
	public OptimizeAction(IWorkbenchPartSite site, 
	        IFileEditorInput input, IComponentModelDocument document) {
		super("Optimize Image",
				UIPlugin.getImageDescriptor("icons/full/ctool16/optimize.gif")); //$NON-NLS-1$
		
		this.shell = site.getShell();
        this.modelFile = input.getFile();
        this.document = document;
	}

    @Override
	public boolean isEnabled() {
        SystemModel model = document.getComponentModel();
        
		if (model != null)
			return true;
		else
			return false;
	}
    
	@Override
	public void run() {
	    SystemOptimizationWizard wizard = new SystemOptimizationWizard(modelFile, document.getComponentModel());
	    WizardDialog dlg = new WizardDialog(shell, wizard);
		dlg.setBlockOnOpen(true);
		// Blocking open means this call returns only after the wizard is closed.
		dlg.open();
	}
}
