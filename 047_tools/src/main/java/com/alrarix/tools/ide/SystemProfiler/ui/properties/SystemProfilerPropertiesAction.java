/*
 * JFace action that carries a SystemProfilerProperties object. The text and properties can be
 * given to the constructor or later through init; the no-argument constructor leaves properties
 * null until init is called.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import org.eclipse.jface.action.Action;

public class SystemProfilerPropertiesAction extends Action {

	protected SystemProfilerProperties properties;

	public SystemProfilerPropertiesAction() {
		super();
		properties = null;
	}

	public SystemProfilerPropertiesAction(String text, SystemProfilerProperties properties) {
		super(text);
		this.properties = properties;
	}
	
	public void init(String text, SystemProfilerProperties properties) {
		setText(text);
		this.properties = properties;
	}
}
