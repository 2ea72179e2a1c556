package com.alrarix.tools.ide.makefile.model;

/**
 * A variable reference {@code $(NAME)}; its only part is the name.
 */
public interface VariableCall extends CompositeString {
	StringPart getName();
} // VariableCall
