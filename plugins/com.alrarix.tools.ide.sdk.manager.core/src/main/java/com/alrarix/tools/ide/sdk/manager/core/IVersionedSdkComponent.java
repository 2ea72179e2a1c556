/*
 * Declares the one version accessor shared by SDK components and wrappers.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.utils.ExtendedVersion;

/**
 * Versioned SDK component
 *
 */
public interface IVersionedSdkComponent {

	public ExtendedVersion getVersion();

}
