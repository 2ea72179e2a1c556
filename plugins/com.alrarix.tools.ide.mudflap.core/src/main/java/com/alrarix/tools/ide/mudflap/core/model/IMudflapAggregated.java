/*
 * A violation that stands for a group of similar ones, with their count and duplicates.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IMudflapAggregated extends IMudflapViolation {
	int getCount();

	IMudflapViolation getFirst();

	IMudflapViolation getLast();

	IMudflapViolation getViolation();
	
	IMudflapViolation[] getDuplicates();
}
