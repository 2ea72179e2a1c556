/*
 * Declares how trace elements are listed, top-level or all, and added or removed.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public interface ITraceElementManager {
	ITraceElement[] getTopLevelElements();
	
	ITraceElement[] getAllElements();
	
	void addTraceElement(ITraceElement traceElement);
	
	void removeTraceElement(ITraceElement traceElement);
}
