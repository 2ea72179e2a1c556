package com.alrarix.tools.ide.qde.ui.sourcelookup;

import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.sourcelookup.SourceLookupDialog;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditor;
import org.eclipse.jface.window.Window;

/**
 * Source-not-found editor of the analysis tools: the source lookup path edited is the one of the
 * tool's session, and the source editor is opened again once it changed.
 */
@SuppressWarnings("restriction")
public abstract class ToolsSourceNotFoundEditor extends CommonSourceNotFoundEditor {

	/**
	 * @return the source locator of the tool's session, or null when there is none
	 */
	public abstract ISourceLocator getSourceLocator();

	/**
	 * Opens the source editor of the artifact again.
	 */
	protected abstract void reopenSourceEditor();

	@Override
	protected void editSourceLookupPath() {
		ISourceLocator locator = getSourceLocator();
		if (locator instanceof ISourceLookupDirector) {
			SourceLookupDialog dialog = new SourceLookupDialog(getSite().getShell(), (ISourceLookupDirector) locator);
			if (dialog.open() == Window.OK) {
				reopenSourceEditor();
			}
		}
	}
}
