/*
 * Edits the EXTRA_OBJS make macro, a list of extra object files, archives and shared libraries,
 * through the list UI inherited from DirectoryBlock. Entries come from one of three sources: a
 * directory picked under the QNX_TARGET environment directory, a file picked from disk, or a
 * workspace browse in an AddFromProjectDlg subclass that shows only files built for the active
 * platform. configChanged sets activePlatform, which the browse filters and the assertion in
 * getSelectedObject depend on, so it must run before the project browse opens. performApply goes
 * through doRun, which saves through the base class and then runs
 * processOutOfWorkSpaceDirectories.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Extra objs property page block
 */
public class ExtraObjsBlock extends DirectoryBlock {
	protected final Image iCObject = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_OBJECT_C"); //$NON-NLS-1$
	/**
	 * The archive and shared-library images are static, so they are created once per class load
	 * and shared by every instance; the object image is fetched per instance from the plugin
	 * registry.
	 */
	protected static final Image iCArchive = CPluginImages.DESC_OBJS_ARCHIVE.createImage();
	protected static final Image iCSoLib = CPluginImages.DESC_OBJS_SHLIB.createImage();
	/**
	 * Set by configChanged; it keeps "*" only when the block was hidden because there was not
	 * exactly one active platform. It is compared case-insensitively with CPU plus endian strings
	 * such as "armle", and CPU folder names are tested as prefixes of it.
	 */
	String activePlatform;
	/* List */
	final static List objExtensions = Arrays.asList(new String[] { "o", "so", "a" }); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

