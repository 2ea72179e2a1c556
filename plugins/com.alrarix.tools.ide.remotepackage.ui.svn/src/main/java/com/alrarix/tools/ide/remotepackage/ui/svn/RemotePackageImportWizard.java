/*
 * An Eclipse import wizard that checks out the projects of a remote package from Subversion and
 * then configures them. A listing page and a settings page supply the package and the local
 * options, and setSelectedPackage tells the wizard which package was picked. On finish,
 * importFromRemote finds or registers the repository location and checks out each project's main
 * source as a workspace project in one composite operation. A second composite then checks out the
 * remaining sources into folders of those projects, and a failure in any stage deletes every
 * project made so far. Once both stages succeed, a configurator picked by the package type runs,
 * and the new projects are added to the selected working sets.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteSource;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackage;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteProject;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteSource;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;
import com.alrarix.tools.ide.remotepackage.ui.ConfigBSPProjects;
import com.alrarix.tools.ide.remotepackage.ui.ConfigMakefileProjects;
import com.alrarix.tools.ide.remotepackage.ui.RemoteProjectSettingsPage;
import com.alrarix.tools.ide.remotepackage.ui.svn.internal.RemotePackageCheckoutAsFolderOperation;
import com.alrarix.tools.ide.remotepackage.ui.svn.internal.RemotePackageCheckoutOperation;
import com.alrarix.tools.utils.UniversalUniqueIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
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
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class RemotePackageImportWizard extends Wizard implements IImportWizard, IExecutableExtension {

	/**
	 * Stored by init. setupNewRepository uses it to find the active window and to start the
	 * location wizard.
	 */
	IWorkbench workbench;

	IStructuredSelection selection;

	/**
	 * Set by the platform through setInitializationData. performFinish passes it to
	 * updatePerspective, but only for BSP packages.
	 */
	private IConfigurationElement configElement;

	RemotePackageListingPage remotePackagesPage;

	/**
	 * The package to import. importFromRemote reads it without a null check, so a package must be
	 * selected before finish.
	 */
	RemotePackage selectedPackage;

    /**
     * Copied from the package. It is compared case-insensitively with bsp, stdMake, qnxc and none.
     */
    String selectedPackageType;

	List<IRemoteProject> projects;

	List<IRemoteSource> sources;

	RemoteProjectSettingsPage remoteProjectPage;

	/**
	 * The registered SVN location whose URL equals the package repository. Both checkout stages
	 * resolve their source URLs against it.
	 */
	IRepositoryLocation rootLocations;

	/**
	 * Projects created by the main checkout, in package order. cleanup deletes these, and
	 * configuration and working-set setup act on them.
	 */
	List<IProject> allProjects = new ArrayList<IProject>();

	/**
	 * Parent directory for the checked-out projects, taken from the settings page. cleanupProject
	 * deletes folders beneath it.
	 */
	String projectLocation = ""; //$NON-NLS-1$

	/**
	 * Links each remote project to the workspace project its main source went into. The makefile
	 * configurator uses this map.
	 */
	Map<IRemoteProject, IProject> remoteProjects2Projects;

	IWorkingSet[] workingSets;

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		configElement = config;
	}

	/**
	 * A null package keeps the previous selection, but the settings page still has its
	 * multi-project mode refreshed.
	 */
	public void setSelectedPackage(RemotePackage selectedPackage) {
		if (selectedPackage != null) {
			this.selectedPackage = selectedPackage;
			this.selectedPackageType = selectedPackage.getType();
		}
        // The page is null until addPages runs, so a call made earlier only stores the package.
        if (remoteProjectPage != null) {
            remoteProjectPage.setMultiProjectMode(isMultiProjectMode());
        }
	}

	public boolean needsProgressMonitor() {
		return true;
	}

	public void addPages() {
		remotePackagesPage = new RemotePackageListingPage(
				Messages.RemotePackageImportWizard_1);
		remotePackagesPage.setTitle(Messages.RemotePackageImportWizard_2);
		remotePackagesPage.setMessage(Messages.RemotePackageImportWizard_3);
		addPage(remotePackagesPage);

		remoteProjectPage = new RemoteProjectSettingsPage(
				Messages.RemotePackageImportWizard_4);
		remoteProjectPage.setTitle(Messages.RemotePackageImportWizard_5);
		remoteProjectPage.setMessage(Messages.RemotePackageImportWizard_6);
		addPage(remoteProjectPage);
	}

	/**
	 * The perspective switch happens only for BSP packages, and only after the whole import
	 * succeeded.
	 */
	public boolean performFinish() {
		boolean result = true;

		// Clears projects left from an earlier failed finish, so that cleanup and configuration
		// only touch projects made in this run.
		allProjects.clear();

		result = importFromRemote();

		if (result && isBSP()) {
			BasicNewProjectResourceWizard.updatePerspective(configElement);
		}

		return result;
	}

	/**
	 * Runs the configurator that matches the package type. BSP gets the name or prefix from the
	 * settings page; stdMake gets the remote-to-local map and the working sets. A configurator
	 * failure shows an error and returns false. The types qnxc and none, and any unknown type,
	 * configure nothing and report success.
	 */
	private boolean configProjects() {
		if (selectedPackageType.equalsIgnoreCase("bsp")) { //$NON-NLS-1$
			ConfigBSPProjects config = new ConfigBSPProjects(getShell(),
					getContainer(), allProjects, projectLocation, remoteProjectPage.getNameOrPrefix());
			if (!config.configProjects()) {
				errorPrompt(Messages.RemotePackageImportWizard_25,
						Messages.RemotePackageImportWizard_26);
				return false;
			}
		} else if (selectedPackageType.equalsIgnoreCase("stdMake")) { //$NON-NLS-1$
			ConfigMakefileProjects config = new ConfigMakefileProjects(
					getShell(), getContainer(), allProjects,
					remoteProjects2Projects, workingSets, projectLocation);
			if (!config.configProjects()) {
				errorPrompt(Messages.RemotePackageImportWizard_25,
						Messages.RemotePackageImportWizard_26);
				return false;
			}
		} else if (selectedPackageType.equalsIgnoreCase("qnxc")) { //$NON-NLS-1$

		} else if (selectedPackageType.equalsIgnoreCase("none")) { //$NON-NLS-1$
			return true;
		}
		return true;
	}

    public boolean isMultiProjectMode() {
		// Only a package with more than one project counts as multi-project. No package, or a null
		// project list, counts as single.
		List<IRemoteProject> projects = selectedPackage==null?null:selectedPackage.getProjects();
        if (projects != null && projects.size() > 1)			
            return true;
        return false;
    }

	private String getBSPSourceProjectName() {
		// In multi-project mode the name gets a -src suffix, so a prefix of board becomes
		// board-src. A single project keeps the name as typed.
		String result =  remoteProjectPage.getNameOrPrefix();
		if (isMultiProjectMode())
			result += "-src";//$NON-NLS-1$
		return result;
	}
	public boolean isBSP() {
		return "bsp".equalsIgnoreCase(selectedPackageType);	 //$NON-NLS-1$
	}
	
	/**
	 * Runs the whole import and returns false after any failure, having already shown an error.
	 * The order matters: the main sources must exist as projects before the sub sources can be
	 * checked out into their folders, and configuration needs both stages done.
	 */
	private boolean importFromRemote() {

		boolean isBSP = isBSP();
		
		this.projects = selectedPackage.getProjects();
		String repoURL = selectedPackage.getRepository();

		// If no registered location matches the URL, the new-location wizard opens. The lookup is
		// then repeated, because that dialog can be cancelled; if no matching location exists
		// afterwards, the import stops.
		rootLocations = getRootLocation(repoURL);
		if (rootLocations == null) {
			setupNewRepository(repoURL);
		}
		rootLocations = getRootLocation(repoURL);
		if (rootLocations == null) {
			errorPrompt(Messages.RemotePackageImportWizard_7,
					Messages.RemotePackageImportWizard_8);
			return false;
		}

		// Taken now, because configProjects, setupWorkingSets and cleanupProject all read these
		// fields later.
		workingSets = remoteProjectPage.getWorkingSets();
		projectLocation = remoteProjectPage.getProjectLocation();

		IProject project = null;
		String mainSrcLocation = ""; //$NON-NLS-1$

		remoteProjects2Projects = new HashMap<IRemoteProject, IProject>();
		// firstly checkout mainline, there's only one mainline folder under a project element
		Iterator<IRemoteProject> projIt = projects.iterator();
		// Collects one checkout per project so that every main checkout runs in a single task.
		CompositeOperation compOp = new CompositeOperation("Checkout main sources", SVNUIMessages.class); //$NON-NLS-1$
		while (projIt.hasNext()) {
			RemoteProject remoteProject = (RemoteProject) projIt.next();
			sources = remoteProject.getSources();
			// A project with exactly one source has that source made its main source. With several
			// sources, the main one must already be set on the package.
			if (!sources.isEmpty() && sources.size() == 1) {
				//no mainline specified. Just pick the only one to be 'mainline'.
				sources.get(0).setMain(true);
				remoteProject.setMainSource(sources.get(0));
			}

			String projectName;
			if(isBSP) {
				projectName = getBSPSourceProjectName();
			}
			else {
				projectName = remoteProject.getName();
			}
			IRemoteSource mainSrc = remoteProject.getMainSource();

			// The main source URL ends with a slash. For example, repository repo and location
			// trunk/bsp give repo/trunk/bsp/. The second stage relies on this form to cut the main
			// source prefix off sub source URLs.
			mainSrcLocation = repoURL + "/" // //$NON-NLS-1$
					+ mainSrc.getSourceLocation() + "/"; // //$NON-NLS-1$
			// The depth code passed to the checkout is 3 when the source depth is dir, and 1
			// otherwise.
			int depth = 1;
			if (mainSrc.getDepth().equals("dir")) {
				depth = 3;
			}

			// The operation is queued here and does not run yet. Its project is recorded now, so
			// cleanup also covers it if the composite fails.
			RemotePackageCheckoutOperation op = checkoutNow(projectLocation,
					projectName, mainSrcLocation, depth);
			compOp.add(op);
			project = op.getProject();
			allProjects.add(project);
			remoteProjects2Projects.put(remoteProject, project);
		}
		// Runs all main checkouts as one workspace-modifying task with a progress dialog. Any
		// status other than OK removes every recorded project.
		ICancellableOperationWrapper wrapper = UIMonitorUtility
				.doTaskNowWorkspaceModify(getShell(), compOp, true);

		if (!wrapper.getOperation().getStatus().isOK()) {
			errorPrompt(Messages.RemotePackageImportWizard_7,
					Messages.RemotePackageImportWizard_8);
			cleanup();
			return false;
		}

		// after mainline checked out, checkout sub sources
		projIt = projects.iterator();
		// Second stage: for each project, gather its non-main sources and check them out into
		// folders inside that project.
		compOp = new CompositeOperation(Messages.RemotePackageImportWizard_9,
				SVNUIMessages.class);
		while (projIt.hasNext()) {
			RemoteProject remoteProject = (RemoteProject) projIt.next();
			String projectName;
			if(isBSP) {
				projectName = getBSPSourceProjectName();
			}
			else {
				projectName = remoteProject.getName();
			}
			// Looks the project up by the same name given to checkoutNow in the first stage, so
			// the two name choices must stay identical.
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(
					projectName);
			mainSrcLocation = repoURL + "/" // //$NON-NLS-1$
					+ remoteProject.getMainSource().getSourceLocation() + "/"; //$NON-NLS-1$
			Map<IRepositoryResource, String> resources2Names = new HashMap<IRepositoryResource, String>();
			Map<IRepositoryResource, Integer> resources2Depth = new HashMap<IRepositoryResource, Integer>();
			Map<IRepositoryResource, IContainer> resources2Folder = new HashMap<IRepositoryResource, IContainer>();

			List<IRepositoryResource> srcLocations = new ArrayList<IRepositoryResource>();
			// then checkout sub folders
			sources = remoteProject.getSources();
			Iterator<IRemoteSource> srcIt = sources.iterator();
			while (srcIt.hasNext()) {
				RemoteSource src = (RemoteSource) srcIt.next();
				if (src.isMain())
					continue;
				// Unlike the main source, this URL has no trailing slash, so the text after the
				// last slash is the folder name.
				String srcLocation = repoURL + "/" // //$NON-NLS-1$
						+ src.getSourceLocation();
				int depth = 1;
				if (src.getDepth().equals("dir")) {
					depth = 3;
				}

				String checkoutName, checkoutLocation, parentLocation;
				// Worked example: with main source repo/trunk/bsp/ and sub source
				// repo/trunk/bsp/libs/net, checkoutName is net, parentLocation is libs/net and
				// checkoutLocation is libs. A sub source at repo/trunk/bsp/net gives an empty
				// checkoutLocation, which is the project root. This assumes the sub source lies
				// under the main source path.
				checkoutName = srcLocation.substring(srcLocation
						.lastIndexOf("/") + 1); //$NON-NLS-1$
				parentLocation = srcLocation.substring(mainSrcLocation
						.equals("") ? 0 //$NON-NLS-1$
						: mainSrcLocation.length());
				if (!parentLocation.equals(checkoutName)) {
					checkoutLocation = parentLocation.substring(0, parentLocation
							.lastIndexOf("/" + checkoutName)); //$NON-NLS-1$
				} else {
					checkoutLocation = ""; //$NON-NLS-1$
				}
				// copy the content to its target location
				IPath projectLoc = project.getLocation();
				// getLocation is null when the project does not exist locally. The import then
				// stops and removes what was checked out.
				if (projectLoc == null) {
					errorPrompt(Messages.RemotePackageImportWizard_21,
							Messages.RemotePackageImportWizard_22);
					cleanup();
					return false;
				}
				// Turns the target directory back into a workspace container. The first match
				// becomes the folder the source is checked out into.
				IContainer[] targetFolders = ResourcesPlugin.getWorkspace().getRoot()
						.findContainersForLocationURI(projectLoc.append(checkoutLocation).toFile().toURI());
				IContainer targetFolder = targetFolders[0];
				
				// The repository container becomes the key in all three maps, which give its
				// checkout name, depth and destination folder.
				IRepositoryContainer srcContainer = rootLocations
						.asRepositoryContainer(srcLocation, false);
				srcLocations.add(srcContainer);

				resources2Names.put(srcContainer, checkoutName);
				resources2Depth.put(srcContainer, depth);
				resources2Folder.put(srcContainer, targetFolder);
			}
			// A project with no extra sources adds no operation to the second composite.
			if (!resources2Names.isEmpty()) {
				IRepositoryResource[] srcContainers = srcLocations
						.toArray(new IRepositoryResource[srcLocations.size()]);
				compOp.add(checkoutAs(project, srcContainers, resources2Names,
						resources2Depth, resources2Folder));
			}
		}

		// A failure here also removes the projects whose main sources were checked out in the
		// first stage.
		wrapper = UIMonitorUtility.doTaskNowWorkspaceModify(getShell(), compOp,
				true);
		if (!wrapper.getOperation().getStatus().isOK()) {
			errorPrompt(Messages.RemotePackageImportWizard_23,
					Messages.RemotePackageImportWizard_24);
			cleanup();
			return false;
		}
		// now config projects
		if (!configProjects()) {
			return false;
		}

		// now set up working sets
		setupWorkingSets(allProjects.toArray(new IProject[allProjects.size()]),
				workingSets);
		return true;
	}

	/**
	 * Removes the project from the workspace and only logs a failure. It then deletes the folder
	 * projectLocation/name on disk if that folder still exists, which covers content left outside
	 * the workspace.
	 */
	private void cleanupProject(IProject project) {
		if (project.exists()) {
			try {
				project.delete(true, new NullProgressMonitor());
			} catch (CoreException e) {
				RemotePackageCorePlugin
						.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui.svn", //$NON-NLS-1$
								1,
								Messages.RemotePackageImportWizard_27
										+ project.getName(), e));
			}
		}
		File projectDir = new File(projectLocation + File.separator
				+ project.getName());
		if (projectDir.exists()) {
			RemotePackageUtils.deleteDirectory(projectDir);
		}
	}

	/**
	 * Removes the workspace project and folder of each project the check-out made.
	 */
	private void cleanup() {
		// Goes through the projects in the order the main checkout created them.
		Iterator<IProject> it = allProjects.iterator();
		while (it.hasNext()) {
			cleanupProject(it.next());
		}
	}

	/**
	 * Builds the folder checkout for one project's sub sources but does not run it. The three maps
	 * are keyed by the same containers that the array holds.
	 */
	private IActionOperation checkoutAs(IProject project,
			IRepositoryResource[] srcLocations,
			Map<IRepositoryResource, String> resources2Names,
			Map<IRepositoryResource, Integer> resources2Depth,
			Map<IRepositoryResource, IContainer> resources2Folder) {
		return new RemotePackageCheckoutAsFolderOperation(project, srcLocations,
				resources2Names, resources2Depth, resources2Folder);
	}

	/**
	 * Builds the project checkout for one main source URL, resolved against rootLocations. It runs
	 * later as part of the first composite.
	 */
	private RemotePackageCheckoutOperation checkoutNow(String projectLocation,
			String projectName, String srcLocation, int depth) {
		IRepositoryContainer rootContainer = rootLocations
				.asRepositoryContainer(srcLocation, false);
		return new RemotePackageCheckoutOperation(getShell(), rootContainer,
				projectLocation, projectName, depth);
	}

	/**
	 * Appends every project to each selected working set after that set's existing elements; a
	 * null element list counts as empty. An empty workingSets array changes nothing.
	 */
	private void setupWorkingSets(IProject[] projects, IWorkingSet[] workingSets) {
		for (int i = 0; i < workingSets.length; i++) {
			IWorkingSet workingSet = workingSets[i];
			IAdaptable[] originals = workingSet.getElements();
			if (originals == null) {
				originals = new IAdaptable[0];
			}
			IAdaptable[] updated = new IAdaptable[originals.length
					+ projects.length];
			System.arraycopy(originals, 0, updated, 0, originals.length);
			System.arraycopy(projects, 0, updated, originals.length,
					projects.length);
			workingSet.setElements(updated);
		}
	}

	/**
	 * Matches location URLs by exact string equality. A trailing slash or a difference in case
	 * therefore misses, and the new-location prompt follows.
	 */
	private IRepositoryLocation getRootLocation(String repoURL) {
		IRepositoryLocation[] locations = SVNRemoteStorage.instance()
				.getRepositoryLocations();
		if (locations == null || locations.length == 0) {
			return null;
		}
		for (int i = 0; i < locations.length; i++) {
			SVNRepositoryLocation location = (SVNRepositoryLocation) locations[i];
			if (location.getUrl().equals(repoURL)) {
				return location;
			}
		}
		return null;
	}

	/**
	 * Opens the SVN new-location wizard, preset to the URL and given a fresh unique id, inside a
	 * workspace runnable. The dialog blocks until it is closed. Errors are only logged, and the
	 * caller learns whether it worked by looking the location up again.
	 */
	private void setupNewRepository(final String repoURL) {
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
				IRepositoryLocation repoLocation= new SVNRepositoryLocation(new UniversalUniqueIdentifier().toString());
				SVNUtility.initializeRepositoryLocation(repoLocation, repoURL);
				NewRepositoryLocationWizard newRepositoryLocationWizard = new NewRepositoryLocationWizard(repoLocation, true);
				newRepositoryLocationWizard.init(workbench, selection);
				WizardDialog dialog = new WizardDialog(window.getShell(), newRepositoryLocationWizard);
				dialog.open();
			}
		};
		try {
			RemotePackageUiSvnPlugin.getWorkspace().run(runnable, new NullProgressMonitor());
		} catch (final CoreException e) {
			RemotePackageCorePlugin.log(Messages.RemotePackageImportWizard_28, e);
		}
	}

	/**
	 * Called by the platform before the pages are shown. It keeps the workbench and selection for
	 * setupNewRepository.
	 */
	public void init(IWorkbench workbench_, IStructuredSelection selection_) {
		this.workbench = workbench_;
		this.selection = selection_;
		setWindowTitle(Messages.RemotePackageImportWizard_29);
	}

	public boolean canFinish() {
		// Finish is allowed only when both pages are complete, whichever page is currently shown.
		if (remotePackagesPage.isPageComplete()
				&& remoteProjectPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	private void errorPrompt(String title, String message) {
		// A modal error dialog with a single OK button. It blocks until the user dismisses it.
		MessageDialog dialog = new MessageDialog(getShell(), title, null,
				message, MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.open();
	}
}
