package com.alrarix.tools.ide.coverage.internal.ui.views;

import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Labels and images of the coverage elements, as their workbench adapter
 * (CoverageWorkbenchAdapter) gives them.
 */
public class CoverageLabelProvider extends WorkbenchLabelProvider {
}
