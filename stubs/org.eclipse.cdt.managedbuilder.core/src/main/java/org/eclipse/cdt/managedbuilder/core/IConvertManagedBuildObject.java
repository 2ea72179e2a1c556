/*
 * Stand-in for CDT's IConvertManagedBuildObject (CDT is not served): converts a build object from an older definition.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IConvertManagedBuildObject {
	IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed);
}
