package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.LinkLib;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IArchiveContainer;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is responsible for the "Library directories" section in the
 * Qnx Make Properties page
 *
 */
public class LibDirectoryBlock extends DirectoryBlock {
	/**
	 * These must match the literals given to SelectedElement in getDirChildren.
	 */
	private final String LIB_STATIC = "static"; //$NON-NLS-1$
	private final String LIB_DYNAMIC = "dynamic"; //$NON-NLS-1$

	private BuildConfig currentConfig;

	public static final Image iLibraryDirs = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_LIB_DIRS_C"); //$NON-NLS-1$
	public static final Image iCArchive = CPluginImages.DESC_OBJS_ARCHIVE.createImage();
	public static final Image iCSoLib = CPluginImages.DESC_OBJS_SHLIB.createImage();

	/**
	 * Inner class to present a library type at the second level in the
	 * AddLibFromProjectDlg dialog.
	 */
	private class SelectedElement implements IAdaptable {
		private IContainer container;
		private String libType;

		public SelectedElement(IContainer container, String libType) {
			this.container = container;
			this.libType = libType;
		}

		public IContainer getContainer() {
			return container;
		}

		public String getLibType() {
			return libType;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
		 */
		public Object getAdapter(Class clsId) {
			// Only IContainer is supported; every other type adapts to null.
			if (clsId.equals(IContainer.class))
				return container;
			return null;
		}
	}

	/**
	 * Dialog listing the projects, folders and libraries that can be
	 * linked with.
	 */
	private static class AddLibFromProjectDlg extends AddFromProjectDlg {

		/**
		 * Set by selectProjects and read by getDirChildren, so the projects must be listed before
		 * any folder is expanded.
		 */
		protected String platform;
		final LibDirectoryBlock block;

		public AddLibFromProjectDlg(LibDirectoryBlock block, Shell shell, IMakeInfo mkInfo) {
			super(shell, null, mkInfo, null);
			this.block = block;
		}

		/**
		 * Picks the open projects, other than this one, that can provide
		 * libraries: QNX projects of a compatible make type, or C projects
		 * holding libraries for the platform in use.
		 */
		protected Object[] selectProjects(IProject[] projects) {
			ArrayList projectsToDisplay = new ArrayList();
			int makeType = mkInfo.getType();
			// With a single active platform use it, otherwise use the
			// platform of the current configuration.
			String[] platforms = mkInfo.getActivePlatforms();
			if (platforms.length == 1)
				platform = platforms[0];
			else {
				BuildConfig cfg = block.getCurrentKey();
				platform = cfg.getPlatform();
			}

			try {
				for (int i = 0; i < projects.length; i++) {
					// Closed projects are skipped before hasNature, which throws for a project
					// that is not open.
					if (projects[i].equals(thisProject) || !projects[i].isOpen())
						continue;

					// Select only QNX projects of compatible make types.
					if (projects[i].hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
						IMakeInfo otherMkInfo = projects[i].getAdapter(IMakeInfo.class);
						int otherMakeType = otherMkInfo.getType();
						// A make type of exactly 1 is tested by equality; other types are tested
						// by bits. For example, 5 passes only through the second clause, since 5 &
						// 0x14 is 4.
						if (((makeType == 1) && ((otherMakeType & 6) != 0))
							|| (((makeType & 0x14) != 0) && ((otherMakeType & 0xc) != 0)))
							projectsToDisplay.add(projects[i]);
					} else {
						// A non QNX project:  select it only if we have an active
						// platform and we are looking for archives or shared objects
						if (!platform.equals("*") && projects[i].hasNature("org.eclipse.cdt.core.cnature") && hasLibraries(projects[i], platform)) //$NON-NLS-1$ //$NON-NLS-2$
							projectsToDisplay.add(projects[i]);
					}
				}
			} catch (CoreException e) {
				// Only the first error of this dialog is shown, so repeated tree queries do not
				// stack dialogs. The projects gathered before the error are still returned.
				if (isDisplayErrorMessage()) {
					MessageDialog.openError(block.getControl().getShell(), Messages.getString("LibDirectoryBlock.Error"), e.getMessage()); //$NON-NLS-1$
					setDisplayErrorMessage(false);
				}
			}
			return projectsToDisplay.toArray();
		}

