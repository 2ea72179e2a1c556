/*
 * Adds or removes the SystemBuilder nature on the project given in Args. When adding, it keeps the
 * nature first in the project's list of natures. The project description is written back only when
 * the list actually changes. A CoreException is logged rather than thrown, so doExecute returns
 * normally even when the update fails.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ConfigureSystemBuilderProjectOperation extends AbstractAdvisableOperation<Void, ConfigureSystemBuilderProjectOperation.Args> {
	public ConfigureSystemBuilderProjectOperation() {
		super(Args.class);
	}

	@Override
	protected Void doExecute(Args arguments, IProgressMonitor monitor) throws CoreException {
		toggleNature(arguments.getProject(), arguments.isRemoveNature());
		
		return voidResult();
	}
	
	private void toggleNature(IProject project, boolean isRemoveNature) {
		try {
			IProjectDescription description = project.getDescription();
			List<String> natures = Lists.newArrayList(description.getNatureIds());
			
			boolean changed = false;
			
			// Removing a nature that is absent leaves changed false, so nothing is written.
			if (isRemoveNature) {
				// Remove the nature
				changed = natures.remove("com.alrarix.tools.ide.systembuilder.core.nature"); //$NON-NLS-1$
			} else if (natures.indexOf("com.alrarix.tools.ide.systembuilder.core.nature") != 0) { //$NON-NLS-1$
				// Make sure the nature is the first in the list
				natures.remove("com.alrarix.tools.ide.systembuilder.core.nature"); //$NON-NLS-1$
				// For example, [java, sb] gives indexOf 1, so it becomes [sb, java]. If the nature
				// is absent, indexOf is -1, the remove does nothing and the nature is inserted. If
				// it is already first, nothing changes.
				natures.add(0, "com.alrarix.tools.ide.systembuilder.core.nature"); //$NON-NLS-1$
				changed = true;
			}
			
			if (changed) {
				// Commit the nature change
				description.setNatureIds(Iterables.toArray(natures, String.class));
				// The null monitor means this write reports no progress.
				project.setDescription(description, null);
			}
		} catch (CoreException e) {
			// The failure goes to the plugin log only, and the operation still returns its void
			// result.
			CorePlugin.log(e.getStatus());
		}
	}
	
	/**
	 * Holds the project to change and whether the nature should be removed rather than added.
	 */
	public interface Args extends IArguments<Args> {
		IProject getProject();
		void setProject(IProject project);
		
		boolean isRemoveNature();
		void setRemoveNature(boolean removeNature);
	}
}
