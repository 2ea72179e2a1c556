/*
 * A three-valued flag that adds an undefined value to true and false, with tests for which value
 * it holds.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

public enum TriState {
	TRUE,
	FALSE,
	UNDEFINED;

	public static TriState create(boolean value)
	{
		return value ? TRUE : FALSE;
	}

	public boolean isTrue() {
		if(this == TRUE) {
			return true;
		}
		return false;
	}

	public boolean isFalse() {
		if(this == FALSE) {
			return true;
		}
		return false;
	}

	public boolean isUndefined() {
		if(this == UNDEFINED) {
			return true;
		}
		return false;
	}

	/**
	 * Both TRUE and FALSE count as defined.
	 */
	public boolean isDefined() {
		if(this != UNDEFINED) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Prints the lowercase constant name, so UNDEFINED gives "undefined".
		return name().toLowerCase();
	}
}
