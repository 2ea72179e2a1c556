/*
 * Builds the first wizard page of a filtered checkout. It takes a target project name, a checkbox
 * tree of the remote container and an optional massage template. The name field is verified, so an
 * invalid or taken name keeps the page incomplete. Moving forward, or finishing, builds a
 * `FilteredCheckoutOperation` from the root, the tree block's cached tree and the typed name.
 * Going back clears it. The wizard later reads the operation, the project handle, the massage flag
 * and the template from this page.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import com.alrarix.tools.projects.core.internal.massage.actions.IMassageTemplateRegistry;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;
import com.alrarix.tools.svn.core.internal.operations.FilteredCheckoutOperation;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.ui.SVNTeamUIPlugin;
import org.eclipse.team.svn.ui.SVNUIMessages;
import org.eclipse.team.svn.ui.verifier.AbstractFormattedVerifier;
import org.eclipse.team.svn.ui.wizard.AbstractVerifiedWizardPage;

public class FilteredCheckoutSelectionPage extends AbstractVerifiedWizardPage {
	/**
	 * Null until `performFinish()` runs, and reset to null by `performCancel()`.
	 */
	protected IActionOperation operationToPerform;
	
	protected IRepositoryContainer root;
	
	protected Text destinationProjectText;
	
	protected SVNRepositoryCheckboxTreeBlock checkboxBlock;
	
	/**
	 * Passed as-is to the checkbox tree block.
	 */
	protected Object selectionList;

	private Button runMassage;

	private ComboViewer massageTemplateViewer;
	
	public FilteredCheckoutSelectionPage(IRepositoryContainer root, Object selectionList) {
		super(FilteredCheckoutSelectionPage.class.getName(), "Filtered Checkout", SVNTeamUIPlugin.instance().getImageDescriptor("icons/wizards/newconnect.gif"));
		this.root = root;
		this.selectionList = selectionList;
	}
	
	@Override
	public void dispose() {
		// The block exists only once the controls have been built, so dispose can run without it.
		if (this.checkboxBlock != null) {
			this.checkboxBlock.dispose();
		}
		super.dispose();
	}
	
	protected Composite createControlImpl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(1, false));
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
		composite.setLayoutData(gd);
		// In the one-column grid, the creation order sets the vertical order: name row, then tree,
		// then massage row.
		this.createDestinationSelection(composite);
		this.createTreeViewer(composite);
		
		Composite massage = new Composite(composite, SWT.NONE);
		massage.setLayout(new GridLayout(2, false));
		massage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		runMassage = new Button(massage, SWT.CHECK);
		runMassage.setText("Run massage on project after checkout");
		
		runMassage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Keeps the template combo usable only while the massage box is ticked.
				massageTemplateViewer.getControl().setEnabled(runMassage.getSelection());
			}
		});
		
		// Setting the selection in code does not fire the listener above, so the combo's enabled
		// state is set explicitly further down.
		runMassage.setSelection(true);
		
		massageTemplateViewer = new ComboViewer(massage, SWT.READ_ONLY | SWT.DROP_DOWN);
		
		massageTemplateViewer.setContentProvider(new ArrayContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer input must be a Collection of templates.
				Collection templates = (Collection) inputElement;
				return templates.toArray(new Object[templates.size()]);
			}
		});
		
		massageTemplateViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Every element is assumed to be an `IMassageTemplate`.
				return ((IMassageTemplate)element).getName();
			}
		});
		
		massageTemplateViewer.setInput(IMassageTemplateRegistry.INSTANCE.getTemplates());
		
		massageTemplateViewer.getControl().setEnabled(runMassage.getSelection());
		massageTemplateViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//Select the first one in the list
		massageTemplateViewer.setSelection(new StructuredSelection(IMassageTemplateRegistry.INSTANCE.getTemplates().iterator().next()));

		// Runs the verifier once on the default name, so the page starts with the correct complete
		// or error state.
		this.validateControl(this.destinationProjectText);
		
		return composite;
	}
	
	private void createDestinationSelection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(3, false));	
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
		composite.setLayoutData(gd);
			
		Label label = new Label(composite, SWT.LEFT);
        label.setText("Project name: ");
		
		this.destinationProjectText = new Text(composite, SWT.BORDER);
		// Starts from the remote container's name, with a number added when needed to avoid
		// existing projects.
		this.destinationProjectText.setText(this.getNewProjectName(this.root.getName()));
		gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
		this.destinationProjectText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A name that is not a valid project name, or that matches an existing workspace project,
		// is an error and keeps the page incomplete.
		this.attachTo(this.destinationProjectText, new AbstractFormattedVerifier("Project name.") {
			protected String getErrorMessageImpl(Control input) {
				// Checks name syntax before existence, so a malformed name reports the workspace's
				// own message; null means the name is acceptable.
				String projectName = this.getText(input);
				IStatus name = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
				if (!name.isOK()) {
					return name.getMessage();
				}
				if (ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists()) {
					return SVNUIMessages.format("Project ''{0}'' already exists.", new String[] {projectName});
				}
				return null;
			}
			protected String getWarningMessageImpl(Control input) {
				// This verifier never raises warnings.
				return null;
			}
		});
	}
	
	/**
	 * Tries the bare name, then appends 1, 2, and so on: if "proj" and "proj1" exist, it returns
	 * "proj2". The loop ends at the first free name.
	 */
	private String getNewProjectName(String remoteResourceName) {
		if (!ResourcesPlugin.getWorkspace().getRoot().getProject(remoteResourceName).exists()) {
			return remoteResourceName;
		}
		int i = 1;
		while (true) {
			String name = remoteResourceName + i;
			if (!ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
				return name;
			}
			i++;
		}
	}
	
	private void createTreeViewer(Composite composite) {
		this.checkboxBlock = new SVNRepositoryCheckboxTreeBlock(this.root, this.selectionList);
		this.checkboxBlock.initializeComposite(composite);
	}
	
	/**
	 * Next is allowed only when the attached verifiers leave the page complete.
	 */
	public boolean canFlipToNextPage() {
		return this.isPageComplete();
	}
	
	@Override
	public IWizardPage getNextPage() {
		// `performFinish()` here always returns true, so moving forward always builds the
		// operation first.
		return this.performFinish() ? super.getNextPage() : this;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		// Going back drops any operation built on the way forward.
		this.performCancel();
		return super.getPreviousPage();
	}
	
	public void performCancel() {
		this.operationToPerform = null;
	}
	
	IProject getProject() {
		// Returns a handle named after the text as currently typed; the project need not exist
		// yet.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(destinationProjectText.getText());
	}

	
	public boolean performFinish() {
		// Builds a new operation from the current name and tree state on every call; it is only
		// built here, not run.
		this.operationToPerform = new FilteredCheckoutOperation(this.root, this.checkboxBlock.getCachedTree(), this.destinationProjectText.getText());
		return true;
	}
	
	boolean isRunMassage() {
		// Reflects the checkbox at the moment of the call.
		return runMassage.getSelection();
	}
	
	public IActionOperation getOperationToPeform() {
		return this.operationToPerform;
	}

	public IMassageTemplate getSelectedMassageTemplate() {
		// Returns null when no template is selected.
		if (massageTemplateViewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection)massageTemplateViewer.getSelection();
			if (!selection.isEmpty()) {
				return (IMassageTemplate) selection.getFirstElement();
			}
		}
		return null;
	}

}
