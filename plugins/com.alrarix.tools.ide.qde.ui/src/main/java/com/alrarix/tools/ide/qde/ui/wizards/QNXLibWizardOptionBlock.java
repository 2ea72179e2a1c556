package com.alrarix.tools.ide.qde.ui.wizards;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.pages.LibraryBlock;

import org.eclipse.cdt.ui.dialogs.ICOptionContainer;

/**
 * The option dialog blocks used in the QNX project wizard.
 * For creating lib projects
 *
 */
public class QNXLibWizardOptionBlock extends QNXWizardOptionBlock {
  	public QNXLibWizardOptionBlock(IMakeInfo makeInfo, ICOptionContainer parent) {
  		super(makeInfo, parent);
  	}

	/**
	 * Added before the base tabs so the Library tab comes first.
	 */
	protected void addTabs() {
		addTab(new LibraryBlock(fMakeInfo));
		
		super.addTabs();
	}
}
