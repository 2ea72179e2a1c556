/*
 * Callback interface whose one method receives a QPropertiesChangeEvent.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

public interface IQPropertiesChangeListener {
	
	public void propertyChanged(QPropertiesChangeEvent event);
	
}
