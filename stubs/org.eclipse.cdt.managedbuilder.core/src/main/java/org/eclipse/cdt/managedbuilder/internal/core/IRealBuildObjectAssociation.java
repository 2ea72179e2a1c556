/*
 * Stand-in for CDT's IRealBuildObjectAssociation (CDT is not served): a build object and the one it
 * is derived from.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

public interface IRealBuildObjectAssociation {
	String getId();

	IRealBuildObjectAssociation getSuperClassObject();
}
