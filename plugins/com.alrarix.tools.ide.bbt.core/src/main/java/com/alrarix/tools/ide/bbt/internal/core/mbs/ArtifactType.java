package com.alrarix.tools.ide.bbt.internal.core.mbs;

/**
 * What a project builds.
 */
public enum ArtifactType {
	EXECUTABLE,
	SHARED_LIBRARY,
	STATIC_LIBRARY
}
