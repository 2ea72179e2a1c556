/*
 * Keeps the parent's three dialog-opening methods unchanged and only swaps the XML helper for a
 * BBTNativeSDKEditorHelper built from the given shell provider.
 */
package com.alrarix.tools.ide.bbt.internal.ui;

import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;
import com.alrarix.tools.ide.bbt.internal.ui.helpers.BBTNativeSDKEditorHelper;

import org.eclipse.jface.window.IShellProvider;

public class BBTNativeSDKUIProvider extends BBTDefaultSDKUIProvider
{

	@Override
	public IBlackBerryTabletXMLHelper getBlackBerryTabletXMLHelper(IShellProvider shellProvider)
	{
		return new BBTNativeSDKEditorHelper(shellProvider);
	}
}
