package com.alrarix.tools.bbt.xml.ui.sdk;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * An assets helper that also supplies label providers for the assets' files.
 */
public interface IAssetsUIHelper extends IAssetsHelper {

	Iterable<? extends ILabelProvider> getAssetLabelProviders();
}
