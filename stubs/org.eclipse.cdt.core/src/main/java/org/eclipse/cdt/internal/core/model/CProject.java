/*
 * Stand-in for CDT's CProject (CDT is not served): the C/C++ view of a workspace project. Its path
 * entries (include folders, macros, containers) are kept in the project's .cproject file; resolved,
 * a container entry gives way to the entries of its container.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IArchiveContainer;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.model.IPathEntryContainer;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CProject extends CContainer implements ICProject {
	static final String PATH_ENTRIES = "org.eclipse.cdt.core.pathentry"; //$NON-NLS-1$

	public CProject(ICElement parent, IProject project) {
		super(parent, project);
	}

	@Override
	public int getElementType() {
		return C_PROJECT;
	}

	@Override
	public IProject getProject() {
		return (IProject) resource;
	}

	@Override
	public boolean exists() {
		return getProject().isOpen() && CoreModel.hasCNature(getProject());
	}

	@Override
	public ICElement findElement(IPath path) throws CModelException {
		IResource res = path.isAbsolute() ? getProject().getWorkspace().getRoot().findMember(path) : getProject().findMember(path);
		if (res == null && path.isAbsolute())
			res = getProject().getWorkspace().getRoot().getFileForLocation(path);
		return res == null ? null : CModel.getInstance().create(res);
	}

	@Override
	public IBinaryContainer getBinaryContainer() {
		return new BinaryContainer(this);
	}

	@Override
	public IArchiveContainer getArchiveContainer() {
		return new BinaryContainer(this);
	}

	IBinary[] allBinaries() throws CModelException {
		return collect(IBinary.class, new ArrayList<>()).toArray(new IBinary[0]);
	}

	IArchive[] allArchives() throws CModelException {
		return collect(IArchive.class, new ArrayList<>()).toArray(new IArchive[0]);
	}

	/**
	 * In this stub, the project is always its only source root, unlike CDT, which builds the
	 * source roots from the project's source entries.
	 */
	@Override
	public ISourceRoot[] getSourceRoots() {
		return new ISourceRoot[] { this };
	}

	@Override
	public IIncludeReference[] getIncludeReferences() throws CModelException {
		List<IIncludeReference> out = new ArrayList<>();
		for (IPathEntry e : getResolvedPathEntries())
			if (e.getEntryKind() == IPathEntry.CDT_INCLUDE)
				out.add(new IncludeReference(this, ((IIncludeEntry) e).getFullIncludePath()));
		return out.toArray(new IIncludeReference[0]);
	}

	@Override
	public IPathEntry[] getRawPathEntries() throws CModelException {
		List<IPathEntry> out = new ArrayList<>();
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getCurrent(getProject());
		try {
			ICStorageElement storage = des == null ? null : des.getStorage(PATH_ENTRIES, false);
			if (storage != null)
				for (ICStorageElement e : storage.getChildren())
					out.add(PathEntry.read(e));
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
		return out.toArray(new IPathEntry[0]);
	}

	@Override
	public IPathEntry[] getResolvedPathEntries() throws CModelException {
		List<IPathEntry> out = new ArrayList<>();
		for (IPathEntry e : getRawPathEntries()) {
			if (e.getEntryKind() != IPathEntry.CDT_CONTAINER) {
				out.add(e);
				continue;
			}
			IPathEntryContainer container = CModel.getInstance().getPathEntryContainer(e.getPath(), this);
			if (container != null)
				out.addAll(Arrays.asList(container.getPathEntries()));
		}
		return out.toArray(new IPathEntry[0]);
	}

	@Override
	public void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) throws CModelException {
		CProjectDescriptionManager mgr = CProjectDescriptionManager.getInstance();
		try {
			ICProjectDescription des = mgr.createProjectDescription(getProject(), true);
			ICStorageElement storage = des.getStorage(PATH_ENTRIES, true);
			for (ICStorageElement child : storage.getChildren())
				storage.removeChild(child);
			for (IPathEntry e : entries)
				((PathEntry) e).write(storage.createChild("pathentry")); //$NON-NLS-1$
			mgr.setProjectDescription(getProject(), des, false, monitor);
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
	}
}
