/*
 * Immutable event carrying an argument's name and its values before and after a change, with the
 * arguments object as source.
 */
package com.alrarix.tools.ide.systembuilder.core.operations;

import java.util.EventObject;

/**
 * An event type for notifying observers about changes to the values of
 * operation arguments.
 * 
 */
public final class ArgumentChangedEvent<A extends IArguments<A>> extends EventObject {

	private static final long serialVersionUID = 1L;	

	private final String argName;
	private final Object oldValue;
	private final Object newValue;
	
	public ArgumentChangedEvent(A source, String argName, Object oldValue, Object newValue) {
		super(source);
		
		this.argName = argName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public A getSource() {
		// The constructor accepts only an A as source, so this cast holds.
		return (A) super.getSource();
	}
	
	public A getArguments() {
		return getSource();
	}
	
	public String getArgumentName() {
		return argName;
	}
	
	public Object getOldValue() {
		return oldValue;
	}
	
	public Object getNewValue() {
		return newValue;
	}
}
