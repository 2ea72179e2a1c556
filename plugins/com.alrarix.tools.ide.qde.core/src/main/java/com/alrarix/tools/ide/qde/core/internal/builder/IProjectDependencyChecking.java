package com.alrarix.tools.ide.qde.core.internal.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A project's dependency-checking setting. Implementations are obtained through Registry.INSTANCE.
 */
public interface IProjectDependencyChecking {
	IProject getProject();
	boolean isDependencyCheckingEnabled();
	String getDependencyCheckingCompilerArgs();
	Mode getDependencyCheckingMode();
	Iterable<? extends IFile> getFilesToValidateEdit(Mode mode);
	
	void setDependencyCheckingMode(Mode mode) throws CoreException;
	void cleanProject(IProgressMonitor monitor) throws CoreException;
	
	public interface Factory {
		IProjectDependencyChecking create(IProject project); 
	}
	
	public interface Registry {
		/**
		 * Single shared registry, created when this interface is initialised.
		 */
		Registry INSTANCE = new DependencyCheckingRegistry();
		
		/**
		 * Whether the given project supports dependency checking.
		 * 
		 * @param project A project.
		 * 
		 * @return <code>true</code> if the project supports dependency checking, 
		 * <code>false</code> otherwise.
		 * 
		 * @see #getDependencyChecking(IProject)
		 */
		boolean isDependencyCheckingCapable(IProject project);
		
		/**
		 * Returns a IProjectDependencyChecking instance for the given project.
		 * 
		 * @param project A project.
		 * 
		 * @return an IProjectDependencyChecking instance if the project supports 
		 * dependency checking, <code>null</code> otherwise.
		 * 
		 * @see #isDependencyCheckingCapable(IProject)
		 */
		IProjectDependencyChecking getDependencyChecking(IProject project);
	}
	
	/**
	 * Checking mode
	 */
	public enum Mode {
		/**
		 * NONE means off, and USER and ALL both count as checking. MIXED arises only from
		 * combining the modes of several projects.
		 */
		NONE, USER, ALL, MIXED;
		
		public boolean isNull() {
			return this == NONE;
		}
		
		public boolean isChecking() {
			return this == USER || this == ALL;
		}
		
		public boolean isMixed() {
			return this == MIXED;
		}
		
		/**
		 * null is the starting value: and(null, X) is X. Equal modes stay as they are, and any
		 * difference gives MIXED, which then absorbs everything after it. Example: and(and(null,
		 * ALL), USER) is MIXED.
		 */
		public static Mode and(Mode current, Mode other) {
			Mode result;
			if(current == null) {
				result = other;
			}
			else if(current == other) {
				result = current;
			}
			else {
				result = Mode.MIXED;
			}
			
			return result;
		}
		
		/**
		 * Helper method to determine the effective mode from a collection of projects.
		 * 
		 * @param projects A collection of dependency-checking-capable projects.
		 * 
		 * @return The effective mode, or <code>null</code> if no projects were given.
		 * 
		 * @throws NullPointerException If any of the items in the collection is <code>null</code>
		 */
		public static Mode modeFor(Iterable<? extends IProjectDependencyChecking>projects) {
			Mode result = null;
			for(IProjectDependencyChecking next : projects) {
				result = Mode.and(result, next.getDependencyCheckingMode());
				// Once the result is MIXED, no later project can change it, so the loop stops
				// early.
				if(result.isMixed()) {
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * Helper method to determine the effective model from a collection of projects.
		 * 
		 * @param projects A collection of projects. Those that do not declare dependency
		 * checking capability are ignored. 
		 * @return The effective mode, or <code>null</code> if no projects were given or none
		 * were capable of dependency checking.
		 * 
		 * @throws NullPointerException If any of the items in the collection is <code>null</code>
		 */
		public static Mode modeForProjects(Iterable<? extends IProject>projects) {
			Mode result = null;
			for(IProject next : projects) {
				if(IProjectDependencyChecking.Registry.INSTANCE.isDependencyCheckingCapable(next)) {
					// The second lookup hits the session cache filled by the capability check and
					// returns the same instance.
					result = Mode.and(result, IProjectDependencyChecking.Registry.INSTANCE.getDependencyChecking(next).getDependencyCheckingMode());
					if(result.isMixed()) {
						break;
					}
				}
			}
	
			return result;
		}		
	}
}
