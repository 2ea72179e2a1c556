package com.alrarix.tools.ide.bbt.core;

import com.alrarix.tools.bbt.core.sdk.ISDKKind;

/**
 * The native (C/C++) device SDK: the kind under which its SDK descriptors are registered and
 * looked up.
 */
public final class BBTNativeSDK {

	public static final ISDKKind KIND = new ISDKKind() {
		@Override
		public String toString() {
			return "native"; //$NON-NLS-1$
		}
	};

	private BBTNativeSDK() {
	}
}
