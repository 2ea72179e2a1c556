/*
 * A source-only BuilderModelEvent subtype; only its class sets it apart from its siblings.
 */
package com.alrarix.tools.ide.builder.core.events;

public class BuilderModelChangeEvent extends BuilderModelEvent {
	static final long	 serialVersionUID	= 3976712356884987953L;
	public BuilderModelChangeEvent(Object source) { super(source); }
}
