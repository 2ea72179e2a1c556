/*
 * Turns a set of imported BSP source projects into a configured workspace with one System Builder
 * project built from their source packages. configProjects runs the steps in order inside one
 * workspace operation: parseSourceXML reads each project's source.xml and collects its import
 * files, getProjectDefinition fills in startup and IPL names still missing, the inherited
 * configProject sets up each project, getBuilderModel imports all collected files into one builder
 * model, and setupSystemBuilderProject creates the project from that model. The fields for the
 * package name, BSP, startup and IPL names and the three import-file lists carry state from one
 * step to the next, so the steps depend on this order. On cancel or error every project is
 * deleted; on success setupWsBuildOrder puts the imported projects, then the System Builder
 * project, at the end of the workspace build order.
 */
package com.alrarix.tools.ide.remotepackage.ui.internal;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.ImportXFS;
import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.packages.core.module.SourceModule;
import com.alrarix.tools.ide.packages.core.sourcepackage.BSP;
import com.alrarix.tools.ide.packages.core.sourcepackage.SourcePackage;
import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Configures BSP source projects and creates a System Builder project
 * for the images defined in their source packages.
 */
public class ConfigBSPProjects extends ConfigMakefileProjects {
	/**
	 * Name for the System Builder project and the fallback image ID; it stays empty until the
	 * second constructor or the first parsed source.xml sets it.
	 */
	private String sbproject = "";
	private boolean hasStaging = true;
	public static final String MODULE_FILE = "module.tmpl";
	/**
	 * The three lists run in parallel: entry i holds one import file's absolute path, the BSP that
	 * listed it, and its index in that BSP's import arrays, and getBuilderModel relies on them
	 * staying the same length and order.
	 */
	private List<String> buildFiles = new ArrayList<String>();
	private List<BSP> buildFileBsps = new ArrayList<BSP>();
	private List<Integer> buildFileIndexes = new ArrayList<Integer>();
	private BSP bsp = null;
	private IProject systemBuilderProject;
	/**
	 * Taken from source.xml; if that leaves it empty, getProjectDefinition fills it from a module
	 * whose name starts with "startup-".
	 */
	private String startupBinName;
	private String iplBinName;
	/**
	 * Keeps the list passed in so that setupWsBuildOrder can reorder these projects by name.
	 */
	List<IProject> allProjects;

	public ConfigBSPProjects(
			Shell shell,
			IWizardContainer container,
			List<IProject> projects,
			Map<IRemoteProject, IProject> remoteProjects2Projects,
			IWorkingSet[] workingSets, String projectLocation) {
		super(shell, container, projects, remoteProjects2Projects,
				workingSets, projectLocation);

		allProjects = projects;
	}

	public ConfigBSPProjects(Shell shell, IWizardContainer container,
			List<IProject> projects, String projectLocation,
			String projectID) {
		super(shell, container, projects, null, null, projectLocation);
		allProjects = projects;
		// Because this value is not empty, parseSourceXML keeps it instead of replacing it with
		// the package ID.
		sbproject = projectID;
	}
	
	

	/**
	 * Null until setupSystemBuilderProject has run.
	 */
	public IProject getSystemBuilderProject() {
		return systemBuilderProject;
	}

