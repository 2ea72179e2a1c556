/*
 * Supplies the children of a coverage element to a deferred tree viewer: fetchDeferredChildren
 * passes all that the inherited getChildren returns for the given object to the collector in one
 * batch and then calls done, while isContainer answers from the wrapped element alone.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Fetches the children of a coverage element in a background job.
 */
public class CoverageDeferredWorkBenchAdapter extends CoverageWorkbenchAdapter implements IDeferredWorkbenchAdapter {
	private final ICoverageElement fElement;

	public CoverageDeferredWorkBenchAdapter(ICoverageElement element) {
		fElement = element;
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		collector.add(getChildren(object), monitor);
		collector.done();
	}

	public boolean isContainer() {
		return fElement instanceof ICoverageParent;
	}

	public ISchedulingRule getRule(Object object) {
		// A null rule means fetch jobs conflict with no other job.
		return null;
	}
}
