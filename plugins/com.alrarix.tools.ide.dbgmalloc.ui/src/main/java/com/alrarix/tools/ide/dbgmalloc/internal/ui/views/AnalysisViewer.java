package com.alrarix.tools.ide.dbgmalloc.internal.ui.views;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The tree viewer of the analysis sessions view.
 */
public class AnalysisViewer extends TreeViewer {

	public AnalysisViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		setUseHashlookup(true);
	}
}
