package com.alrarix.tools.utils.ui.jface;

public enum CheckState {

	/**
	 * The element is in the unchecked state.
	 */
	UNCHECKED, 
	
	/**
	 * The element is in the partial checked state. Visually
	 * it is the grayed out state.
	 */
	PARTIAL_CHECKED,
	
	/**
	 * The element is in the checked state.
	 */
	CHECKED;
	
	/**
	 * PARTIAL_CHECKED counts as checked; isGreyed() tells it apart from CHECKED.
	 */
	public boolean isChecked() {
		return this != UNCHECKED;
	}
	
	public boolean isGreyed() {
		return this == PARTIAL_CHECKED;
	}
}
