/*
 * Read access to per-element migration statistics and to the elements that have them.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

public interface IMigrationCacheProvider {
	public ITraceElement[] getMigratingElementList();
	public MigrationStatistics[] getElementMigrationStatistics(ITraceElement element);
}
