/*
 * Stand-in for CDT's IInclude (CDT is not served): an #include directive of a translation unit.
 */
package org.eclipse.cdt.core.model;

public interface IInclude extends ICElement {
	String getIncludeName();

	boolean isLocal();
}
