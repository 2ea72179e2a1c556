/*
 * Contract for one profiler display mode. It takes a DataHolder through updateData, exposes its
 * control, viewer, data, value provider and column manager, and reports through isApplicable
 * whether it can show a given URI. It is also disposable and a selection provider.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ValueProvider;
import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.services.IDisposable;

public interface IProfViewer extends IDisposable, ISelectionProvider {

	void contributeToActionBars();

	void updateData(DataHolder data);

	Control getControl();

	void createControl(Composite parent);

	DataHolder getData();

	ValueProvider getValueProvider();

	IProfilerURI getProfilerURI();

	Viewer getViewer();

	void runSearch(SearchContext context);

	ViewColumnManager getColumnManager();

	boolean isApplicable(IProfilerURI uri);
	
}
