package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

/**
 * An iterate container from the toolchain template.  It contains a body that
 * is to be instantiated for each of a set of iterator values.
 */
class IterateElement extends ContainerElement {
	public IterateElement(String name) {
		super(name);
	}
}
