package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;

/**
 * A string made of parts, one per word of the text.
 */
public interface CompositeString extends StringPart {
	EList<StringPart> getPart();
} // CompositeString
