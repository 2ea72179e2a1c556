package com.alrarix.tools.ide.dbgmalloc.internal.ui.views;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisModelPresentation;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the sessions view, as the analysis model presentation gives them.
 */
public class SessionViewLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return AnalysisModelPresentation.getDefault().getText(element);
	}

	public Image getImage(Object element) {
		return AnalysisModelPresentation.getDefault().getImage(element);
	}
}
