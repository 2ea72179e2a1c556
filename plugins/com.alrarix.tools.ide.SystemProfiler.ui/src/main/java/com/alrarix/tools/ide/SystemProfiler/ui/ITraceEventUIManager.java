/*
 * Answers whether a named view or action is supported.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface ITraceEventUIManager {

	boolean isViewSupported(String view);
	boolean isActionSupported(String action);
	
}
