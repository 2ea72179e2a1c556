/*
 * Builds trim bar widgets with the standard trim bar renderer, then swaps the resulting
 * composite's layout for a QNXTrimBarLayout, which needs the injected model service to find the
 * active perspective of the bar's window.
 */
package com.alrarix.tools.ide.ui.e4;

import jakarta.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimBarRenderer;
import org.eclipse.swt.widgets.Composite;

/**
 * This class ensures that a TrimBar use the special QNXTrimBarLayout when displaying.
 */
public class QNXTrimBarRenderer extends TrimBarRenderer {
	
	@Inject
	EModelService modelService;

	@Override
	public Object createWidget(MUIElement element, Object parent)
	{
		Composite widget = (Composite) super.createWidget(element, parent);
		widget.setLayout(new QNXTrimBarLayout(true, modelService));
		return widget;
	}
}
