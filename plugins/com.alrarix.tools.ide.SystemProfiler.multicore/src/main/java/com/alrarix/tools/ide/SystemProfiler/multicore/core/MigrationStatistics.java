/*
 * Counts CPU-to-CPU transitions in a flat cpuCount by cpuCount matrix, one row per source CPU. The
 * transition count sums every cell, while the migration count leaves out the diagonal (same CPU).
 * CPU numbers are expected to lie in 0..cpuCount-1.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

public class MigrationStatistics {

	int[] fCPUMigrationStats;
	short fCPUCount;

	public MigrationStatistics(int cpuCount) {
		fCPUCount = (short) cpuCount;
		fCPUMigrationStats = new int[fCPUCount * fCPUCount];
	}

	public long getRunningTransitionCount() {
		long count = 0;
		for (int i = 0; i < fCPUMigrationStats.length; i++) {
			count += fCPUMigrationStats[i];
		}
		return count;
	}

	public long getRunningMigrationCount() {
		long count = 0;
		for (int t = 0; t < fCPUCount; t++) {
			for (int f = 0; f < fCPUCount; f++) {
				if (t != f) {
					count += fCPUMigrationStats[getCPUMatrixIndex(f, t)];
				}
			}
		}
		return count;
	}

	public long getRunningMigrationCount(int fromCPU, int toCPU) {
		return fCPUMigrationStats[getCPUMatrixIndex(fromCPU, toCPU)];
	}

	public void addMigration(int fromCPU, int toCPU) {
		fCPUMigrationStats[getCPUMatrixIndex(fromCPU, toCPU)]++;
	}

	/**
	 * Row-major index: with 4 CPUs, from 2 to 1 gives 2*4+1 = 9.
	 */
	protected int getCPUMatrixIndex(int fromCPU, int toCPU) {
		return (fromCPU * fCPUCount) + toCPU;
	}

}
