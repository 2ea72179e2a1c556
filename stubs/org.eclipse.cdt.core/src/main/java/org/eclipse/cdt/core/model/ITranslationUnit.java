/*
 * Stand-in for CDT's ITranslationUnit (CDT is not served): a C/C++ source or header file.
 */
package org.eclipse.cdt.core.model;

import java.util.Map;

public interface ITranslationUnit extends ICElement, IParent {
	IInclude[] getIncludes() throws CModelException;

	Map<?, ?> parse();
}
