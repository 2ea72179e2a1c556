/*
 * Wizard that adds components or a file to a component model document, with one
 * AddComponentsOperation shared by every page. When a component type is given, that component is
 * created at once and the selection page is left out. Otherwise navigation goes from the selection
 * page to the component or file properties page depending on the chosen element type. Finish runs
 * the operation and reports exceptions and error diagnostics in dialogs.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class AddComponentsWizard extends Wizard {
	private final AddComponentsOperation operation;
	
	private BuildFileComponentsPage componentsPage;
	private ComponentPropertiesPage componentPropertiesPage;
	private FilePropertiesPage filePropertiesPage;
	
	public AddComponentsWizard(IComponentModelDocument document) {
		this(document, null);
	}
	
	/**
	 * A non-null componentType creates the component now; addPages then sees components and leaves
	 * out the selection page.
	 */
	public AddComponentsWizard(IComponentModelDocument document,
			EClass componentType) {
		
		this.operation = new AddComponentsOperation(document);
		
		if (componentType != null) {
			operation.instantiateComponent(componentType);
		}
		
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void addPages() {
		if (!operation.hasComponents()) {
			componentsPage = new BuildFileComponentsPage(operation, true);
			addPage(componentsPage);
		}
		
		componentPropertiesPage = new ComponentPropertiesPage(operation);
		addPage(componentPropertiesPage);
		
		filePropertiesPage = new FilePropertiesPage(operation);
		addPage(filePropertiesPage);
	}
	
	private boolean hasComponentsPage() {
		if (componentsPage != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * From the selection page the element type decides the next page. The component properties
	 * page is always last, even though the file page was added after it. Other pages fall back to
	 * the order in which they were added.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (hasComponentsPage() && page == componentsPage) {
			return operation.getElementType().isComponent() ? componentPropertiesPage
					: filePropertiesPage;
		} else if (page == componentPropertiesPage) {
			return null;
		} else {
			return super.getNextPage(page);
		}
	}
	
	/**
	 * Both property pages go back to the selection page, when it exists, instead of the page added
	 * just before them.
	 */
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		if (hasComponentsPage()
				&& (page == componentPropertiesPage || page == filePropertiesPage)) {

			return componentsPage;
		} else {
			return super.getPreviousPage(page);
		}
	}
	
	@Override
	public boolean performFinish() {
		try {
			// Runs in the UI thread without forking and without a cancel button.
			getContainer().run(false, false, operation);
		} catch (InvocationTargetException e) {
			StatusUtil.errorDialog("Add Components",
					"An unexpected exception occurred during component creation.",
					UIPlugin.error("AddComponentsOperation failed.", e));
		} catch (InterruptedException e) {
			StatusUtil.errorDialog("Add Components",
					"Component creation was interrupted.",
					UIPlugin.error("AddComponentsOperation interrupted.", e));
		}
		
		// Checked even after an exception was reported, so a single finish can show two dialogs.
		// The method always returns true, so the wizard closes either way.
		if (operation.getDiagnostics().getSeverity() >= Diagnostic.ERROR) {
			StatusUtil.errorDialog("Add Components",
					"Generation of build file content failed.",
					BasicDiagnostic.toIStatus(operation.getDiagnostics()));
		}
		
		return true;
	}
	
	@Override
	public void dispose() {
		operation.dispose();
		super.dispose();
	}
}