	@Override
	public boolean configProjects() {
		// Set on cancel or failure so that the finally block rolls the projects back.
		boolean bInterrupted = false;
	
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
	
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				
				// The budget is 10 units per project for each of the two loops plus 20 more; with
				// 3 projects that is (3*2+2)*10 = 80 units.
				monitor.beginTask("Configuring projects ", (projects.length * 2 + 2) * 10); //$NON-NLS-1$
				
				// Every source.xml is parsed before getProjectDefinition runs, so startup and IPL
				// names from the packages win over module names, which only fill empty values.
				for (int i = 0; i < projects.length; i++) {
					try {
						parseSourceXML(projects[i]);
					}
					catch (PackagesException e) {
						throw new InvocationTargetException(e);
					}
				}
				// Iterate through the projects to set up the project
				// definitions
				for (int i = 0; i < projects.length; i++) {
					getProjectDefinition(projects[i],
							new SubProgressMonitor(monitor, 10));
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
				}
	
				// Iterate through the projects again to set up all
				// dependencies and builder assignments
				for (int i = 0; i < projects.length; i++) {
					// Cleared before each project so an earlier failure is not thrown again;
					// configProject reports problems through this field instead of throwing.
					configFailure = null;
					configProject(projects[i],
							new SubProgressMonitor(monitor, 10));
					if (configFailure != null) {
						throw configFailure;
					}
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
				}
	
				IBuilderModel model = null;
				try {
					model = getBuilderModel();
				}
				catch (PackagesException e) {
					throw new InvocationTargetException(e);
				}
				// create the System Builder project from the imported model
				if (model != null) {
					setupSystemBuilderProject(projects, model, new SubProgressMonitor(
							monitor, 10));
				}
				monitor.done();
	
			}
	
		};
	
		try {
			// Runs the operation forked and cancelable; cancelling gives InterruptedException, and
			// a wrapped PackagesException gives InvocationTargetException.
			container.run(true, true, op);
		} catch (InterruptedException e) {
			bInterrupted = true;
		} catch (InvocationTargetException e) {
			MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(),
					SWT.PRIMARY_MODAL | SWT.ICON_ERROR | SWT.OK);
			// Shows the cause's message, or the wrapper's text when the cause has none.
			Throwable target = e.getTargetException(); 
			if (target.getMessage() != null) {
				mb.setMessage(target.getMessage());
			} else {
				mb.setMessage(e.toString());
			}
			mb.setText(Messages.ConfigProjects_2);
			mb.open();
			bInterrupted = true;
			}
		finally {
			// On cancel or failure each project is deleted with force; a failed delete is logged
			// and the loop goes on, then the wizard shell closes and false is returned.
			if (bInterrupted) {
				for (int i = 0; i < projects.length; i++) {
					try {
						projects[i].delete(true, null);
					} catch (CoreException e) {
						RemotePackageCorePlugin.log(new Status(IStatus.ERROR,
								"com.alrarix.tools.ide.remotepackage.ui",
								1,
								Messages.ConfigProjects_3
										+ projects[i].getName(),
								e));
					}
				}
				shell.close();
				return false;
			}
		}
		// Reached only when the operation finished, so systemBuilderProject is set.
		return setupWsBuildOrder();
	
	}

	/**
	 * set up build order in workspace preferences
	 * 
	 */
	public boolean setupWsBuildOrder() {
		// Projects not in this import keep their relative order; for order [a, p1, b], imports p1
		// and p2 and builder project s, the result is [a, b, p1, p2, s].
		List<String> namesOfProjectsToBuild = new ArrayList<String>();
		IWorkspaceDescription workspaceDescription = ResourcesPlugin.getWorkspace().getDescription();
		String[] orderedProjectNames = workspaceDescription.getBuildOrder();
		List<String> orderedProjects;
		// A workspace with no explicit build order is treated as an empty list.
		if (orderedProjectNames == null)
			orderedProjects = new ArrayList<String>();
		else
			orderedProjects = new ArrayList<String>(Arrays.asList(orderedProjectNames));
		for (Iterator<IProject> iterator = allProjects.iterator(); iterator.hasNext(); ) {
			String projectName = iterator.next().getName();
			// Removing the name first keeps a project from appearing twice once the new names are
			// appended.
			orderedProjects.remove(projectName);
			namesOfProjectsToBuild.add(projectName);
		}
		orderedProjects.remove(getSystemBuilderProject().getName());
		namesOfProjectsToBuild.add(getSystemBuilderProject().getName());
		orderedProjects.addAll(namesOfProjectsToBuild);
		workspaceDescription.setBuildOrder(orderedProjects.toArray(new String[orderedProjects.size()]));
		try {
			ResourcesPlugin.getWorkspace().setDescription(workspaceDescription);
		} catch (CoreException e) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
					Messages.ConfigProjects_2,
					e.getMessage() == null ? e.toString() : e.getMessage());
			return false;
		}
		return true;
	}

	public void parseSourceXML(IProject project) throws PackagesException {
		// A missing source.xml becomes a PackagesException, which configProjects wraps to abort
		// the whole run.
		String sourceDefinitionFile = project.getLocation().toString() + "/"
				+ "source.xml";
		
		FileInputStream sourceFileStream;
		try {
			sourceFileStream = new FileInputStream(sourceDefinitionFile);
		} catch (FileNotFoundException e) {
			throw new PackagesException(Messages.ConfigProjects_6
					+ e.getMessage());
		}
		SourcePackage sp = new SourcePackage(sourceFileStream);
		if (sbproject.equals("")) {
			sbproject = sp.getPackageID();
		}
		
		// Each call overwrites the BSP and the startup and IPL names, so with several projects the
		// last parsed package wins, while sbproject keeps the first package ID.
		bsp = sp.getBSP();
		startupBinName = sp.getStartup();
		iplBinName = sp.getIpl();
		String[] builds = bsp.getImportFiles();
		// Records each import file with its index; builds [a.build, b.build] in project P give
		// "P/a.build" at 0 and "P/b.build" at 1.
		for (int i = 0; i < builds.length; i++) {
			buildFiles.add(project.getLocation().toString() + "/" + builds[i]);
			buildFileBsps.add(bsp);
			buildFileIndexes.add(i);
		}
	
	}

	public IBuilderModel getBuilderModel() throws PackagesException {
		// All import files go into this single model through one importer, each under its own
		// image name.
		IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(null, false);
		ImportXFS importer = new ImportXFS();
		importer.setModel(model);
		String[] aImportFiles = (String[]) this.buildFiles.toArray(new String[this.buildFiles.size()]);
		// iterate over all import files defined in the source package
		for (int i = 0; i < aImportFiles.length; i++) {
			String importFile = aImportFiles[i];
			// Looks up the ID and combine properties at the file's recorded index, so the BSP's
			// arrays must be at least as long as its import file list.
			String[] aImportIDs = buildFileBsps.get(i).getImportImageIDs();
			ImageCombineProperties[] combineProperties = buildFileBsps.get(i).getImageCombineProperties();
			int importIndex = buildFileIndexes.get(i);
			// get ID from source package or use source project ID as default
			String pkgId = aImportIDs[importIndex];
			// A blank or missing ID falls back to sbproject, so several blank IDs all name the
			// same image.
			if (pkgId == null || pkgId.length() == 0) {
				pkgId = sbproject; 
			}
			importer.setName(pkgId);
			try {
				// set name of image split virtual stream for properties file
				importer.setStreamName("(" + importFile + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				importer.importIFS(new FileInputStream(importFile));
				// set ICombineProperties from source package
				IBuilderImage image = model.getImage(pkgId);
				// The image is found by the same pkgId used as its import name, and only IFS
				// images take combine properties.
				if ( image != null && image.getType().equals("ifs") )
					((IfsImage)image).setImageCombineProperties(combineProperties[importIndex]);
			} catch (IOException e) {
				String errMsg = Messages.ConfigProjects_10 + ": " + e.getMessage(); //$NON-NLS-1$
				RemotePackageCorePlugin.log(errMsg, e);
				// The first failing file is logged and stops the loop, so later files are not
				// imported.
				throw new PackagesException(errMsg);
			}

		}
		return model;
	}

	@SuppressWarnings("unused")
	public void setupSystemBuilderProject(IProject[] projects,
			IBuilderModel model, IProgressMonitor monitor) {
		IBuilderImage[] images = model.getImages("ifs");
		String basePath = "";
		
		basePath = this.projectLocation;
		if(('/' != basePath.charAt(basePath.length() - 1)) || ('\\' != basePath.charAt(basePath.length() - 1)) ){
			basePath += '/';
		}

		// A non-empty IPL name is set on every IFS image, while the startup name is set only where
		// shouldOverrideIFSStartup allows it.
		for (int i = 0; i < images.length; i++) {
			IfsImage ifs = (IfsImage) images[i];
			if (startupBinName != null && startupBinName.length() > 0) {
				// overwrite only for single images or empty name
				if ( shouldOverrideIFSStartup(ifs) )
					ifs.setStartup(startupBinName);
			}
			if (iplBinName != null && iplBinName.length() > 0) {
				ifs.setIpl(iplBinName);
			}
		}

		// The creator is given sbproject as the project name and the imported projects as
		// references; the model is imported only after the project exists.
		ProjectCreator creator = new ProjectCreator(sbproject, null);

		creator.setReferencedProjects( this.projects );
		systemBuilderProject = creator.createProject(new SubProgressMonitor(
				monitor, 100, 4));
		creator.importIfsModel(model, new SubProgressMonitor(monitor, 50));

		// add to searchpaths from imported projects
		BuilderProperties props = new BuilderProperties(systemBuilderProject
				.getLocation().toString());
		String variantPlaceholder = "PLATFORM"; //$NON-NLS-1$
		if (hasStaging) {
			// Five search-path categories are added per project; because addToSearchPaths
			// prepends, a later project's paths come before those of earlier ones.
			for(int i = 0; i < projects.length; i++) {
				addToSearchPaths(projects[i], props, 1,
						variantPlaceholder, ProjectCreator.targetBinPaths);
				addToSearchPaths(projects[i], props, 2,
						variantPlaceholder, ProjectCreator.targetDllPaths);
				addToSearchPaths(projects[i], props, 3,
						variantPlaceholder, ProjectCreator.targetShlibPaths);
				addToSearchPaths(projects[i], props, 5,
						variantPlaceholder, ProjectCreator.targetSystemPaths);
				addToSearchPaths(projects[i], props, 4,
						variantPlaceholder, ProjectCreator.targetOtherPaths);
			}
		}

		// create the supplementary files for each image in the System Builder project
		for (int i = 0; i < images.length; i++) {
			IfsImage ifs = (IfsImage) images[i];
			BuilderCorePlugin.createSupplementaryFiles(systemBuilderProject,
					ifs);
		}
		monitor.done();
	}

	/**
	 * The startup is overridden unless the model has several IFS images
	 * and this image already names a startup.
	 */
	private boolean shouldOverrideIFSStartup(IfsImage ifs) {
		// An image without a model is always overridden; with two IFS images where this one names
		// startup "x", it keeps "x", but a lone image is overwritten.
		boolean result = true;
		if ( ifs.getModel() != null ) {
			IBuilderImage[] ifses = ifs.getModel().getImages("ifs");
			result = ifses == null || ifses.length <= 1 || ifs.getStartup() == null || ifs.getStartup().length() == 0;
		}
		return result;
	}

	public void addToSearchPaths(IProject project, BuilderProperties props, int type,
			String variant, String[] paths) {
		// Paths are resolved under WORKSPACE/<project>/install with the variant placeholder, then
		// prepended: resolved [n1, n2] and existing [o1] give [n1, n2, o1].
		String basePath = "WORKSPACE/" + project.getName() + "/install"; //$NON-NLS-1$ //$NON-NLS-2$
		paths = ProjectCreator.resolveSearchPath(paths, basePath, variant);
		String[] oldPaths = props.getSearchPath(type);
		String[] newPaths = new String[paths.length + oldPaths.length];
		System.arraycopy(paths, 0, newPaths, 0, paths.length);
		System.arraycopy(oldPaths, 0, newPaths, paths.length, oldPaths.length);
		props.setSearchPath(type, newPaths);
	}

	public void getProjectDefinition(IProject project, IProgressMonitor monitor) {
		// Reserves 10 units, reports 2 of them, and then calls done.
		monitor.beginTask(Messages.ConfigProjects_38
				+ project.getName() + Messages.ConfigProjects_17,
				10);
		monitor.worked(1);
		List<String> projectXMLs = new ArrayList<String>();
		List<File> files = RemotePackageUtils.searchFolderForFiles(
				new File(project.getLocation().toString()));
		// Collects every module.tmpl among the files the search returns.
		for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			if (file.getName().equals(MODULE_FILE))
				projectXMLs.add(file.getAbsolutePath());
		}
		monitor.worked(1);

		for (Iterator<String> iterator = projectXMLs.iterator(); iterator.hasNext();) {
			String projectXML = iterator.next();
			try {
				SourceModule sm = new SourceModule(projectXML);
				String artifactName = sm.getModuleName();
				// Only the first matching module fills an empty name, and because of the else-if a
				// module can fill at most one of the two names.
				if ( artifactName.startsWith("startup-") //$NON-NLS-1$
						&& (this.startupBinName == null || this.startupBinName.length() == 0) ) 
					this.startupBinName = artifactName;
				else if ( artifactName.startsWith("ipl-") //$NON-NLS-1$
						&& (this.iplBinName == null || this.iplBinName.length() == 0) ) 
					this.iplBinName = artifactName;
			} catch (PackagesException e) { 
				// A module file that cannot be read is logged and skipped, so the other modules
				// are still checked.
				RemotePackageCorePlugin.log(Messages.ConfigProjects_40 + MODULE_FILE + Messages.ConfigProjects_41 + project.getName(), e);
			}
		}
		
		monitor.done();
	}

}
