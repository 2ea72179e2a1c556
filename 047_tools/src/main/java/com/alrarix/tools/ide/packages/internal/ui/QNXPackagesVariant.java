/*
 * Extends AddVariant's variant creation so that, during an update, adding a CPU or variant folder
 * beside sibling folders that already hold C sources or headers produces a notice. create resets
 * the shared fields, delegates to the superclass, then shows any notice in a dialog. The
 * createFolder override collects that notice with help from checkForSourceFilesExist,
 * isVariantFolder and getSpecialMessage. The class also supplies a fixed block of makefile lines.
 */
package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.AddVariant;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.filetype.ICFileType;
import org.eclipse.cdt.core.filetype.ICFileTypeResolver;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class QNXPackagesVariant extends AddVariant {
	/**
	 * First notice found by createFolder; once it is set, later createFolder calls skip their
	 * scan, so each create shows at most one notice.
	 */
	private String fMessage;
	private String fErrorMessage;
	/**
	 * Copy of create's bUpdate, read by createFolder, which scans only when it is true.
	 */
	private boolean fbUpdate;

	public QNXPackagesVariant() {
	}

	public QNXPackagesVariant(IProject project, IPath location, IProgressMonitor monitor) {
		super(project, location, monitor);
	}

	public void create(final IMakeInfo mkinfo, boolean bUpdate) throws CoreException {
		// Reset before delegating so that a notice from an earlier create isn't shown again.
		fbUpdate = bUpdate;
		fMessage = null;
		fErrorMessage = null;
		super.create(mkinfo, bUpdate);
		if (bUpdate) {
			if (fErrorMessage != null && fErrorMessage.length() > 0) {
				final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				MessageDialog.openInformation(workbenchWindow.getShell(), mkinfo.getProject().getName() + ": " //$NON-NLS-1$
						+ Messages.getString("QNXPackagesVariant.titleError"), fMessage); //$NON-NLS-1$
			}
			if (fMessage != null && fMessage.length() > 0) {
				// syncExec runs the dialog on the display thread and waits until it closes, so
				// create returns only after the user dismisses it.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						MessageDialog.openInformation(workbenchWindow.getShell(), mkinfo.getProject().getName() + ": " //$NON-NLS-1$
								+ Messages.getString("QNXPackagesVariant.titleInfo"), fMessage); //$NON-NLS-1$
					}
				});
			}
		}
	}

	/**
	 * Scans only while updating and before any notice exists, and only for a folder that doesn't
	 * exist yet. If the new folder's name is a CPU name, sibling CPU folders are checked;
	 * otherwise, if the parent is a CPU folder, sibling variant folders are checked. The first
	 * sibling with sources sets the notice. Whatever the scan finds, the folder is still created
	 * by the superclass call at the end.
	 */
	protected IContainer createFolder(IContainer parent, IPath folderPath) throws CoreException {
		if (fbUpdate && fMessage == null) {
			IFolder folder = parent.getFolder(folderPath);
			if (!folder.exists()) {
				String folderName = folder.getName();
				IResource[] members = parent.members();
				// Checking whether this is a Processor Folder
				if (MakeInfo.isCPU(folderName)) {
					// Checking if source or header files exist
					for (int i = 0; i < members.length; i++) {
						if (members[i].getType() == IResource.FOLDER) {
							if (MakeInfo.isCPU(members[i].getName())) {
								IResource[] sources = checkForSourceFilesExist((IFolder) members[i]);
								if (sources.length > 0) {
									fMessage = getSpecialMessage("QNXPackagesVariant.msgCPUInfo", sources); //$NON-NLS-1$
									break;
								}
							}
						}
					}
				} else if (MakeInfo.isCPU(parent.getName())) {
					// Checking if source or header files exist
					for (int i = 0; i < members.length; i++) {
						if (isVariantFolder(members[i])) {
							IResource[] sources = checkForSourceFilesExist((IFolder) members[i]);
							if (sources.length > 0) {
								fMessage = getSpecialMessage("QNXPackagesVariant.msgVarInfo", sources); //$NON-NLS-1$
								break;
							}
						}
					}
				}
			}
		}
		return super.createFolder(parent, folderPath);
	}

	/**
	 * Joins up to four file names with commas, then appends ... if more remain. For six files a to
	 * f the list reads a,b,c,d... and fills the single argument of the localized pattern.
	 */
	private String getSpecialMessage(String msgID, IResource[] sources) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < sources.length; i++) {
			if (i > 3) {
				buffer.append("..."); //$NON-NLS-1$
				break;
			}
			if (i > 0) buffer.append(',');
			buffer.append(sources[i].getName());
		}

		return MessageFormat.format(Messages.getString(msgID), new Object[] { buffer.toString() });
	}

	/**
	 * Splits the name at '-', '_' and '.' and accepts the folder if any piece is an endian or
	 * binary-type token per MakeInfo; a name such as o-le is tested as o and le.
	 */
	private boolean isVariantFolder(IResource resource) {
		if (resource.getType() == IResource.FOLDER) {
			String folderName = resource.getName();
			StringTokenizer st = new StringTokenizer(folderName, "-_."); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String stoken = st.nextToken();
				if (MakeInfo.isEndian(stoken) || MakeInfo.isBinaryType(stoken)) return true;
			}
		}
		return false;
	}

	/**
	 * Looks only at direct members of folder, not nested ones. The CDT file type resolver
	 * classifies each member by name, and only headers and sources are kept; the result is empty
	 * if none match.
	 */
	private IResource[] checkForSourceFilesExist(IFolder folder) throws CoreException {
		IResource[] members = folder.members();
		List sources = new ArrayList();
		ICFileTypeResolver resolver = CCorePlugin.getDefault().getResolverModel().getResolver();

		for (int i = 0; i < members.length; i++) {
			ICFileType fileType = resolver.getFileType(members[i].getName());
			if (fileType.isHeader() || fileType.isSource()) sources.add(members[i]);
		}
		return (IResource[]) sources.toArray(new IResource[sources.size()]);
	}

	/**
	 * Makefile lines between start and end markers. ENDIAN keeps le or be from VARIANT_LIST, and
	 * GCC_VERSION takes the value of whichever of the CPU-specific and the generic variable is set
	 * first. libnames and libopts are built from LIBS with every ^ removed.
	 */
	private static final String[] internalPackagesMakeBlock = {
			"#QNX internal start", //$NON-NLS-1$
			"ENDIAN:=$(filter le be, $(VARIANT_LIST)) ", //$NON-NLS-1$
			"GCC_VERSION:=$($(firstword $(foreach a, GCC_VERSION_$(CPUDIR) GCC_VERSION, \\", //$NON-NLS-1$
			"\t\t\t$(if $($(a)), $(a), ))))", //$NON-NLS-1$
			"", //$NON-NLS-1$
			"internal_libs=$(foreach token, $(LIBS),$(subst ^,,$(token)))", //$NON-NLS-1$
			"libnames = $(subst lib-Bdynamic.a, ,$(subst lib-Bstatic.a, , \\", //$NON-NLS-1$
			"\t$(foreach lib, $(internal_libs), $(IMAGE_PREF_AR)$(lib)$(IMAGE_SUFF_AR))))", //$NON-NLS-1$
			"libopts = $(subst -l-B,-B, $(foreach lib, $(internal_libs), $(LIBPREF_$(notdir $(lib))) -l$(lib)) )", //$NON-NLS-1$
			"", //$NON-NLS-1$
			"#QNX internal end" //$NON-NLS-1$
	};

	/**
	 * Returns the static array itself, so changing an element changes it for every instance.
	 */
	public String[] getInternalBlock() {
		return internalPackagesMakeBlock;
	}

	public boolean isStandardQNXProject() {
		return false;
	}
}
