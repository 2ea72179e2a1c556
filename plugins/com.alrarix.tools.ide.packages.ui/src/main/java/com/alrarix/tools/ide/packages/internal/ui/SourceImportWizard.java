/*
 * Imports source projects from a package container into the workspace as C projects, then
 * optionally builds them. init chooses between a first import and extending an already selected
 * system builder project, and addPages sets up the package, source and working-set pages.
 * performFinish reads the prefix, working set and location from the pages, then runs one workspace
 * operation in order: builder model lookup, prebuilt project, selected projects, required projects
 * queued in otherImports, builder project setup and working set. allProjects, existingProjects,
 * otherImports, projectPrefix and hasPrebuiltProject are shared across these steps. Cancel or
 * failure deletes the newly created projects; success moves them to the end of the build order.
 */
package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.packages.core.ProjectContainer;
import com.alrarix.tools.ide.packages.core.ProjectCreator;
import com.alrarix.tools.ide.packages.internal.core.QNXPackagesProjectNature;
import com.alrarix.tools.ide.packages.ui.PackagesUIPlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Besides being an import wizard, it exposes the chosen package container, prefix, working-set
 * name and location through the public getters, and setPackageContainer resets the sources page
 * whenever the container changes.
 */
public class SourceImportWizard extends Wizard implements IImportWizard, IPackageWizard {

	PackageListingPage 		packages;
	SourceListingPage		sources;
	WorkingSetSelectionPage	workingset;
	IWorkbench 				workbench;
	IStructuredSelection	selection;
	PackageContainer 		packageContainer = null;
	/**
	 * Project type id passed to convertProjectToC for every imported project.
	 */
	String 					projectID = "com.alrarix.tools.ide.qde.core.qnx"; //$NON-NLS-1$
	/**
	 * Every project created or reused during one finish, in import order; it feeds rollback,
	 * working-set membership, build order and the builder project's references.
	 */
	Vector 					allProjects = new Vector();
	/**
	 * Required projects that were not among the selected ones; importProject appends to it and
	 * performFinish imports these after the selected projects.
	 */
	Vector                  otherImports = new Vector();
	/**
	 * Projects that already existed and that the user chose to reuse; rollback skips them so their
	 * contents are not deleted.
	 */
	Vector                  existingProjects = new Vector();
	boolean 				firstImport = true;
	/**
	 * Prepended to every project name; performFinish makes a non-empty prefix end in "_" (for
	 * example "bsp" becomes "bsp_"). In extend mode init sets it to the selected project's name.
	 */
	String 					projectPrefix = ""; //$NON-NLS-1$
	String 					workingSetName = ""; //$NON-NLS-1$
	String 					workingSetLocation = ""; //$NON-NLS-1$
	/**
	 * Set by setupPrebuiltProject before any project import, because importProject reads it to add
	 * prebuilt include and library paths.
	 */
	boolean 				hasPrebuiltProject;
	/**
	 * When false, projects are created under workingSetLocation instead of the workspace's default
	 * location.
	 */
	boolean                 bIsDefaultLocation = true;
	
	public boolean needsProgressMonitor() {
		return true;
	}
	
	public boolean needsProjectPrefix() {
		return false;
	}

	/**
	 * True when match equals variant or contains it with a dot on either side. For example,
	 * variant "x86" matches "o.x86" through ".x86" and "x86.o" through "x86.", but not "x86o".
	 */
	private boolean matchesVariant(String variant, String match) {
		if (match.equals(variant)) {
			return true;
		}
		if (match.indexOf(new StringBuffer(".").append(variant).toString()) != -1) { //$NON-NLS-1$
			return true;
		}
		if (match.indexOf(new StringBuffer(String.valueOf(variant)).append(".").toString()) != -1) { //$NON-NLS-1$
			return true;
		}
		return false;
	}


