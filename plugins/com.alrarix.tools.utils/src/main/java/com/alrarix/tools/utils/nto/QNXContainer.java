/*
 * Maps container-event ids to display names through the parallel arrays container_ids and
 * container_strings. toString returns the string at the matching index, or "Unknown" when the id
 * is absent or has no string.
 */
package com.alrarix.tools.utils.nto;

public class QNXContainer
{
	public static final String	CLASS_NAME			= "Container";	
	public static final int		CLASS_ID			= 5;
	
	public static final int		_CONTAINER		= 1;
	
	public static int[]			container_ids =
	{
		_CONTAINER
	};

	public static String[]		container_strings =
	{ 
		"Container"
	};

	// function to change from ints to strings	
	public static String toString (int name)
	{
		for(int i = 0; i < container_ids.length; i++) 
		{
			if(container_ids[i] == name) 
			{
				if (i < container_strings.length)
					return container_strings[i];
				else
					break;
			}
		}
		return "Unknown";
	}
}
