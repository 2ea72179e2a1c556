/*
 * Edits the EXTRA_SRCVPATH macro as a list of source directories, added from a filesystem dialog
 * or from a tree of open workspace projects. Paths chosen under the QNX_TARGET environment
 * variable are stored relative to $(QNX_TARGET), with forward slashes. The project tree lists
 * non-OS, non-CPU folders and files with a listed extension, and icons made for it are cached per
 * descriptor and disposed when the dialog closes. Applying runs the superclass's doRun, then
 * processes directories outside the workspace.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SrcDirectoryBlock extends DirectoryBlock {
	/**
	 * Matched case-sensitively against getFileExtension, so "CC" is listed on its own and files
	 * with no extension never match.
	 */
	final static List validExtensions = Arrays.asList(new String[]{"c", "cc", "cpp", "CC", "h", "hpp", "s"}); //$NON-NLS-4$//$NON-NLS-3$//$NON-NLS-2$//$NON-NLS-1$
	final static Image iHeader = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_HEADER_C"); //$NON-NLS-1$
	public final static Image iSrc = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_SOURCES_C"); //$NON-NLS-1$
	public SrcDirectoryBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("SrcDirectoryBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
	}

	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

	public void performDefaults() {
	}

	public Image getImage() {
		return iSrc;
	}

	public boolean isValid() {
		return true;
	}

	protected String getFromQNXTarget () {
		Properties props = EnvironmentReader.getEnvVars();
		String dirQNX_TARGET = props.getProperty("QNX_TARGET"); //$NON-NLS-1$

		DirectoryDialog dialog = new DirectoryDialog(getControl().getShell());
		dialog.setMessage(Messages.getString("SrcDirectoryBlock.SelDlgTitle")); //$NON-NLS-1$
		dialog.setFilterPath(dirQNX_TARGET);
		String selected = dialog.open();
		// When dirStartWith finds the choice under QNX_TARGET, that prefix becomes the macro
		// reference; for example, QNX_TARGET /opt/target and choice /opt/target/usr/include give
		// "$(QNX_TARGET)/usr/include".
		if (DirectoryBlock.dirStartWith(selected, dirQNX_TARGET)) {
			selected = new StringBuffer("$(QNX_TARGET)").append(selected.substring(dirQNX_TARGET.length())).toString(); //$NON-NLS-1$
		}
		// A cancelled dialog leaves null, which is returned unchanged; otherwise native separators
		// become forward slashes.
		if(selected!=null)
			selected = selected.replace(File.separatorChar, '/');
		return selected;
	}

	/**
	 * Loaded by name on the first icon lookup and cached in this static field for all later
	 * dialogs; a failed load is rethrown as NoClassDefFoundError.
	 */
	static Class iWorkbenchAdapterClass;
	/**
	 * Clears the map after disposing, so it cannot hand out an image that is already disposed.
	 */
	private static void disposeImages(Map images) {
		for (Iterator it = images.values().iterator(); it.hasNext();) {
			Image img = (Image) it.next();
			if (img != null)
				img.dispose();
		}
		images.clear();
	}
	protected Object getSelectedObject() {
		// Owned by this call: keyed by image descriptor, filled by getObjImage, and disposed both
		// on the empty-workspace path and after the dialog returns.
		final Map images = new HashMap();
		AddFromProjectDlg dlg = new AddFromProjectDlg(getControl().getShell(), null, mkInfo, null) {
			// Keeps open projects in their given order with no other check; a closed project
			// cannot list its members.
			protected Object[] selectProjects (IProject[] allProjects) {
				// only store the open projects
				ArrayList qnxProjects = new ArrayList();
				for (int i = 0; i < allProjects.length; i++)
					if (allProjects[i].isOpen())
						qnxProjects.add(allProjects[i]);
				return qnxProjects.toArray();
			}
			// Uses the same filter as getDirChildren and stops at the first match, so a folder
			// shows as expandable only if it has something to list; a read failure counts as no
			// children.
			protected boolean checkHasChildren (IContainer container) {
				try {
					IResource[] children = container.members();
					for (int i = 0; i < children.length; i++) {
						IResource child = children[i];
						if (child instanceof IFolder) {
							String name = child.getName();
							if (!isOSDir(name) && !isCPUDir(name))
								return true;
						}
						else if (child instanceof IFile && validExtensions.contains(child.getFileExtension()))
							return true;
					}
				}
				catch (CoreException e) {}
				return false;
			}
			protected Object[] getDirChildren (Object parent) {
				List realChildren = new ArrayList();

				IContainer container = (IContainer) parent;
				try {
					IResource[] children = container.members();
					for (int i = 0; i < children.length; i++) {
						IResource child = children[i];
						if (child instanceof IFolder) {
							String name = child.getName();
							if (!isOSDir(name) && !isCPUDir(name))
								realChildren.add(child);
						}
						else if (child instanceof IFile && validExtensions.contains(child.getFileExtension()))
							realChildren.add(child);
					}
				}
				catch (CoreException e) {
					// The error dialog appears once, then the flag is turned off so later read
					// failures stay silent; children collected before the failure are still
					// returned.
					if (isDisplayErrorMessage()) {
						MessageDialog.openError(getControl().getShell(), Messages.getString("SrcDirectoryBlock.Error"), e.getMessage()); //$NON-NLS-1$
						setDisplayErrorMessage(false);
					}
				}
				return realChildren.toArray();
			}
			// .h and .hpp files get the static iHeader, which is kept out of the map and so is not
			// disposed here; other files get one created image per distinct adapter descriptor.
			// Folders, projects and files without an adapter get null.
			protected Image getObjImage(Object obj) {
				if (obj instanceof IFile) {
					IResource res = (IResource) obj;
					if ("h".equals(res.getFileExtension()) || "hpp".equals(res.getFileExtension())) //$NON-NLS-1$ //$NON-NLS-2$
						return iHeader;
					// get the adapter
					Class c = iWorkbenchAdapterClass;
					if (c == null) {
						try {
							c = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter"); //$NON-NLS-1$
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						iWorkbenchAdapterClass = c;
					}
					IWorkbenchAdapter adapter = (IWorkbenchAdapter) res.getAdapter(c);
					if (adapter != null) {
						ImageDescriptor desc = adapter.getImageDescriptor(obj);
						Image img = (Image) images.get(desc);
						if (img == null) {
							img = desc.createImage();
							images.put(desc, img);
						}
						return img;
					}
				}
				return null;
			}
		} ;
		// With nothing to list, an information box replaces the dialog and null is returned.
		if (dlg.isContentsEmpty()) {
			MessageBox msg = new MessageBox(getControl().getShell(), SWT.ICON_INFORMATION|SWT.OK);
			msg.setMessage(Messages.getString("SrcDirectoryBlock.ErrWorkspaceEmpty")); //$NON-NLS-1$
			msg.open();
			disposeImages(images);
			return null;
		}
		dlg.setLabel(Messages.getString("SrcDirectoryBlock.SelDlgTitle")); //$NON-NLS-1$
		int result = dlg.open();
		disposeImages(images);
		if (result == Window.OK)
			return dlg.getSelectedObject();
		return null;
	}

	protected String getMacroName() {
		return "EXTRA_SRCVPATH"; //$NON-NLS-1$
	}

	protected String getTableHeader() {
		return Messages.getString("SrcDirectoryBlock.tableHeader"); //$NON-NLS-1$
	}

	/**
	 * 7 is 4 | 2 | 1, setting the file, variant and platform bits that
	 * PropertyContainer.configChanged checks.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		// depends on file, variant and platform level
		listHandler.setDependOn(7);
	}

	/**
	 * Directories outside the workspace are processed only after the superclass's doRun has
	 * finished.
	 */
	public void doRun(IProgressMonitor monitor) {
		super.doRun(monitor);
		processOutOfWorkSpaceDirectories(monitor);
	}
}
