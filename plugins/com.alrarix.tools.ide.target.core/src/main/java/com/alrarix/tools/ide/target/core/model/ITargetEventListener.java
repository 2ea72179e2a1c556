package com.alrarix.tools.ide.target.core.model;

/**
 * ITargetEventListener notifies the target model when 
 * particular events occur. 
 * 
 * ITargetEventListeners are associated with an ITargetEventHandler. The handler
 * is responsible for sorting out what listeners are to receive what event and for how many targets.
 * 
 *  
 * 
 */

public interface ITargetEventListener {
	/**
	 * Events arrive batched in an array; the handler chooses which listeners receive which events.
	 */
	void handleTargetEvents(TargetEvent[] events);	
}