	/**
	 * Creates or reuses one workspace project, extracts its sources, converts it to a C project
	 * and wires it to its required projects. It adds the project to allProjects only after
	 * configuration; an early return leaves the project out of allProjects.
	 */
	protected void importProject(ProjectContainer projectContainer, ProjectContainer[] otherProjects, IProgressMonitor monitor) {
		// Example: prefix "bsp_" and container name "libfoo" give "bsp_libfoo".
		String projectName = new StringBuffer(projectPrefix).append(projectContainer.getProjectName()).toString();

		monitor.beginTask(new StringBuffer("Import project ").append(projectContainer.getProjectName()).append("...").toString(), 10); //$NON-NLS-1$ //$NON-NLS-2$

		monitor.worked(1);

		monitor.subTask(new StringBuffer(Messages.getString("SourceImportWizard.taskCreateProject")).append(projectName).toString()); //$NON-NLS-1$

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

		// The operation runs forked off the UI thread, so the question is asked through syncExec,
		// and the one-element array carries the answer out of the runnable. No skips this project
		// entirely. Yes records it in existingProjects so rollback never deletes it.
		if (project.exists()) {
			final int[] rc = new int[1];
			final String name = projectName;
			getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO);
					mb.setMessage(new StringBuffer(Messages.getString("SourceImportWizard.msgProjectExists_1")).append(name).append(Messages.getString("SourceImportWizard.msgProjectExists_2")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					mb.setText(new StringBuffer(Messages.getString("SourceImportWizard.titleProjectExists")).append(name).append("?").toString()); //$NON-NLS-1$ //$NON-NLS-2$
					rc[0] = mb.open();
				}
			});
			if (rc[0] == SWT.NO) {
				return;
			}
			existingProjects.add(project);
			monitor.done();
		}

		if (bIsDefaultLocation)
            project = ProjectCreator.createEclipseProject(projectName, new SubProgressMonitor(monitor, 10));
        else
            project = ProjectCreator.createEclipseProject(projectName, new SubProgressMonitor(monitor, 10), workingSetLocation);

		// A project that cannot be created is only logged, and it is not added to allProjects.
		if (project == null) {
			PackagesUIPlugin.getDefault().getLog().log(
				new Status(IStatus.ERROR,"com.alrarix.tools.ide.packages.ui", 1, new StringBuffer("Cannot create project ").append(projectName).toString(), null)); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		IPath path = project.getLocation();
		try {
			monitor.worked(1);
      // Files are extracted straight into the file system, so the refresh is needed before the
      // workspace can see them; refresh failures are ignored.
      projectContainer.extractProjectTo(path);
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 10));
			} catch (CoreException e1) {
			}
			monitor.worked(1);
		} catch (IOException e) {
			e.printStackTrace();
			// The project is added before rethrowing so that the rollback in performFinish, which
			// walks allProjects, deletes the partial project.
			allProjects.add(project);
			throw new RuntimeException(e);
		}

		try {
			// Conversion failures are ignored and the import goes on.
			CCorePlugin.getDefault().convertProjectToC(project, new SubProgressMonitor(monitor,10), projectID);
		} catch (CoreException e) {
		}

		// requiredRoots and requiredBases are read as parallel arrays indexed by the same r, so
		// they must be the same length.
		IPath[] requiredRoots = projectContainer.getRequiredProjects();
		String[] requiredBases = projectContainer.getRequiredRootMacros();
		Vector   requiredProjects = new Vector(requiredRoots.length);
		StringBuffer incvpath = new StringBuffer();
		StringBuffer libvpath = new StringBuffer();
		StringBuffer roots = new StringBuffer();

		for (int r = 0; r < requiredRoots.length; r++) {
			// A required path with no matching project in the container is skipped, so it gets no
			// reference and no path entry.
			ProjectContainer pc = packageContainer.getProject(requiredRoots[r]);
			if (pc != null) {
				// A super project is replaced by its sub project only when that sub project is
				// itself among the selected projects.
				if (pc.isSuperProject()) {
					ProjectContainer subpc = packageContainer.getSubProject(pc);
					if (subpc != null) {
						for (int i = 0; i < otherProjects.length; i++) {
							if (otherProjects[i].equals(subpc)) {
								pc = subpc;
								break;
							}
						}
					}
				}
				boolean toBeImported = false;
				for (int i = 0; i < otherProjects.length; i++) {
					if (otherProjects[i].equals(pc)) {
						toBeImported = true;
						break;
					}
				}
				// Required projects that are not selected are queued once each, to be imported
				// after the selected ones.
				if (!toBeImported && !otherImports.contains(pc)) {
                    otherImports.add(pc);
                }
				
				String requiredProjectName = new StringBuffer(projectPrefix).append(pc.getProjectName()).toString();
				// A non-empty root macro becomes a roots.mk line such as
				// "FOO_ROOT=$(PROJECT_ROOT)/../bsp_libfoo". Otherwise the project directory and
				// its public subdirectory go into the include path, for example
				// "$(PROJECT_ROOT)/../bsp_libfoo $(PROJECT_ROOT)/../bsp_libfoo/public ".
				if (!requiredBases[r].equals("")) { //$NON-NLS-1$
					roots.append(requiredBases[r]);
					roots.append("="); //$NON-NLS-1$
					roots.append("$(PROJECT_ROOT)/../"); //$NON-NLS-1$
					roots.append(requiredProjectName);
					roots.append("\n"); //$NON-NLS-1$
				} else {
					StringBuffer flag = new StringBuffer();
					flag.append("$(PROJECT_ROOT)/../"); //$NON-NLS-1$
					flag.append(requiredProjectName);
					incvpath.append(flag.toString());
					incvpath.append(" "); //$NON-NLS-1$
					flag.append("/public "); //$NON-NLS-1$
					incvpath.append(flag.toString());
					String files[] = pc.getOutputFilesGeneric();
					// A library path is added only when the first generic output file starts with
					// "lib" and an output directory is known, for example "
					// $(PROJECT_ROOT)/../bsp_libfoo/<first output dir> ".
					if (files.length > 0 && files[0].startsWith("lib")) { //$NON-NLS-1$
						IPath outputDirs[] = pc.getOutputDirsGeneric();
						if (outputDirs.length > 0) {
							libvpath.append(" $(PROJECT_ROOT)/../"); //$NON-NLS-1$
							libvpath.append(requiredProjectName);
							libvpath.append("/"); //$NON-NLS-1$
							String dir = outputDirs[0].toString();
							libvpath.append(dir);
							libvpath.append(" "); //$NON-NLS-1$
						}
					}
				}
				// The reference is made by name, so it is added even if that project has not been
				// imported yet.
				requiredProjects.add(ResourcesPlugin.getWorkspace().getRoot().getProject(requiredProjectName));
			}
		}
		// roots.mk is written only when at least one root macro was collected; write and encoding
		// failures are ignored.
		if (roots.length() > 0) {
			IFile rootsDotMk = project.getFile("roots.mk"); //$NON-NLS-1$
			try {
				byte bytes[] = roots.toString().getBytes("US-ASCII"); //$NON-NLS-1$
				rootsDotMk.create(new ByteArrayInputStream(bytes), true, new SubProgressMonitor(monitor,10));
			} catch (CoreException e) {

			} catch (UnsupportedEncodingException e) {

			}
		}
		try {
			IProjectDescription desc = project.getDescription();
			// Replaces the description's referenced projects with the required projects found
			// above.
			desc.setReferencedProjects((IProject[])requiredProjects.toArray(new IProject[0]));
			project.setDescription(desc, new SubProgressMonitor(monitor,50));
		} catch (CoreException e1) {
		}
		
		// Only non-super projects get the packages nature.
		if (!projectContainer.isSuperProject()) {
			try {
				QNXPackagesProjectNature.addNature(project, new SubProgressMonitor(monitor,1));
			} catch (CoreException e2) {
				e2.printStackTrace();
			}
		}
		// Standard-make projects only get the make nature; every other project has its make info
		// rewritten below.
		if (projectContainer.isStandardMake()) {
			try {
				MakeProjectNature.addNature(project, new SubProgressMonitor(monitor,1));
			} catch (CoreException e3) {
			}

		} else {
			// Activates every build configuration and turns the debug feature off.
			IMakeInfo makeInfo = QNXProjectNature.getMakeInfo(project);
			try {
				BuildConfig[] configs = makeInfo.getBuildConfigs();
				for (int i = 0; i < configs.length; i++) {
					configs[i].setActive(true);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			makeInfo.setFeatureState("debug", false); //$NON-NLS-1$
			
			
			// The first existing EXTRA_INCVPATH value is kept after the computed entries, so the
			// macro is rewritten whenever either part is non-empty.
			String[] values = makeInfo.getMacroAssignment("EXTRA_INCVPATH"); //$NON-NLS-1$
			if (values.length > 0) {
				incvpath.append(values[0]);
			}

			if (hasPrebuiltProject) {
				// Example: " $(PROJECT_ROOT)/../bsp_prebuilt/usr/include".
				incvpath.append(new StringBuffer(" $(PROJECT_ROOT)/../").append(projectPrefix).append("prebuilt/usr/include").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (incvpath.length() > 0) {
				makeInfo.setMacro("EXTRA_INCVPATH", incvpath.toString()); //$NON-NLS-1$
			}

			values = makeInfo.getMacroAssignment("EXTRA_LIBVPATH"); //$NON-NLS-1$
			if (values.length > 0) {
				libvpath.append(values[0]);
			}

			if (hasPrebuiltProject) {
				// Each appended entry begins with a space from basePath, giving for example "
				// $(PROJECT_ROOT)/../bsp_prebuilt/$(CPUDIR)/lib
				// $(PROJECT_ROOT)/../bsp_prebuilt/$(CPUDIR)/usr/lib".
				String basePath = new StringBuffer(" $(PROJECT_ROOT)/../").append(projectPrefix).append("prebuilt/$(CPUDIR)").append('/').toString(); //$NON-NLS-1$ //$NON-NLS-2$
				libvpath.append(new StringBuffer(basePath).append("lib").toString()); //$NON-NLS-1$
				libvpath.append(new StringBuffer(basePath).append("usr/lib").toString()); //$NON-NLS-1$
			}
			if (libvpath.length() > 0) {
				makeInfo.setMacro("EXTRA_LIBVPATH", libvpath.toString()); //$NON-NLS-1$
			}
			
			// make the default name output not have prefix lib
			values = makeInfo.getMacroAssignment("NAME"); //$NON-NLS-1$
			// The existing NAME value is used only if it holds no '$'; otherwise the container's
			// project name is used. For example, "libfoo" becomes "foo".
			String name = values.length > 0 && values[0].indexOf('$') < 0 ? values[0] : projectContainer.getProjectName();
			if (name.startsWith("lib")) //$NON-NLS-1$
			{
				name = name.substring(3);
			}
			makeInfo.setMacro("NAME", name); //$NON-NLS-1$
			

			try {
				// Sets the variant separator to "." before createMPProject builds the project from
				// makeInfo; failures are only printed.
				IAddVariant addVariant = QdeCorePlugin.getAddVariant(project, project.getLocation(), new SubProgressMonitor(monitor,50));
				addVariant.setVariantSep("."); //$NON-NLS-1$
				QdeCorePlugin.getDefault().createMPProject(project, new SubProgressMonitor(monitor,50), makeInfo, addVariant, true);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		// Reached only on the full success path, so the project is now part of rollback, the
		// working set and the build order.
		allProjects.add(project);

		monitor.done();
	}

    /**
     * isSourceOnly returns true in this class, so this returns null and no builder project is set
     * up. Otherwise a first import takes the container's model, and an extension parses the
     * selected project's project.bld. A missing file gives null, and a parse failure still returns
     * the model.
     */
    protected IBuilderModel getBuilderModel() throws PackagesException {
        IBuilderModel model = null;
        if (isSourceOnly()) {
            return null;
        }
        if (firstImport) {
            model = packageContainer.getBuilderModel();
        } else {
            IProject project = (IProject) selection.getFirstElement();
            IFile file = project.getFile("/project.bld"); //$NON-NLS-1$
            if (file.exists()) {
                model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
                try {
                    model.parseXML(file.getContents());
                } catch (CoreException e) {
                }
            }
        }
        return model;
    }

    /**
     * Puts prebuilt directories ahead of the existing search path of the given type. The base is
     * "WORKSPACE/<prefix>prebuilt/" by default, or workingSetLocation plus "/prebuilt/" otherwise.
     * A non-empty variant adds one more level, for example "WORKSPACE/bsp_prebuilt/PLATFORM/bin".
     */
    private void addToSearchPaths(BuilderProperties props, int type, String variant, String paths[]) {
        String basePath = ""; //$NON-NLS-1$
        if(bIsDefaultLocation)
        {
        basePath = new StringBuffer("WORKSPACE/").append(projectPrefix).append("prebuilt/").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            basePath = workingSetLocation;
            // workingSetLocation must be non-empty here, since its last character is read to
            // decide whether a separator is needed.
            if('/' != basePath.charAt(basePath.length()-1)&&'\\' != basePath.charAt(basePath.length()-1))
                basePath =  new StringBuffer(basePath).append('/').toString();
           basePath =  new StringBuffer(basePath).append("prebuilt/").toString(); //$NON-NLS-1$ 
        }
            
        if (!variant.equals("")) { //$NON-NLS-1$
            basePath = new StringBuffer(basePath).append(variant).append("/").toString(); //$NON-NLS-1$
        }
        String[] oldPaths = props.getSearchPath(type);
        String[] newPaths = new String[paths.length + oldPaths.length];
        for (int i = 0; i < paths.length; i++) {
            newPaths[i] = new StringBuffer(basePath).append(paths[i]).toString();
        }
        // The old entries are copied after the new ones, so the new prebuilt paths come first.
        System.arraycopy(oldPaths, 0, newPaths, paths.length, oldPaths.length);
        props.setSearchPath(type, newPaths);
    }

    /**
     * Points the items of each "ifs" image at the imported projects' outputs, then creates or
     * updates the builder project. Every "ifs" image is cast to IfsImage.
     */
    protected void setupSystemBuilderProject(ProjectContainer[] projects, IBuilderModel model, IProgressMonitor monitor) {
    	IBuilderImage images[] = model.getImages("ifs"); //$NON-NLS-1$
    	String basePath = ""; //$NON-NLS-1$
    	
        if(bIsDefaultLocation)
        basePath = new StringBuffer(basePath).append("WORKSPACE/").toString(); //$NON-NLS-1$
        else
        {
            basePath = workingSetLocation;
            if('/' != basePath.charAt(basePath.length()-1)&&'\\' != basePath.charAt(basePath.length()-1))
                basePath =  new StringBuffer(basePath).append('/').toString();
            
        }
	        	
    	for (int i=0;i<images.length;i++) {
    		String variant = images[i].getCpuArch();
    		IfsImage ifs = (IfsImage) images[i];
    		for (int j=0;j<projects.length;j++) {
    			String[] outputFiles = projects[j].getOutputFiles(variant);
    			for (int k=0;k<outputFiles.length;k++) {
                    // Example build path: "WORKSPACE/bsp_libfoo/<output dir>", computed for each
                    // output file of each project for the image's CPU architecture.
                    StringBuffer buildpath = new StringBuffer(basePath);
                    buildpath.append(projectPrefix);
                    buildpath.append(projects[j].getProjectName());
                    buildpath.append("/"); //$NON-NLS-1$
                    String outputDir = projects[j].getOutputDir(variant, outputFiles[k]).toString();
                    buildpath.append(outputDir);
    				// Startup and IPL files replace the image's setting only when their names
    				// match it exactly; other files update the item of the same name in this
    				// image, if there is one.
    				if (outputFiles[k].startsWith("startup-")) { //$NON-NLS-1$
    					if (ifs.getStartup().equals(outputFiles[k])) {
    						ifs.setStartup(buildpath.toString());
    					}
    				} else if (outputFiles[k].startsWith("ipl-")) { //$NON-NLS-1$
    					String ipl = ifs.getIpl();
    					if (ipl != null && ipl.equals(outputFiles[k]))  {
    						ifs.setIpl(buildpath.toString());
    					}
    				} else {
    					IBuilderItem item = model.getItem(outputFiles[k], ifs.getName());
                        if (item != null) {
        					item.setBuildPath(buildpath.toString());
                        }
    				}
    			}
    		}
    	}
    	
        IProject project;
    	if (firstImport) {
            // The builder project is named after the prefix without its trailing "_", for example
            // "bsp_" gives "bsp". This needs a non-empty prefix.
            com.alrarix.tools.ide.builder.core.utils.ProjectCreator creator = new com.alrarix.tools.ide.builder.core.utils.ProjectCreator(projectPrefix.substring(0, projectPrefix.length()-1), null);
            creator.setReferencedProjects((IProject[]) allProjects.toArray(new IProject[0]));
    		project = creator.createProject(new SubProgressMonitor(monitor,100,4));
            // Adding the builder project here puts it in rollback, the working set, the build
            // order and the optional build.
            allProjects.add(project);
    		creator.importIfsModel(model, new SubProgressMonitor(monitor, 50));
    		BuilderProperties props = new BuilderProperties(project.getLocation().toString());
    		String variant = "PLATFORM"; //$NON-NLS-1$
    		if (hasPrebuiltProject) {
	    		// The first argument selects the search-path type; prebuilt search paths are added
	    		// only when a prebuilt project was created.
	    		addToSearchPaths(props,1,variant,new String[]{"bin","sbin","usr/bin","usr/sbin"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    		addToSearchPaths(props,2,variant,new String[]{"lib/dll"}); //$NON-NLS-1$
	    		addToSearchPaths(props,3,variant,new String[]{"lib","usr/lib"}); //$NON-NLS-1$ //$NON-NLS-2$
	    		addToSearchPaths(props,5,variant,new String[]{"boot/sys"}); //$NON-NLS-1$
	    		addToSearchPaths(props,4,"",new String[]{"etc","usr/share"}); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    		try {
    			// Copies source.xml from the container into the new builder project; I/O failures
    			// are ignored.
    			packageContainer.extractFile(new Path("source.xml"), new Path("source.xml"), project.getLocation());  //$NON-NLS-1$//$NON-NLS-2$
    		} catch (IOException e) {
    		}
    	} else {
    		// When extending, the modified model is written back to project.bld, and a write
    		// failure aborts the operation. The newly imported projects are then appended to the
    		// existing references.
    		project = (IProject)selection.getFirstElement();
    		IFile file = project.getFile("/project.bld"); //$NON-NLS-1$
    		try {
				file.setContents(model.toXML(), true, true, new SubProgressMonitor(monitor, 50));
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
			try {
				IProjectDescription desc = project.getDescription();
				IProject[] currentProjects = desc.getReferencedProjects();
				IProject[] newProjects = (IProject[])allProjects.toArray(new IProject[0]);
				IProject[] projs = new IProject[currentProjects.length+newProjects.length];
				System.arraycopy(currentProjects, 0, projs, 0, currentProjects.length);
				System.arraycopy(newProjects, 0, projs, currentProjects.length, newProjects.length);
				desc.setReferencedProjects(projs);
				project.setDescription(desc, IResource.FORCE, new SubProgressMonitor(monitor, 50));
			} catch (CoreException e1) {
			}
    	}
        // Runs for both the new and the extended builder project, once per "ifs" image.
        for (int i=0;i<images.length;i++) {
            IfsImage ifs = (IfsImage)images[i];
            SystemBuilderUIPlugin.createSupplementaryFiles(project, ifs);
        }
        monitor.done();
	}

    protected String getWorkingSetId() {
        return "com.alrarix.tools.ide.packages.SourceWorkingSet"; //$NON-NLS-1$
    }

    /**
     * Finds the named working set or creates it with this wizard's working-set id, then appends
     * every project in allProjects to its elements. Null elements count as empty.
     */
    protected void setupWorkingSet() {
		IWorkingSetManager wsmgr = PackagesUIPlugin.getDefault().getWorkbench().getWorkingSetManager();
		IWorkingSet ws = wsmgr.getWorkingSet(workingSetName);
		if (ws == null) {
			ws = wsmgr.createWorkingSet(workingSetName, new IAdaptable[0]);
            ws.setId(getWorkingSetId());
			wsmgr.addWorkingSet(ws);
		}
		IAdaptable[] originals = ws.getElements();
        if (originals == null) {
            originals = new IAdaptable[0];
        }
		IProject[] allIProjects = (IProject[])allProjects.toArray(new IProject[0]);
		IAdaptable[] updated = new IAdaptable[originals.length + allIProjects.length];
		System.arraycopy(originals, 0, updated, 0, originals.length);
		System.arraycopy(allIProjects, 0, updated, originals.length, allIProjects.length);
		ws.setElements(updated);
    }

	protected String getPerspectiveId() {
		return "org.eclipse.cdt.ui.CPerspective"; //$NON-NLS-1$
	}

    /**
     * Creates or reuses the "<prefix>prebuilt" project and fills it from the container's
     * "prebuilt" folder. It returns false if there are no such files or the project cannot be
     * created or opened. This project is not added to allProjects.
     */
    protected boolean setupPrebuiltProject(IProgressMonitor monitor) {
        try {
            monitor.beginTask("Create prebuild project...", 10); //$NON-NLS-1$

            IPath[] prebuilt = packageContainer.getFilesIn(new Path("prebuilt"), true); //$NON-NLS-1$
            if (prebuilt.length < 1) {
                return false;
            }
            IProject prebuiltProject = ResourcesPlugin.getWorkspace().getRoot().getProject(new StringBuffer(projectPrefix).append("prebuilt").toString()); //$NON-NLS-1$
            try {
                if (!prebuiltProject.exists())
                {
                    if(bIsDefaultLocation)
                        prebuiltProject = ProjectCreator.createEclipseProject(prebuiltProject.getName(), new SubProgressMonitor(monitor, 10));
                    else
                        prebuiltProject = ProjectCreator.createEclipseProject(prebuiltProject.getName(), new SubProgressMonitor(monitor, 10), workingSetLocation);
                }
                prebuiltProject.open(monitor);
            } catch(CoreException e) {
                return false;
            }
            for (int i = 0; i < prebuilt.length; i++) {
                // Any path containing "Makefile" is skipped.
                if (prebuilt[i].toString().indexOf("Makefile") >= 0) { //$NON-NLS-1$
                    continue; // Skip this Makefile.
                }
                try {
                    // The leading segment is dropped, so "prebuilt/usr/lib/x.so" lands at
                    // "usr/lib/x.so" in the project; extraction failures are ignored.
                    packageContainer.extractFile(prebuilt[i], prebuilt[i].removeFirstSegments(1), prebuiltProject.getLocation());
                } catch (IOException e) {
                }
            }
            try {
                prebuiltProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
            } catch (CoreException e1) {
            }
            
            return true;
        } finally {
            monitor.done();
        }
    }

	/**
	 * Switches perspective and shows the build console, then imports everything in one workspace
	 * operation. It rolls back on cancel or error, updates the build order and offers a full
	 * build.
	 */
	public boolean performFinish() {
		try {
        	IWorkbench workbench = PackagesUIPlugin.getDefault().getWorkbench();
        	IWorkbenchWindow wb = PackagesUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        	workbench.showPerspective(getPerspectiveId(), wb);
        	// Pending UI events are drained so the perspective is fully shown before the console
        	// is looked up.
        	Display display = Display.getDefault();
        	while (display.readAndDispatch());
            IWorkbenchPart console = wb.getActivePage().findView("org.eclipse.cdt.ui.BuildConsoleView"); //$NON-NLS-1$
            if (console != null) {
                wb.getActivePage().bringToTop(console);
            }
		} catch (WorkbenchException e) {
		}

		// The lists are reset so that each finish rolls back and builds only its own projects.
		allProjects.clear();
		existingProjects.clear();
		// Only a first import takes the prefix from the page; an extension keeps the project name
		// set by init.
		if(isFirstImport())
		{
			projectPrefix = workingset.getPrefix();
			workingSetName = workingset.getWorkingSet();
		}
		if (!projectPrefix.equals("") && !projectPrefix.endsWith("_")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            projectPrefix = new StringBuffer(projectPrefix).append("_").toString(); //$NON-NLS-1$
        }
        // The location and working-set name are read from the page in both modes.
        bIsDefaultLocation = workingset.isDefaultLocation();
        workingSetName = workingset.getWorkingSet();
        workingSetLocation = workingset.getWorkingSetLocation();
        final ProjectContainer[] projects = sources.getProjects();

        boolean bInterrupted = false;
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
		protected void execute(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
			// Ten units go to each selected and each already queued project, plus two more for the
			// prebuilt and builder steps.
			monitor.beginTask(new StringBuffer(Messages.getString("SourceImportWizard.taskImporting")).append(packageContainer.getTitle()).append(": ").toString(), 10*(projects.length+otherImports.size()+2)); //$NON-NLS-1$
            IBuilderModel model = null;
            try {
                model = getBuilderModel();
            } catch (PackagesException e1) {
                // Wrapping the exception sends it to the error box and rollback below.
                throw new InvocationTargetException(e1);
            }
			// Must run before the imports, because importProject reads hasPrebuiltProject.
			hasPrebuiltProject = setupPrebuiltProject(new SubProgressMonitor(monitor, 10));
			for (int i = 0; i < projects.length;i++) {
			    importProject(projects[i], projects, new SubProgressMonitor(monitor, 10)); // 10
                // Cancel is checked after each project; InterruptedException triggers the rollback
                // in performFinish.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
            } // 10*n
            // size() is read on each pass, so required projects queued while importing earlier
            // entries are imported too.
            for (int k = 0; k < otherImports.size(); k++) {
                ProjectContainer pc = (ProjectContainer)otherImports.get(k);
                importProject(pc, projects, new SubProgressMonitor(monitor, 10));
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
            }
            if (model != null) {
                setupSystemBuilderProject(projects, model, new SubProgressMonitor(monitor, 10));
            }
			setupWorkingSet();
			monitor.done();
		}
        };
        try {
            // Runs forked and cancelable, which is why importProject uses syncExec for its
            // question.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            bInterrupted = true;
        } catch (InvocationTargetException e) {
        	MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR|SWT.OK|SWT.PRIMARY_MODAL);
        	// Shows the cause's message, or the wrapper's text if the cause has none.
        	if (e.getTargetException().getMessage() != null ) {
        		mb.setMessage(e.getTargetException().getMessage());
        	} else {
        		mb.setMessage(e.toString());
        	}
        	mb.setText(Messages.getString("SourceImportWizard.titleError")); //$NON-NLS-1$
        	mb.open();
            bInterrupted = true;
        } finally {
            // Deletes, contents included, every project this finish created, except reused
            // existing ones. It then closes the wizard and reports failure.
            if (bInterrupted) {
                Iterator itr = allProjects.iterator();
                while (itr.hasNext()) {
                    IProject p = (IProject)itr.next();
                    if (existingProjects.contains(p)) {
                        continue;
                    }
                    try {
                        p.delete(true, null);
                    } catch (CoreException e1) {
                        e1.printStackTrace();
                    }
                }
                getShell().close();
                return false;
            }
        }
        
        // The imported projects move to the end of the workspace build order in import order. For
        // example, order [a,b,c] with imports [b,d] becomes [a,c,b,d]; a null order becomes just
        // the imports.
        List namesOfProjectsToBuild = new ArrayList();
        IWorkspaceDescription workspaceDescription = ResourcesPlugin.getWorkspace().getDescription();
		String[] orderedProjectNames = workspaceDescription.getBuildOrder();
        List orderedProjects;
        if (orderedProjectNames == null)
        	orderedProjects = new ArrayList();        	
        else
        	orderedProjects = new ArrayList(Arrays.asList(orderedProjectNames));
		
        Iterator i = allProjects.iterator();
        while (i.hasNext()) {
            String projectName =  ((IProject)i.next()).getName();
            orderedProjects.remove(projectName);
            namesOfProjectsToBuild.add(projectName);
        }
        orderedProjects.addAll(namesOfProjectsToBuild);
        workspaceDescription.setBuildOrder((String[])orderedProjects.toArray(new String[orderedProjects.size()]));
        try {
			// If the order cannot be saved, an error is shown and false is returned, but the
			// imported projects stay.
			ResourcesPlugin.getWorkspace().setDescription(workspaceDescription);
		} catch (CoreException e1) {
	        MessageDialog.openError(Display.getCurrent().getActiveShell(), 
	        		Messages.getString("SourceImportWizard.titleError"), 
	        		e1.getMessage() == null ? e1.toString() : e1.getMessage()); //$NON-NLS-1$
	        return false;
		}

		// On yes, the wizard closes, events are drained and a full build runs on every project in
		// allProjects.
		if (MessageDialog.openQuestion(getShell(), 
				Messages.getString("SourceImportWizard.titleBuildRequest"), 
				Messages.getString("SourceImportWizard.msgBuildRequest"))) { //$NON-NLS-1$ //$NON-NLS-2$
			getShell().close();
			while(Display.getDefault().readAndDispatch());
   	        Shell workbench = PackagesUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			BuildAction buildAction = new BuildAction(workbench, IncrementalProjectBuilder.FULL_BUILD);
	        StructuredSelection selection = new StructuredSelection(allProjects);
			buildAction.selectionChanged(selection);
			buildAction.run();
		}
		return true;
	}

    protected String getImportTitle() {
        return Messages.getString("SourceImportWizard.msgerrorImporting"); //$NON-NLS-1$
    }

	/**
	 * Enters extend mode when the first selected element is a project with the system builder
	 * nature. The prefix becomes that project's name, and the working set name and
	 * parent-directory location come from a source working set that contains it. Any exception is
	 * swallowed, leaving whatever was set before it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;

		try {
			Object selected = selection.getFirstElement();
			if (selected != null && selected instanceof IProject) {
				IProject project = (IProject)selected;
				if (project.getDescription().hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")) { //$NON-NLS-1$				
					firstImport = false;
					projectPrefix = project.getName();
					IWorkingSetManager wsmgr = PackagesUIPlugin.getDefault().getWorkbench().getWorkingSetManager();
					IWorkingSet[] workingSets = wsmgr.getWorkingSets();
					for (int i = 0; i < workingSets.length; i++) {
						if (getWorkingSetId().equals(workingSets[i].getId())) {
							IAdaptable[] adaptables = workingSets[i].getElements();
							for (int j = 0; j < adaptables.length; j++) {
								if (adaptables[j] instanceof IProject) {
									if (((IProject)adaptables[j]).getName().equals(project.getName())) {
										workingSetName = workingSets[i].getName();
										workingSetLocation = project.getLocation().removeLastSegments(1).toString();
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// continue
		}
		// Answering No falls back to a first import, so performFinish then takes the prefix from
		// the page.
		if (!firstImport) {
			MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.YES|SWT.NO);
			mb.setText(Messages.getString("SourceImportWizard.titleExtendRequest")); //$NON-NLS-1$
			mb.setMessage(Messages.getString("SourceImportWizard.msgExtendRequest")); //$NON-NLS-1$
			if (mb.open() == SWT.NO) {
				firstImport = true;
			}
		}
        if (firstImport) {
            setWindowTitle(getImportTitle());
        } else {
            setWindowTitle(new StringBuffer(Messages.getString("SourceImportWizard.titleExtendBSP")).append(projectPrefix).toString()); //$NON-NLS-1$
        }
	}

    protected boolean isSourceOnly() {
        return true;
    }

	/**
	 * Adds the package, source and working-set pages in that order, with titles and messages
	 * chosen by mode.
	 */
	public void addPages() {
		packages = new PackageListingPage(Messages.getString("SourceImportWizard.titlePackages")); //$NON-NLS-1$
		if (firstImport) {
			packages.setTitle(Messages.getString("SourceImportWizard.titleSelPackagesForImport")); //$NON-NLS-1$
		} else {
			packages.setTitle(new StringBuffer(Messages.getString("SourceImportWizard.titleSelPackagesForExtension")).append(projectPrefix).toString()); //$NON-NLS-1$
		}
		packages.setMessage(Messages.getString("SourceImportWizard.msgPackages")); //$NON-NLS-1$
		// Since isSourceOnly is true here, the package page is not restricted to BSPs.
		packages.setBspOnly(!isSourceOnly());
		addPage(packages);

		sources = new SourceListingPage(Messages.getString("SourceImportWizard.titleSources")); //$NON-NLS-1$
		sources.setTitle(Messages.getString("SourceImportWizard.titleSelSourceProjects")); //$NON-NLS-1$
		if (firstImport) {
			sources.setMessage(Messages.getString("SourceImportWizard.msgStartImport")); //$NON-NLS-1$
		} else {
			sources.setMessage(Messages.getString("SourceImportWizard.msgStartExpansion")); //$NON-NLS-1$
		}
		addPage(sources);

		workingset = new WorkingSetSelectionPage(Messages.getString("SourceImportWizard.titleWorkingSet")); //$NON-NLS-1$
		workingset.setTitle(Messages.getString("SourceImportWizard.titleSelWorkingSet")); //$NON-NLS-1$
        if (firstImport) {
            workingset.setMessage(Messages.getString("SourceImportWizard.msgWorkingSetNameRequest")); //$NON-NLS-1$
        } else {
            workingset.setMessage(Messages.getString("SourceImportWizard.msgWorkingSet")); //$NON-NLS-1$
        }
		// In extend mode the working set is already known, so its page starts complete.
		if (!firstImport) {
			workingset.setPageComplete(true);
		}
		addPage(workingset);
	}

	public boolean isFirstImport() {
		return firstImport;
	}

	/**
	 * Finish is enabled only when all three pages are complete.
	 */
	public boolean canFinish() {
		if (packages.isPageComplete() &&
			sources.isPageComplete() &&
			workingset.isPageComplete()) {
			return true;
		}
		return false;
	}

	public PackageContainer getPackageContainer() {
		return packageContainer;
	}

	public void setPackageContainer(PackageContainer container) {
		packageContainer = container;
		// A new container clears the sources page's completeness, so Finish stays disabled until
		// projects are chosen again; updateButtons refreshes the buttons at once.
		sources.setPageComplete(false);
		getContainer().updateButtons();
	}

	public String getProjectPrefix() {
		return projectPrefix;
	}
	
	public String getWorkingSetName() {
		return workingSetName;
	}
	
	public String getWorkingSetLocation() {
		return workingSetLocation;
	}
}
