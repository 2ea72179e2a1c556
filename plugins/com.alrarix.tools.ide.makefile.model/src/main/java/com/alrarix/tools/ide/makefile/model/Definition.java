package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.ecore.EObject;

/**
 * A top-level definition of a makefile: a variable, a macro or a rule.
 */
public interface Definition extends EObject {
	MakefileModel getMakefile();
	void setMakefile(MakefileModel value);
} // Definition
