/*
 * Decides whether a trace element is an idle thread: a thread element whose parent is a process
 * element with ID 1 and whose own ID is at most numCPUs.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

public class NeutrinoTraceUtil {
	public static final boolean isIdle(ITraceElement element, final int numCPUs) {
		if (element instanceof TraceThreadElement == false) {
			return false;
		}
		ITraceElement parentElement = element.getParent();
		if (parentElement != null && parentElement instanceof TraceProcessElement) {
			if (parentElement.getID() == 1) {
				// With numCPUs 4, threads 1 to 4 of process 1 count as idle and thread 5 does not.
				if (element.getID() <= numCPUs) {
					return true;
				}
			}
		}
		return false;
	}
}
