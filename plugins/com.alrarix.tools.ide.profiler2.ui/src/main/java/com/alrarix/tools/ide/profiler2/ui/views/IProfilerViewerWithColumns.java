/*
 * Exposes a viewer's column manager without the full IProfViewer contract.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;

public interface IProfilerViewerWithColumns {

	ViewColumnManager getColumnManager();

}
