package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.ObservablesManager;
import org.eclipse.emf.databinding.EMFDataBindingContext;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Details page of one model object: a section per property category, each with a widget per
 * property, bound to the object through the editing domain.
 */
public class EObjectDetailsPage extends AbstractFormPart implements IDetailsPage {
	private final EditingDomain domain;
	private final EObject object;
	private final ObservablesManager observablesManager = new ObservablesManager();
	private EMFDataBindingContext bindingContext;

	public EObjectDetailsPage(EditingDomain domain, EObject object) {
		this.domain = domain;
		this.object = object;
	}

	public void createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section contents = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		contents.setText("Properties");
		contents.setDescription(object.eClass().getName());
		contents.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		Composite client = toolkit.createComposite(contents);
		client.setLayout(new GridLayout(1, false));
		contents.setClient(client);

		bindingContext = new EMFDataBindingContext();
		WidgetFactory factory = new WidgetFactory(domain, observablesManager, bindingContext, client, toolkit);
		Map<String, List<IItemPropertyDescriptor>> categories = factory.getCategorizedProperties(object);
		for (Map.Entry<String, List<IItemPropertyDescriptor>> next : categories.entrySet()) {
			// The null category holds the uncategorized properties: alone it is the only section,
			// beside others it is the advanced one.
			String title = next.getKey() != null ? next.getKey() : (categories.size() == 1 ? "Properties" : "Advanced");
			Composite section = factory.createSection(client, toolkit, title, true);
			for (IItemPropertyDescriptor property : next.getValue()) {
				factory.createWidget(section, object, property);
			}
		}
	}

	/**
	 * Does nothing: each page shows one object, chosen by the details provider.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {}

	@Override
	public void dispose() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		observablesManager.dispose();
		super.dispose();
	}
}
