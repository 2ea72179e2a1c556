package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

/**
 * A fragment element that exists to be referenced from an "include".
 */
class FragmentElement extends ContainerElement {
	/**
	 * Include elements look fragments up through the template context by this ID.
	 */
	private final String id;
	
	public FragmentElement(String name, String id) {
		super(name);
		this.id = id;
	}

	@Override
	public boolean isFragment() {
		return true;
	}

	public final String getID() {
		return id;
	}
}
