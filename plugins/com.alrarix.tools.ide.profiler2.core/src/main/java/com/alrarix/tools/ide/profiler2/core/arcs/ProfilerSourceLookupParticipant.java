package com.alrarix.tools.ide.profiler2.core.arcs;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/**
 * Names the source file of a profiler element for a session's source lookup.
 */
public class ProfilerSourceLookupParticipant extends AbstractSourceLookupParticipant {

	public String getSourceName(Object object) {
		return object instanceof IProfilerSourceElement ? ((IProfilerSourceElement) object).getSourceFileName() : null;
	}
}
