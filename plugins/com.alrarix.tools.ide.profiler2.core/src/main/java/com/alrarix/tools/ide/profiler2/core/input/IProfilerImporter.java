/*
 * Defines what a profiler importer offers its callers: an import status and a log stream to set
 * and read, registered event listeners, thread names keyed by thread id, the session being filled,
 * and a signal that input has ended.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.common.sessions.core.IQSession;

import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;

public interface IProfilerImporter {
	void setStatus(IStatus status);
	
	void addEventListener(IProfilerImporterEventListener listener);
	
	void removeEventListener(IProfilerImporterEventListener listener);
	
	IStatus getStatus();
	
	void inputFinished();
	
	IQSession getSession();
	
	void setLogStream(PrintStream logStream);
	
	PrintStream getLogStream();
	
	void setThreadName(int tid, String threadName);
}
