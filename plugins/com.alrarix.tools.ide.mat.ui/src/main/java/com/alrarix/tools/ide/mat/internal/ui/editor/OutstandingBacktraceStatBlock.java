/*
 * A backtrace statistics block whose name and statistics come from the outstanding traces of the
 * element it is given. The constraints map is passed straight through to that element.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.model.IMElement;

import java.util.Map;

import org.eclipse.swt.widgets.Listener;

public class OutstandingBacktraceStatBlock extends BacktraceStatisticsBlock
		implements Listener {

	public OutstandingBacktraceStatBlock(AMATPage page) {
		super(page);
	}
	
	public String	getName() {
		return "Outstanding Backtraces";
	}
	
	protected IBacktraceStatistics	getBacktraceStatistics(IMElement melement, Map constraints) {
		return melement.getOutstandingTraceBacktraceStatistics(constraints);
	}

}
