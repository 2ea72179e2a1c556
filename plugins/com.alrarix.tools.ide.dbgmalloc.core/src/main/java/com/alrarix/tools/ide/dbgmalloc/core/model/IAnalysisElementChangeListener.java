package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Provides notification of changes to analysis elements.
 */
public interface IAnalysisElementChangeListener {
	/**
	 * Notified of a change to an analysis element.
	 * @param event
	 */
	public void elementChanged(IAnalysisElementChangeEvent event);
}
