/*
 * Stand-in for CDT's IWorkingCopy (CDT is not served): an editor's copy of a translation unit.
 */
package org.eclipse.cdt.core.model;

public interface IWorkingCopy extends ITranslationUnit {
}
