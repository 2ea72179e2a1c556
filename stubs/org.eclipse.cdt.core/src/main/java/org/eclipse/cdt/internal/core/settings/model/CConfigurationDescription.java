/*
 * Part of the stand-in for CDT's settings model (CDT is not served): one <cconfiguration> of a
 * .cproject file, with its extension references (<extension point id>), its storage modules and
 * the data of the build system that owns it.
 */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.util.XmlStorageElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

/**
 * Keeps the configuration's id, name, build system id and active flag as attributes of its
 * <cconfiguration> DOM element, and loads the build system's data on first use. No setter here
 * checks isReadOnly, unlike CDT, where changing a read-only description throws
 * WriteAccessException.
 */
public class CConfigurationDescription implements ICConfigurationDescription {
	private static final String EXTENSION = "extension"; //$NON-NLS-1$
	private final CProjectDescription project;
	final Element element;
	CConfigurationData data;

	CConfigurationDescription(CProjectDescription project, Element element, CConfigurationData data) {
		this.project = project;
		this.element = element;
		this.data = data;
	}

	@Override
	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public void setName(String name) {
		element.setAttribute("name", name); //$NON-NLS-1$
		CConfigurationData d = getConfigurationData();
		if (d != null)
			d.setName(name);
	}

	@Override
	public boolean isActive() {
		return Boolean.parseBoolean(element.getAttribute("active")); //$NON-NLS-1$
	}

	@Override
	public void setActive() {
		project.setActive(this);
	}

	@Override
	public ICProjectDescription getProjectDescription() {
		return project;
	}

	@Override
	public String getBuildSystemId() {
		String id = element.getAttribute("buildSystemId"); //$NON-NLS-1$
		return id.isEmpty() ? null : id;
	}

	@Override
	public synchronized CConfigurationData getConfigurationData() {
		if (data == null) {
			CConfigurationDataProvider provider = CProjectDescriptionManager.getInstance().getProvider(getBuildSystemId());
			if (provider != null) {
				try {
					data = provider.loadConfiguration(this, null);
				} catch (CoreException e) {
					org.eclipse.cdt.core.CCorePlugin.log(e);
				}
			}
		}
		return data;
	}

	/** Lets the owning build system store its data into this description before it is saved. */
	void applyData(IProgressMonitor monitor) throws CoreException {
		CConfigurationDataProvider provider = CProjectDescriptionManager.getInstance().getProvider(getBuildSystemId());
		if (provider != null && data != null)
			data = provider.applyConfiguration(this, this, data, monitor);
	}

	@Override
	public ICConfigExtensionReference create(String extensionPoint, String extension) throws CoreException {
		for (ICConfigExtensionReference r : get(extensionPoint))
			if (r.getID().equals(extension))
				return r;
		Element e = element.getOwnerDocument().createElement(EXTENSION);
		e.setAttribute("point", extensionPoint); //$NON-NLS-1$
		e.setAttribute("id", extension); //$NON-NLS-1$
		element.appendChild(e);
		return new Ref(extensionPoint, extension);
	}

	@Override
	public ICConfigExtensionReference[] get(String extensionPointID) {
		List<ICConfigExtensionReference> out = new ArrayList<>();
		for (Element e : CProjectDescription.children(element, EXTENSION))
			if (e.getAttribute("point").equals(extensionPointID)) //$NON-NLS-1$
				out.add(new Ref(extensionPointID, e.getAttribute("id"))); //$NON-NLS-1$
		return out.toArray(new ICConfigExtensionReference[0]);
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		List<ICSourceEntry> out = new ArrayList<>();
		for (Element e : CProjectDescription.children(element, "sourceEntry")) //$NON-NLS-1$
			out.add(new SourceEntry(new Path(e.getAttribute("path")))); //$NON-NLS-1$
		if (out.isEmpty())
			out.add(new SourceEntry(project.getProject().getFullPath()));
		return out.toArray(new ICSourceEntry[0]);
	}

	@Override
	public boolean isReadOnly() {
		return !project.isWritable();
	}

	@Override
	public ICStorageElement getStorage(String id, boolean create) throws CoreException {
		Element e = CProjectDescription.module(element, id, create);
		return e == null ? null : new XmlStorageElement(e);
	}

	private class Ref implements ICConfigExtensionReference {
		private final String point;
		private final String id;

		Ref(String point, String id) {
			this.point = point;
			this.id = id;
		}

		@Override
		public String getExtensionPoint() {
			return point;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public ICConfigurationDescription getConfiguration() {
			return CConfigurationDescription.this;
		}
	}

	private static class SourceEntry implements ICSourceEntry {
		private final IPath path;

		SourceEntry(IPath path) {
			this.path = path;
		}

		@Override
		public IPath getFullPath() {
			return path;
		}

		/**
		 * Always true in this stub, unlike CDT, where a source entry reports this from its
		 * VALUE_WORKSPACE_PATH flag.
		 */
		@Override
		public boolean isValueWorkspacePath() {
			return true;
		}
	}
}
