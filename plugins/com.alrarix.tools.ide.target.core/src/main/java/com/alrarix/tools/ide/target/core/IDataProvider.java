/*
 * Supplies refreshed data to its target definition, one batch per refresh call.
 */
package com.alrarix.tools.ide.target.core;

public interface IDataProvider {

	public  boolean refresh(IRefreshRequest[] req);
	public  void setTargetDefinition(ITargetDefinition def);
	public ITargetDefinition getTargetDefinition();
	
}
