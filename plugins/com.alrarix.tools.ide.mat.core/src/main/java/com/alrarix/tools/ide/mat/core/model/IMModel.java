package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing the Memory Analysis model
 */
public interface IMModel extends IMParent, IMElement {

	/**
	 * Returns all sessions in the model
	 * @return all sessions in the model
	 */
	public IMSession[] getSessions();
	
	/**
	 * Returns the session with the given name
	 */
	public IMSession getSession(String name);

	/**
	 * Adds the given listener for element change events.
	 *
	 * @param listener the listener
	 */
	public void addMElementChangedListener(IMElementChangedListener listener);
	
	/**
	 * Removes the given listener for element change events.
	 *
	 * @param listener the listener
	 */
	public void removeMElementChangedListener(IMElementChangedListener listener);
}
