/*
 * Stand-in for CDT's IManagedBuilderMakefileGenerator2 (CDT is not served): a makefile generator told the configuration and builder.
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IManagedBuilderMakefileGenerator2 extends IManagedBuilderMakefileGenerator {
	void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor);
}
