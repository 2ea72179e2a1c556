/*
 * Returns a single lazily created and initialized QNXTrimBarRenderer for trim bars tagged "QNXTop"
 * and reuses it on later requests; all other elements get the default workbench renderer.
 */
package com.alrarix.tools.ide.ui.e4;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;

public class QNXRendererFactory extends WorkbenchRendererFactory {
	private QNXTrimBarRenderer trimBarRenderer;
	
    @Override
	public AbstractPartRenderer getRenderer(MUIElement uiElement,
			Object parent) {
    	if (uiElement instanceof MTrimBar && uiElement.getTags().contains("QNXTop")) {
    		if (trimBarRenderer == null) {
    			trimBarRenderer = new QNXTrimBarRenderer();
        		initRenderer(trimBarRenderer);
    		}
    		return trimBarRenderer;
    	}
		return super.getRenderer(uiElement, parent);
	}

}
