package com.alrarix.tools.ide.common.sessions.core.events;

import java.util.EventListener;

/**
 * Called by QModelNode.fireNodeChangedEvent. Exceptions thrown here are logged and not passed on.
 */
public interface IQModelChangeListener extends EventListener {
	
	/**
	 * The event delivered.
	 * @param event The event delta.
	 */	
	public void qmodelChange(IQModelChangeEvent event);

}
