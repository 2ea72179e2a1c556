/*
 * Stand-in for CDT's scanner discovery InfoContext (CDT is not served): the project (and optional
 * instance) discovery settings belong to.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

public class InfoContext {
	private final IProject project;
	private final String instanceId;

	public InfoContext(IProject project) {
		this(project, null);
	}

	public InfoContext(IProject project, String instanceId) {
		this.project = project;
		this.instanceId = instanceId == null ? "" : instanceId; //$NON-NLS-1$
	}

	public IProject getProject() {
		return project;
	}

	public String getInstanceId() {
		return instanceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InfoContext && Objects.equals(((InfoContext) o).project, project) && ((InfoContext) o).instanceId.equals(instanceId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(project) * 31 + instanceId.hashCode();
	}
}
