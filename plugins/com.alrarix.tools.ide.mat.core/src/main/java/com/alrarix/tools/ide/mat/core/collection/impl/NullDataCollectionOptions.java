/*
 * Supplies a data-collection options object whose getWorkingCopy ignores any state held here and
 * always returns a new default working copy.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;

/**
 * Provides a no-op IDataCollectionOptions implementation
 *
 */
public class NullDataCollectionOptions extends DataCollectionOptions {

	public IDataCollectionOptionsWorkingCopy getWorkingCopy()
			throws DataCollectionException {

		return new DefaultDataCollectionOptionsWorkingCopy();
	}

}