	/**
	 * Constructor
	 * @param propertyPage property page
	 * @param mkInfo make info
	 */
	public ExtraObjsBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("ExtraObjsBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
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
		return iCObject;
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
		Properties props = EnvironmentReader.getEnvVars();
		String targetDir = props.getProperty("QNX_TARGET");

		DirectoryDialog dialog = new DirectoryDialog(getControl().getShell());
		dialog.setMessage(Messages.getString("ExtraObjsBlock.SelDlgTitle")); //$NON-NLS-1$
		dialog.setFilterPath(targetDir);
		String selected = dialog.open();
		if (DirectoryBlock.dirStartWith(selected, targetDir)) {
			selected = new StringBuffer("$(QNX_TARGET)").append(selected.substring(targetDir.length())).toString(); //$NON-NLS-1$
		}
		// selected is null when the dialog is cancelled, and null is returned unchanged.
		if (selected != null) {
			selected = selected.replace(File.separatorChar, '/');
		}
		return selected;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getFromDisk()
	 */
	protected String getFromDisk() {
		// Besides returning the chosen path with forward slashes, this remembers its folder in
		// lastDir so the next dialog opens there: "C:\work\libfoo.a" becomes "C:/work/libfoo.a"
		// with lastDir "C:/work/".
		String selectedFile = null;
		FileDialog dialog = new FileDialog(getControl().getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.so", "*.a", "*.o" });
		if (lastDir != null) {
			dialog.setFilterPath(lastDir);
		}
		selectedFile = dialog.open();
		if (selectedFile != null) {
			selectedFile = selectedFile.replace(File.separatorChar, '/');
			int nPos = selectedFile.lastIndexOf('/');
			// A slash at index 0 or no slash at all leaves lastDir as it was.
			if (nPos > 0) {
				lastDir = selectedFile.substring(0, nPos + 1);
			}
		}
		return selectedFile;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getSelectedObject()
	 */
	protected Object getSelectedObject() {
		// Assert.isLegal throws IllegalArgumentException when activePlatform is still "*";
		// configChanged hides the block in that case.
		Assert.isLegal(!"*".equals(activePlatform), "Should be one and only one active platform");
		AddFromProjectDlg addFromProjDlg = new AddFromProjectDlg(getControl().getShell(), null, mkInfo, Messages.getString("ExtraObjsBlock.lblText")) { //$NON-NLS-2$
					// Keeps open projects that have the C nature or no natures at all; a project
					// whose nature check throws CoreException is skipped.
					protected Object[] selectProjects(IProject[] allProjects) {
						ArrayList qnxProjects = new ArrayList();
						for (int i = 0; i < allProjects.length; i++) {
							try {
								if (allProjects[i].isOpen()) {
									if (allProjects[i].hasNature("org.eclipse.cdt.core.cnature") || isSimpleProject(allProjects[i])) { //$NON-NLS-1$
										qnxProjects.add(allProjects[i]);
									}
								}
							} catch (CoreException e) {
							}
						}
						return qnxProjects.toArray();
					}

					private boolean isSimpleProject(IProject project) throws CoreException {
						IProjectDescription projectDescription = project.getDescription();
						if (projectDescription.getNatureIds().length == 0) {
							return true;
						}
						else {
							return false;
						}
					}

					// Platform is not checked here: every folder and every file with extension o,
					// so or a is returned as a plain IResource.
					private Object[] getPotentialCandidates(IContainer container) throws CoreException {
						List files = new ArrayList();
						IResource[] members = container.members();
						for (int i = 0; i < members.length; i++) {
							if ((members[i].getType() == IResource.FOLDER) || (objExtensions.contains(members[i].getFileExtension()))) {
								files.add(members[i]);
							}
						}
						return files.toArray();
					}

					// In QNX projects a CPU folder is shown only when the active platform starts
					// with its name, e.g. folder "arm" for platform "armle". Any archive or
					// non-executable binary matching the active platform makes the answer true.
					protected boolean checkHasChildren(IContainer container) {
						try {
							boolean bIsQnxProject = container.getProject().hasNature("com.alrarix.tools.ide.qde.core.qnxnature"); //$NON-NLS-1$
							// Projects with no natures use the extension filter alone. Other
							// projects apply the same rules as getDirChildren but return at the
							// first match, so the tree only learns whether the node can expand.
							if (isSimpleProject(container.getProject())) {
								if (getPotentialCandidates(container).length > 0) {
									return true;
								}
								else {
									return false;
								}
							}
							IResource[] children = container.members();
							for (int i = 0; i < children.length; i++) {
								IResource child = children[i];
								if (child instanceof IFolder) {
									String name = child.getName();
									if (!bIsQnxProject || !isCPUDir(name) || activePlatform.startsWith(name)) {
										return true;
									}
								}
								else if (child instanceof IFile) {
									// Files for which the C model yields no element are skipped.
									ICElement cFile = CoreModel.getDefault().create(child);
									if (cFile != null) {
										int nElementType = cFile.getElementType();
										if (ICElement.C_ARCHIVE == nElementType) {
											if (checkArchiveBinaryPlatform((IArchive)cFile)) {
												return true;
											}
											else {
												continue;
											}
										}
										else if (ICElement.C_BINARY == nElementType) {
											// Executables are excluded; only non-executable
											// binaries, such as objects and shared libraries, are
											// checked against the platform.
											if (!((IBinary)cFile).isExecutable()) {
												if (checkActivePlatform((IBinary)cFile)) {
													return true;
												}
												else {
													continue;
												}
											}
										}
									}
								}
							}
							// No matching child, or a CoreException from members, means the node
							// shows no children.
							return false;
						} catch (CoreException e) {
						}
						return false;
					}

					// Applies the checkHasChildren rules but collects every match. Matching files
					// are added as their ICElement, not the IResource, which is why getObjImage,
					// getObjLabel and the outer getSelectedObject test ICElement first; projects
					// with no natures return plain resources instead.
					protected Object[] getDirChildren(Object parent) {
						IContainer container = (IContainer)parent;
						ArrayList realChildren = new ArrayList();
						try {
							if (isSimpleProject(container.getProject())) {
								return getPotentialCandidates(container);
							}
							boolean bIsQnxProject = container.getProject().hasNature("com.alrarix.tools.ide.qde.core.qnxnature"); //$NON-NLS-1$
							IResource[] children = container.members();
							for (int i = 0; i < children.length; i++) {
								IResource child = children[i];
								if (child instanceof IFolder) {
									String name = child.getName();
									if (!bIsQnxProject || !isCPUDir(name) || activePlatform.startsWith(name)) {
										realChildren.add(child);
									}
								}
								else if (child instanceof IFile) {
                                    boolean bPickUp = false;
									ICElement cFile = CoreModel.getDefault().create(child);
									if (cFile != null) {
										int nElementType = cFile.getElementType();
										if (ICElement.C_ARCHIVE == nElementType) {
											if (checkArchiveBinaryPlatform((IArchive)cFile))
                                                bPickUp = true;
										}
										else if (ICElement.C_BINARY == nElementType) {
											if (!((IBinary)cFile).isExecutable()) {
												if (checkActivePlatform((IBinary)cFile))
                                                    bPickUp = true;
											}
										}
                                        if (bPickUp)
                                            realChildren.add(cFile);
									}
								}
							}
						} catch (CoreException e) {
							// The flag shows the error dialog once and then suppresses later
							// failures in this dialog.
							if (isDisplayErrorMessage()) {
								MessageDialog.openError(getShell(), Messages.getString("ExtraObjsBlock.Error"), e.getMessage()); //$NON-NLS-1$ //$NON-NLS-1$
								setDisplayErrorMessage(false);
							}
						}
						return realChildren.toArray();
					}

					// C model elements are matched by kind first; a binary that is neither an
					// object nor a shared library gets null. Plain files from projects with no
					// natures are matched by extension.
					protected Image getObjImage(Object obj) {
						if (obj instanceof IContainer) {
							return AddFromProjectDlg.iFolder;
						}
						else if (obj instanceof IArchive) {
							return iCArchive;
						}
						else if (obj instanceof IBinary) {
                            IBinary bin = (IBinary)obj;
                            if (bin.isObject())
                                return iCObject;
                            else if (bin.isSharedLib())
                                return iCSoLib;
						}

						if (obj instanceof IFile) {
							IFile file = (IFile)obj;
							String ext = file.getFileExtension();
							if ("so".equals(ext)) {
								return iCSoLib;
							}
							else if ("a".equals(ext)) {
								return iCArchive;
							}
							else if ("o".equals(ext)) {
								return iCObject;
							}
						}
						return null;
					}

					/**
					 * check if archive binaries matching with active platform
					 * @param archive
					 * @return
					 */
					private boolean checkArchiveBinaryPlatform(IArchive archive) {
						// Only the first binary in the archive decides the match; an empty
						// archive, or a CModelException while reading it, gives false.
						IBinary binaries[] = null;
						try {
							binaries = archive.getBinaries();
						} catch (CModelException e) {
							e.printStackTrace();
						}
						if ((binaries != null) && (binaries.length != 0)) {
							return checkActivePlatform(binaries[0]);
						}
						return false;
					}

					// Builds the platform string from the CPU plus "le" or "be", except for x86,
					// which stays bare. For example, CPU "arm" little-endian gives "armle", which
					// matches an activePlatform of "ARMLE" because the comparison ignores case.
					private boolean checkActivePlatform(IBinary binary) {
						String platform = binary.getCPU();
						if (platform.compareToIgnoreCase("x86") != 0) {
							platform += binary.isLittleEndian() ? "le" : "be";
						}
						if (platform.compareToIgnoreCase(activePlatform) == 0) {
							return true;
						}
						return false;
					}

                    protected String getObjLabel(Object obj) {
                        if (obj instanceof ICElement) {
                            return ((ICElement)obj).getElementName();
                        }
                        else {
                            return super.getObjLabel(obj);
                        }
                    }

                    /*
                     * (non-Javadoc)
                     * @see com.alrarix.tools.ide.qde.internal.ui.pages.AddFromProjectDlg#validate()
                     */
                    protected boolean validate() {
                        // Accepts an archive or binary, or a folder once a file name has been
                        // typed into the text field; any other selection fails validation.
                        Object selectedObject = getSelectedObject();
                        if ((selectedObject instanceof IArchive) || (selectedObject instanceof IBinary) || ((selectedObject instanceof IContainer) && (getTextField().length() > 0))) {
                            return true;
                        }
                        return false;
                    }
				};
		// With no eligible project an information box is shown and nothing is added.
		if (addFromProjDlg.isContentsEmpty()) {
			MessageDialog.openInformation(getControl().getShell(), Messages.getString("ExtraObjsBlock.DlgTitle"), Messages.getString("ExtraObjsBlock.NoProjFound")); //$NON-NLS-1$ //$NON-NLS-1$
			return null;
		}

		addFromProjDlg.setLabel(Messages.getString("ExtraObjsBlock.SelDlgTitle")); //$NON-NLS-1$

		// The entry is the project path of the selection's parent folder plus its name. For
		// example, libfoo.a in a folder gives that folder's path plus "/libfoo.a"; a folder with
		// "bar.o" typed gives the folder path plus "/bar.o". This assumes getPathFromProject
		// returns a non-empty string whenever a name is appended.
		if (addFromProjDlg.open() == Window.OK) {
			String path = ""; //$NON-NLS-1$
			String name = ""; //$NON-NLS-1$
			Object selectedObject = addFromProjDlg.getSelectedObject();
			if (selectedObject instanceof ICElement) {
				IResource resource = ((ICElement)selectedObject).getResource();
				if (resource != null) {
					path = getPathFromProject(resource.getParent());
					name = resource.getName();
				}
			}
			else if (selectedObject instanceof IContainer) {
				path = getPathFromProject((IContainer)selectedObject);
				name = addFromProjDlg.getTextField();
			}
			else if (selectedObject instanceof IResource) {
				IResource resource = (IResource)selectedObject;
				path = getPathFromProject(resource.getParent());
				name = resource.getName();
			}
			else {
				// Selections of any other type add nothing.
				return null;
			}
			if (name.length() > 0) {
				if (path.charAt(path.length() - 1) != '/') {
					path += '/';
				}
				path += name;
			}
			return path;
		}
		return null;
	}

	protected String getMacroName() {
		return "EXTRA_OBJS"; //$NON-NLS-1$
	}

	protected String getTableHeader() {
		return Messages.getString("ExtraObjsBlock.tableHeader"); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		listHandler.setDependOn(7);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#configChanged(com.alrarix.tools.ide.qde.core.BuildConfig)
	 */
	public void configChanged(BuildConfig newKey) {
		// A concrete platform is used as is. For "*", a single active platform such as ["armle"]
		// becomes activePlatform; zero or several active platforms hide the block and leave
		// activePlatform as "*".
		super.configChanged(newKey);
		activePlatform = newKey.getPlatform();
		if (activePlatform.equals("*")) {
			String activePlatforms[] = mkInfo.getActivePlatforms();
			if (activePlatforms.length != 1) {
				setVisible(false);
			}
			else {
				activePlatform = activePlatforms[0];
			}
		}
	}

	public String getSingleValuesList(String key) {
	    return super.getSingleValuesList(key);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.DirectoryBlock#getFromProject()
	 */
	protected String getFromProject() {
	    // The cast holds because getSelectedObject here returns only a String or null.
	    return (String)getSelectedObject();
	}

	public void performDefaults() {
	}
    
    /**
     * The base save runs first, then out-of-workspace directories are processed.
     */
    public void doRun(IProgressMonitor monitor) {
        super.doRun(monitor);
        processOutOfWorkSpaceDirectories(monitor);
    }
}
