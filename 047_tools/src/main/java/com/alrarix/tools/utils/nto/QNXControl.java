/*
 * Maps control-event ids to display names through the parallel arrays control_ids and
 * control_strings, matched by index.
 */
package com.alrarix.tools.utils.nto;

public class QNXControl
{
	public static final String	CLASS_NAME			= "Control Events";	
	public static final int		CLASS_ID			= 0x01;
	
	public static final int		_CONTROL_TIME		= 1;
	
	public static int[]			control_ids 	= 
	{
		_CONTROL_TIME,
	};
	public static String[]		control_strings = 
	{
		"Time",
	};

	// function to change from ints to strings	
	public static String toString(int name)
	{
		for(int i = 0 ; i < control_ids.length ; i++ ) 
		{
			if(control_ids[ i ] == name) 
			{
				// An id whose index has no matching string also yields "Unknown".
				if(i < control_strings.length) 
				{
					return control_strings[i];
				}
				else
				{
					break;
				}
			}
		}
		return "Unknown";
	}
	
}
