/*
 * Holds the SystemProfilerProperties set for an Eclipse action. The set comes from the
 * two-argument constructor or later from init, which also sets the label text, and subclasses read
 * it through the protected field.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import org.eclipse.jface.action.Action;

public class SystemProfilerPropertiesAction extends Action
{
	//
	// Members
	//
	
	protected SystemProfilerProperties properties = null;
	
	//
	// Constructors
	//
	
	public SystemProfilerPropertiesAction()
	{		
	}

	public SystemProfilerPropertiesAction(String name, SystemProfilerProperties lProperties)
	{
		super(name);		
		properties = lProperties;
	}
	
	//
	// Public methods
	//

	public void init(String name, SystemProfilerProperties lProperties)
	{
		
		setText(name);
		properties = lProperties;
	}
	
}
