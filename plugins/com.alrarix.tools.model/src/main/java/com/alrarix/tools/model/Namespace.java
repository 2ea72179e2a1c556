package com.alrarix.tools.model;

/**
 * Groups the properties one class declares; property names are unique within a namespace.
 */
public final class Namespace {

	private final Class<?> owner;

	public Namespace(Class<?> owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		return owner.getName();
	}
}
