package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;

/**
 * A rule: targets, dependencies and the command lines of its recipe.
 */
public interface Rule extends Definition {
	EList<CommandLine> getCommand();

	EList<StringPart> getTarget();

	EList<StringPart> getDepend();

	boolean hasTarget(String target);

	boolean hasDepend(String depend);
} // Rule
