/*
 * Wizard page that picks one workspace project with the system builder nature, an existing output
 * folder and two export options. createControl builds the table, the text field and the check
 * boxes. checkPageComplete runs on every table selection and text edit and marks the page complete
 * only once a project and a directory are chosen. The option values are loaded from the wizard's
 * dialog settings each time the page is shown and saved when it is hidden or finish is called, and
 * the getters let the wizard read the choices.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class XfsExportPage extends WizardPage {
	
	/**
	 * Source of the project that is preselected in the table.
	 */
	IStructuredSelection selection;
	
	Table projectBldList;
	
	Text exportLocation;
	
	Button fullPaths;
	Button searchPaths;
	
	private static final String SETTINGS_EXPORT_LOCATION = "XfsExportPage.exportLocation";
	private static final String SETTINGS_FULL_PATHS = "XfsExportPage.fullPaths";
	private static final String SETTINGS_SEARCH_PATHS = "XfsExportPage.searchPaths";
	
	/**
	 * Shared listener, so populateList can remove it and add it again without registering it
	 * twice.
	 */
	SelectionAdapter tableListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
			checkPageComplete();
		}
	};

	/**
	 * Constructor for WizardPage.
	 * @param title
	 * @param selection
	 */
	public XfsExportPage(String title, IStructuredSelection selection) {
		super(title);
		this.selection = selection;
		// The page starts incomplete until checkPageComplete finds a valid project and folder.
		setPageComplete(false);
	}

	
	/**
	 * Fills the table with the projects that have the builder nature, each row holding its
	 * IProject as data for getSelectedProject. The project of the first selected resource is
	 * preselected; if that element is not an IResource the exception is swallowed and nothing is
	 * preselected.
	 */
	private void populateList(){
		IProject selectedProject = null;
		if(!selection.isEmpty()){
			try{
				selectedProject = ((IResource) selection.getFirstElement()).getProject();
			}catch(Exception e){}
		}
		projectBldList.removeSelectionListener(tableListener);
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(int i=0; i<projects.length; ++i){
			try{
				// hasNature throws CoreException for a project that does not exist or is closed,
				// so such projects are skipped.
				if(projects[i].hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")){
					TableItem item = new TableItem(projectBldList, SWT.NONE);
					item.setText(projects[i].getName());
					item.setImage(SystemBuilderUIPlugin.getDefault().getImage("nature"));
					item.setData(projects[i]);
					if(projects[i].equals(selectedProject)){
						projectBldList.setSelection(new TableItem[]{item});
					}
				}
			}catch(CoreException e){}
		}
		projectBldList.addSelectionListener(tableListener);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());
		
		Group group = ControlFactory.createGroup(panel,"Select Project To Export", 1);
		projectBldList = new Table(group, SWT.BORDER | SWT.SINGLE);
		projectBldList.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		group = ControlFactory.createGroup(panel, "Choose Output Folder", 2);
		exportLocation = ControlFactory.createTextField(group);
		exportLocation.setText("");
		exportLocation.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				checkPageComplete();
			}
		});
		Button browser = new Button(group, SWT.PUSH);
		browser.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browser.setText("Choose Folder...");
		browser.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				DirectoryDialog dd = new DirectoryDialog(getShell());
				String path = dd.open();
				if(path != null)
					exportLocation.setText(path);
			}
		});
		
		group = ControlFactory.createGroup(panel, "Options", 1);
		fullPaths = ControlFactory.createCheckBox(group,"Use absolute paths to items during export.");
		fullPaths.setSelection(false);
		searchPaths = ControlFactory.createCheckBox(group, "Export project Search Paths as mkxfs [search] attribute.");
		searchPaths.setSelection(false);
		
		setControl(panel);
		// The list is filled after the controls exist, and checkPageComplete runs at once so a
		// preselected project counts at the start.
		populateList();
		checkPageComplete();
	}
	
	/**
	 * A missing boolean key reads as false, and the location is only replaced when it was saved
	 * before; setting it fires the modify listener and so rechecks the page.
	 */
	private void restoreDialogSettings(){
		IDialogSettings settings = getWizard().getDialogSettings();
		if(settings != null){
			if(settings.get(SETTINGS_EXPORT_LOCATION) != null)
				exportLocation.setText(settings.get(SETTINGS_EXPORT_LOCATION));
			searchPaths.setSelection(settings.getBoolean(SETTINGS_SEARCH_PATHS));
			fullPaths.setSelection(settings.getBoolean(SETTINGS_FULL_PATHS));
		}
	}
	
	private void saveDialogSettings(){
		IDialogSettings settings = getWizard().getDialogSettings();
		if(settings != null){
			settings.put(SETTINGS_EXPORT_LOCATION, exportLocation.getText());
			settings.put(SETTINGS_SEARCH_PATHS, searchPaths.getSelection());
			settings.put(SETTINGS_FULL_PATHS, fullPaths.getSelection());
		}
	}
	
	/**
	 * Errors are reported in a fixed order: the folder first, then the project. An empty field
	 * gives a File that is not a directory, so the message is "Output folder is not a directory."
	 */
	public void checkPageComplete(){
		boolean complete = false;
		File file = new File(exportLocation.getText());
		if(file.isDirectory() && file.exists() && (projectBldList.getSelectionCount() > 0)){
			complete = true;
			setErrorMessage(null);
		}else{
			if(!file.isDirectory())
				setErrorMessage("Output folder is not a directory.");
			else if(!file.exists())
				setErrorMessage("Output folder does not exist.");
			else if(projectBldList.getSelectionCount() <= 0)
				setErrorMessage("No project has been selected.");
		}
		setPageComplete(complete);
	}
	
	/**
	 * Returns null when no row is selected; otherwise it returns the IProject stored on the row by
	 * populateList.
	 */
	protected IProject getSelectedProject(){
		if(projectBldList.getSelectionCount() <= 0)
			return null;
		return (IProject)projectBldList.getSelection()[0].getData();
	}
	
	protected String getOutputFolder(){
		return exportLocation.getText();
	}
	
	protected boolean exportSearchPaths(){
		return searchPaths.getSelection();
	}
	
	protected boolean useFullPaths(){
		return fullPaths.getSelection();
	}

	/**
	 * The stored values are applied on every show, replacing the defaults set in createControl,
	 * and the current values are saved on every hide, so they survive moving between pages.
	 */
	public void setVisible(boolean visible){
		super.setVisible(visible);
		if(visible){
			restoreDialogSettings();
		}else{
			saveDialogSettings();
		}
	}
	
	/**
	 * Saves the settings, because the page may finish without ever being hidden.
	 */
	protected void finish(){
		saveDialogSettings();
	}
}
