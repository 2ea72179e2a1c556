/*
 * Creates and fills a System Builder workspace project: an Eclipse project with the builder nature
 * and build command, the Images, Reductions and Overrides folders, and a properties store with
 * five search path lists. createProject runs these steps in that order and returns null if a step
 * fails or the monitor is cancelled between steps. Extra search paths must be added with
 * addToSearchPaths before createProject, because the lists are read only when the properties are
 * written. Once the project exists, importIfsModel, createModel or createEfsModel build a model
 * and write it as XML to project.bld.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.core.items.ShlibItem;
import com.alrarix.tools.ide.builder.internal.core.items.SymlinkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ProjectCreator {
	
	/**
	 * For each kind, the search path is project folders first, then extra paths, then target
	 * directories; the target entries use the variable form that PathProcessor.makeRealPath
	 * expands.
	 */
	public static final String[] projectBinPaths = {
		"Overrides",
	};
	/**
	 * Extra binary paths queued by addToSearchPaths kind 1; the other Vectors hold kinds 2 to 5 in
	 * the same way.
	 */
	private Vector otherBinPaths = new Vector();
	public static final String[] targetBinPaths = {
		"QNX_TARGET/CPU/bin",
		"QNX_TARGET/CPU/sbin",
		"QNX_TARGET/CPU/usr/bin",
		"QNX_TARGET/CPU/usr/sbin",
		"QNX_TARGET/CPU/usr/photon/bin"
	};

	public static final String[] projectDllPaths = {
		"Overrides"
	};
	private Vector otherDllPaths = new Vector();
	public static final String[] targetDllPaths = {
		"QNX_TARGET/CPU/lib/dll",
		"QNX_TARGET/CPU/usr/photon/dll"
	};

	public static final String[] projectShlibPaths = {
		"Overrides",
		"Reductions"
	};
	private Vector otherShlibPaths = new Vector();
	public static final String[] targetShlibPaths = {
		"QNX_TARGET/CPU/lib",
		"QNX_TARGET/CPU/usr/lib",
		"QNX_TARGET/CPU/usr/photon/lib"
	};

	
	public static final String[] projectOtherPaths = {
		"Overrides"
	};
	private Vector otherOtherPaths = new Vector();
	public static final String[] targetOtherPaths = {
		"QNX_TARGET/CPU/etc",
		"QNX_TARGET/etc",
		"QNX_TARGET/usr/photon",
		"QNX_TARGET/usr/lib",
		"QNX_TARGET/usr/share"
	};
		
	public static final String[] projectSystemPaths = {
		"Overrides"
	};
	private Vector otherSystemPaths = new Vector();
	public static final String[] targetSystemPaths = {
		"QNX_TARGET/CPU/boot/sys"
	};
			
	IProject project;
	/**
	 * Empty by default and passed unchanged into the project description, so setReferencedProjects
	 * must be called before createProject to have any effect.
	 */
	IProject[] referencedProjects = new IProject[]{};
	/**
	 * Null means the default location inside the workspace.
	 */
	IPath location;
	IWorkspace workspace;
	String[] natures = new String[]{ "com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature" };
	
	/**
	 * Keeps the location only when it is given and differs from the workspace root location; null
	 * and the root itself both give null, which the project description treats as the default
	 * location.
	 */
	private void setLocation(IPath location)
	{
		if(location != null)
		{
			// special case: if the directory for the project is outside of the workspace, setup this project to use a shared location.
			IPath defaultPath = Platform.getLocation();
			if (!defaultPath.equals(location))
			{
				this.location = location;
				return;
			}
		}
		this.location = null;
	}
	
	public ProjectCreator(IProject project, IPath location)
	{
		this.workspace = ResourcesPlugin.getWorkspace();
		this.project = project;
		
		setLocation(location);
	}
		
	/**
	 * The project is looked up by name, and the handle need not exist yet because
	 * createEclipseProject creates it; a null location string gives the default location.
	 */
	public ProjectCreator(String projectName, String projectLocation)
	{
		this.workspace = ResourcesPlugin.getWorkspace();
		this.project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		
		setLocation(projectLocation == null ? null : new Path(projectLocation));
	}
		
	/**
	 * Builds a description with the nature, location, referenced projects and one SystemBuilder
	 * command. A new project is created and then opened; an existing one is opened first and its
	 * description is then replaced with FORCE. Any CoreException gives false.
	 */
	protected boolean createEclipseProject(IProgressMonitor monitor)
	{			
		IProjectDescription desc;
		
		desc = workspace.newProjectDescription(this.project.getName());
		desc.setComment("QNX System Builder Project");
		desc.setNatureIds(natures);
		desc.setLocation(location);
		desc.setName(this.project.getName());
		desc.setReferencedProjects(referencedProjects);
		ICommand buildCmd = desc.newCommand();
		buildCmd.setBuilderName("com.alrarix.tools.ide.builder.core.SystemBuilder");
		desc.setBuildSpec(new ICommand[]{buildCmd});
		
		try { 
			if(monitor.isCanceled()) 
				return false;
			if (!project.exists())
			{
				project.create(desc, monitor);
				project.open(monitor);
			}
			else
			{
				project.open(monitor);
				project.setDescription(desc, IResource.FORCE, monitor);
			}
		} catch (CoreException e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Each missing folder is created with force and local set, and existing folders are left as
	 * they are; the first CoreException skips the remaining folders and gives false.
	 */
	protected boolean createProjectFolders(IProgressMonitor monitor)
	{
		IFolder folder;
		try {
			folder = project.getFolder("Images");			
			if (!folder.exists())
				folder.create(true, true, monitor);
			
			folder = project.getFolder("Reductions");
			if (!folder.exists())
				folder.create(true, true, monitor);
			
			folder = project.getFolder("Overrides");
			if (!folder.exists())
				folder.create(true, true, monitor);
		} catch(CoreException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Joins the project paths, the extra paths and the target paths, in that order.
	 * @param project
	 * @param other
	 * @param target
	 * @return
	 */
	private String[] combinePaths(String[] project, Vector other, String[] target)
	{
		// Example: shlib has 2 project paths, 1 extra path and 3 target paths, giving 6 entries in
		// this order: Overrides, Reductions, the extra path, then the three lib directories.
		String[] combined = new String[project.length + target.length + other.size()];
		System.arraycopy(project, 0, combined, 0, project.length);
		Iterator itr = other.iterator();
		int idx = project.length;
		while(itr.hasNext())
		{
			combined[idx] = itr.next().toString();
			idx++;
		}
		System.arraycopy(target, 0, combined, idx, target.length);
		return combined;
	}
	
	/**
	 * Builds the five combined lists from the current Vectors and stores them in a
	 * BuilderProperties for the project's location; it always returns true.
	 */
	protected boolean createProjectProperties(IProgressMonitor monitor) {
		// search path kinds: 1 binary, 2 dll, 3 shlib, 4 other, 5 system
		BuilderProperties prop = new BuilderProperties(project.getLocation().toString());
		prop.setSearchPath(1, combinePaths(projectBinPaths, otherBinPaths, targetBinPaths));
		prop.setSearchPath(2, combinePaths(projectDllPaths, otherDllPaths, targetDllPaths));
		prop.setSearchPath(3, combinePaths(projectShlibPaths, otherShlibPaths, targetShlibPaths));
		prop.setSearchPath(4, combinePaths(projectOtherPaths, otherOtherPaths, targetOtherPaths));
		prop.setSearchPath(5, combinePaths(projectSystemPaths, otherSystemPaths, targetSystemPaths));
		
		return true;
	}
	
	/**
	 * Queues a path for kind 1 to 5, placed between that kind's project and target paths;
	 * duplicates are kept. Any other kind changes nothing and returns false.
	 */
	public boolean addToSearchPaths(int type, String path) {
		boolean result = true;

		switch(type) {
			case 1:
				otherBinPaths.add(path);
				break;
			case 2:
				otherDllPaths.add(path);
				break;
			case 3:
				otherShlibPaths.add(path);
				break;
			case 4:
				otherOtherPaths.add(path);
				break;
			case 5:
				otherSystemPaths.add(path);
				break;
			default:
				result = false;
		}

		return result;
	}
	
	/**
	 * The folders are created before the properties are written, and cancellation is checked after
	 * each step.
	 */
	protected boolean createProjectContents(IProgressMonitor monitor)
	{
		if (!createProjectFolders(monitor))
			return false;
		if (monitor.isCanceled())
			return false;
		if (!createProjectProperties(monitor))
			return false;
		if (monitor.isCanceled())
			return false;
		return true;
	}
	
	/**
	 * The monitor must not be null, because its cancel state is queried directly between steps.
	 */
	public IProject createProject(IProgressMonitor monitor)
	{
		if (!createEclipseProject(monitor))
		{
			return null;
		}
		
		if (monitor.isCanceled())
			return null;
		
		if (!createProjectContents(monitor))
		{
			return null;
		}

		if (monitor.isCanceled())
			return null;
		
		return project;		
	}
	
	/**
	 * Imports Model from a System Builder Model
	 * @param model
	 * @param monitor
	 * @return
	 */
	public boolean importIfsModel(IBuilderModel model, IProgressMonitor monitor)
	{
		IFile buildfile = project.getFile("project.bld");
		model.setData("project", project);
		boolean result = false;
		
		try {
				// The old build file is deleted before the boot script is externalized and checked
				// again afterwards, because IFile.create fails when the file already exists.
				if (buildfile.exists())
					buildfile.delete(true, monitor);

				if (monitor.isCanceled())
					return false;

				BootScriptExternalizer.externalize(project, model);

				if (buildfile.exists())
					buildfile.delete(true, true, monitor);
				buildfile.create(model.toXML(), true, monitor);
				result = true;
		} catch(CoreException e) {
		} catch(BuilderException e) {
		}

		// False when any step threw CoreException or BuilderException, or when the monitor was
		// cancelled.
		return result;
	}
	
	/**
	 * Imports Model from an IFS build file
	 * @param ifsBuildFile
	 * @param monitor
	 * @return
	 */
	public boolean importIfsModel(File ifsBuildFile, IProgressMonitor monitor)
	{
		ImportXFS importer = new ImportXFS();
		IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		FileInputStream istream;
		
		try {
			istream = new FileInputStream(ifsBuildFile);
		} catch(FileNotFoundException e) {
			return false;
		}
		
		try{
			// The model name is the file name without its last extension: board.build gives board,
			// a.b.c gives a.b, and a name with no dot is kept whole.
			String name = ifsBuildFile.getName();
			if (name.lastIndexOf('.') != -1)
				name = name.substring(0, name.lastIndexOf('.'));
			importer.setName(name);
			importer.setModel(model);
			importer.setStreamName(ifsBuildFile.getAbsolutePath());
			importer.setResource(project);
			// Parses the build file into the model, then writes project.bld through the other
			// importIfsModel.
			importer.importIFS(istream);
			if (monitor.isCanceled())
				return false;
			return importIfsModel(model, monitor);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				istream.close();
			} catch(IOException e) {
			}
		}
		
		return false;
	}
	
	/**
	 * Creates an IFS model using the given boot, startup and proc; any of them
	 * that is null is looked up for the cpu.
	 * 
	 * @param cpu
	 * @param boot
	 * @param startup
	 * @param proc
	 * @param monitor
	 * @return
	 */
	public boolean
	createModel(String cpu, String boot, String startup, String proc, IProgressMonitor monitor) {

		IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		
		IfsImage ifs = (IfsImage)model.createImage("ifs");
		if (ifs == null)
			return false;
		
		ifs.setName(project.getName());
		ifs.setCpuArch(cpu);

		// Use the selected boot file if it is not null.
		if (boot == null) {
			// With no boot given, the first boot name found for the cpu is cut at its first dot,
			// so bios.build gives bios; if no name is found, boot stays empty.
			String[] names = FileNameHelper.getBootNames(project, cpu);
			boot = "";
			if (names.length > 0)
				boot = names[0].substring(0, names[0].indexOf('.'));
		}
		ifs.setBoot(boot);
		
		// Use the selected startup level file if it is not null.
		if (startup == null) {
			String names[] = FileNameHelper.getStartupNames(project, cpu);
			startup = "";;
			if (names.length > 0)
				startup = names[0];
		}
		ifs.setStartup(startup);
		ifs.setStartupArgs("-v");

		// Use the selected system proc level file if it is not null.
		if (proc == null) {
			String names[] = FileNameHelper.getProcNames(project, cpu);
			// Without a given proc or any found name, procnto is used, whereas startup falls back
			// to an empty string.
			proc = "procnto";
			if (names.length > 0)
				proc = names[0];
		}
		ifs.setProc(proc);
		ifs.setProcArgs("-v");
		ifs.setProcPath("/proc/boot:/bin:/usr/bin");
		ifs.setProcLdPath("/proc/boot:/lib:/usr/lib");
		ifs.setCpuArch(cpu);

		// libc.so is added to the model before the symlink, since the symlink looks it up by name
		// with getItem.
		ShlibItem shlib = (ShlibItem)model.createItem("shlib", ifs);
		if (shlib != null) {
			shlib.setName("libc.so");
			model.addItem(shlib);
		}
		
		// Adds ldqnx.so.2 under /usr/lib as a link to libc.so; a null item from createItem skips
		// it.
		SymlinkItem sym = (SymlinkItem)model.createItem("symlink", ifs);
		if (sym != null) {
			sym.setName("ldqnx.so.2");
			sym.setTargetLocation("/usr/lib");
			sym.setLink(model.getItem("libc.so"));
			model.addItem(sym);
		}
		// The same write sequence as importIfsModel: externalize the boot script, delete any old
		// project.bld, then write the model XML; any exception gives false.
		try {
			BootScriptExternalizer.externalize(project, model);
			IFile buildfile = project.getFile("project.bld");
			if (buildfile.exists())
				buildfile.delete(true, true, monitor);
			buildfile.create(model.toXML(), true, monitor);
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates an Extended Filesystem Model for use with the Extended Filesystem
	 * Wizard
	 * 
	 * @param cpu
	 * @param monitor
	 * @return true
	 * @return false 
	 */
	public boolean createEfsModel(String cpu, IProgressMonitor monitor)
	{
		IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		
		// Only an efs image with name and cpu is set up; no items are added and no boot script is
		// externalized before project.bld is written.
		EfsImage efs = (EfsImage)model.createImage("efs");
		if (efs == null)
			return false;
		
		efs.setName(project.getName());
		efs.setCpuArch(cpu);
		
		try {
			IFile buildfile = project.getFile("project.bld");
			if (buildfile.exists())
				buildfile.delete(true, true, monitor);
			buildfile.create(model.toXML(), true, monitor);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	/**
	 * @return Returns the referencedProjects.
	 */
	public IProject[] getReferencedProjects() {
		return referencedProjects;
	}
	/**
	 * @param referencedProjects The referencedProjects to set.
	 */
	public void setReferencedProjects(IProject[] referencedProjects) {
		this.referencedProjects = referencedProjects;
	}
}
