package com.alrarix.tools.ide.SystemProfiler.core.accessor;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * initialize runs once on creation. isValid is checked with the covering events' cycles, and
 * updateCache runs when it fails.
 */
public interface ITraceEventCacheProvider {
	
	abstract void initialize( AbstractEventAccessor eventAccessor, IProgressMonitor monitor );
	
	abstract boolean matches(Object extrakey);
	abstract boolean isValid( long startCycle, long endCycle, Object extraargs, Object extrakey );
	
	abstract void updateCache(long startCycle, long endCycle, SeekBlock startSeekBlock, Object extraargs, Object extrakey, IProgressMonitor monitor );

	/*
	 * Once the cache has been created, the following methods can be used
	 * to refresh it if automatic refresh is supported by the caching provider...
	 */
	abstract void setExtraData(long startCycle, long endCycle, Object extradata);

	/**
	 * Auto refresh runs setExtraData, startCaching, cacheEvent per event, then stopCaching. It
	 * applies only when autoReloadSupported is true.
	 */
	abstract void startCaching(long startCycle, long endCycle);
	
	abstract void cacheEvent( TraceEvent event );
	
	abstract void stopCaching();
	
	abstract boolean autoReloadSupported();
}
