/*
 * Process step carrying a list of source files; there is no setter, so entries are edited through
 * the list.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;

public interface Cleanup extends ProcessStep {
	EList<SourceFile> getFile();
}
