package com.alrarix.tools.ide.sdk.manager.core.utils;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Access to the p2 services of the running installation. Each getter returns null when the
 * service is not available.
 */
public class SdkManagerUtils {

	private SdkManagerUtils() {
	}

	/**
	 * Returns the provisioning agent registered for the running installation.
	 */
	public static IProvisioningAgent getProvisioningAgent() {
		Bundle bundle = FrameworkUtil.getBundle(SdkManagerUtils.class);
		BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		if (context == null) {
			return null;
		}
		ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
		return (ref != null) ? context.getService(ref) : null;
	}

	/**
	 * Returns the profile of the running installation.
	 */
	public static IProfile getProfile() {
		IProvisioningAgent agent = getProvisioningAgent();
		IProfileRegistry registry = agent != null ? agent.getService(IProfileRegistry.class) : null;
		return registry != null ? registry.getProfile(IProfileRegistry.SELF) : null;
	}

	public static IPlanner getPlanner() {
		IProvisioningAgent agent = getProvisioningAgent();
		return agent != null ? agent.getService(IPlanner.class) : null;
	}
}
