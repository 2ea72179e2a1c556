package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;

/**
 * A {@code define ... endef} macro, one composite string per body line.
 */
public interface MacroDef extends Definition {
	EList<CompositeString> getLine();

	String getName();
	void setName(String value);
} // MacroDef
