package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.emf.parser.ILocationInfo;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Interface to the services required of a document to two-way edit the content
 * of its source and model variants.
 */
public interface ITwoWayDocument {
	EditingDomain getEditingDomain();

	EObject getModel();

	ILocationInfo getLocationInfo();

	/**
	 * The mode decides which side is edited and which one synchronize updates from it.
	 */
	SynchronizationMode getSynchronizationMode();

	void setSynchronizationMode(SynchronizationMode sync);

	void synchronize();
}
