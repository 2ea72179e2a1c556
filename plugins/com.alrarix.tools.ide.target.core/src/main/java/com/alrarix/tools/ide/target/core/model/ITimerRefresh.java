package com.alrarix.tools.ide.target.core.model;

/**
 * ITimerRefresh is used to retrieve updated information into a model at regular
 * intervals.
 * 
 * When an element is disposed/removed, the timer is removed. If the element is
 * re-added or restored, the timer is restored to it's default state. When the
 * element is removed, all internal references to it must be disposed.
 * 
 *  
 */
public interface ITimerRefresh {
	/**
	 * When the element is removed, disposal must release every internal reference to it. A
	 * restored element gets its timer back in the default state.
	 */
	public void dispose();
	public ITargetRefreshRequest getRefreshRequest();
	
	/**
	 * @return duration in milliseconds
	 */
	public long getInterval();
	public void start(boolean instantStart);
	
	ITargetModel getTargetModel();

}
