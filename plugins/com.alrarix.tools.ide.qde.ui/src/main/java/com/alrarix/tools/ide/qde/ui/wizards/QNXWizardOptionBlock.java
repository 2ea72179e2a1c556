/*
 * Builds the tab folder for the project wizard. addTabs adds, in order, variants, project
 * references, make settings, error parsers, and tool chain and build options. The variant and
 * options blocks share fMakeInfo and one ChangeObservable, so a change in one can be seen by the
 * other. QNXLibWizardOptionBlock adds its library tab first and then calls this method, so its tab
 * comes before all of these.
 */
package com.alrarix.tools.ide.qde.ui.wizards;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.internal.ui.pages.ChangeObservable;
import com.alrarix.tools.ide.qde.internal.ui.pages.OptionsBlock;
import com.alrarix.tools.ide.qde.internal.ui.pages.QdeErrorParserBlock;
import com.alrarix.tools.ide.qde.internal.ui.pages.VariantBlock;

import org.eclipse.cdt.make.ui.dialogs.SettingsBlock;
import org.eclipse.cdt.ui.dialogs.ICOptionContainer;
import org.eclipse.cdt.ui.dialogs.ReferenceBlock;
import org.eclipse.cdt.ui.dialogs.TabFolderOptionBlock;

/**
 * The option dialog blocks used in the QNX  wizard.
 *
 */
public class QNXWizardOptionBlock extends TabFolderOptionBlock {
	protected IMakeInfo fMakeInfo;

	/**
	 * One instance per block, given only to the variant and options tabs.
	 */
	private ChangeObservable changeNotifier = new ChangeObservable();
	
  	public QNXWizardOptionBlock(IMakeInfo makeInfo, ICOptionContainer parent) {
  		super(parent);
  		fMakeInfo = makeInfo;
  	}

	protected void addTabs() {
		//Variants
		VariantBlock variantBlock = new VariantBlock(fMakeInfo, false);
		variantBlock.setChangeNotifier(changeNotifier);
		addTab(variantBlock);

		//Project Reference
		addTab(new ReferenceBlock());

		//Settings
		SettingsBlock settingsBlk = new SettingsBlock(QdeCorePlugin.getDefault().getPluginPreferences(), "com.alrarix.tools.ide.qde.core.cbuilder");  //$NON-NLS-1$
		// The tab icon comes from the UI plugin's image registry.
		settingsBlk.setImageDescriptor(QdeUiPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_BUILD_C"));  //$NON-NLS-1$
		addTab(settingsBlk);

		//Error Parsers
		addTab(new QdeErrorParserBlock(QdeCorePlugin.getDefault().getPluginPreferences()));

		//Tool Chain & Build Options
		OptionsBlock optionsBlock = new OptionsBlock(fMakeInfo);
		optionsBlock.setChangeNotifier(changeNotifier);
		addTab(optionsBlock);
        
	}
}
