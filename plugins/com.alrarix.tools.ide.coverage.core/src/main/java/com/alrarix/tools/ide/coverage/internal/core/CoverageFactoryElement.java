/*
 * Wraps one extension configuration element and reads its name and id attributes from it on every
 * call, keeping no copy of either value.
 */
package com.alrarix.tools.ide.coverage.internal.core;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a coverage unit factory extension.
 */
public class CoverageFactoryElement {
	private static final String NAME = "name";
	private static final String ID = "id";
	private final IConfigurationElement fElement;

	public CoverageFactoryElement(IConfigurationElement element) {
		fElement = element;
	}

	public String getName() {
		return fElement.getAttribute(NAME);
	}

	public String getID() {
		return fElement.getAttribute(ID);
	}
}
