package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

/**
 * <p>
 * Interface to the container of a preferences block.
 * </p>
 */
public interface IBlockContainer {
	/**
	 * Sets the message to display at the page area to indicate an error condition.
	 * 
	 * @param message the human-readable error message to display, or <code>null</code>
	 * 		for no error
	 */
	void setErrorMessage(String message);
	
	/**
	 * Indicates whether my clients' state is valid.
	 * 
	 * @param valid whether my clients' state is valid
	 */
	void setValid(boolean valid);
}
