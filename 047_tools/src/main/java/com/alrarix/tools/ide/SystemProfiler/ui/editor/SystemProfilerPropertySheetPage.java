/*
 * Property sheet page whose root entry wraps the event provider of the stack active at
 * construction, with a null name, so the provider's attributes appear as child rows.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.ui.views.properties.PropertySheetPage;

public class SystemProfilerPropertySheetPage extends PropertySheetPage {
	SystemProfilerEditor fSPEditor;
	public SystemProfilerPropertySheetPage(SystemProfilerEditor editor) {
		fSPEditor = editor;
		setRootEntry(new TraceEventProviderPropertySheetEntry(fSPEditor.getActiveStack().getPaneInfo().getEventProvider(),null));
	}

}
