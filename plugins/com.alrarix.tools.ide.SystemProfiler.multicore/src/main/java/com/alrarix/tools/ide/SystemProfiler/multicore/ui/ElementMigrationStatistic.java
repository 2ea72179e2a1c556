/*
 * Wraps one trace element together with a migration cache provider and computes migration totals
 * on demand. Each method asks the provider for the element's statistics array again, so the
 * results reflect the cache at call time rather than at construction.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.IMigrationCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.MigrationStatistics;

public class ElementMigrationStatistic {
	final IMigrationCacheProvider fCacheProvider;
	final ITraceElement fElement;
	public ElementMigrationStatistic(ITraceElement element, IMigrationCacheProvider cache){
		fElement = element;
		fCacheProvider = cache;
	}
	
	public ITraceElement getElement(){
		return fElement;
	}

	/**
	 * Adds up the running migration count of every statistics entry; an empty array gives 0.
	 */
	public int getTotalMigrations() {
		MigrationStatistics[] stats = fCacheProvider.getElementMigrationStatistics(fElement);
		int migrations = 0;
		for(int i = 0 ; i < stats.length ; i++){
			migrations+=stats[i].getRunningMigrationCount();
		}
		return migrations;
	}

	/**
	 * Does the same summation, counting only migrations from fromCPU to toCPU; for example,
	 * entries reporting 2 and 3 for that pair give 5.
	 */
	public int getMigrations(int fromCPU, int toCPU) {
		MigrationStatistics[] stats = fCacheProvider.getElementMigrationStatistics(fElement);
		int migrations = 0;
		for(int i = 0 ; i < stats.length ; i++){
			migrations+=stats[i].getRunningMigrationCount(fromCPU,toCPU);
		}
		return migrations;
	}

	public MigrationStatistics[] getRawMigrationStatistics() {
		return fCacheProvider.getElementMigrationStatistics(fElement);
	}

}
