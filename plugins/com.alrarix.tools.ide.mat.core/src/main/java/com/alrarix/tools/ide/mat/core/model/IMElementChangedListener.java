package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing a listener for element change events
 */
public interface IMElementChangedListener {
	/**
	 * Called with an event whose source is the IMElementDelta describing the change.
	 */
	public void elementChanged(MElementChangedEvent event);
}
