/*
 * Empty use-info provider: it reports no info pairs, no info for any tag and an empty message, and
 * its factory ignores the file name.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;

/**
 * Default implementation of QNX Use support: does nothing
 */
public class QNXUse implements IQNXUse {
	private final InfoPair info[];

	@Override
	public InfoPair[] getAllUseInfo() {
		return info;
	}

	@Override
	public String getUseInfo(String tag) {
		return null;
	}

	@Override
	public String getUseMessage() {
		return ""; //$NON-NLS-1$
	}
	
	public static class Factory implements IQNXUse.Factory {

		@Override
		public IQNXUse createQNXUse(String filename) {
			return new QNXUse();
		}
		
	}
	
	public QNXUse() {
		// Each instance gets its own zero-length array, so getAllUseInfo never returns null.
		info = new InfoPair[0];
	}
}
