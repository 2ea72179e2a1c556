package com.alrarix.tools.bbt.core.sdk;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks an SDK tree for the tools its signer, packager and deployer need.
 */
public interface IBlackBerryTabletSDKValidator {

	/**
	 * @return OK when the SDK can be used, otherwise an error saying what is missing
	 */
	IStatus validate();
}
