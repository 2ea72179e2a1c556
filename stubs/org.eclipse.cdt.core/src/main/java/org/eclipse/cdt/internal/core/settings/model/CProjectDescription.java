/*
 * Part of the stand-in for CDT's settings model (CDT is not served): a project description over the
 * DOM of the .cproject file: <cproject> holds <storageModule moduleId=".."> elements and one
 * <cconfiguration id name buildSystemId active> per configuration.
 */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.util.XmlStorageElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps configurations keyed by their <cconfiguration> DOM elements, in document order; copy
 * clones the whole DOM and has each configuration's build system copy its data. Neither
 * createConfiguration nor removeConfiguration checks the writable flag, unlike CDT, where a
 * read-only description throws WriteAccessException on such changes.
 */
public class CProjectDescription implements ICProjectDescription {
	static final String CONFIGURATION = "cconfiguration"; //$NON-NLS-1$
	static final String MODULE = "storageModule"; //$NON-NLS-1$
	static final String MODULE_ID = "moduleId"; //$NON-NLS-1$

	private final IProject project;
	private final Document doc;
	private final boolean writable;
	private final Map<Element, CConfigurationDescription> configs = new LinkedHashMap<>();

	CProjectDescription(IProject project, Document doc, boolean writable) {
		this.project = project;
		this.doc = doc;
		this.writable = writable;
		for (Element e : children(doc.getDocumentElement(), CONFIGURATION))
			configs.put(e, new CConfigurationDescription(this, e, null));
	}

	/** A deep copy; the build system that owns each configuration copies its data (a clone). */
	CProjectDescription copy(boolean asWritable) {
		Document clone = (Document) doc.cloneNode(true);
		CProjectDescription copy = new CProjectDescription(project, clone, asWritable);
		List<CConfigurationDescription> mine = new ArrayList<>(configs.values());
		List<CConfigurationDescription> theirs = new ArrayList<>(copy.configs.values());
		for (int i = 0; i < mine.size(); i++) {
			CConfigurationDataProvider provider = CProjectDescriptionManager.getInstance().getProvider(mine.get(i).getBuildSystemId());
			CConfigurationData data = mine.get(i).getConfigurationData();
			try {
				if (provider != null && data != null)
					theirs.get(i).data = provider.createConfiguration(theirs.get(i), mine.get(i), data, true, null);
			} catch (CoreException e) {
				CCorePlugin.log(e);
			}
		}
		return copy;
	}

	Document getDocument() {
		return doc;
	}

	boolean isWritable() {
		return writable;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				out.add((Element) n);
		return out;
	}

	static Element module(Element parent, String id, boolean create) {
		for (Element e : children(parent, MODULE))
			if (id.equals(e.getAttribute(MODULE_ID)))
				return e;
		if (!create)
			return null;
		Element e = parent.getOwnerDocument().createElement(MODULE);
		e.setAttribute(MODULE_ID, id);
		parent.appendChild(e);
		return e;
	}

	/** The project-level storage element as DOM (the ICDescriptor view of it). */
	public Element getModuleElement(String id, boolean create) {
		return module(doc.getDocumentElement(), id, create);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configs.values().toArray(new ICConfigurationDescription[0]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		for (CConfigurationDescription c : configs.values())
			if (c.isActive())
				return c;
		return configs.isEmpty() ? null : configs.values().iterator().next();
	}

	void setActive(CConfigurationDescription cfg) {
		for (CConfigurationDescription c : configs.values())
			c.element.setAttribute("active", Boolean.toString(c == cfg)); //$NON-NLS-1$
	}

	@Override
	public ICConfigurationDescription getConfigurationById(String id) {
		for (CConfigurationDescription c : configs.values())
			if (c.getId().equals(id))
				return c;
		return null;
	}

	@Override
	public ICConfigurationDescription getConfigurationByName(String name) {
		for (CConfigurationDescription c : configs.values())
			if (c.getName().equals(name))
				return c;
		return null;
	}

	private CConfigurationDescription newConfiguration(String id, String name, String buildSystemId, Element from) {
		Element e = from != null ? (Element) doc.importNode(from, true) : doc.createElement(CONFIGURATION);
		e.setAttribute("id", id); //$NON-NLS-1$
		e.setAttribute("name", name); //$NON-NLS-1$
		if (buildSystemId != null)
			e.setAttribute("buildSystemId", buildSystemId); //$NON-NLS-1$
		e.setAttribute("active", Boolean.toString(configs.isEmpty())); //$NON-NLS-1$
		doc.getDocumentElement().appendChild(e);
		CConfigurationDescription cfg = new CConfigurationDescription(this, e, null);
		configs.put(e, cfg);
		return cfg;
	}

	@Override
	public ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) throws CoreException {
		CConfigurationDescription cfg = newConfiguration(data.getId(), data.getName(), buildSystemId, null);
		cfg.data = data;
		return cfg;
	}

	@Override
	public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base) throws CoreException {
		if (base == null)
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "No configuration to copy")); //$NON-NLS-1$
		CConfigurationDescription src = (CConfigurationDescription) base;
		CConfigurationDescription cfg = newConfiguration(id, name, src.getBuildSystemId(), src.element);
		cfg.element.setAttribute("active", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		CConfigurationDataProvider provider = CProjectDescriptionManager.getInstance().getProvider(src.getBuildSystemId());
		CConfigurationData baseData = src.getConfigurationData();
		if (provider != null && baseData != null)
			cfg.data = provider.createConfiguration(cfg, src, baseData, false, null);
		return cfg;
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription cfg) throws CoreException {
		CConfigurationDescription c = (CConfigurationDescription) cfg;
		if (configs.remove(c.element) != null) {
			boolean wasActive = c.isActive();
			doc.getDocumentElement().removeChild(c.element);
			CConfigurationDataProvider provider = CProjectDescriptionManager.getInstance().getProvider(c.getBuildSystemId());
			if (provider != null)
				provider.removeConfiguration(c, c.data, null);
			if (wasActive && !configs.isEmpty())
				setActive(configs.values().iterator().next());
		}
	}

	@Override
	public ICStorageElement getStorage(String moduleId, boolean create) throws CoreException {
		Element e = module(doc.getDocumentElement(), moduleId, create);
		return e == null ? null : new XmlStorageElement(e);
	}
}
