/*
 * Edits the EXTRA_INCVPATH make macro, a list of extra include directories, through the list UI
 * inherited from DirectoryBlock. Entries come from a directory picked under the QNX_TARGET
 * environment directory or from a workspace browse in an AddFromProjectDlg subclass. The browse
 * lists only open C projects, folders that are neither OS nor CPU folders, and files with
 * extension h or hpp. Unlike the object block, the chosen object is returned as is, with no path
 * built from it. performApply goes through doRun, which saves through the base class and then
 * processes directories outside the workspace.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.File;
import java.util.ArrayList;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * Inc Directory property page block
 */
public class IncDirectoryBlock extends DirectoryBlock {
	protected final Image iHeader = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_HEADER_C"); //$NON-NLS-1$

	/**
	 * Constructor
	 * @param propertyPage property page
	 * @param mkInfo make info
	 */
	public IncDirectoryBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("IncDirectoryBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#performApply(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void performApply(IProgressMonitor monitor) {
        doRun(monitor);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#getImage()
	 */
	public Image getImage() {
		return iHeader;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#isValid()
	 */
	public boolean isValid() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getFromQNXTarget()
	 */
	protected String getFromQNXTarget() {
		// The dialog opens at QNX_TARGET, and a selection under it is rewritten to start with the
		// literal $(QNX_TARGET). For example, target "/opt/qnx/target" and selection
		// "/opt/qnx/target/usr/include" give "$(QNX_TARGET)/usr/include"; separators are then made
		// forward slashes, and null is returned on cancel.
		Properties props = EnvironmentReader.getEnvVars();
		String targetDir = props.getProperty("QNX_TARGET");

		DirectoryDialog dialog = new DirectoryDialog(getControl().getShell());
		dialog.setMessage(Messages.getString("IncDirectoryBlock.SelDlgTitle")); //$NON-NLS-1$
		dialog.setFilterPath(targetDir);
		String selected = dialog.open();
		if (DirectoryBlock.dirStartWith(selected, targetDir)) {
			selected = new StringBuffer("$(QNX_TARGET)").append(selected.substring(targetDir.length())).toString(); //$NON-NLS-1$
		}
		if (selected != null) {
			selected = selected.replace(File.separatorChar, '/');
		}
		return selected;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getSelectedObject()
	 */
	protected Object getSelectedObject() {
		AddFromProjectDlg addFromProjDlg = new AddFromProjectDlg(getControl().getShell(), null, mkInfo, null) {
					// Keeps projects that are open and have the C nature; a project whose check
					// throws CoreException is skipped.
					protected Object[] selectProjects(IProject[] allProjects) {
						ArrayList qnxProjects = new ArrayList();
						for (int i = 0; i < allProjects.length; i++) {
							try {
								if (allProjects[i].hasNature("org.eclipse.cdt.core.cnature") //$NON-NLS-1$
                                && allProjects[i].isOpen()) {
									qnxProjects.add(allProjects[i]);
								}
							} catch (CoreException e) {
							}
						}
						return qnxProjects.toArray();
					}

					// Uses the same rules as getDirChildren but returns at the first match, so the
					// tree only learns whether the node can expand. A CoreException from members
					// means no children.
					protected boolean checkHasChildren(IContainer container) {
						try {
							IResource[] children = container.members();
							for (int i = 0; i < children.length; i++) {
								IResource child = children[i];
								if (child instanceof IFolder) {
									String name = child.getName();
									if (!isOSDir(name) && !isCPUDir(name)) {
										return true;
									}
								}
								else if (child instanceof IFile) {
									String extension = child.getFileExtension();
									// The comparison is case-sensitive, so "H" or "HPP" files do
									// not count.
									if ("h".equals(extension) || "hpp".equals(extension)) {
										return true;
									}
								}
							}
							return false;
						} catch (CoreException e) {
						}
						return false;
					}

					// Lists non-OS, non-CPU folders and files with the exact extension "h" or "hpp". Only
					// the first CoreException per dialog is shown.
					protected Object[] getDirChildren(Object parent) {
						ArrayList realChildren = new ArrayList();
						IContainer container = (IContainer)parent;
						try {
							IResource[] children = container.members();
							for (int i = 0; i < children.length; i++) {
								IResource child = children[i];
								if (child instanceof IFolder) {
									String name = child.getName();
									if (!isOSDir(name) && !isCPUDir(name)) {
										realChildren.add(child);
									}
								}
								else if (child instanceof IFile) {
									String extension = child.getFileExtension();
									if ("h".equals(extension) || "hpp".equals(extension)) {
										realChildren.add(child);
									}
								}
							}
						} catch (CoreException e) {
							if (isDisplayErrorMessage()) {
								MessageDialog.openError(getShell(), Messages.getString("IncDirectoryBlock.Error"), e.getMessage()); //$NON-NLS-1$ //$NON-NLS-1$
								setDisplayErrorMessage(false);
							}
						}
						return realChildren.toArray();
					}

					// Header files get the header image; folders get null.
					protected Image getObjImage(Object obj) {
						if (obj instanceof IFile) {
							return iHeader;
						}
						return null;
					}
				};
		// With no eligible project an information box is shown and nothing is added.
		if (addFromProjDlg.isContentsEmpty()) {
			MessageDialog.openInformation(getControl().getShell(), Messages.getString("IncDirectoryBlock.DlgTitle"), Messages.getString("IncDirectoryBlock.NoProjFound")); //$NON-NLS-1$ //$NON-NLS-1$
			return null;
		}

		addFromProjDlg.setLabel(Messages.getString("IncDirectoryBlock.SelDlgTitle")); //$NON-NLS-1$

		if (addFromProjDlg.open() == Window.OK) {
			// The selected workspace object is returned without conversion.
			return addFromProjDlg.getSelectedObject();
		}
		return null;
	}

	protected String getMacroName() {
		return "EXTRA_INCVPATH"; //$NON-NLS-1$
	}

	protected String getTableHeader() {
		return Messages.getString("IncDirectoryBlock.tableHeader"); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		listHandler.setDependOn(3);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#configChanged(com.alrarix.tools.ide.qde.core.BuildConfig)
	 */
	public void configChanged(BuildConfig newKey) {
		// Only delegates to the base class: the include filters do not depend on the platform, so
		// no platform is tracked here.
		super.configChanged(newKey);
	}

    public String getSingleValuesList(String key) {
        return super.getSingleValuesList(key);
    }

	public void performDefaults() {
	}
    
    /**
     * The base save runs first, then directories outside the workspace are processed.
     */
    public void doRun(IProgressMonitor monitor) {
        super.doRun(monitor);
        processOutOfWorkSpaceDirectories(monitor);
    }    
}
