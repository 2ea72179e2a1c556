package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms.BBTSectionPart;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;

import com.google.common.base.Supplier;

import org.eclipse.core.resources.IProject;

/**
 * What an SDK supplies to the descriptor editor and its quick fixes for a project: path
 * resolution, the configurations and assets helpers, page actions and the extra general part.
 */
public interface IBlackBerryTabletXMLHelper {

	enum PageKind {
		GENERAL, ASSETS
	}

	IPathResolver getPathResolver(Supplier<IProject> project);

	/**
	 * @return the helper, or null when the project has no configurations to keep in step
	 */
	IConfigurationsHelper getConfigurationsHelper(Supplier<IProject> project);

	IAssetsHelper getAssetsHelper(Supplier<IProject> project);

	Iterable<? extends IBlackBerryTabletXMLEditorAction> createEditorActions(Supplier<IProject> project, PageKind page);

	/**
	 * @return an extra part for the general page, or null
	 */
	BBTSectionPart createGeneralAdvancedPart(FormFactory factory, Supplier<IBlackBerryTabletSDKDescriptor> sdk);
}
