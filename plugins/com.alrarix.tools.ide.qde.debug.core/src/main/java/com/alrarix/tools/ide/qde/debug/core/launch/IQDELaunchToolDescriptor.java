package com.alrarix.tools.ide.qde.debug.core.launch;

import java.net.URL;
import java.util.Set;

/**
 * Describes an origin-agnostic (QDE or SDK) launch tool.
 */
public interface IQDELaunchToolDescriptor {

	/** Returns a unique, qualified identifier for the tool. */
	public String getID();

	/** Returns a localized user-friendly name for the tool. */
	public String getName();

	/** Enumerates the launch modes that the tool can participate in. */
	public Set<String> getLaunchModes();

    /** Returns the likely (but can do nothing to guarantee accessibility) URL of the icon. */
    public URL getIcon();

    /** Whether or not the receiver can participate in a launch of the given mode. */
    public boolean supportsLaunchMode(String launchMode);

}
