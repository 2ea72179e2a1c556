package com.alrarix.tools.ide.target.core.model;

/**
 * Index into the data time line covers all data acquisition types
 * (instantaneous acquisitions, continuous acquisitions or hybrids).
 * 
 */
public interface IRefreshIndex extends Comparable {
	/**
	 * @return Time index was valid. Time may represent a duration depending on
	 *         the nature of the index 
	 */
	long getTime();
}
