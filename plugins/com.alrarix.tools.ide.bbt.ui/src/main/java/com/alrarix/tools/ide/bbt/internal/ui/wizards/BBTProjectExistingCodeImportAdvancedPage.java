/*
 * Builds a wizard page where a checkbox switches between the workspace SDK selection and an
 * explicit install picked in a selection block, recording the choice in the shared project
 * descriptor. The checkbox callback and the block's listener both set the target SDK the same way:
 * the selected install while the block is enabled, otherwise null.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.ui.DetailedInstallSelectionBlock;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The "advanced" wizard page, letting the user choose the platform SDK
 * to build the imported project with.
 */
public class BBTProjectExistingCodeImportAdvancedPage extends WizardPage {
	private final NewProjectDescriptor desc;

	public BBTProjectExistingCodeImportAdvancedPage(NewProjectDescriptor desc) {
		super("advanced", "Additional Build Options", null); //$NON-NLS-1$ //$NON-NLS-2$
		this.desc = desc;
		setDescription("Choose the platform SDK to build the project with.");
	}

	@Override
	public void createControl(Composite parent) {
		UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
		Composite isbParent = factory.composite(1);

		final DetailedInstallSelectionBlock isb = new DetailedInstallSelectionBlock();

		factory.checkbox("Use workspace SDK selection", true, new Block<Boolean>() { //$NON-NLS-1$
			@Override
			public void apply(Boolean input) {
				// A checked box means the workspace selection is used, so the block is disabled;
				// unchecking enables it, and the descriptor then gets the currently selected
				// install.
				isb.setEnabled(!input);
				desc.setTargetSDK(isb.isEnabled() ? isb.getSelectedInstall() : null);

			}});

		isb.createContents(isbParent);
		// Starts disabled to match the checkbox's initial checked state.
		isb.setEnabled(false);
		isb.addListener(new Listener() {
			public void handleEvent(Event event) {
				desc.setTargetSDK(isb.isEnabled() ? isb.getSelectedInstall() : null);

			}});
		
		setControl(factory.pop());

		// The page is complete from the start because a null target SDK, meaning the workspace
		// selection, is an accepted choice.
		setPageComplete(true);
	}
}
