/*
 * Gives access to a p2 provisioning agent, its metadata and artifact repository managers, and a
 * profile; SDKRepository passes one of these to each SDK it builds.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public interface IP2Helper {
	public IProvisioningAgent getProvisioningAgent();

	public IMetadataRepositoryManager getMetadataRepositoryManager();

	public IArtifactRepositoryManager getArtifactRepositoryManager();

	public IProfile getProfile();
}
