/*
 * Besides its source, it keeps the old name given at construction, which getOldName returns as
 * passed, null included.
 */
package com.alrarix.tools.ide.builder.core.events;

public class BuilderModelImageNameEvent extends BuilderModelEvent {
	private String old;
	public String getOldName() { return old; }
	
	static final long serialVersionUID	= 3971255856884987953L;

	public BuilderModelImageNameEvent(Object source,String oldname) {
		super(source);
		old = oldname;
	}

}
