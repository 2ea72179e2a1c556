/*
 * Treats a container project as the set of non-container projects it references, directly or
 * through nested containers, and hands its operations to their dependency-checking objects. The
 * member set is rebuilt on each call from each container's default configuration, so the mode is
 * never cached and follows the members' current modes. It is NONE with no members and MIXED when
 * members disagree. Setting a mode pushes it to each member that differs, and cleaning cleans
 * every member with an equal share of the progress monitor.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * IProjectDependencyChecking implementation for container projects
 */
public class ContainerProjectDependencyChecking extends AbstractProjectDependencyChecking {
	private ContainerProjectDependencyChecking(IProject project) {
		super(project);
	}
	
	@Override
	public Iterable<? extends IFile> getFilesToValidateEdit(Mode mode) {
		// A set drops duplicate files reported by several members.
		Set<IFile> result = new HashSet<IFile>();
		for(IProjectDependencyChecking next : getMembers()) {
			for(IFile file : next.getFilesToValidateEdit(mode)) {
				result.add(file);
			}
		}
		
		return result;
	}
	
	@Override
	public void cleanProject(IProgressMonitor monitor) throws CoreException {
		Set<IProjectDependencyChecking>members = getMembers();
		SubMonitor sub = SubMonitor.convert(monitor, members.size());
		try {
			for(IProjectDependencyChecking next : members) {
				next.cleanProject(sub.newChild(1));
			}
		}
		finally {
			sub.done();
		}
	}
	
	@Override
	protected Mode computeDependencyCheckingMode() {
		Mode result = null;
		for(IProjectDependencyChecking next : getMembers()) {
			// Example: members USER, USER, ALL fold to USER, USER, then MIXED, and the loop stops
			// because MIXED cannot change any more.
			result = Mode.and(result, next.getDependencyCheckingMode());
			if(result.isMixed()) {
				break;
			}
		}

		return result == null ? Mode.NONE : result;
	}
	
	@Override
	protected boolean isCacheDisabled() {
		return true;
	}

	@Override
	public void setDependencyCheckingMode(Mode mode) throws CoreException {
		checkMode(mode);
		for(IProjectDependencyChecking next : getMembers()) {
			// Members already at the requested mode are skipped, so their setters are not called.
			if(next.getDependencyCheckingMode() != mode) {
				next.setDependencyCheckingMode(mode);
			}
		}
	}
	
	private Set<IProjectDependencyChecking> getMembers() {
		Set<IProjectDependencyChecking>result = new HashSet<IProjectDependencyChecking>();
		// One visited set is shared by the whole recursive walk.
		collectMembers(result, new HashSet<IProject>(), getProject());
		return result;
	}
	
	private void collectMembers(Set<IProjectDependencyChecking>result, Set<IProject>visited, IProject container) {
		// visited stops reference cycles between containers and keeps a container from being
		// walked twice; an inaccessible container adds nothing.
		if(container.isAccessible() == true && visited.add(container)) {
			try {
				ContainerProjectBuildConfiguration config = ContainerProjectManager.getInstance().getDefaultContainerConfiguration(container);				
				for(ReferencedProject ref : config.getReferencedProjects()) {
					IProject project = ref.getProject();
					if(project != null && !visited.contains(project)) {
						if(project.hasNature(ContainerProjectNature.NATURE_ID)) {
							collectMembers(result, visited, project);
						}
						else {
							// Non-container projects are looked up through the registry, and those
							// it does not support are left out.
							IProjectDependencyChecking checking = IProjectDependencyChecking.Registry.INSTANCE.getDependencyChecking(project);
							if(checking != null) {
								result.add(checking);
							}
						}
					}
				}
			}
			catch(Exception e) {
				// An error reading one container's configuration is logged and only that branch is
				// skipped; members already collected stay in the result.
				QdeCorePlugin.log(e, "Error retrieving container project configuration");
			}
		}
	}

	static class FactoryImpl implements IProjectDependencyChecking.Factory {
		@Override
		public IProjectDependencyChecking create(IProject project) {
			IProjectDependencyChecking result = null;
			try {
				if(project.isAccessible() && project.hasNature(ContainerProjectNature.NATURE_ID)) {
					result = new ContainerProjectDependencyChecking(project);
				}
			}
			catch(CoreException e) {
				QdeCorePlugin.log(e.getStatus());
			}
	
			return result;
		}		
	}
}
