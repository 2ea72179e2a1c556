/*
 * Answers the expression property "hasBlackBerryTabletSDK" by adapting the receiver to a workspace
 * resource, then that resource to an SDK descriptor. Any other property, or a receiver that does
 * not adapt, yields false.
 */
package com.alrarix.tools.bbt.internal.core.expressions;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.utils.Adaptables;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

public class BBTPropertyTester extends PropertyTester {

	private static final String HAS_BBT_SDK = "hasBlackBerryTabletSDK";

	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean result = false;
		
		if(HAS_BBT_SDK.equals(property)){
			IResource res = Adaptables.adapt(receiver, IResource.class);
			// The null check comes first so hasBBTSDK is never called without a resource.
			result = res != null && hasBBTSDK(res);		
		}
		
		return result;
	}

	private boolean hasBBTSDK(IResource resource) {
		// the resource has an SDK when it adapts to an SDK descriptor
		if(Adaptables.adapt(resource, IBlackBerryTabletSDKDescriptor.class) != null) 
			return true;
		return false;
	}

}
