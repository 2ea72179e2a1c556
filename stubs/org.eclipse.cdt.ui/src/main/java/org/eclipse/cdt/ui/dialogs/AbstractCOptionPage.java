/*
 * Stand-in for CDT's AbstractCOptionPage (CDT is not served): the base of C/C++ option pages.
 */
package org.eclipse.cdt.ui.dialogs;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractCOptionPage extends DialogPage implements ICOptionPage {
	private boolean valid = true;
	protected ICOptionContainer fContainer;

	protected AbstractCOptionPage() {
		super();
	}

	protected AbstractCOptionPage(String title) {
		super(title);
	}

	protected AbstractCOptionPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	public void setContainer(ICOptionContainer container) {
		fContainer = container;
	}

	protected ICOptionContainer getContainer() {
		return fContainer;
	}

	protected void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	public boolean isValid() {
		return valid;
	}
}
