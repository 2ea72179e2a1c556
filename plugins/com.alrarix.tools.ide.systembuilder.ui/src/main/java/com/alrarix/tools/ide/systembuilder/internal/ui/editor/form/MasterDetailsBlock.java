package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A master part and a details part that the caller places in composites of its own choosing,
 * unlike the forms MasterDetailsBlock, which lays both into one sash. The details part shows the
 * page that the details provider gives for the selection fired by the master part.
 */
public abstract class MasterDetailsBlock {
	private IDetailsPageProvider detailsProvider;
	private DetailsPart detailsPart;

	public abstract void createMasterPart(IManagedForm managedForm, Composite parent);

	public void setDetailsProvider(IDetailsPageProvider detailsProvider) {
		this.detailsProvider = detailsProvider;
	}

	/**
	 * Must be called after setDetailsProvider.
	 */
	public void createDetailsPart(IManagedForm managedForm, Composite parent) {
		Composite details = managedForm.getToolkit().createComposite(parent);
		details.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		details.setLayout(layout);

		detailsPart = new DetailsPart(managedForm, details, 0);
		detailsPart.setPageProvider(detailsProvider);
		managedForm.addPart(detailsPart);
	}

	public DetailsPart getDetailsPart() {
		return detailsPart;
	}
}
