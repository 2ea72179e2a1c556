/*
 * Base for filter modifiers. It holds a display name and ID that start as placeholder values and
 * are replaced through initialize. It accepts any selection by default and gives subclasses a
 * helper that keeps only leaf trace elements.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class FilterModifierAdapter implements IFilterModifier {
    protected String fName;
    protected String fID;
	
    public FilterModifierAdapter() {
	// Sets the placeholders "Undefined" and "undefined" so that getName and getID return non-null
	// values before initialize is called.
	SystemProfilerAdapter();
    }

    public void SystemProfilerAdapter() {
	fName = "Undefined";
	fID = "undefined";
    }

    public void initialize(String name, String id) {
	fName = name;
	fID = id;
    }

    public String getName() {
	return fName;
    }

    public String getID() {
	return fID;
    }

    public boolean isValid(AbstractEventAccessor accessor, IStructuredSelection selection) {
	return true;
    }

    /**
     * Return the children only
     */
    protected  ITraceElement[] getChildrenOnly(ITraceElement [] elements) {
	// The HashSet drops repeated elements and does not keep the input order; an empty input gives
	// an empty array.
	Set childrenOnly = new HashSet();
	for (int i = 0; i < elements.length; i++) {
	    if (elements[i].getChildren().length == 0) childrenOnly.add(elements[i]);
	}
	return (ITraceElement [])childrenOnly.toArray(new ITraceElement[childrenOnly.size()]);
    }
}
