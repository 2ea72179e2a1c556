package com.alrarix.tools.ide.makefile.model;

/**
 * A literal word of makefile text.
 */
public interface LiteralPart extends StringPart {
	String getText();
	void setText(String value);
} // LiteralPart
