/*
 * Answers workbench action-filter tests for a target element. The "type" attribute matches the
 * name of the stored type number, and the "source" attribute matches "qconn" only when the
 * descriptor is a QConnDescriptor.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.utils.target.QConnDescriptor;

import org.eclipse.ui.IActionFilter;

public class TargetElementActionFilter implements IActionFilter 
	{
	int type;  // type must be 0 for system, 1 for process and 2 for thread
	Object descriptor;
	public TargetElementActionFilter(int type, Object descriptor) 
		{
		this.type=type;
		this.descriptor=descriptor;
		}
	public boolean testAttribute(Object target, String name, String value) 
		{
		// Type numbers other than 0, 1 and 2 give an empty name, which matches only an empty
		// value.
		if("type".equals(name))
			{
			 if(this.getTypeString(this.type).equals(value))
				return true;
			}
		else if("source".equals(name))
			{
			// The value is checked only for "qconn"; any other value, or another kind of
			// descriptor, gives false.
			if(descriptor instanceof QConnDescriptor)
				if("qconn".equals(value))
					return true;
			}
		return false;
		}

	public String getTypeString(int type) 
		{
		String string_type = "";
		switch (type) 
			{
			case 0:
				string_type="system";
				break;
			case 1:
				string_type="process";
				break;
			case 2:
				string_type="thread";
				break;
			}
		return string_type;
		}
	}
