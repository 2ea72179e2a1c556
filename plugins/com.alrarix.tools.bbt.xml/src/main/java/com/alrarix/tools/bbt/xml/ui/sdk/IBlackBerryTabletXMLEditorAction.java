package com.alrarix.tools.bbt.xml.ui.sdk;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action an SDK contributes to a page of the descriptor editor.
 */
public interface IBlackBerryTabletXMLEditorAction {

	enum ActionKind {
		RUN, DEBUG, EXPORT_RELEASE_BUILD, OTHER
	}

	ActionKind getKind();

	String getLabel();

	String getTooltip();

	/**
	 * @return the action's image, or null
	 */
	ImageDescriptor getImageDescriptor();

	void run();
}
