/*
 * Part of the stand-in for CDT's make core (CDT is not served): a make target; building it runs its
 * builder with the target as the build target.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MakeTarget extends BuildInfo implements IMakeTarget {
	private final MakeTargetManager manager;
	private final IProject project;
	private final String name;
	private final String targetBuilderID;
	private IContainer container;
	private boolean runAllBuilders;

	MakeTarget(MakeTargetManager manager, IProject project, String name, String targetBuilderID, Map<String, String> attributes) {
		super(attributes, null, targetBuilderID, null);
		this.manager = manager;
		this.project = project;
		this.name = name;
		this.targetBuilderID = targetBuilderID;
		this.container = project;
	}

	@Override
	protected void save() throws CoreException {
		if (manager.targetExists(this))
			manager.store(project);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTargetBuilderID() {
		return targetBuilderID;
	}

	@Override
	public IContainer getContainer() {
		return container;
	}

	@Override
	public void setContainer(IContainer container) {
		this.container = container;
	}

	@Override
	public void setBuildTarget(String target) throws CoreException {
		setBuildAttribute(BUILD_TARGET, target);
	}

	@Override
	public void setRunAllBuilders(boolean runAllBuilders) {
		this.runAllBuilders = runAllBuilders;
	}

	boolean isRunAllBuilders() {
		return runAllBuilders;
	}

	Map<String, String> attributes() {
		return args;
	}

	@Override
	public void build(IProgressMonitor monitor) throws CoreException {
		Map<String, String> buildArgs = new LinkedHashMap<>(args);
		String target = getBuildAttribute(BUILD_TARGET, ""); //$NON-NLS-1$
		buildArgs.put(IMakeBuilderInfo.BUILD_TARGET_FULL, target);
		buildArgs.put(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, target);
		buildArgs.put(IMakeBuilderInfo.BUILD_TARGET_AUTO, target);
		if (container != null && !container.equals(project) && container.getLocation() != null)
			buildArgs.put(BUILD_LOCATION, container.getLocation().toOSString());
		// setRunAllBuilders only stores the flag, and build never reads it, so only the target's
		// own builder runs. In CDT's IMakeTarget, that flag makes the target run all of the
		// project's builders instead of just the make builder.
		project.build(IncrementalProjectBuilder.FULL_BUILD, manager.getBuilderID(targetBuilderID), buildArgs, monitor);
	}
}
