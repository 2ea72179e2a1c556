package com.alrarix.tools.ide.target.core;

/**
 * Receives key registration changes, per-key refresh results and notice that an automatic refresh
 * can start.
 */
public interface IUpdateControlListener {
	
	void registeredKeysChanged( boolean valid );
	void dataRefreshNotify( IDataKey key, ITargetElement entity, boolean valid );
	
	// information for interested parties to start an automatic refresh
	void automaticRefreshPossible();
	
}
