/*
 * An import wizard that walks through three pages and, on finish, unzips a local package archive
 * into a workspace project. As the user types, the archive selection page fills archiveFile and
 * isDoubleZip through the setters, fills the listing page and suggests a project name.
 * performFinish calls importFromArchive, which sets the package type to "bsp" and takes the
 * project name from the settings page. It creates that project if it is missing, unzips the
 * archive into the project location, refreshes the project and then runs configProjects.
 * allProjects is cleared on each finish and collects the projects handed to the configurators, and
 * canFinish requires all three pages to be complete.
 */
package com.alrarix.tools.ide.remotepackage.ui.zip;

import com.alrarix.tools.ide.packages.core.ProjectCreator;
import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackage;
import com.alrarix.tools.ide.remotepackage.ui.ConfigBSPProjects;
import com.alrarix.tools.ide.remotepackage.ui.ConfigMakefileProjects;
import com.alrarix.tools.ide.remotepackage.ui.RemoteProjectSettingsPage;
import com.alrarix.tools.utils.Zipper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Import wizard for a local package archive. Locates the archive and unzips it into a project.
 * 
 *  
 */

public class LocalPackageImportWizard extends Wizard implements
		IExecutableExtension, IImportWizard {

	IWorkbench workbench;
	IStructuredSelection selection;
	/**
	 * Kept from setInitializationData so that performFinish can pass it to updatePerspective.
	 */
	private IConfigurationElement configElement;
	LocalArchiveImportSelectionPage localArchiveSelectionPage;
	LocalPackageListingPage localPackageListingPage;
	RemoteProjectSettingsPage remoteProjectPage;
	private String projectPrefix;
	String selectedPackageType;
	RemotePackage selectedPackage;
	/**
	 * Projects created or reused during one finish; cleared at the start of performFinish so a
	 * retried finish does not carry over projects from an earlier attempt.
	 */
	List<IProject> allProjects = new ArrayList<IProject>();
	/**
	 * Filled with the project's file system location in importFromArchive and passed to the
	 * configurators.
	 */
	String projectLocation; // location of the main project.
	private boolean importFromArchive=true;
	private String archiveFile;
	Map<IRemoteProject,IProject> remoteProjects2Projects;
	IWorkingSet[] workingSets;
	/**
	 * Set by the selection page when the chosen file held an inner zip; archiveFile then points at
	 * the extracted copy, which importFromArchive deletes after unzipping.
	 */
	private boolean isDoubleZip= false;
	
	public LocalPackageImportWizard()
	{
		projectLocation = ""; //$NON-NLS-1$
	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		configElement = config;
	}

	/**
	 * A null package keeps the previous selection and type, but the settings page's multi-project
	 * mode is still recomputed.
	 */
	public void setSelectedPackage(RemotePackage selectedPackage){
		if(selectedPackage != null)
		{
			this.selectedPackage = selectedPackage;
			this.selectedPackageType = selectedPackage.getType();
		}
		if (remoteProjectPage != null) {
			remoteProjectPage.setMultiProjectMode(this.isMultiProjectMode());
		}
	}

	/**
	 *  
	 * @return the package being imported
	 */
	public RemotePackage getSelectedPackage()
	{
		return selectedPackage;
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}
	
	public void addPages() {
		localArchiveSelectionPage = new LocalArchiveImportSelectionPage();
		localArchiveSelectionPage.setTitle(Messages.RemoteSourceImportWizard_30);
		localArchiveSelectionPage.setMessage(Messages.RemoteSourceImportWizard_31);
		addPage(localArchiveSelectionPage);
		
		localPackageListingPage = new LocalPackageListingPage(Messages.RemoteSourceImportWizard_1);
		localPackageListingPage.setTitle(Messages.RemoteSourceImportWizard_2);
		localPackageListingPage.setMessage(Messages.RemoteSourceImportWizard_3);
		addPage(localPackageListingPage);

		remoteProjectPage = new RemoteProjectSettingsPage(Messages.RemoteSourceImportWizard_4);
		remoteProjectPage.setTitle(Messages.RemoteSourceImportWizard_5);
		remoteProjectPage.setMessage(Messages.RemoteSourceImportWizard_6);
		addPage(remoteProjectPage);
	}
	
	public boolean performFinish() {
		allProjects.clear();

		boolean result = importFromArchive();
		
		// importFromArchive sets the type to "bsp", so every successful import reaches the
		// perspective update.
		if (result && isBSP()) {
			BasicNewProjectResourceWizard.updatePerspective(configElement);
		}
				
		return result;
	}

	/**
	 * do path configuration 
	 * @return true if succeed, false otherwise
	 */
	private boolean configProjects () {
		// Dispatches on the type, ignoring case; "qnxc", "none" and any other value need no
		// configuration and count as success.
		if ( selectedPackageType.equalsIgnoreCase("bsp") ) { //$NON-NLS-1$
			ConfigBSPProjects config = new ConfigBSPProjects (this.getShell(), this.getContainer(),
					allProjects, projectLocation,remoteProjectPage.getNameOrPrefix());
			// A failed configuration shows an error dialog and makes performFinish return false,
			// which keeps the wizard open.
			if ( !config.configProjects()) {
				errorPrompt(Messages.RemoteSourceImportWizard_25, Messages.RemoteSourceImportWizard_26);
	 			return false;
			}
			
		} else if (selectedPackageType.equalsIgnoreCase("stdMake")) { //$NON-NLS-1$
			ConfigMakefileProjects config = new ConfigMakefileProjects (this.getShell(), this.getContainer(),
					allProjects, remoteProjects2Projects,workingSets,projectLocation);
	 		if ( !config.configProjects()) {
				errorPrompt(Messages.RemoteSourceImportWizard_25, Messages.RemoteSourceImportWizard_26);
	 			return false;
	 		}					
		} else if (selectedPackageType.equalsIgnoreCase("qnxc")) { //$NON-NLS-1$
		    // nothing to configure
		} else if (selectedPackageType.equalsIgnoreCase("none")) { //$NON-NLS-1$
		    return true;
		}
		return true;
	}
	
	/**
	 * True only when the selected package lists more than one project; a null package or a null
	 * list gives false.
	 */
	public boolean isMultiProjectMode(){
		List<IRemoteProject> projects = (selectedPackage == null ? null : selectedPackage.getProjects());
		if (projects != null && projects.size() > 1){
			return true;
		}
		return false;
	}

	private String getBSPSourceProjectName()
	{
		// In multi-project mode the name gets a suffix, for example prefix "mybsp" gives the
		// project "mybsp-src"; otherwise the name is used as it stands.
		String result = remoteProjectPage.getNameOrPrefix(); // Single project mode

		if(isMultiProjectMode()){
			// Multi project mode
			result += "-src"; //$NON-NLS-1$
		}
		return result;
	}
	
	
	public boolean isBSP()
	{
		return "bsp".equalsIgnoreCase(selectedPackageType); //$NON-NLS-1$
	}
	
	private boolean importFromArchive () {
		// This overrides any type set by setSelectedPackage, so isBSP and configProjects always
		// see "bsp" after an import.
		selectedPackageType = "bsp"; //$NON-NLS-1$
		
		String projectName = getBSPSourceProjectName();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		// An existing project with the same name is reused, and the archive is unzipped on top of
		// its current contents.
		if (!project.exists()) {
			project = ProjectCreator.createEclipseProject(projectName,null);		
		}
		
		if ( project == null ) {
			RemotePackageCorePlugin.log(new Status(IStatus.ERROR,"com.alrarix.tools.ide.remotepackage.core",1, Messages.RemoteSourceImportWizard_17 + projectName, null)); //$NON-NLS-1$
			return false;
		}
		allProjects.add(project);
		// Set before the unzip so that configProjects receives the project's location.
		projectLocation = project.getLocation().toString();
		
		File archive = new File(archiveFile);
		// A missing archive is logged and the import stops without refresh or configuration.
		if (archive.exists() && archive.isFile()) {
			try {
				Zipper.unzip(archive, project.getLocation().toFile());		
				// The extracted copy is deleted only after a successful unzip; on an IOException
				// it stays in the temporary directory.
				if (isDoubleZip() ) {
					archive.delete();
				}
			} catch (IOException e) {
				// Unzip failures are logged and the import stops without refresh or configuration.
				RemotePackageCorePlugin.log(e);
				errorPrompt(Messages.RemoteSourceImportWizard_23, Messages.RemoteSourceImportWizard_24);
				return false;
			}
		} else {
			RemotePackageCorePlugin.log( new Status (IStatus.ERROR,"com.alrarix.tools.ide.remotepackage.core",1, Messages.RemoteSourceImportWizard_18 + archiveFile, null)); //$NON-NLS-1$
			errorPrompt(Messages.RemoteSourceImportWizard_23, Messages.RemoteSourceImportWizard_18 + archiveFile);
			return false;
		}

		// refresh project to make sure resource plugin aware of the new files 
		try {
			// Files written straight to disk stay hidden from the workspace until this refresh; a
			// refresh failure is only logged and the import goes on to configuration.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			RemotePackageCorePlugin.log(e);
		}			

		if (configProjects()) {
			return true;
		} 
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(Messages.RemoteSourceImportWizard_29);

	}
	
	/**
	 * Does not depend on the current page, so Finish is enabled as soon as all three pages report
	 * complete.
	 */
	public boolean canFinish ()
	{
		if ( localArchiveSelectionPage.isPageComplete() &&
			 localPackageListingPage.isPageComplete() &&
			 remoteProjectPage.isPageComplete())
			return true;
		else 
			return false;
	}

    /**
     * Shows a modal error dialog with a single OK button and blocks until the user closes it.
     */
    private void errorPrompt (String title,String message) {
		MessageDialog dialog = new MessageDialog(
				getShell(),
				title,
				null,
				message,
				MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL },
				0);
		dialog.open();
    }

	
	public void setImportFromArchive (boolean importFromArchive) {
		this.importFromArchive = importFromArchive;	
	}
	public boolean isImportFromArchive () {
		return this.importFromArchive;
	}
	
	public void setArchiveFile (String ArchiveFile) {
		this.archiveFile = ArchiveFile;	
	}
	public String getArchiveFile () {
		return this.archiveFile;
	}
	
	public void setDoubleZip (boolean isDoubleZip) {
		this.isDoubleZip = isDoubleZip;	
	}
	public boolean isDoubleZip () {
		return this.isDoubleZip;
	}
	
}
