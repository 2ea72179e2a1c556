package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;

/**
 * A function call {@code $(name arg,...)}; the first part is the function name and the others
 * are its arguments.
 */
public interface FunctionCall extends CompositeString {
	StringPart getName();

	EList<StringPart> getArgument();
} // FunctionCall