		/**
		 * Every container is treated as having children.
		 *
		 * @override
		 */
		protected boolean checkHasChildren(IContainer container) {
			// Always true, so nodes can be expanded without scanning their members; an expansion
			// may turn out empty.
			return true;
		}

		/**
		 * Returns the archives and shared libraries of a non QNX project, or
		 * the sub-folders holding a common.mk.  Without such sub-folders the
		 * folder itself is offered as a static and/or dynamic library.
		 *
		 * @override
		 */
		protected Object[] getDirChildren(Object parent) {
			ArrayList realChildren = new ArrayList();
			try {
				// Get the archives and shared libraries for a project
				// if we are linking with a project of that type
				if (parent instanceof IProject) {
					IProject project = (IProject) parent;
					// A non-QNX project lists its matching libraries directly, archives first, and
					// its folders are not walked.
					if (!platform.equals("*") && !project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$ //$NON-NLS-2$
						IArchive[] archives = getArchives(project, platform);
						IBinary[] sharedObjs = getSharedLibraries(project, platform);
						Object[] libs = new Object[archives.length + sharedObjs.length];
						System.arraycopy(archives, 0, libs, 0, archives.length);
						System.arraycopy(sharedObjs, 0, libs, archives.length, sharedObjs.length);
						return libs;
					}
						
				}

				// Select from the filesystems all the folders that contain a 
				// common.mk in them otherwise we can't get the information we
				// need to add the folder to the list.
				IContainer container = (IContainer) parent;
				for (IResource folder : container.members()) {
					if (folder instanceof IFolder) {
						IFile file = ((IFolder) folder).getFile("common.mk"); //$NON-NLS-1$
						if (file.exists())
							realChildren.add(folder);
					}
				}
				
				// No sub-folder with a common.mk: offer the folder itself as
				// a static and/or dynamic library, depending on the make types.
				if (realChildren.size() == 0) {
					int makeType = mkInfo.getType();
					IProject project = container.getProject();
					IMakeInfo otherMkInfo = project.getAdapter(IMakeInfo.class);
					int otherMakeType = otherMkInfo.getType();
					// A folder may be offered as static, dynamic, both or neither. Dynamic depends
					// only on the other project's bit 4.
					if (((makeType & 1) != 0 && (otherMakeType & 2) != 0)
						|| ((makeType & 4) != 0 && (otherMakeType & 8) != 0))
						realChildren.add(block.new SelectedElement(container, "static")); //$NON-NLS-1$
					if ((otherMakeType & 4) != 0)
						realChildren.add(block.new SelectedElement(container, "dynamic")); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				if (isDisplayErrorMessage()) {
					MessageDialog.openError(block.getControl().getShell(), Messages.getString("LibDirectoryBlock.Error"), e.getMessage()); //$NON-NLS-1$
					setDisplayErrorMessage(false);
				}
			}
			return realChildren.toArray();
		}

		protected Image getObjImage(Object obj) {
			if (obj instanceof SelectedElement)
				return LibDirectoryBlock.iLibraryDirs;
			if (obj instanceof IArchive)
				return LibDirectoryBlock.iCArchive;
			if (obj instanceof IBinary)
				return LibDirectoryBlock.iCSoLib;
			return null;
		}

		/**
		 * Only library entries are valid selections.
		 */
		protected boolean validate() {
			Object selectedObject = getSelectedObject();

			return ((selectedObject instanceof SelectedElement) || (selectedObject instanceof IArchive) || (selectedObject instanceof IBinary));
		}

		protected String getObjLabel(Object obj) {
			if (obj instanceof SelectedElement)
				return Messages.getString("LibDirectoryBlock." + ((SelectedElement) obj).getLibType());  //$NON-NLS-1$
			else if ((obj instanceof IArchive) || (obj instanceof IBinary))
				return ((ICElement) obj).getElementName();

			return null;
		}

		/**
		 * Tells whether the project contains at least one archive or
		 * shared library compiled for the specified platform.
		 */
		private boolean hasLibraries(IProject project, String platform) throws CModelException {
			ICProject cproject = CoreModel.getDefault().create(project);

			IArchiveContainer archContainer = cproject.getArchiveContainer();
			if (archContainer != null) {
				IArchive[] archives = archContainer.getArchives();
				for (int i = 0; i < archives.length; i++) {
					// An archive's platform is taken from its first object; empty archives never
					// match.
					IBinary[] objects = archives[i].getBinaries();
					if (objects.length > 0) {
						String archPlatform = getBinaryPlatform(objects[0]);
						if (archPlatform.equals(platform))
							return true;
					}
				}
			}

			IBinaryContainer binContainer = cproject.getBinaryContainer();
			IBinary[] binaries = binContainer.getBinaries();
			for (int i = 0; i < binaries.length; i++) {
				if (binaries[i].isSharedLib()) {
					String solibPlatform = getBinaryPlatform(binaries[i]);
					if (solibPlatform.equals(platform)) {
						String name = binaries[i].getElementName();
						// Only names ending exactly in ".so" count. The same filters are in
						// getArchives and getSharedLibraries and must stay in step with them.
						if (name.endsWith(".so")) //$NON-NLS-1$
							return true;
					} 
				} 
			}
			return false;
		}

		private String getBinaryPlatform(IBinary binary) {
			String binaryPlatform = binary.getCPU();
			// "x86" gets no endian suffix; other CPUs get "le" or "be". For example, "mips" in big
			// endian gives "mipsbe".
			if (!binaryPlatform.equals("x86")) //$NON-NLS-1$
				binaryPlatform += (binary.isLittleEndian() ? "le" : "be"); //$NON-NLS-1$ //$NON-NLS-2$
			return binaryPlatform;
		}

		private IArchive[] getArchives(IProject project, String platform) throws CModelException {
			List selectedArchives = new ArrayList();
			ICProject cproject = CoreModel.getDefault().create(project);

			IArchiveContainer archContainer = cproject.getArchiveContainer();
			if (archContainer != null) {
				IArchive[] archives = archContainer.getArchives();
				for (int i = 0; i < archives.length; i++) {
					IBinary[] objects = archives[i].getBinaries();
					if (objects.length > 0) {
						String archPlatform = getBinaryPlatform(objects[0]);
						if (archPlatform.equals(platform))
							selectedArchives.add(archives[i]);
					}
				}
			}

			return (IArchive[]) selectedArchives.toArray(new IArchive[selectedArchives.size()]);
		}

		private IBinary[] getSharedLibraries(IProject project, String platform) throws CModelException {
			List selectedLibraries = new ArrayList();
			ICProject cproject = CoreModel.getDefault().create(project);

			IBinaryContainer binContainer = cproject.getBinaryContainer();
			IBinary[] binaries = binContainer.getBinaries();
			for (int i = 0; i < binaries.length; i++) {
				if (binaries[i].isSharedLib()) {
					String solibPlatform = getBinaryPlatform(binaries[i]);
					if (solibPlatform.equals(platform)) {
						String name = binaries[i].getElementName();
						if (name.endsWith(".so")) //$NON-NLS-1$
							selectedLibraries.add(binaries[i]);
					}
				}
			}

			return (IBinary[]) selectedLibraries.toArray(new IBinary[selectedLibraries.size()]);
		}
	}

