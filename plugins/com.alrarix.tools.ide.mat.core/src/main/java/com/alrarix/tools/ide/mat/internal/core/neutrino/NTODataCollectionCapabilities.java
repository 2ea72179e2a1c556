/*
 * Capability flags for data collection, passed unchanged to the base class and exposed through the
 * NTO-specific interface.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionCapabilities;

/**
 * NTODataCollectionCapabilities
 * 
 */
public class NTODataCollectionCapabilities extends DataCollectionCapabilities 
	implements INTODataCollectionCapabilities {

	public NTODataCollectionCapabilities(
			boolean canDumpTrace,
			boolean canDumpLeaks,
			boolean canDumpSnapshots) {
		// Argument order must match the base constructor: trace, leaks, snapshots.
		super(canDumpTrace, canDumpLeaks, canDumpSnapshots);
	}

}
