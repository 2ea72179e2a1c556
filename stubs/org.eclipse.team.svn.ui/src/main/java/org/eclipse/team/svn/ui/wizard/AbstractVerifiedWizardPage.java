/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.wizard.AbstractVerifiedWizardPage: a page
 * complete while the verifiers of its fields report no error.
 */
package org.eclipse.team.svn.ui.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.ui.verifier.AbstractFormattedVerifier;

public abstract class AbstractVerifiedWizardPage extends WizardPage {

	private final Map<Control, AbstractFormattedVerifier> verifiers = new LinkedHashMap<Control, AbstractFormattedVerifier>();

	public AbstractVerifiedWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected abstract Composite createControlImpl(Composite parent);

	@Override
	public void createControl(Composite parent) {
		setControl(createControlImpl(parent));
	}

	protected void attachTo(final Control control, AbstractFormattedVerifier verifier) {
		verifiers.put(control, verifier);
		if (control instanceof Text) {
			((Text) control).addModifyListener(e -> validateControl(control));
		}
	}

	/**
	 * Runs every verifier and shows the first error, or else the first warning.
	 */
	protected void validateControl(Control control) {
		String error = null;
		String warning = null;
		for (Map.Entry<Control, AbstractFormattedVerifier> next : verifiers.entrySet()) {
			if (error == null) {
				error = next.getValue().getErrorMessage(next.getKey());
			}
			if (warning == null) {
				warning = next.getValue().getWarningMessage(next.getKey());
			}
		}
		setErrorMessage(error);
		setMessage(warning, WARNING);
		setPageComplete(error == null);
	}
}
