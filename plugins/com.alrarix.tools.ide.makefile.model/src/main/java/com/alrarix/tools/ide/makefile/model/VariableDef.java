package com.alrarix.tools.ide.makefile.model;

/**
 * A variable assignment such as {@code CC = gcc}.
 */
public interface VariableDef extends Definition {
	CompositeString getValue();
	void setValue(CompositeString value);

	String getName();
	void setName(String value);

	AssignmentKind getAssignment();
	void setAssignment(AssignmentKind value);
} // VariableDef
