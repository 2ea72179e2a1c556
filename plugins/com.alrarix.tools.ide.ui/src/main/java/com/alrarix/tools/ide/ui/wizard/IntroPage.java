/*
 * First page of the wizard when several page types are registered. It shows one radio button per
 * page, labelled with that page's title and carrying the page as its data, with the first button
 * selected. The wizard asks this page for the next page, and it answers with the page behind the
 * selected button.
 */
package com.alrarix.tools.ide.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IntroPage extends AbstractConfigureSDKPlatformWizardPage {

	public static final String NAME = "Intro"; //$NON-NLS-1$

	/**
	 * Radio buttons in the same order as pages; the one at index 0 is selected initially.
	 */
	private ArrayList<Button> buttons;
	private List<AbstractConfigureSDKPlatformWizardPage> pages;

	public IntroPage(List<AbstractConfigureSDKPlatformWizardPage> _pages) {
		super(NAME, "SDK Platform Creation"); //$NON-NLS-1$
		pages = _pages;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		composite.setLayout(new GridLayout(2, false));

		setPageComplete(false);

		// Add label for description
		Label description = new Label(composite, SWT.WRAP);
		description.setText("How would you like to create your SDK platform?"); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = WIDTH_HINT;
		gd.horizontalSpan = 2;
		description.setLayoutData(gd);

		buttons = new ArrayList<Button>();
		for (AbstractConfigureSDKPlatformWizardPage page : pages) {
			createOption(page);
		}

		if (buttons.size() > 0) {
			buttons.get(0).setSelection(true);
		}

		createVerticalFillSpacer(composite, 2);

		// Marked complete once the options exist, because one option is preselected whenever at
		// least one page is registered.
		setPageComplete(true);
	}

	@Override
	public AbstractConfigureSDKPlatformWizardPage getNextPage() {

		for (Button button : buttons) {
			if (button.getSelection()) {
				// The data set in createOption is the page object itself.
				return (AbstractConfigureSDKPlatformWizardPage) button.getData();
			}
		}
		// Reached only when no button is selected, for example when the page list is empty.
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	@Override
	public boolean isPageComplete() {
		// Always complete, so the dialog never blocks Next on this page.
		return true;
	}

	private Button createOption(AbstractConfigureSDKPlatformWizardPage page) {

		// Add spacer
		createVerticalSpacer(composite, 3);

		Button button = new Button(composite, SWT.RADIO);
		button.setData(page);
		button.setText(page.getTitle());
		button.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		buttons.add(button);

		return button;
	}

}
