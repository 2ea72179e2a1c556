/*
 * A source-only BuilderModelEvent subtype, shaped like its sibling events and differing only in
 * class.
 */
package com.alrarix.tools.ide.builder.core.events;

public class BuilderModelRemoveEvent extends BuilderModelEvent {
	static final long	 serialVersionUID	= 3971265856884987953L;

	public BuilderModelRemoveEvent(Object source) {
		super(source);
	}

}
