/*
 * Base of the model events; the EventObject constructor rejects a null source with
 * IllegalArgumentException.
 */
package com.alrarix.tools.ide.builder.core.events;

import java.util.EventObject;

public class BuilderModelEvent extends EventObject {
	static final long serialVersionUID	= 397673598764987953L;

	public BuilderModelEvent(Object source) { super(source); }
}
