/*
 * Property sheet page whose root entry lists the attributes of the editor's trace event provider.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class SystemProfilerPropertySheetPage extends PropertySheetPage {

	public SystemProfilerPropertySheetPage(SystemProfilerEditor editor) {
		// If the editor has no provider yet, the root entry is set later, once the UI model
		// becomes available and the part then yields a provider. If the part still has no provider
		// at that point, the page keeps its default root entry.
		ITraceEventProvider provider = (ITraceEventProvider) editor.getAdapter(ITraceEventProvider.class);
		if(provider == null) {
			SystemProfilerEditorUIModel.getUIModel(editor, new SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener() {
				public void modelAvailable(IWorkbenchPart part, SystemProfilerEditorUIModel model) {
					ITraceEventProvider lprovider = part.getAdapter(ITraceEventProvider.class);
					if(lprovider != null)
						updateEntry(lprovider);
				}
			});
		} else
			updateEntry(provider);
	}

	protected void updateEntry(ITraceEventProvider provider) {
		TraceEventProviderPropertySheetEntry entry = new TraceEventProviderPropertySheetEntry(
				provider, null);
		setRootEntry(entry);
	}

}
