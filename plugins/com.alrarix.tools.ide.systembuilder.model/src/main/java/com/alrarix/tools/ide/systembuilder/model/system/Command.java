/*
 * Base command object whose only own feature is a list of environment variables.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Command extends EObject {
	EList<EnvironmentVariable> getEnvironment();
}