	public LibDirectoryBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("LibDirectoryBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
	}

	protected Object getSelectedObject() {
		LibDirectoryBlock.AddLibFromProjectDlg addFromProjDlg = new LibDirectoryBlock.AddLibFromProjectDlg(this, getControl().getShell(), mkInfo);

		// Returns null both when there is nothing to offer and when the dialog is cancelled.
		if (addFromProjDlg.isContentsEmpty()) {
			MessageDialog.openInformation(getControl().getShell(), Messages.getString("LibDirectoryBlock.DlgTitle"), Messages.getString("LibDirectoryBlock.NoLibMsg")); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		addFromProjDlg.setLabel(Messages.getString("LibDirectoryBlock.SelLibMsg")); //$NON-NLS-1$
		if (addFromProjDlg.open() == Window.OK)
			return addFromProjDlg.getSelectedObject();
		else
			return null;
	}

	protected String addExtraDirStuff(Object o) {
		// Only folder entries get a suffix; archives and shared objects get none.
		if (!(o instanceof LibDirectoryBlock.SelectedElement))
			return ""; //$NON-NLS-1$

		LibDirectoryBlock.SelectedElement element = (LibDirectoryBlock.SelectedElement) o;
		IContainer dir = element.getContainer();
		IMakeInfo otherMkInfo = Platform.getAdapterManager().getAdapter(dir.getProject(), IMakeInfo.class);
		int makeType = mkInfo.getType();
		String extraDirStuff = ""; //$NON-NLS-1$
		try {
			IResource[] children = dir.members();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof IContainer
					&& children[i].getType() == IFolder.FOLDER
					&& isOSDir(children[i].getName())) {
					// Only the first child folder that isOSDir accepts adds an OS level. It is
					// "$(OS)" when the other project has createOsLevel set, otherwise "nto".
					extraDirStuff = File.separator + (otherMkInfo.getFeatureState("createOsLevel") ? "$(OS)" : "nto"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					children = ((IContainer) children[i]).members();
					break;
				}
			}
			
			extraDirStuff += File.separator + "$(CPU)" + File.separator; //$NON-NLS-1$
			String newPrefix;
			if (LIB_STATIC.equals(element.getLibType()))
				newPrefix = ((makeType & 4) != 0) ? "a-shared" : "a";  //$NON-NLS-1$//$NON-NLS-2$
			else
				newPrefix = "so"; //$NON-NLS-1$
			String oldPrefix = ((makeType & 1) != 0) ? "o" : "so";  //$NON-NLS-1$//$NON-NLS-2$
			// Renames the current variant directory to the library's one. With bit 4 set and bit 1
			// clear, a static library gives "$(patsubst so%,a-shared%,$(notdir $(CURDIR)))", so a
			// directory "so.le" maps to "a-shared.le".
			extraDirStuff += "$(patsubst " + oldPrefix + "%," + newPrefix + "%,$(notdir $(CURDIR)))";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

		} catch (CoreException e) {
			// On failure the suffix built so far is returned, possibly empty.
			QdeUiPlugin.log(e);
		}
		return extraDirStuff;
	}

