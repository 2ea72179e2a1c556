package com.alrarix.tools.ide.sdk.indexer;

import org.eclipse.ui.IStartup;

/**
 * Starts the PDOM generator once the workbench is up, so installed SDKs are checked for header
 * indexes. Only the workbench starts it: the child instance that generates an index does not.
 */
public class SdkIndexerStartup implements IStartup {

	@Override
	public void earlyStartup() {
		SdkPdomGenerator.getInstance().initialize();
	}
}
