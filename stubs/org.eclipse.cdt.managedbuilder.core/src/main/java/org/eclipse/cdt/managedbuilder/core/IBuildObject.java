/*
 * Stand-in for CDT's IBuildObject (CDT is not served): an element of the managed build model (project type, configuration, tool chain, tool, option ...).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String ID = "id"; //$NON-NLS-1$
	String NAME = "name"; //$NON-NLS-1$
	String SUPERCLASS = "superClass"; //$NON-NLS-1$

	String getId();

	String getName();

	String getBaseId();
}