	protected String getFromQNXTarget() {
		Properties props = EnvironmentReader.getEnvVars();
		String targetDir = props.getProperty("QNX_TARGET"); //$NON-NLS-1$
		DirectoryDialog dialog = new DirectoryDialog(getControl().getShell());
		dialog.setMessage(Messages.getString("LibDirectoryBlock.SelLibMsg"));	 //$NON-NLS-1$
		dialog.setFilterPath(targetDir);
		String newPath = dialog.open();
		BuildConfig subKey = getCurrentKey();
		if (newPath != null) {
			// The trailing separator lets the $(QNX_TARGET) substitution keep a well-formed tail,
			// for example "$(QNX_TARGET)/usr/lib/".
			if (!newPath.endsWith(File.separator))
				newPath += File.separator;
			if (subKey.getPlatform().length() == 0) {
				// Replace the path up to the first CPU segment by the
				// $(CPU)$(VARIANT) macros
			IPath path = new Path(newPath);
			int nSegments = path.segmentCount();
			for (int i = 0; i < nSegments; i++) {
				String dirSegment = path.segment(i);
				if (MakeInfo.isCPU(dirSegment)) {
					// Only a path with no platform set is rewritten, and only at the first segment
					// that MakeInfo.isCPU accepts.
					path = path.removeLastSegments(nSegments - i).append("$(CPU)$(VARIANT)").append(path.removeFirstSegments(i + 1)); //$NON-NLS-1$
					newPath = path.toString();
					break;
					}
				}
			}
		}

		// Change the selected path to be relative to $QNX_TARGET if applicable:
		if (dirStartWith(newPath, targetDir))
			newPath = "$(QNX_TARGET)" + newPath.substring(targetDir.length());  //$NON-NLS-1$
		// Separators become '/' only after the $(QNX_TARGET) prefix test, so that test compares
		// native paths. A null path from a cancelled dialog is returned as is.
		if (newPath != null)
			newPath = newPath.replace(File.separatorChar, '/');
		return newPath;
	}

	public void performApply(IProgressMonitor monitor) {
		super.doRun(monitor);
	}

