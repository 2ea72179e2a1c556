/*
 * Stand-in for CDT's CSourceLookupDirector (CDT is not served): finds the source files of C/C++
 * debug elements in its source containers.
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class CSourceLookupDirector extends AbstractSourceLookupDirector {
	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new CSourceLookupParticipant() });
	}
}
