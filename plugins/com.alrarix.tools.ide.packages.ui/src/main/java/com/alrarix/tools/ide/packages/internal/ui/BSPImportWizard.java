/*
 * Supplies the settings that SourceImportWizard asks for here: a localized title, a perspective
 * id, not source-only, and a required project prefix.
 */
package com.alrarix.tools.ide.packages.internal.ui;

public class BSPImportWizard extends SourceImportWizard {

	protected String getImportTitle() {
		return Messages.getString("BSPImportWizard.title"); //$NON-NLS-1$
	}
	
	protected String getPerspectiveId() {
		return "com.alrarix.tools.ide.BSPPerspective"; //$NON-NLS-1$
	}
	
	protected boolean isSourceOnly() { return false;}
	
	public boolean needsProjectPrefix() { return true;}

}
