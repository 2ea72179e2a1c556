/*
 * Error action codes, with the values 0, 2 and 4.
 */
package com.alrarix.tools.ide.mat.core.collection;

public interface IDataCollectionConstants {
	public final int ACTION_LOG_AND_CONTINUE = 0;
	public final int ACTION_TERMINATE_PROCESS = 2;
	public final int ACTION_START_DEBUGGER = 4;
}
