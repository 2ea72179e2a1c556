/*
 * Part of the stand-in for CDT's settings model (CDT is not served): loads and saves a project's
 * C/C++ description as XML in the project's .cproject file, hands each configuration's data to the
 * build system that owns it (org.eclipse.cdt.core.CConfigurationDataProvider extensions) and tells
 * listeners about loads and saves. An older project (a .cdtproject file and no .cproject) is handed,
 * when its description is first asked for, to the org.eclipse.cdt.core.projectConverter converter
 * whose owners name the owner id in its .cdtproject, and what that converter makes is kept.
 */
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.extension.ICProjectConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;

public class CProjectDescriptionManager implements ICProjectDescriptionManager {
	public static final String FILE_NAME = ".cproject"; //$NON-NLS-1$
	private static final String OLD_FILE_NAME = ".cdtproject"; //$NON-NLS-1$
	private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

	private final Map<IProject, CProjectDescription> current = new HashMap<>();
	private final Map<String, CConfigurationDataProvider> providers = new HashMap<>();
	private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
	private final Set<IProject> handedToConverters = ConcurrentHashMap.newKeySet();

	public static CProjectDescriptionManager getInstance() {
		return INSTANCE;
	}

	/** The read-only description the project has now (loaded from .cproject), or null. */
	public CProjectDescription getCurrent(IProject project) {
		String owner = oldOwner(project);
		if (owner != null)
			convert(project, owner);
		return load(project);
	}

