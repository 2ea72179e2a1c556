/*
 * Offers an action that finds the project directories holding header files and lets the user add
 * those not yet on the C project's include path. run scans the project with HeaderVisitor,
 * compares the directories with the resolved include entries, shows a resizable checkbox list, and
 * appends the chosen directories as new raw include entries. A second path, through
 * gatherProjectDirectories, countSourceFiles and parseSourceFiles with IncludeVisitor, parses each
 * C/C++ file's #include lines and moves the project directories that satisfy them into an include
 * list printed to standard output.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.filetype.ICFileType;
import org.eclipse.cdt.core.filetype.ICFileTypeResolver;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class AddProjectIncludePathsAction extends Action
{
	ICProject fProject;
	Shell fParentShell;

	/**
	 * Adds SWT.RESIZE to the shell style so the selection dialog can be resized; otherwise it
	 * behaves as ListSelectionDialog.
	 */
	static class ExpandableListSelectionDialog extends ListSelectionDialog
	{
		final AddProjectIncludePathsAction action;

		public ExpandableListSelectionDialog(AddProjectIncludePathsAction action, Shell parentShell, Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider, String message) {

			super(parentShell, input, contentProvider, labelProvider, message);
			this.action = action;
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}
	}

	public AddProjectIncludePathsAction(Shell parent, ICProject project)
	{
		fParentShell = parent;
		fProject = project;
	}

	public void run()
	{
		identifyHeaderFileLocations();
	}

	/**
	 * Collects, without duplicates and in visit order, the project-relative parent directory of
	 * every file the project's file type resolver classifies as a header.
	 */
	private class HeaderVisitor implements IResourceProxyVisitor
	{
		private final List pathList;
		private final ICFileTypeResolver resolver;

		public HeaderVisitor(List list)
		{
			pathList = list;
			resolver = CCorePlugin.getDefault().getFileTypeResolver(fProject.getProject());

		}

		public boolean visit(IResourceProxy proxy) throws CoreException
		{
			if (proxy.getType() == IResource.FILE)
			{
				ICFileType type = resolver.getFileType(proxy.getName());
				if (type.getType() == ICFileType.TYPE_HEADER)
				{
					// Dropping the file name gives its folder; a header at the project root yields
					// an empty path, which the label provider shows as a dot.
					IPath path = proxy.requestResource().getProjectRelativePath().removeLastSegments(1);
					if (path != null)
					{
						if (!pathList.contains(path))
						{
							pathList.add(path);
						}
					}
				}
				// Files have no children, so returning false ends descent here; containers return
				// true so the scan covers the whole tree.
				return false;
			}
			return true;
		}
	}

	/**
	 * Flow: scan for header directories, drop those already on the resolved include path, let the
	 * user pick from the rest, then append the picks to the raw path entries. Any failure in the
	 * scan ends the action after an error message.
	 */
	private void identifyHeaderFileLocations()
	{
		ArrayList pathList = new ArrayList();
		try
		{
			fProject.getProject().accept(new HeaderVisitor(pathList), 0);
		} catch (Exception e)
		{
			MessageDialog.openError(fParentShell, "Add Project Include Path", "Error scanning project for header files: " + e.getMessage());
			return;
		}

		// Absolute file system location of the project, used to turn absolute include paths back
		// into project-relative ones for comparison.
		IPath fProjectPath = fProject.getResource().getLocation();
		ArrayList notInProjectList = new ArrayList();
		ArrayList inProjectList = new ArrayList();
		IPathEntry[] entries = null;
		try
		{
			entries = fProject.getResolvedPathEntries();
		} catch (CModelException e)
		{
			ErrorDialog.openError(fParentShell, "Add Project Include Path", "Error getting include paths", e.getStatus());
			return;
		}
		Iterator iter = pathList.iterator();
		while (iter.hasNext())
		{
			boolean foundInProjectPaths = false;
			IPath path = (IPath) iter.next();
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].getEntryKind() == IPathEntry.CDT_INCLUDE)
				{

					// Only include entries under the project location can match: for a project at
					// /ws/p, /ws/p/inc/sys loses two segments and its device to become inc/sys,
					// which equals the visitor's path.
					IPath includePath = ((IIncludeEntry) entries[i]).getFullIncludePath();
					if (fProjectPath.isPrefixOf(includePath))
					{
						includePath = includePath.removeFirstSegments(fProjectPath.segmentCount());
						includePath = includePath.setDevice(null);
						if (path.equals(includePath))
						{
							foundInProjectPaths = true;
							break;
						}
					}
				}
			}
			// Directories matched by an existing include entry go to inProjectList; the rest are
			// the candidates shown in the dialog.
			if (!foundInProjectPaths)
			{
				notInProjectList.add(path);
			} else
			{
				inProjectList.add(path);
			}
		}
		if (notInProjectList.size() == 0)
		{
			MessageDialog.openInformation(fParentShell, "Add Project Include Path", "Did not find any new potenital include path in selected project.");
			return;
		}
		IPath[] paths = (IPath[]) notInProjectList.toArray(new IPath[notInProjectList.size()]);
		IStructuredContentProvider pathContentProvider = new ArrayContentProvider();
		ILabelProvider pathLabelProvider = new LabelProvider()
		{
			ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

			public String getText(Object element)
			{
				if (element instanceof IPath)
				{
					IPath path = (IPath) element;
					if (path.segmentCount() == 0)
					{
						return ".";
					}
					return ((IPath) element).toString();
				}
				return "?";
			}

			public Image getImage(Object element)
			{
				if (element instanceof IPath)
				{
					return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
				return null;
			}
		};
		ListSelectionDialog dialog = new ExpandableListSelectionDialog(this, fParentShell, notInProjectList, pathContentProvider, pathLabelProvider, "Project Include Directory Selection");
		dialog.setBlockOnOpen(true);
		dialog.setTitle("Project Include Directory Selection");
		dialog.setMessage("Select the project directories to add to include path:");
		if (inProjectList.size() > 0)
		{
			dialog.setInitialElementSelections(inProjectList);
		}
		// Cancelling the dialog, or confirming with nothing checked, leaves the path entries
		// untouched.
		if (dialog.open() != Window.OK)
		{
			return;
		}
		Object[] newIncludes = dialog.getResult();
		if (newIncludes.length == 0)
		{
			return;
		}
		try
		{
			// The raw entries, not the resolved ones read earlier, are reread and extended, so the
			// stored entries keep their unresolved form.
			entries = fProject.getRawPathEntries();
		} catch (CModelException e)
		{
			ErrorDialog.openError(fParentShell, "Add Project Include Path", "Error getting include paths", e.getStatus());
			return;
		}
		IPathEntry[] newEntires = new IPathEntry[entries.length + newIncludes.length];
		System.arraycopy(entries, 0, newEntires, 0, entries.length);
		for (int i = 0; i < newIncludes.length; i++)
		{
			// Each chosen directory becomes an include entry with an empty resource path, the
			// project name as base path and the project-relative directory as include path,
			// appended after all existing entries.
			newEntires[i + entries.length] = CoreModel.newIncludeEntry(Path.EMPTY, new Path(fProject.getProject().getName()), (IPath) newIncludes[i]);
		}
		try
		{
			fProject.setRawPathEntries(newEntires, null);
		} catch (CModelException e)
		{
			ErrorDialog.openError(fParentShell, "Add Project Include Path Error", "Error setting new include paths", e.getStatus());
		}

	}

	/**
	 * Collects every project directory, lets parseSourceFiles move those needed by the sources'
	 * #include lines into projectIncludeList, then prints that list to standard output.
	 */
	private void identifyInternalIncludePaths(IProject project)
	{
		ArrayList projectDirectoryList = new ArrayList();
		ArrayList projectIncludeList = new ArrayList();

		gatherProjectDirectories(project, projectDirectoryList);
		parseSourceFiles(project, projectDirectoryList, projectIncludeList);

		System.out.println("Include Paths:");
		for (int i = 0; i < projectIncludeList.size(); i++)
		{
			System.out.println("- " + projectIncludeList.get(i));
		}
	}

	/**
	 * Adds the container's own location first, then the file system location of every folder
	 * beneath it, descending through the whole tree; traversal exceptions are swallowed, so the
	 * list may be partial.
	 */
	private void gatherProjectDirectories(IContainer parent, ArrayList list)
	{
		list.add(parent.getLocation());
		IResourceProxyVisitor visitor = new IResourceProxyVisitor()
		{
			public boolean visit(IResourceProxy proxy)
			{
				if (proxy.getType() == IResource.FOLDER)
				{
					list.add(proxy.requestResource().getLocation());
				}
				return true;
			}
		};
		try
		{
			parent.accept(visitor, 0);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Visits C/C++ source and header files, chosen by extension, in one of two modes: the
	 * no-argument constructor only counts them, the other also resolves each file's includes
	 * against the given directory and include lists.
	 */
	class IncludeVisitor implements IResourceProxyVisitor
	{
		final String[] translationUnitExtensions = { "c", "h", "cpp", "cc", "cxx", "hpp", "hh", "hxx" };
		ArrayList fDirList;
		ArrayList fIncList;
		IProgressMonitor fProgressMonitor;
		int fFileCount;
		boolean fExecuteSearch;

		public IncludeVisitor()
		{

			fExecuteSearch = false;
			fFileCount = 0;
			fProgressMonitor = null;
		}

		public IncludeVisitor(ArrayList dirList, ArrayList incList, IProgressMonitor monitor)
		{
			fDirList = dirList;
			fIncList = incList;
			fProgressMonitor = monitor;
			fFileCount = 0;
			fExecuteSearch = true;
		}

		/**
		 * Parses the file as a translation unit and checks its includes from last to first. A
		 * quoted include found next to the source is skipped, as is one found under a directory
		 * already in incList; otherwise the first directory in dirList holding it moves from
		 * dirList to incList, so later includes from that directory hit the incList check. Any
		 * exception silently ends the lookup of this file.
		 */
		private void performLookup(IFile file, ArrayList dirList, ArrayList incList, IProgressMonitor monitor)
		{
			try
			{

				IPath sourceDirectory = file.getLocation().removeLastSegments(1);
				ICElement element = CoreModel.getDefault().create(file);
				if (!(element instanceof ITranslationUnit))
					return;

				ITranslationUnit tu = (ITranslationUnit) element;
				tu.parse();
				monitor.subTask("Examining " + sourceDirectory + "/" + file.getName());

				IInclude[] includes = tu.getIncludes();
				for (int i = includes.length - 1; i >= 0; i--)
				{
					String includeString = includes[i].getIncludeName();
					System.out.println("Looking for " + includeString);
					if (includes[i].isLocal())
					{
						if (isFileInSourceDirectory(includeString, sourceDirectory))
						{
							System.out.println("-> Found in local directory");
							continue;
						}
					}
					if (isFileInIncludePaths(includeString, incList) != -1)
					{
						System.out.println("-> Found in current include list");
						continue;
					}
					int index = isFileInIncludePaths(includeString, dirList);
					if (index != -1)
					{
						IPath path = (IPath) dirList.remove(index);
						System.out.println("-> Found in project: " + path.toOSString());
						incList.add(path);
					} else
					{
						System.out.println("-> Not found");
					}
				}
				tu = null;

			} catch (Exception e)
			{
			}

		}

		/**
		 * Set from the monitor after each lookup; once true every later visit returns false, so
		 * traversal stops descending.
		 */
		boolean fIsCancelled = false;

		public boolean visit(IResourceProxy proxy)
		{
			if (fIsCancelled)
			{
				return false;
			}
			if (fProgressMonitor != null)
			{
				fProgressMonitor.worked(1);
			}

			// test for folder
			if (proxy.getType() != IResource.FILE)
			{
				return true;
			}

			// test for C/C++ file
			int index = proxy.getName().lastIndexOf(".");
			if (index == -1)
				return true;
			String extension = proxy.getName().substring(index + 1);
			// Runs one step past the array: reaching i equal to the length means no extension
			// matched, so the file is skipped while traversal goes on. The match is
			// case-sensitive, so main.C is skipped but a.tar.c counts as c.
			for (int i = 0; i <= translationUnitExtensions.length; i++)
			{
				if (i == translationUnitExtensions.length)
				{
					return true;
				}
				if (extension.equals(translationUnitExtensions[i]))
				{
					break;
				}
			}

			// Counted in both modes; the counting pass's total sizes the progress task in
			// parseSourceFiles.
			fFileCount++;
			if (fExecuteSearch)
			{
				performLookup((IFile) proxy.requestResource(), fDirList, fIncList, fProgressMonitor);
				// fExecuteSearch is only true when the three-argument constructor ran, which is
				// where the monitor read here was supplied.
				fIsCancelled = fProgressMonitor.isCanceled();
			}
			return true;
		}

		public int getFileCount()
		{
			return fFileCount;
		}
	}

	/**
	 * Runs a counting-only IncludeVisitor over the container; traversal errors are swallowed, so
	 * the count covers whatever was visited.
	 */
	private int countSourceFiles(IContainer parent)
	{
		IncludeVisitor visitor = new IncludeVisitor();

		try
		{
			parent.accept(visitor, IResource.NONE);
		} catch (Exception e)
		{
		}

		return visitor.getFileCount();
	}

	/**
	 * Counts source files first so beginTask has a total, then runs a searching IncludeVisitor in
	 * a modal, cancelable progress dialog on the UI thread, parented to a new shell. includeList
	 * gains directories as directoryList loses them; all exceptions are swallowed.
	 */
	private void parseSourceFiles(final IContainer parent, final ArrayList directoryList, final ArrayList includeList)
	{
		final int fileCount = countSourceFiles(parent);
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
			{

				monitor.beginTask("Examining source files for #include statements", fileCount);
				IResourceProxyVisitor visitor = new IncludeVisitor(directoryList, includeList, monitor);

				try
				{
					parent.accept(visitor, IResource.NONE);
				} catch (Exception e)
				{
				}
				monitor.done();
			}
		};
		try
		{
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(new Shell());
			dialog.run(false, true, runnable);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns the index of the first directory under which name exists on the file system, or -1;
	 * order decides, so for sys/foo.h with /p and /p/inc, /p/sys/foo.h is tried before
	 * /p/inc/sys/foo.h.
	 */
	private int isFileInIncludePaths(String name, ArrayList includePaths) throws CoreException
	{

		for (int i = 0; i < includePaths.size(); i++)
		{
			IPath path = ((IPath) includePaths.get(i)).append("/" + name);
			File file = path.toFile();
			if (file.exists())
			{
				return i;
			}
		}
		return -1;
	}

	private boolean isFileInSourceDirectory(String name, IPath sourceDir) throws CoreException
	{

		IPath path = sourceDir.append("/" + name);
		File file = path.toFile();
		if (file.exists())
		{
			return true;
		}
		return false;
	}

}
