/*
 * Part of the stand-in for CDT's make core (CDT is not served): the make targets of projects, kept
 * in the project's .cproject file (<target name builderId path><attribute name value/></target>), and
 * the target builders contributed to org.eclipse.cdt.make.core.MakeTargetBuilder.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MakeTargetManager implements IMakeTargetManager {
	private static final String STORE = MakeCorePlugin.PLUGIN_ID + ".buildtargets"; //$NON-NLS-1$
	private final Map<IProject, List<MakeTarget>> targets = new HashMap<>();

	private Map<String, String> targetBuilders() {
		Map<String, String> out = new LinkedHashMap<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(MakeCorePlugin.PLUGIN_ID, "MakeTargetBuilder")) //$NON-NLS-1$
			out.put(e.getAttribute("id"), e.getAttribute("builderID")); //$NON-NLS-1$ //$NON-NLS-2$
		return out;
	}

	@Override
	public String getBuilderID(String targetBuilderID) {
		String b = targetBuilders().get(targetBuilderID);
		return b == null ? targetBuilderID : b;
	}

	@Override
	public String[] getTargetBuilders(IProject project) {
		List<String> out = new ArrayList<>();
		try {
			Map<String, String> all = targetBuilders();
			for (ICommand c : project.getDescription().getBuildSpec())
				for (Map.Entry<String, String> e : all.entrySet())
					if (e.getValue().equals(c.getBuilderName()))
						out.add(e.getKey());
		} catch (CoreException e) {
			// closed project: no builders
		}
		return out.toArray(new String[0]);
	}

	@Override
	public boolean hasTargetBuilder(IProject project) {
		return getTargetBuilders(project).length > 0;
	}

	@Override
	public IProject[] getTargetBuilderProjects() {
		List<IProject> out = new ArrayList<>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (p.isOpen() && hasTargetBuilder(p))
				out.add(p);
		return out.toArray(new IProject[0]);
	}

	@Override
	public IMakeTarget createTarget(IProject project, String name, String targetBuilderID) {
		return new MakeTarget(this, project, name, targetBuilderID, new LinkedHashMap<>());
	}

	private synchronized List<MakeTarget> load(IProject project) throws CoreException {
		List<MakeTarget> list = targets.get(project);
		if (list == null) {
			list = new ArrayList<>();
			ICDescriptor d = CCorePlugin.getDefault().getCProjectDescription(project, false);
			if (d != null) {
				for (Node n = d.getProjectData(STORE).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (!(n instanceof Element))
						continue;
					Element e = (Element) n;
					Map<String, String> attrs = new LinkedHashMap<>();
					for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling())
						if (a instanceof Element)
							attrs.put(((Element) a).getAttribute("name"), ((Element) a).getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
					MakeTarget t = new MakeTarget(this, project, e.getAttribute("name"), e.getAttribute("builderId"), attrs); //$NON-NLS-1$ //$NON-NLS-2$
					IResource c = project.findMember(e.getAttribute("path")); //$NON-NLS-1$
					if (c instanceof IContainer)
						t.setContainer((IContainer) c);
					list.add(t);
				}
			}
			targets.put(project, list);
		}
		return list;
	}

	synchronized void store(IProject project) throws CoreException {
		ICDescriptor d = CCorePlugin.getDefault().getCProjectDescription(project, true);
		Element root = d.getProjectData(STORE);
		while (root.getFirstChild() != null)
			root.removeChild(root.getFirstChild());
		for (MakeTarget t : load(project)) {
			Element e = root.getOwnerDocument().createElement("target"); //$NON-NLS-1$
			e.setAttribute("name", t.getName()); //$NON-NLS-1$
			e.setAttribute("builderId", t.getTargetBuilderID()); //$NON-NLS-1$
			e.setAttribute("path", t.getContainer().getProjectRelativePath().toString()); //$NON-NLS-1$
			for (Map.Entry<String, String> a : t.attributes().entrySet()) {
				Element ae = root.getOwnerDocument().createElement("attribute"); //$NON-NLS-1$
				ae.setAttribute("name", a.getKey()); //$NON-NLS-1$
				ae.setAttribute("value", a.getValue()); //$NON-NLS-1$
				e.appendChild(ae);
			}
			root.appendChild(e);
		}
		d.saveProjectData();
	}

	@Override
	public void addTarget(IMakeTarget target) throws CoreException {
		addTarget(((MakeTarget) target).getContainer(), target);
	}

	@Override
	public synchronized void addTarget(IContainer container, IMakeTarget target) throws CoreException {
		MakeTarget t = (MakeTarget) target;
		t.setContainer(container);
		IProject project = container.getProject();
		// Adding a target that has the same name and container as an existing one silently
		// replaces the old target here. CDT's make target manager refuses such a duplicate with a
		// CoreException saying the target exists.
		load(project).removeIf(o -> o.getName().equals(t.getName()) && o.getContainer().equals(container));
		load(project).add(t);
		store(project);
	}

	@Override
	public synchronized void removeTarget(IMakeTarget target) throws CoreException {
		IProject project = target.getContainer().getProject();
		if (load(project).remove(target))
			store(project);
	}

	@Override
	public synchronized boolean targetExists(IMakeTarget target) {
		try {
			return load(target.getContainer().getProject()).contains(target);
		} catch (CoreException e) {
			return false;
		}
	}

	@Override
	public synchronized IMakeTarget[] getTargets(IContainer container) throws CoreException {
		List<IMakeTarget> out = new ArrayList<>();
		for (MakeTarget t : load(container.getProject()))
			if (container instanceof IProject || t.getContainer().equals(container))
				out.add(t);
		return out.toArray(new IMakeTarget[0]);
	}

	@Override
	public synchronized IMakeTarget findTarget(IContainer container, String name) throws CoreException {
		for (IMakeTarget t : getTargets(container))
			if (t.getName().equals(name))
				return t;
		return null;
	}
}
