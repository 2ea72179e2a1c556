/*
 * Evaluates the hasBlackBerryTabletSDK expression property by adapting the receiver to a resource
 * and then that resource to a tablet SDK descriptor. Unknown property names yield false, and args
 * and expectedValue are ignored.
 */
package com.alrarix.tools.bbt.internal.core.expressions;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.utils.Adaptables;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

public class BBTPropertyTester extends PropertyTester {

	private static final String HAS_BBT_SDK = "hasBlackBerryTabletSDK"; //$NON-NLS-1$

	public BBTPropertyTester() {
	}

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean result = false;
		if(HAS_BBT_SDK.equals(property)) {
			IResource res = Adaptables.adapt(receiver, IResource.class);
			// A receiver with no resource adapter short-circuits to false, so hasBBTSDK never gets
			// null.
			result = res != null && hasBBTSDK(res);
		}
		return result;
	}

	private boolean hasBBTSDK(IResource resource) {
		if(Adaptables.adapt(resource, IBlackBerryTabletSDKDescriptor.class) != null) {
			return true;
		}
		return false;
	}
}
