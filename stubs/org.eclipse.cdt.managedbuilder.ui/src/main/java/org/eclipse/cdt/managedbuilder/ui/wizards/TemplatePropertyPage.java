/*
 * Stand-in for CDT's template input pages (CDT is not served): one page of a project template's
 * property-group, a text field per property (label, description, default); its values go to the
 * template under the properties' ids.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class TemplatePropertyPage extends WizardPage implements IWizardDataPage {
	private final Element group;
	private final Map<String, Text> fields = new LinkedHashMap<>();
	private IWizardPage nextPage;

	TemplatePropertyPage(Element group) {
		super(group.getAttribute("id"), group.getAttribute("label"), null); //$NON-NLS-1$ //$NON-NLS-2$
		this.group = group;
		setDescription(group.getAttribute("description")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"property".equals(((Element) n).getTagName())) //$NON-NLS-1$
				continue;
			Element property = (Element) n;
			new Label(composite, SWT.NONE).setText(property.getAttribute("label") + ':'); //$NON-NLS-1$
			Text text = new Text(composite, SWT.BORDER);
			text.setText(property.getAttribute("default")); //$NON-NLS-1$
			text.setToolTipText(property.getAttribute("description")); //$NON-NLS-1$
			GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
			fields.put(property.getAttribute("id"), text); //$NON-NLS-1$
		}
		setControl(composite);
	}

	/** The values entered; none before the page is shown (the template keeps its defaults). */
	@Override
	public Map<String, String> getPageData() {
		Map<String, String> result = new HashMap<>();
		fields.forEach((id, text) -> result.put(id, text.getText()));
		return result;
	}

	@Override
	public void setNextPage(IWizardPage page) {
		nextPage = page;
	}

	@Override
	public IWizardPage getNextPage() {
		return nextPage;
	}
}
