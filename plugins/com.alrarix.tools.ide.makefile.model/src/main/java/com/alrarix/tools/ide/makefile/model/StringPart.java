package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.ecore.EObject;

/**
 * A piece of makefile text: a literal word or a composite of parts.
 */
public interface StringPart extends EObject {
	String resolveText();
} // StringPart
