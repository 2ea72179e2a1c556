/*
 * Groups an SDK repository name, an installable unit id and a full repository path; they are set
 * only by the constructor and returned unchanged by the getters.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

public class PluginRepository {

	private String sdkRepository;

	private String iu;

	private String fullRepositoryPath;

	public PluginRepository(String sdkRepository, String iu,
			String fullRepositoryPath) {
		this.sdkRepository = sdkRepository;
		this.iu = iu;
		this.fullRepositoryPath = fullRepositoryPath;
	}

	public String getSDKRepository() {
		return sdkRepository;
	}

	public String getIU() {
		return iu;
	}

	public String getFullRepositoryPath() {
		return fullRepositoryPath;
	}
}
