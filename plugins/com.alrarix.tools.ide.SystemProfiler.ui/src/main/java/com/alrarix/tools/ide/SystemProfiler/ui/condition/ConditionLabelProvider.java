/*
 * Renders trace event conditions as text for a table whose columns are configurable.
 * fConfiguredElements maps each column position to one of four column kinds, and both
 * getColumnHeaders and getColumnText go through that mapping. Event column text comes from a name
 * interpreter created in setEventProvider, which must be called before a specific event class is
 * shown. The Elements, Event and Data columns need the concrete TraceEventCondition; any other
 * ITraceEventCondition shows blank there.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;

import java.util.Properties;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ConditionLabelProvider extends LabelProvider implements ITableLabelProvider
{
	
	public static final int CONDITION_NAME = 0;
	public static final int CONDITION_ELEMENTS = 1;
	public static final int CONDITION_EVENT = 2;
	public static final int CONDITION_DATA = 3;
	/**
	 * Indexed by the column-kind constants above.
	 */
	final String[] header_names = {
			"Name",
			"Elements",
			"Event",
			"Data"
	};
	
	/**
	 * Column position to column kind, for example {0, 2} shows Name then Event.
	 */
	int[] fConfiguredElements;
	ITraceEventProvider fEventProvider;
	ITraceEventNameInterpreter fNameInterpreter;
	
	public ConditionLabelProvider()
	{
		super();
		// By default there is one column holding 0, the Name kind.
		fConfiguredElements = new int[1];
	}
	
	public ConditionLabelProvider(int [] headers)
	{
		this();
		// The caller's array is used as given.
		fConfiguredElements = headers;
	}
	
	public void setEventProvider(ITraceEventProvider provider)
	{
		fEventProvider = provider;
		// Expects a non-null provider; the interpreter is built once here from its event
		// properties.
		fNameInterpreter = fEventProvider.createTraceEventNameInterpreter( fEventProvider.getEventPropertiesContainer() );
	}
	
	public String[] getColumnHeaders()
	{
		String [] ret = new String[fConfiguredElements.length];
		for (int i = 0; i < ret.length; i++)
		{
			// Kinds past the header table show "??", for example {0, 2, 7} gives "Name", "Event",
			// "??".
			if (fConfiguredElements[i] >= header_names.length)
			{
				// broken
				ret[i] = "??";
			}
			else
			{
				ret[i] = header_names[fConfiguredElements[i]];
			}
		}
		
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		// no icon
		return null;
	}

	public String getText(Object element)
	{
		if ( element instanceof ITraceEventCondition)
		{
			return ((ITraceEventCondition)element).getConditionName();
		}
		
		return super.getText(element);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex)
	{
		if (!(element instanceof ITraceEventCondition))
		{
			return super.getText(element);
		}
		
		ITraceEventCondition sc = (ITraceEventCondition)element;
		TraceEventCondition tc;
		try
		{
			// A condition of another type throws here and leaves tc null, which blanks the
			// type-specific columns.
			tc = (TraceEventCondition)element;
		}
		catch(Exception e)
		{
			tc = null;
		}
		
		// A position outside the configured array maps to -1. That value, like any kind of 4 or
		// more, matches no case and yields "".
		int column = (columnIndex >= 0 && columnIndex < fConfiguredElements.length) ? fConfiguredElements[columnIndex] : -1;
		switch (column)
		{
			case CONDITION_NAME:
			{
				return sc.getConditionName();
			}
			case CONDITION_ELEMENTS:
			{
				if (tc == null)
					return "";
				
				String [] ids = tc.getTraceElementIDs();
				// Null ids means the condition covers all elements; {"a", "b"} becomes "a, b", and
				// an empty array gives "".
				if (ids == null)
					return "All Elements";
				
					
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ids.length; i++)
				{
					if (i != 0)
						sb.append(", ");
					sb.append(ids[i]);
				}
				
				return sb.toString();
			}
			case CONDITION_EVENT:
			{
				if (tc == null)
					return "";
				
				int evclass = tc.getTraceEventClass();
				int evcode = tc.getTraceEventCode();
				
				// -1 matches every class / every code
				if (evclass == -1)
					return "All Events";
				else if (evcode == -1)
					return "All " + fNameInterpreter.getClassString(evclass) + " events";
				
				return fNameInterpreter.getClassString(evclass) + " " + fNameInterpreter.getEventString(evclass, evcode);
			}
			case CONDITION_DATA:
			{
				// Blank when there is no concrete condition or it carries no properties.
				Properties prop = (tc == null ? null : tc.getConditionProperties());
				if (prop == null)
					return "";

				StringBuffer buffer = new StringBuffer("Hey fill me in");
				
				return buffer.toString();
			}
		}
		
		return "";
	}
}
