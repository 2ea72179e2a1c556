/*
 * Describes a build action: the objects it builds, a descriptor string and a dependency test.
 */
package com.alrarix.tools.ide.qde.core;

public interface IBuildActionInfo extends Cloneable
{
	public Object[] getObjectsToBuild();
	public String getBuidActionDescriptor();
	public boolean dependsOnObject(Object anObject);
	public boolean equals(Object obj);
}
