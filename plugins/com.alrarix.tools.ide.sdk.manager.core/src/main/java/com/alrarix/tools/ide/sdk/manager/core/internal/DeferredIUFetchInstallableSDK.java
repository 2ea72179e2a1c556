/*
 * An SDK component whose installable units are fetched lazily. The first call to getGroupIUs or
 * getAllIUs queries the component's own update site through the p2 helper's metadata and artifact
 * repository managers and stores the list in the inherited field. Group units come from the SDK
 * query, and all units come from a query matching any unit.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.List;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;

public class DeferredIUFetchInstallableSDK extends InstallableSdkComponent {

	String updateSiteLocation;
	IP2Helper p2helper;

	public DeferredIUFetchInstallableSDK(String name, String release, IInstallableSdkComponent.Type type, ExtendedVersion version, Version fVersion, String updateSiteLocation, IP2Helper p2helper, String stream) {
		super(name, release, type, version, fVersion, stream);

		this.updateSiteLocation = updateSiteLocation;
		this.p2helper = p2helper;
	}

	private List<IInstallableUnit> getIUs(IQuery<IInstallableUnit> query) 
	{
		return SdkManagerUtils.getIUs(query, p2helper.getMetadataRepositoryManager(), p2helper.getArtifactRepositoryManager(), updateSiteLocation);
	}

	@Override
	public List<IInstallableUnit> getGroupIUs() {
		// Filled on first use only. Later calls return the stored list as is, without the
		// read-only wrapper the base class adds.
		if (groupIUs == null) 
		{
			groupIUs = getIUs(SDKManager.getSDKIUQuery());
		}

		return groupIUs;
	}

	@Override
	public List<IInstallableUnit> getAllIUs() {
		if (allIUs == null) 
		{
			allIUs = getIUs(QueryUtil.createIUAnyQuery());
		}

		return allIUs;
	}
}