	public void performDefaults() {
		// No defaults are applied to this block.
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getImage()
	 */
	public Image getImage() {
		return iLibraryDirs;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getTableHeader()
	 */
	protected String getTableHeader() {
		return Messages.getString("LibDirectoryBlock.tableHeader"); //$NON-NLS-1$
	}

	public boolean isValid() {
		// This block never blocks the page.
		return true;
	}

	/**
	 * Builds the library to link with from the selected entry and adds its
	 * directory to the table.  For a library of another QNX project the
	 * "_g" suffix is appended when the debug variant is active without the
	 * release one, and debug/release modes are distinguished only when the
	 * other project has every matching active configuration.
	 */
	public ILinkLib getLibraryFromProject( ) {
		String libName;
		String dir;
		String type;
		boolean bUseDebugRelease;

		Object o = getSelectedObject();
		if (o instanceof SelectedElement) {
			IContainer selected = getContainer(o);
			if (selected == null)
				return null;

			LibDirectoryBlock.SelectedElement element = (LibDirectoryBlock.SelectedElement) o;
			IProject otherProject = selected.getProject();
			IMakeInfo otherMkInfo = otherProject.getAdapter(IMakeInfo.class);

			if (selected == null)
				return null;

			libName = otherMkInfo.getBaseName();
			if (LIB_DYNAMIC.equals(element.getLibType()))
				type = "link_dynamic";  //$NON-NLS-1$
			else {
				type = "link_static"; //$NON-NLS-1$
				if (((mkInfo.getType() & IMakeInfo.MAKE_FORMAT_SO) != 0) && ((otherMkInfo.getType() & IMakeInfo.MAKE_FORMAT_ASH) != 0))
					libName += "S"; //$NON-NLS-1$
			}

			bUseDebugRelease = false;
			// With only the debug variant active in the other project, the name gets "_g". For
			// example, base "foo" linked statically between compatible types becomes "fooS_g".
			if (otherMkInfo.isVariantActive("g", currentConfig, true) && !otherMkInfo.isVariantActive("r", currentConfig, true)) //$NON-NLS-1$ //$NON-NLS-2$
				libName += "_g"; //$NON-NLS-1$

			try {
				BuildConfig[] activeConfigs = mkInfo.getActiveBuildConfigs();
				BuildConfig[] otherActiveConfigs = otherMkInfo.getActiveBuildConfigs();
				for (int i = 0; i < activeConfigs.length; i++) {
					if (activeConfigs[i].isEquivalent(currentConfig)) {
						// Chosen config is among the list of active ones.  Make sure
						// the constraint for the other project has a similar configuration
						bUseDebugRelease = false;
						for (int j = 0; j < otherActiveConfigs.length; j++) {
							if (otherActiveConfigs[j].isEquivalent(activeConfigs[i])) {
								bUseDebugRelease = true;
								break;
							}
						}

						if (!bUseDebugRelease)
							break;
					}
				}
			} catch (CoreException e) {}
		} else if (o instanceof ICElement) {
			ICElement element = (ICElement) o;
			libName = element.getElementName();
			// Strips "lib" and one ".a" or ".so" suffix, so "libfoo.so" gives "foo". An IBinary is
			// linked dynamically and anything else statically.
			if (libName.startsWith("lib")) //$NON-NLS-1$
				libName = libName.substring(3);
			if (libName.endsWith(".a")) //$NON-NLS-1$
				libName = libName.substring(0, libName.length() - 2);
			else if (libName.endsWith(".so")) //$NON-NLS-1$
				libName = libName.substring(0, libName.length() - 3);

			if (o instanceof IBinary)
				type = "link_dynamic"; //$NON-NLS-1$
			else
				type = "link_static"; //$NON-NLS-1$

			bUseDebugRelease = false;
		} else
			return null;

		dir = getPathFromProject(o);
		// Adding a library also adds its directory to this block's table.
		addStringToTable(dir);
		return new LinkLib(libName, "", type, bUseDebugRelease);  //$NON-NLS-1$
	}

	/* (non-Javadoc)
	* @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getMacroName()
	*/
	protected String getMacroName() {
		return "EXTRA_LIBVPATH"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getContainer(java.lang.Object)
	 */
	protected IContainer getContainer(Object o) {
		if (o instanceof SelectedElement)
			return super.getContainer(o);
		if (o instanceof ICElement) {
			ICElement element = (ICElement) o;
			// An archive or shared object resolves to the folder holding it.
			return (IContainer) element.getParent().getResource();
		}
		return null;
	}

	public void configChanged(BuildConfig newKey) {
		// Stored before the superclass is notified. isVariantActive and the equivalence checks use
		// this copy.
		currentConfig = newKey.clone();
		super.configChanged(newKey);
	}
}
