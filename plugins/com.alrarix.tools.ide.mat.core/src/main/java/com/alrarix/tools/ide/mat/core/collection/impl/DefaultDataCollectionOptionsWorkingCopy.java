package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;

/**
 * Options holding the default values, with no original and no store behind them.
 */
public class DefaultDataCollectionOptionsWorkingCopy extends DataCollectionOptionsWorkingCopy {

	public DefaultDataCollectionOptionsWorkingCopy() {
		super();
	}

	public IDataCollectionOptionsWorkingCopy getWorkingCopy() throws DataCollectionException {
		return new DefaultDataCollectionOptionsWorkingCopy();
	}

	/**
	 * There is nothing to save to: the options themselves are returned.
	 */
	public IDataCollectionOptions doSave(boolean force) throws DataCollectionException {
		return this;
	}
}
