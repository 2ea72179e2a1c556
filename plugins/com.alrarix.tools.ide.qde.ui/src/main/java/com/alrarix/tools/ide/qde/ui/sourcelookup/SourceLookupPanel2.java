package com.alrarix.tools.ide.qde.ui.sourcelookup;

import org.eclipse.debug.internal.ui.sourcelookup.SourceLookupPanel;

/**
 * The source lookup panel of the launch dialog, for a source lookup director that belongs to no
 * launch configuration (a tool session): applying writes the edited containers to the director.
 */
@SuppressWarnings("restriction")
public class SourceLookupPanel2 extends SourceLookupPanel {

	public void performApply() {
		performApply(null);
	}
}
