/*
 * Typed key for Tagged values; equality stays identity, so a lookup needs the same instance.
 */
package com.alrarix.tools.ide.emf.edit;

public class BasicTag<T> implements Tagged.Tag<T> {
	private final String name;
	
	public BasicTag(String name) {
		super();

		this.name = name;
	}
	
	public String name() {
		return name;
	}
}
