/*
 * Stand-in for CDT's IndexerSetupParticipant (CDT is not served): may hold back indexing of a
 * project. This stand-in has no indexer, so participants are only kept.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

public abstract class IndexerSetupParticipant {
	public boolean postponeIndexerSetup(ICProject project) {
		return false;
	}
}
