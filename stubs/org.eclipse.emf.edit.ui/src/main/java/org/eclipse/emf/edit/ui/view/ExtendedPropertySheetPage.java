/*
 * Stand-in for org.eclipse.emf.edit.ui.view.ExtendedPropertySheetPage of EMF Edit UI, which no
 * registry serves: a plain property sheet page of an editing domain.
 */
package org.eclipse.emf.edit.ui.view;

import java.util.List;

import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class ExtendedPropertySheetPage extends PropertySheetPage {

	protected AdapterFactoryEditingDomain editingDomain;

	public ExtendedPropertySheetPage(AdapterFactoryEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	/**
	 * Called to show objects in the editor's viewer; the editor overrides it.
	 */
	public void setSelectionToViewer(List<?> selection) {
		// nothing to do by default
	}
}
