package com.alrarix.tools.ide.target.core;

/**
 * Exactly one of these callbacks reports the outcome for each key.
 */
public interface IRefreshListener {
	void refreshed( IDataKey datakey, ITargetElement entity );
	void refreshAborted( IDataKey datakey );	// timeout (for fullRefresh)
	void refreshFailed( IDataKey datakey, ITargetElement entity ); // agent call failed
}
