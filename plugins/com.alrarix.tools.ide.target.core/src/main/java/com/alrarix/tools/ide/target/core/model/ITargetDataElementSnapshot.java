/*
 * Extends the data element contract with a link upward to the parent snapshot.
 */
package com.alrarix.tools.ide.target.core.model;

/**
 * Snapshot version for ITargetDataElement.
 *  
 * 
 */
public interface ITargetDataElementSnapshot extends ITargetDataElement {
	public ITargetDataElementSnapshot getParentSnapshot();
}
