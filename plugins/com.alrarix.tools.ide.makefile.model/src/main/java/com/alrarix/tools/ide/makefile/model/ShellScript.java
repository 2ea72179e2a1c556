package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * A shell script called from a rule of a makefile, with its command lines.
 */
public interface ShellScript extends EObject {
	URI getUri();
	void setUri(URI value);

	MakefileModel getInvokingMakefile();
	void setInvokingMakefile(MakefileModel value);

	EList<CommandLine> getCommand();
} // ShellScript
