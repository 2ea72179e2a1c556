/*
 * Static helpers look up a project's object in IProjectDependencyChecking.Registry.INSTANCE to get
 * its dependency-checking mode and compiler flags, answering NONE or null when the registry
 * reports the project as not capable. Two pure functions convert a Mode to its preprocessor flag
 * string and back. An older setting stored as a persistent project property is read, applied to a
 * QNXProjectDependencyChecking through migrateQNXProject, and then removed.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * This class is an utility class that delegates its calls to the
 * dependency checking registered for a project.
 */
public class QDEDependencyChecking {

	public static final String MAKEFILES = "MAKEFILES"; //$NON-NLS-1$
	public static final String CFLAGS = "CFLAGS"; //$NON-NLS-1$
	public static final String CCFLAGS = "CCFLAGS"; //$NON-NLS-1$
	
	/**
	 * Key of the persistent project property that holds the older setting; only the suffix of its
	 * value is inspected when it is read.
	 */
	private static QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", "com.alrarix.tools.ide.qde.core.mkinfo.dep_check"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Returns null when the property is unset or reading it throws CoreException, which is logged;
	 * a value ending in neither ".enableAll" nor ".enableUserOnly" counts as NONE.
	 */
	static IProjectDependencyChecking.Mode getLegacyDependencyCheckingStatus(IProject project) {
		IProjectDependencyChecking.Mode result = null;
		
		try {
			String selectedOption = project.getPersistentProperty(qName);
			if (selectedOption != null) {
				if (selectedOption.endsWith(".enableAll")) { //$NON-NLS-1$
					result = IProjectDependencyChecking.Mode.ALL;
				} else if (selectedOption.endsWith(".enableUserOnly")) { //$NON-NLS-1$
					result = IProjectDependencyChecking.Mode.USER;
				} else {
					result = IProjectDependencyChecking.Mode.NONE;
				}
			}
			
		} catch ( CoreException e ) {
			QdeCorePlugin.log(e.getStatus());		
		}
		
		return result;
	}

	static void clearLegacyDependencyCheckingStatus(IProject project) {
		try {
			project.setPersistentProperty(qName, null);
		} catch ( CoreException e ) {
			QdeCorePlugin.log(e.getStatus());			
		}
	}
	
	/**
	 * USER and ALL both write a .d file named after the make target's base name, with -MMD and -MD
	 * respectively; any Mode constant other than the three listed throws IllegalArgumentException.
	 */
	public static String getDependencyCheckingCompilerArgs(IProjectDependencyChecking.Mode option) {
		String result;
		
		switch (option) {
		case NONE: result = ""; break; //$NON-NLS-1$
		case USER: result = "-Wp,-MMD,$(basename $@).d"; break; //$NON-NLS-1$
		case ALL: result = "-Wp,-MD,$(basename $@).d"; break; //$NON-NLS-1$
		default:
			throw new IllegalArgumentException("mixed mode"); //$NON-NLS-1$
		}
		
		return result;
	}

	/**
	 * Reverses the flag mapping by prefix: "-Wp,-MD,$(basename $@).d" gives ALL, while null or any
	 * unrecognised string gives NONE.
	 */
	public static IProjectDependencyChecking.Mode getDependencyCheckingMode(
			String option) {
		IProjectDependencyChecking.Mode result = IProjectDependencyChecking.Mode.NONE;
		
		if (option != null) {
			if (option.startsWith("-Wp,-MMD,")) { //$NON-NLS-1$
				result = IProjectDependencyChecking.Mode.USER;
			} else if (option.startsWith("-Wp,-MD,")) { //$NON-NLS-1$
				result = IProjectDependencyChecking.Mode.ALL;
			}
		}

		return result;
	}

	public static boolean isDependencyCheckingEnabled(IProject project) {
		return getDependencyCheckingMode(project).isChecking();
	}

	public static IProjectDependencyChecking.Mode getDependencyCheckingMode(
			IProject project) {
		IProjectDependencyChecking.Mode result = IProjectDependencyChecking.Mode.NONE;
		IProjectDependencyChecking.Registry reg = IProjectDependencyChecking.Registry.INSTANCE;

		if (reg.isDependencyCheckingCapable(project)) {
			result = reg.getDependencyChecking(project).getDependencyCheckingMode();
		}
		
		return result;
	}

	public static void setDependencyCheckingMode(IProject project,
			IProjectDependencyChecking.Mode option) throws CoreException {
		IProjectDependencyChecking.Registry reg = IProjectDependencyChecking.Registry.INSTANCE;
		
		if (reg.isDependencyCheckingCapable(project)) {
			reg.getDependencyChecking(project).setDependencyCheckingMode(option);
		}
	}

	/**
	 * The registered object must extend AbstractProjectDependencyChecking, or the cast throws
	 * ClassCastException; its mode is cleared and then read again through
	 * getDependencyCheckingMode, whose value is discarded.
	 */
	public static void recache(IProject project) {
		IProjectDependencyChecking.Registry reg = IProjectDependencyChecking.Registry.INSTANCE;

		if (reg.isDependencyCheckingCapable(project)) {
			((AbstractProjectDependencyChecking) reg.getDependencyChecking(project)).clearMode();
			getDependencyCheckingMode(project);
		}
	}

	/**
	 * Null both when the project is not capable and when checking is disabled, so callers cannot
	 * tell the two cases apart.
	 */
	public static String getDependencyCheckingCompilerArgs(IProject project) {
		String result = null;
		IProjectDependencyChecking.Registry reg = IProjectDependencyChecking.Registry.INSTANCE;
		
		if (reg.isDependencyCheckingCapable(project)) {
			IProjectDependencyChecking checking = reg.getDependencyChecking(project);
			
			if (checking.isDependencyCheckingEnabled()) {
				result = checking.getDependencyCheckingCompilerArgs();
			}
		}
		
		return result;
	}

	/**
	 * Returns true only when a legacy USER or ALL value was passed to setDependencyChecking and
	 * that call returned true.
	 */
	public static boolean migrateQNXProject(IMakeInfo makeInfo) {
		boolean result = false;
		
		IProjectDependencyChecking.Mode legacyMode = getLegacyDependencyCheckingStatus(makeInfo.getProject());
		
		if (legacyMode != null) {
			IProjectDependencyChecking project = IProjectDependencyChecking.Registry.INSTANCE.getDependencyChecking(makeInfo.getProject());
			
			if (project instanceof QNXProjectDependencyChecking) {
				QNXProjectDependencyChecking qnxProject = (QNXProjectDependencyChecking) project;
				
				// USER and ALL fall through to the empty default; NONE is never applied, so the
				// result stays false.
				switch (legacyMode) {
				case USER:
				case ALL:
					result = qnxProject.setDependencyChecking(legacyMode, makeInfo);
				default:
					;
				}
				
				// Removing the property means a later call finds no legacy mode and returns false;
				// it is left in place when the registered object is not a
				// QNXProjectDependencyChecking.
				clearLegacyDependencyCheckingStatus(project.getProject());
			}
		}
		
		return result;
	}

}
