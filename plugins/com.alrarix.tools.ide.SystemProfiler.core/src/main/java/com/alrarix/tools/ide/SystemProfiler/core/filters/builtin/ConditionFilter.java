/*
 * A filter modifier that accepts every selection and accessor, since isValid always returns true,
 * while modifyFilter leaves the filter definition as it is; its name and ID come from the
 * inherited adapter fields.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ConditionFilter extends FilterModifierAdapter {

    @Override
    public boolean isValid(AbstractEventAccessor accessor,
			   IStructuredSelection selection) {
        return true;       
    }

    @Override
    public void modifyFilter(ITraceFilterManager.TraceFilterDefinition fd, int state, 
			     AbstractEventAccessor accessor,
			     IStructuredSelection selection) {
        
    }
}
