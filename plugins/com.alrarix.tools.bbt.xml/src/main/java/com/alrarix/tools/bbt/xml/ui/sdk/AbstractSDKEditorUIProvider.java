package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.ui.sdk.AbstractSDKUIProvider;

import org.eclipse.jface.window.IShellProvider;

/**
 * An SDK UI provider that also supplies the descriptor editor's helper.
 */
public abstract class AbstractSDKEditorUIProvider extends AbstractSDKUIProvider {

	/**
	 * @param shellProvider
	 *            the provider of the shell the helper's dialogs are parented to
	 */
	public abstract IBlackBerryTabletXMLHelper getBlackBerryTabletXMLHelper(IShellProvider shellProvider);
}
