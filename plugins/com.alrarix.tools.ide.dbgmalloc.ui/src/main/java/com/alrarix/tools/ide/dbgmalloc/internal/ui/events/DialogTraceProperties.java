package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.widgets.Shell;

/**
 * Properties of a trace marker: adds its allocation type, pointer and size.
 */
public class DialogTraceProperties extends DialogMarkerProperties {

	public DialogTraceProperties(Shell parentShell) {
		super(parentShell);
	}

	protected void createAttributesArea(ConcreteMarker row) {
		addRow(Messages.getString("traceType.allocationType"), row.getAllocationType()); //$NON-NLS-1$
		addRow(Messages.getString("description.address"), new FieldAddress().getValue(row)); //$NON-NLS-1$
		addRow(Messages.getString("description.size"), new FieldSize().getValue(row)); //$NON-NLS-1$
	}
}
