/*
 * Opens the add-components wizard for the component model document shown by the active form editor
 * or form page, and reports whether the wizard ended with OK. setActiveWorkbenchPart finds the
 * document from the part's managed form input and enables the action only when it finds one; the
 * site-based constructor takes the document directly instead.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.AddComponentsWizard;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * This action brings up the wizard for adding components. See
 * <code>AddComponentsWizard</code> for more detailed information regarding the wizard.
 * 
 */
public class AddComponentWizardAction extends Action {
	
    private IWorkbenchPart part;
    
    private IComponentModelDocument document;
    
	public AddComponentWizardAction() {
	    super("Add Component", Images.getEditImage(SystemPackage.Literals.COMPONENT));
	}
	
	/**
	 * The editor's form actions are made with its site, input and document.
	 */
	public AddComponentWizardAction(IWorkbenchPartSite site, IFileEditorInput input, IComponentModelDocument document) {
	    this();
	    this.part = site.getPart();
	    // Enablement is not changed here, so it stays as Action left it.
	    this.document = document;
	}
	
	/**
	 * Invokes the add component wizard and handles the reporting of results on
	 * closing.
	 */
	public void run() {
		WizardDialog dlg = new WizardDialog(getShell(), new AddComponentsWizard(getDocument()));
		dlg.setBlockOnOpen(true);
		// Reports success only for Window.OK; a cancelled wizard reports false.
		notifyResult(dlg.open() == Window.OK);
	}

    public void setActiveWorkbenchPart(IWorkbenchPart part) {
        this.part = part;
        // A null part clears the document, which disables the action.
        this.document = (part == null) ? null : getDocument(part);
        setEnabled(this.document != null);
    }
    
    private Shell getShell() {
        // Requires a part, set by the constructor or by setActiveWorkbenchPart.
        return this.part.getSite().getShell();
    }
    
    private IComponentModelDocument  getDocument() {
        return this.document;
    }
    
    /**
     * A form editor is resolved through its active page, and no active page gives null. Any
     * managed-form input that is not an IComponentModelDocument also gives null.
     */
    private IComponentModelDocument getDocument(IWorkbenchPart part) {
        Object result = null;
        if (part instanceof FormEditor) {
            IFormPage page = ((FormEditor)part).getActivePageInstance();
            result = (page == null) ? null : page.getManagedForm().getInput();            
        } else if (part instanceof IFormPage) {
            result = ((IFormPage)part).getManagedForm().getInput();
        } else if (part instanceof AbstractFormPart) {
            result = ((AbstractFormPart)part).getManagedForm().getInput();
        }
        return (result instanceof IComponentModelDocument) ? (IComponentModelDocument)result : null;
    }
}
