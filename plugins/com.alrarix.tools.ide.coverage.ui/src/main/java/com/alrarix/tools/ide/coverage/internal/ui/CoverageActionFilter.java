/*
 * Decides whether report-generation actions are shown for a coverage element. testAttribute
 * returns true only for the report-generation filter name and value pair, and only when the target
 * is a session, resource or function element. Every other attribute test returns false.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.ui.IActionFilter;

public class CoverageActionFilter implements IActionFilter {
	public CoverageActionFilter() {
		super();
	}

	public boolean testAttribute(Object target, String name, String value) {
		boolean showActions = false;
		if (target instanceof ICoverageElement && name.equals("CoverageReportGenerateActionFilter") && value.equals("supportsReportGeneration")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Being an ICoverageElement is not enough here, because any other element kind leaves
			// showActions false.
			if(target instanceof ICoverageSession || target instanceof ICoverageResource || target instanceof ICoverageFunction){			
				showActions = true;
			}
		}
		return showActions;
	}
}
