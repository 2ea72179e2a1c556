package com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Contributed through the FilterModifier extension point; the declared type attribute decides
 * whether it applies to elements, events or both.
 */
public interface IFilterModifier {
	 
     /**
      * Get the filter modifier UI  label
      */
	 public String getName();

     /**
      *  Get the filter modifier ID
      */
	 public String getID();
	 
     /**
      * Called by the filter engine to know if the current filter modifier 
      * can be applied on the current selection
      * 
      * @param accessor
      * @return boolean - <code>true</code> if the action can be applied on the current selection
      *                   <code>false</code> otherwise
      */
	 public boolean isValid(AbstractEventAccessor accessor, IStructuredSelection selection);
	 
     /**
      * Modify the content of the filter, called by the filter engine
      * 
      * @param fd             - current filter definition
      * @param filterModifier - additional attribute of the filter modifier
      * @param accessor       - current accessor
      * @param selection      - current selection 
      */
	 public void modifyFilter(ITraceFilterManager.TraceFilterDefinition fd, int filterModifier, AbstractEventAccessor accessor, IStructuredSelection selection);
}
