/*
 * Pairs one IMemoryEvent with an int kind code and the IMSession it comes from.
 */
package com.alrarix.tools.ide.mat.core.model;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

/**
 * Interface describing event change deltas
 */
public interface IMEventDelta {

	public int getKind();

	public IMemoryEvent getEvent();
	
	public IMSession getSession();

}
