package com.alrarix.tools.ide.systembuilder.internal.ui.decorators;

import java.util.EventListener;

/**
 * Defines a listener for system/bsp/file tree problem compilation state changes.
 */
public interface IProblemListener extends EventListener {
	/**
	 * Indicates that some subset of the elements in the configuration have changed
	 * in compilation status.  See the event object and {@link ProblemManager#getProblemSeverity}
	 * for information about the affected objects and severity.
	 * 
	 * @param event The problem change event.
	 */
	void problemStateChanged(ProblemChangeEvent event);
}
