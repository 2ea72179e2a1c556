package com.alrarix.tools.ide.common.sessions.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;

/**
 *
 * Container for model change event for a given node.
 *
 */
public interface IQModelChangeEvent {

	/**
	 * Returns the source of this event
	 */
	public Object getSource();
	
	/**
	 * Returns changed model node for this event
	 */
	public IQModelNode getNode();

	/**Returns IQModelDelta describing changes
	 * 
	 * @return IQModelDelta
	 */
	public IQModelDelta getDelta();

}