	private synchronized CProjectDescription load(IProject project) {
		CProjectDescription des = current.get(project);
		IFile file = project.getFile(FILE_NAME);
		if (des == null && project.isAccessible() && file.exists()) {
			try (InputStream in = file.getContents(true)) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				des = new CProjectDescription(project, doc, false);
				current.put(project, des);
				fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, null, des, project));
			} catch (Exception e) {
				CCorePlugin.log(e);
			}
		}
		return des;
	}

	/** The owner id in the .cdtproject of an older project not yet handed to the converters, else null. */
	private String oldOwner(IProject project) {
		IFile old = project.getFile(OLD_FILE_NAME);
		if (!project.isAccessible() || project.getFile(FILE_NAME).exists() || !old.exists() || !handedToConverters.add(project))
			return null;
		try (InputStream in = old.getContents(true)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getAttribute("id"); //$NON-NLS-1$
		} catch (Exception e) {
			CCorePlugin.log(e);
			return null;
		}
	}

	/**
	 * Converts an older project with the first converter for its owner that can convert it, and sets
	 * the description it makes; in a job when the workspace cannot be changed now.
	 */
	private void convert(IProject project, String owner) {
		org.eclipse.core.runtime.ICoreRunnable op = m -> {
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "projectConverter")) { //$NON-NLS-1$
				if (!Arrays.asList(String.valueOf(e.getAttribute("owners")).split("[;,\\s]+")).contains(owner)) //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				ICProjectConverter converter = (ICProjectConverter) e.createExecutableExtension("class"); //$NON-NLS-1$
				ICProjectDescription des = createProjectDescription(project, false, true);
				if (converter.canConvertProject(project, owner, des)) {
					setProjectDescription(project, converter.convertProject(project, project.getDescription(), owner, des));
					return;
				}
			}
		};
		try {
			if (project.getWorkspace().isTreeLocked()) {
				Job job = Job.create("Converting " + project.getName(), op); //$NON-NLS-1$
				job.setRule(project.getWorkspace().getRoot());
				job.schedule();
			} else {
				underWorkspaceRule(project, op, null);
			}
		} catch (CoreException e) {
			CCorePlugin.log(e);
		}
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescription(project, true);
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		CProjectDescription des = getCurrent(project);
		return des == null || !write ? des : des.copy(true);
	}

	@Override
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
		return createProjectDescription(project, loadIfExists, false);
	}

	@Override
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists, boolean creating) throws CoreException {
		if (loadIfExists) {
			CProjectDescription des = getCurrent(project);
			if (des != null)
				return des.copy(true);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("cproject")); //$NON-NLS-1$
			CProjectDescription des = new CProjectDescription(project, doc, true);
			fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.CREATED, null, des, project));
			return des;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		setProjectDescription(project, des, false, null);
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription des, boolean force, IProgressMonitor monitor) throws CoreException {
		underWorkspaceRule(project, m -> apply(project, des, m), monitor);
	}

	/**
	 * Runs op with the workspace rule (or the rule the caller holds) taken before this manager's
	 * lock, as resource listeners that read descriptions hold it: the other order deadlocks with them.
	 */
	private static void underWorkspaceRule(IProject project, org.eclipse.core.runtime.ICoreRunnable op, IProgressMonitor monitor) throws CoreException {
		org.eclipse.core.resources.IWorkspace workspace = project.getWorkspace();
		org.eclipse.core.runtime.jobs.ISchedulingRule held = org.eclipse.core.runtime.jobs.Job.getJobManager().currentRule();
		if (workspace.isTreeLocked())
			op.run(monitor);
		else
			workspace.run(op, held != null ? held : workspace.getRoot(), 0, monitor);
	}

	private void apply(IProject project, ICProjectDescription des, IProgressMonitor monitor) throws CoreException {
		CProjectDescription old;
		CProjectDescription applied;
		synchronized (this) {
			old = current.get(project);
			if (des == null) {
				current.remove(project);
				return;
			}
			CProjectDescription src = (CProjectDescription) des;
			fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.ABOUT_TO_APPLY, old, src, project));
			for (ICConfigurationDescription cfg : src.getConfigurations())
				((CConfigurationDescription) cfg).applyData(monitor);
			applied = src.copy(false);
			current.put(project, applied);
			write(project, applied.getDocument());
		}
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.DATA_APPLIED, old, applied, project));
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.APPLIED, old, applied, project));
	}

	/** Writes the current description of the project back (used after ICDescriptor edits). */
	public void save(IProject project) throws CoreException {
		underWorkspaceRule(project, m -> write(project), null);
	}

	private synchronized void write(IProject project) throws CoreException {
		CProjectDescription des = current.get(project);
		if (des != null)
			write(project, des.getDocument());
	}

	private void write(IProject project, Document doc) throws CoreException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(doc), new StreamResult(out));
			IFile file = project.getFile(FILE_NAME);
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			if (file.exists())
				file.setContents(in, IResource.FORCE | IResource.KEEP_HISTORY, null);
			else
				file.create(in, IResource.FORCE, null);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/** The data provider contributed for a build system id, or null. */
	synchronized CConfigurationDataProvider getProvider(String buildSystemId) {
		if (buildSystemId == null)
			return null;
		if (!providers.containsKey(buildSystemId)) {
			CConfigurationDataProvider provider = null;
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "CConfigurationDataProvider")) { //$NON-NLS-1$
				String id = e.getDeclaringExtension().getUniqueIdentifier();
				if (buildSystemId.equals(id) || buildSystemId.equals(e.getAttribute("id"))) { //$NON-NLS-1$
					try {
						provider = (CConfigurationDataProvider) e.createExecutableExtension("class"); //$NON-NLS-1$
					} catch (CoreException ex) {
						CCorePlugin.log(ex);
					}
				}
			}
			providers.put(buildSystemId, provider);
		}
		return providers.get(buildSystemId);
	}

	@Override
	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		listeners.add(new Object[] { listener, eventTypes });
	}

	@Override
	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		listeners.removeIf(l -> l[0] == listener);
	}

	void fire(CProjectDescriptionEvent event) {
		for (Object[] l : listeners) {
			if ((((Integer) l[1]) & event.getEventType()) != 0) {
				try {
					((ICProjectDescriptionListener) l[0]).handleEvent(event);
				} catch (RuntimeException e) {
					CCorePlugin.log(e);
				}
			}
		}
	}
}
