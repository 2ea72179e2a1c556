package com.alrarix.tools.ide.coverage.internal.ui.views;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The tree of the Code Coverage Sessions view: model, sessions, projects, folders, files,
 * functions and lines.
 */
public class CoverageViewer extends TreeViewer {

	public CoverageViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}
}
