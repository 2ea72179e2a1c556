/*
 * A BuilderModelEvent subtype holding only its source; listeners tell it apart by class alone.
 */
package com.alrarix.tools.ide.builder.core.events;

public class BuilderModelAddEvent extends BuilderModelEvent {
	static final long	 serialVersionUID = 3971245856884987953L;
	public BuilderModelAddEvent(Object source) {
		super(source);
	}
	
}
