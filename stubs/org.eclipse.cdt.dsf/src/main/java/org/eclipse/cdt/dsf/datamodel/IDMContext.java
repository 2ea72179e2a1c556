/*
 * Stand-in for CDT's IDMContext (CDT is not served): a DSF data model context (a process, container, breakpoint target ...).
 */
package org.eclipse.cdt.dsf.datamodel;

public interface IDMContext {
	String getSessionId();
}
