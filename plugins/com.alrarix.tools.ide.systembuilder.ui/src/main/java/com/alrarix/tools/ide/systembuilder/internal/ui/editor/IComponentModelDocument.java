package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Document backed by a component model; the form page reads its editing domain and SystemModel
 * root.
 */
public interface IComponentModelDocument {

	/**
	 * Obtains the model's editing domain.
	 * 
	 * @return the document's editing domain
	 */
	EditingDomain getEditingDomain();

	/**
	 * Obtains the model's component model root element.
	 * 
	 * @return the component model
	 */
	SystemModel getComponentModel();

}
