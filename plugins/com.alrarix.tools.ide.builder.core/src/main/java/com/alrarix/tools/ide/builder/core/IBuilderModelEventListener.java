/*
 * Single-method callback contract for receiving builder model events.
 */
package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;

public interface IBuilderModelEventListener {
	public void handleEvent(BuilderModelEvent event);
}
