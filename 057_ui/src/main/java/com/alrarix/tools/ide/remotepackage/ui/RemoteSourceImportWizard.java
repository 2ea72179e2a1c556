/*
 * Drives an Eclipse import wizard that brings a package's sources into the workspace. It works
 * either by Subversion checkout or by unzipping a local archive. performFinish clears the shared
 * project list and picks a path from the archive flag. The remote path resolves or registers a
 * repository location, checks out each remote project's main source as a workspace project, then
 * checks out the other sources as folders inside those projects, then runs type-specific
 * configuration and adds the projects to the chosen working sets. The archive path always treats
 * the package as a BSP and unpacks into one prefix-named project. allProjects, projectLocation and
 * the remote-to-workspace project map carry state from the import steps into configProjects and
 * cleanup.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import com.alrarix.tools.ide.packages.core.ProjectCreator;
import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteSource;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackage;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteProject;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteSource;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;
import com.alrarix.tools.ide.remotepackage.ui.internal.ConfigBSPProjects;
import com.alrarix.tools.ide.remotepackage.ui.internal.ConfigMakefileProjects;
import com.alrarix.tools.ide.remotepackage.ui.internal.RemotePackageCheckoutAsFolderOperation;
import com.alrarix.tools.ide.remotepackage.ui.internal.RemotePackageCheckoutOperation;
import com.alrarix.tools.ide.remotepackage.ui.internal.UniversalUniqueIdentifier;
import com.alrarix.tools.ide.remotepackage.ui.internal.Zipper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.operation.CompositeOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.core.utility.SVNUtility;
import org.eclipse.team.svn.ui.SVNUIMessages;
import org.eclipse.team.svn.ui.utility.ICancellableOperationWrapper;
import org.eclipse.team.svn.ui.utility.UIMonitorUtility;
import org.eclipse.team.svn.ui.wizard.NewRepositoryLocationWizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;

public class RemoteSourceImportWizard extends Wizard implements IImportWizard {
	
	/**
	 * Stored by init and used by setupNewRepository to find the active window and to initialise
	 * the repository location wizard.
	 */
	IWorkbench workbench;
	IStructuredSelection selection;
		
	PackageImportMethodSelectionPage packageImportMethodSelectionPage;
	LocalPackageListingPage localPackageListingPage;
	
	private String projectPrefix;

	RemotePackageListingPage remotePackagesPage;
	/**
	 * The package type stored next to the package decides configuration in configProjects and
	 * project naming in importFromRemote and cleanup. importFromArchive overwrites it with "bsp".
	 */
	RemotePackage selectedPackage;
	String selectedPackageType;
	/**
	 * Set from the selected package at the start of a remote import; cleanup walks this list, so
	 * it must be filled before cleanup can run.
	 */
	List<IRemoteProject> projects;
	/**
	 * Scratch reference, reassigned to the current remote project's source list on each loop pass.
	 */
	List<IRemoteSource> sources;
	RemoteProjectSettingsPage remoteProjectPage;
	/**
	 * Repository location whose URL exactly equals the package repository, found by
	 * getRootLocation; checkoutNow and the folder checkouts resolve paths against it.
	 */
	IRepositoryLocation rootLocations;
	String defaultWorkingSetId="com.alrarix.tools.ide.RemotePackage.RemoteSourceImport"; //$NON-NLS-1$
	/**
	 * Every workspace project touched by the current import, in import order; passed to the
	 * configurators and to setupWorkingSets.
	 */
	List<IProject> allProjects = new ArrayList<IProject>();
	
	/**
	 * Filesystem base for new projects: the settings page value for remote imports, the created
	 * project's location for archive imports; cleanupProject builds on-disk paths from it.
	 */
	String projectLocation = ""; //$NON-NLS-1$
	
	private boolean importFromArchive = false;
	private String archiveFile;
	
	/**
	 * Filled during the first checkout pass and read by the makefile configurator.
	 */
	Map<IRemoteProject, IProject> remoteProjects2Projects;
	IWorkingSet[] workingSets;
	
	/**
	 * When true, the archive is deleted after a successful unzip.
	 */
	private boolean isDoubleZip = false;
		
	public RemoteSourceImportWizard() {

	}
	
	public void setSelectedPackage(RemotePackage selectedPackage) {
		// A null package is ignored, so the previous package and its type stay in place.
		if (selectedPackage != null ) {
			this.selectedPackage = selectedPackage;
			this.selectedPackageType = selectedPackage.getType();
		}
	}
	
	public RemotePackage getSelectedPackage() {
		return selectedPackage;
	}
				
	public boolean needsProgressMonitor() {
		return true;
	}
	
	/**
	 * Adds the import method selection, remote package listing and project
	 * settings pages to the wizard.
	 */
	public void addPages() {
		this.packageImportMethodSelectionPage = new PackageImportMethodSelectionPage(Messages.RemoteSourceImportWizard_15);
		this.packageImportMethodSelectionPage.setTitle(Messages.RemoteSourceImportWizard_16);
		addPage(this.packageImportMethodSelectionPage);
		
		remotePackagesPage = new RemotePackageListingPage(Messages.RemoteSourceImportWizard_1);
		remotePackagesPage.setTitle(Messages.RemoteSourceImportWizard_2);
		remotePackagesPage.setMessage(Messages.RemoteSourceImportWizard_3);
		addPage(remotePackagesPage);
				
		remoteProjectPage = new RemoteProjectSettingsPage(Messages.RemoteSourceImportWizard_4);
		remoteProjectPage.setTitle(Messages.RemoteSourceImportWizard_5);
		remoteProjectPage.setMessage(Messages.RemoteSourceImportWizard_6);
		addPage(remoteProjectPage);
	}
	/**
	 * Called when the Finish button is pressed.
	 * 
	 * @see IWizard#performFinish
	 */
	public boolean performFinish() {
		allProjects.clear();
		// allProjects is cleared first, so a second Finish after a failed attempt starts from an
		// empty list.
		if(isImportFromArchive()) {
				return importFromArchive();
		}
		else{
				return importFromRemote();
		}
	}
	
	private boolean configProjects(){
		// Type names are matched ignoring case. "none", "qnxc" and any unrecognised type all fall
		// through to success without extra work.
		if(selectedPackageType.equalsIgnoreCase("bsp")){ //$NON-NLS-1$
			ConfigBSPProjects config = new ConfigBSPProjects(getShell(),
										getContainer(),
										allProjects,projectLocation,remoteProjectPage.getPrefix());
			if (!config.configProjects()) {
					errorPrompt(Messages.RemoteSourceImportWizard_25, Messages.RemoteSourceImportWizard_26);
					return false;
			}
			// The system builder project is added after configuration so working set setup on the
			// remote path also picks it up.
			allProjects.add(config.getSystemBuilderProject());
			
		} else if(selectedPackageType.equalsIgnoreCase("stdMake")){ //$NON-NLS-1$
			ConfigMakefileProjects config = new ConfigMakefileProjects(getShell(),
												getContainer(),allProjects,remoteProjects2Projects,workingSets,projectLocation);
			if (!config.configProjects()) {
				errorPrompt(Messages.RemoteSourceImportWizard_25, Messages.RemoteSourceImportWizard_26);
				return false;				
			}
		} else if(selectedPackageType.equalsIgnoreCase("qnxc")){ //$NON-NLS-1$
			// qnxc projects get no extra configuration
			
		} else if(selectedPackageType.equalsIgnoreCase("none")) { //$NON-NLS-1$
			return true;
		}
		return true;
	}
	
	
	private boolean importFromRemote(){
		boolean isBSP = selectedPackageType.equalsIgnoreCase("bsp"); //$NON-NLS-1$
		
		projects = selectedPackage.getProjects();
		String repoURL = selectedPackage.getRepository();
		// When no matching location exists, the user is shown the new-location wizard, and the
		// lookup is repeated so a location they just created is found. If they cancel, the second
		// lookup is still null and the import stops before any checkout.
		rootLocations = getRootLocation(repoURL);
		if(rootLocations == null){
			setupNewRepository(repoURL);
		}
		rootLocations = getRootLocation(repoURL);
		if (rootLocations == null) {
			return false;
		}
		workingSets = remoteProjectPage.getWorkingSets();
		projectLocation = remoteProjectPage.getProjectLocation();

		IProject project = null;
        // Kept with a trailing slash because the second pass uses its length to cut the main
        // source prefix off each additional source path.
        String mainSrcLocation = ""; //$NON-NLS-1$
        String projectName;
        remoteProjects2Projects = new HashMap<IRemoteProject, IProject>();
        Iterator<IRemoteProject> projIt = projects.iterator();
        CompositeOperation compOp = new CompositeOperation("Checkout main sources",SVNUIMessages.class); //$NON-NLS-1$

        while (projIt.hasNext()){		
        	RemoteProject remoteProject = (RemoteProject)projIt.next();
        	
        	sources = remoteProject.getSources();
        	// Only when a project has exactly one source is that source marked as main; with
        	// several sources the main one must already be set on the model.
        	if (!sources.isEmpty() && sources.size() == 1) {
        		// a single source is taken as the main source
        			sources.get(0).setMain(true);
        			remoteProject.setMainSource(sources.get(0));
        	 }

			 // In BSP mode every remote project maps to the same name, prefix + "-src", so all
			 // main sources target one workspace project.
			 if (isBSP) {
			 // map the project's name to the BSP project name
			 	projectName = remoteProjectPage.getPrefix() + "-src"; //$NON-NLS-1$
			 }else{
				 projectName = remoteProject.getName(); 
			 }
			 
			 IRemoteSource mainSrc = remoteProject.getMainSource();
			 mainSrcLocation = repoURL + "/" + mainSrc.getSourceLocation() + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 int depth;
			 // A depth of "dir" gives checkout depth 3; any other value, including unknown ones,
			 // gives 1.
			 if (mainSrc.getDepth().equals("dir")) { //$NON-NLS-1$
				depth = 3;
			 } else {
				depth = 1;
			 }
			 
			 RemotePackageCheckoutOperation op = checkoutNow(projectLocation, projectName, mainSrcLocation, depth);
			 compOp.add(op);
			 
			 // The project handle is taken from the operation before the composite runs, so
			 // allProjects and the map are filled ahead of the actual checkout.
			 project = op.getProject();
			 allProjects.add(project);
			 remoteProjects2Projects.put(remoteProject, project);
		}
		 
		 // All main-source checkouts run as one workspace-modifying task with UI progress; if the
		 // combined status is not OK, every project named for this package is removed before
		 // returning.
		 ICancellableOperationWrapper wrapper = UIMonitorUtility.doTaskNowWorkspaceModify(getShell(),compOp, true);
		 if (!wrapper.getOperation().getStatus().isOK()) {
			 errorPrompt(Messages.RemoteSourceImportWizard_12, Messages.RemoteSourceImportWizard_13);
			 cleanup();
			 return false;
		 }
		 
		 projIt = projects.iterator();
		 compOp = new CompositeOperation(Messages.RemoteSourceImportWizard_14, SVNUIMessages.class);
		 while (projIt.hasNext()){
			 
			 RemoteProject remoteProject = (RemoteProject)projIt.next();
			 if (isBSP) {
			 // map the project's name to the BSP project name
			 	projectName = remoteProjectPage.getPrefix() + "-src"; //$NON-NLS-1$
			 }else{
				 projectName = remoteProject.getName(); 
			 }
			 // Looked up by the same name rule as the first pass, so it resolves to the project
			 // that pass checked out.
			 project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			 
			 mainSrcLocation = repoURL + "/" + remoteProject.getMainSource().getSourceLocation() + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 Map<IRepositoryResource, String> resources2Names = new HashMap<IRepositoryResource, String>();
			 Map<IRepositoryResource, Integer> resources2Depth = new HashMap<IRepositoryResource, Integer>();
			 Map<IRepositoryResource, IContainer> resources2Folder = new HashMap<IRepositoryResource, IContainer>();
			 List<IRepositoryResource> srcLocations = new ArrayList<IRepositoryResource>();
			 
			 sources = remoteProject.getSources();
			 Iterator<IRemoteSource> srcIt = sources.iterator();
			 while (srcIt.hasNext()){
				 //for each of the sources, we do check out as folder with resource name the source's location
				RemoteSource src = (RemoteSource)srcIt.next();
				if (!src.isMain()) {
					 String srcLocation = repoURL + "/" + src.getSourceLocation(); //$NON-NLS-1$
					 int depth;
					 if (src.getDepth().equals("dir")) { //$NON-NLS-1$
						 depth = 3;
					 } else {
						depth = 1;
					 }
					 
					 // Worked example: repository "R", main source "a" gives mainSrcLocation
					 // "R/a/"; a source "a/b/c" gives srcLocation "R/a/b/c", checkoutName "c",
					 // parentLocation "b/c" and checkoutLocation "b", so "c" lands in folder "b"
					 // of the project. A source "a/c" gives parentLocation "c", equal to
					 // checkoutName, so the folder is the project root. The cut assumes each extra
					 // source sits under the main source path.
					 String checkoutName = srcLocation.substring(srcLocation.lastIndexOf("/")+1);  //$NON-NLS-1$
					 String parentLocation = srcLocation.substring(mainSrcLocation.equals("")?0:mainSrcLocation.length()); //$NON-NLS-1$
					 String checkoutLocation;
					 if (!parentLocation.equals(checkoutName)){
						 checkoutLocation = parentLocation.substring(0, parentLocation.lastIndexOf(new StringBuilder("/").append(checkoutName).toString())); //$NON-NLS-1$
					 }else {
						 checkoutLocation = ""; //$NON-NLS-1$
					 }
					 
					 org.eclipse.core.runtime.IPath projectLoc = project.getLocation();
					 
					 // A project with no filesystem location cannot host folder checkouts, so the
					 // whole import is rolled back.
					 if (projectLoc == null) {
						errorPrompt(Messages.RemoteSourceImportWizard_21, Messages.RemoteSourceImportWizard_22);
						cleanup();
						return false;
					 }
					 // Maps the on-disk folder back to workspace containers; the first match
					 // becomes the parent folder of the checkout.
					 IContainer[] targetFolders = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocation(projectLoc.append(checkoutLocation));
					 IContainer targetFolder = targetFolders[0];
					 IRepositoryContainer srcContainer = rootLocations.asRepositoryContainer(srcLocation, false);
				     srcLocations.add(srcContainer);
					 resources2Names.put(srcContainer, checkoutName);
					 resources2Depth.put(srcContainer, depth);
					 resources2Folder.put(srcContainer, targetFolder);
				}				 
				 
			 } 
			 // Only projects that have at least one non-main source get a folder checkout; all
			 // such operations are batched into one composite.
			 if (!resources2Names.isEmpty()){
				 IRepositoryResource[] srcContainers = srcLocations.toArray(new IRepositoryResource[srcLocations.size()]);
			     compOp.add(checkoutAs(project, srcContainers, resources2Names, resources2Depth, resources2Folder));
			 }
		 }
		 // A failure in the folder checkouts also rolls back every project, including those whose
		 // main checkout succeeded.
		 wrapper = UIMonitorUtility.doTaskNowWorkspaceModify(getShell(),compOp, true);
		 if (!wrapper.getOperation().getStatus().isOK()) {
			 errorPrompt(Messages.RemoteSourceImportWizard_23, Messages.RemoteSourceImportWizard_24);
			 cleanup();
			 return false;
		 }

		 if(!configProjects()) return false;
		 
		 // Configuration runs before working set setup, so projects added by the BSP configurator
		 // are included.
		 setupWorkingSets(allProjects.toArray(new IProject[allProjects.size()]), workingSets);
		 return true;
	}

	private boolean importFromArchive(){
		// Archive imports are always configured as BSP packages.
		selectedPackageType = "bsp"; //$NON-NLS-1$
		IProject project;
        String projectName;
		projectName = remoteProjectPage.getPrefix() + "-src"; //$NON-NLS-1$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);		
        // An existing project with the prefixed name is reused and the archive is unpacked into
        // it.
        if(!project.exists()){
        	project=ProjectCreator.createEclipseProject(projectName, null);
        }
		if (project == null) {
            RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.core", //$NON-NLS-1$
                    1, 
                    Messages.RemoteSourceImportWizard_17+ projectName, null));
            return false;
		}
        
		allProjects.add(project);
		// Recorded so the BSP configurator and cleanupProject see the unpack target.
		projectLocation = project.getLocation().toString();
        File archive = new File(archiveFile);
		if (archive.exists() && archive.isFile()) {
			try {
				Zipper.unzip(archive, project.getLocation().toFile());
				// The archive is deleted only after unzip returns normally. An IOException skips
				// the deletion, is logged and fails the import.
				if(this.isDoubleZip())
					archive.delete();
			} catch (IOException e) {
				RemotePackageCorePlugin.log(e);
				return false;
			}
		} else {
			// A missing or non-file archive is only logged; the method still refreshes and
			// configures the project.
			RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.core", //$NON-NLS-1$
					1, 
					Messages.RemoteSourceImportWizard_18 + archiveFile, null));
		}
		
		try {
			// The refresh lets the workspace see the unzipped files before configuration; a
			// refresh failure is logged and does not stop the import.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			RemotePackageCorePlugin.log(e);
		}


		if(!configProjects()) return false;
	
		return true;	
	}
		
	private void cleanupProject(IProject project){
		// Only the workspace delete is guarded by exists(); the directory under projectLocation is
		// removed whether or not the project existed, which also clears files left outside the
		// workspace.
		if(project.exists())
			try {
				project.delete(true, new NullProgressMonitor());
			} catch (CoreException e) {
				RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui",1, Messages.RemoteSourceImportWizard_27+project.getName() , e)); //$NON-NLS-1$
			}
			File projectDir = new File(this.projectLocation + File.separator + project.getName());
			if(projectDir.exists()){
				RemotePackageUtils.deleteDirectory(projectDir);
			}
	}
	
	private void cleanup(){
		// Projects are looked up by the names they were imported under.
		Iterator<IRemoteProject> it = projects.iterator();
		while(it.hasNext()){
			IRemoteProject proj = (IRemoteProject)it.next();
			// The names follow the same rule as the import, so in BSP mode the single shared
			// project is visited once per remote project; later visits find it already deleted.
			String name = selectedPackageType.equalsIgnoreCase("bsp") ? remoteProjectPage.getPrefix() + "-src" : proj.getName(); //$NON-NLS-1$ //$NON-NLS-2$
			this.cleanupProject(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
		}
	}
		
	private IActionOperation checkoutAs(IProject project, IRepositoryResource[] srcLocations, Map<IRepositoryResource, String> resources2Names, 
			Map<IRepositoryResource, Integer> resources2Depth, Map<IRepositoryResource, IContainer> resources2Folder) {
		return new RemotePackageCheckoutAsFolderOperation(project, srcLocations, resources2Names, resources2Depth, resources2Folder);
			
	}
	
	private RemotePackageCheckoutOperation checkoutNow(String projectLocation, String projectName, String srcLocation, int depth){
		
		// srcLocation is the full URL; with the second argument false it is resolved against the
		// matched root location.
		IRepositoryContainer rootContainer = rootLocations.asRepositoryContainer(srcLocation, false);
        return new RemotePackageCheckoutOperation(getShell(),rootContainer,projectLocation,projectName,depth);
	}

	private void setupWorkingSets(IProject[] projects, IWorkingSet[] workingSets) {

		// Projects are appended after each set's current elements; null elements count as empty,
		// and projects already in the set are not filtered out.
		for (int k = 0; k < workingSets.length; k++) {
			IWorkingSet workingSet = workingSets[k];
			IAdaptable[] originals = workingSet.getElements();
			if (originals == null) {
				originals = new IAdaptable[0];
			}
			IAdaptable[] updated = new IAdaptable[originals.length+projects.length];
			System.arraycopy(originals, 0, updated, 0, originals.length);
			System.arraycopy(projects, 0, updated, originals.length, projects.length);
			workingSet.setElements(updated);
		}
	}
	
    /**
     * 
     * @return the repository location in this workspace whose URL equals
     *         <code>repoURL</code>, or <code>null</code> if there is none.
     */
    private IRepositoryLocation getRootLocation(String repoURL){
    	IRepositoryLocation[] locations = SVNRemoteStorage.instance().getRepositoryLocations();
    	if (locations == null || locations.length == 0) return null;
    	
    	IRepositoryLocation ret = null;
    	for (int i = 0; i < locations.length; i++) {
			SVNRepositoryLocation location = (SVNRepositoryLocation)locations[i];
			if (location.getUrl().equals(repoURL)) {
				ret = location;
				break;
			}
		}
        return ret;
    }
    
	private void setupNewRepository(final String repoURL) {
		
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
		public void run(IProgressMonitor monitor)
			throws CoreException
		{
			// The body runs inside a workspace runnable; dialog.open() blocks until the user
			// finishes or cancels the location wizard, so the caller's second lookup sees the
			// result.
			IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
			// Each new location gets a fresh unique id, with its URL preset to the package
			// repository.
			IRepositoryLocation repoLocation = new SVNRepositoryLocation(new UniversalUniqueIdentifier().toString());
			SVNUtility.initializeRepositoryLocation(repoLocation, repoURL);
			NewRepositoryLocationWizard newRepositoryLocationWizard = new NewRepositoryLocationWizard(repoLocation,true);
			newRepositoryLocationWizard.init(workbench,selection);
			WizardDialog dialog = new WizardDialog(win.getShell(),newRepositoryLocationWizard);
			dialog.open();
		}
	};
		try {
			// A CoreException from the runnable is logged and swallowed; the caller sees the
			// failure only as a still-missing location.
			RemotePackageUiPlugin.getWorkspace().run(runnable, new NullProgressMonitor());
		} catch (CoreException e) {
			RemotePackageCorePlugin.log(Messages.RemoteSourceImportWizard_28, e);
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(Messages.RemoteSourceImportWizard_29);
	}
	
	/**
	 * In archive mode the local listing page replaces the remote listing page in the check; that
	 * page is only set through setLocalPackageListingPage, and all three pages must report
	 * complete.
	 */
	public boolean canFinish(){
		if(isImportFromArchive() == true) {
			if(packageImportMethodSelectionPage.isPageComplete() && localPackageListingPage.isPageComplete() && remoteProjectPage.isPageComplete()){
				return true;
			}
			else{ 
				return false;
			}
		}else{ 
			if(packageImportMethodSelectionPage.isPageComplete() && remotePackagesPage.isPageComplete() && remoteProjectPage.isPageComplete()){
				return true;
			}
			else{ 
				return false;
			}
		}
	}

	/**
	 * Opens a modal error dialog with a single OK button, which is the default.
	 */
	private void errorPrompt(String title, String message) {
		MessageDialog dialog = new MessageDialog(this.getShell(), title, null,
				message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.open();	
	}

	public void setImportFromArchive(boolean importFromArchive) {
		this.importFromArchive = importFromArchive;
	}

	public boolean isImportFromArchive() {
		return importFromArchive;
	}

	public void setArchiveFile(String ArchiveFile) {
		this.archiveFile = ArchiveFile;
	}

	public String getArchiveFile() {
		return archiveFile;
	}

	public String getProjectPrefix() {
		return projectPrefix;
	}

	public void setProjectPrefix(String projectPrefix) {
		this.projectPrefix = projectPrefix;
	}

	public LocalPackageListingPage getLocalPackageListingPage() {
		return localPackageListingPage;
	}

	public void setLocalPackageListingPage(
			LocalPackageListingPage localPackageListingPage) {
		this.localPackageListingPage = localPackageListingPage;
	}
	
	public void setDoubleZip(boolean isDoubleZip) {
		this.isDoubleZip = isDoubleZip ;
	}

	public boolean isDoubleZip() {
		return isDoubleZip;
	}
}
