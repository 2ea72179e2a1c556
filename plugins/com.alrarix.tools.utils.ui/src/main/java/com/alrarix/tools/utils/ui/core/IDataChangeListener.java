/*
 * Callback contract for listeners told that some data's state changed.
 */
package com.alrarix.tools.utils.ui.core;

import java.util.EventListener;
import java.util.EventObject;

public interface IDataChangeListener extends EventListener {
	void stateChanged(EventObject event);
}
