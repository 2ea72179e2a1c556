/*
 * Stand-in for CDT's IIndexManager (CDT is not served): this stand-in has no indexer; it keeps the
 * registered setup participants.
 */
package org.eclipse.cdt.core.index;

public interface IIndexManager {
	void addIndexerSetupParticipant(IndexerSetupParticipant participant);

	void removeIndexerSetupParticipant(IndexerSetupParticipant participant);
}
