/*
 * Describes one SDK repository: its release name, location, recommended versions and the location
 * of a metadata cache, plus the p2 helper that is handed to every SDK built from it.
 * getMetadataCache reads that cache as comma-separated text, one SDK per line. Each valid line
 * becomes a deferred installable SDK whose repository path is this repository's location joined
 * with a relative path from the line. The fields are set only by the constructor and are not
 * changed afterwards.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSDK;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.internal.DeferredIUFetchInstallableSDK;
import com.alrarix.tools.ide.sdk.manager.core.internal.IP2Helper;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.p2.metadata.Version;

public class SDKRepository {

	private String release;

	private String location;

	private String metadataCacheLocation;

	private IP2Helper p2helper;

	private List<ExtendedVersion> recommended;

	public SDKRepository(String release, String location,
			List<ExtendedVersion> recommended, String metadataCacheLocation, IP2Helper p2helper) {
		this.release = release;
		this.location = location;
		this.recommended = recommended;
		this.metadataCacheLocation = metadataCacheLocation;
		this.p2helper = p2helper;
	}

	public String getName() {
		return release;
	}

	public String getLocation() {
		return location;
	}

	/** Returns the recommended SDK versions for this sdk repository. */
	public List<ExtendedVersion> getRecommended() {
		return recommended;
	}

	public String getMetadataCacheLocation() {
		return metadataCacheLocation;
	}

	/**
	 * Builds a list of {@link DeferredIUFetchInstallableSDK} from the metadata
	 * cache for this {@link SDKRepository}.
	 */
	public Collection<DeferredIUFetchInstallableSDK> getMetadataCache() {
		// Stays empty and is returned as-is when the cache location is blank.
		List<DeferredIUFetchInstallableSDK> results = Lists.newArrayList();
		if (!StringUtil.isBlank(metadataCacheLocation)) {
			URI uri = URI.create(metadataCacheLocation);
			BufferedReader in = null;
			try {
				// Non-file URIs are read through a URL stream and file URIs straight from disk,
				// both with the platform default charset.
				if (!URIUtil.isFileURI(uri)) {
					in = new BufferedReader(new InputStreamReader(uri.toURL()
							.openStream()));
				} else {
					in = new BufferedReader(
							new InputStreamReader(new FileInputStream(
									new File(uri))));
				}
				try {
					String line;
					while ((line = in.readLine()) != null) {
						// Fields are type, version and relative path, then an optional display
						// name and an optional release version.
						String keyValuePair[] = line.split(",");
						String name = null;
						// The fallback release version is used when the line has no fifth field.
						Version releaseVersion = Version.create("1");
						// Lines with fewer than three fields are traced and skipped; String.split
						// drops trailing empty fields, so "a,b," yields only two fields.
						if (keyValuePair.length < 3) {
							SdkManagerCorePlugin
									.trace("MetadataCacheParsing",
											MessageFormat
													.format("Invalid line in the metadata cache: {0}",
															line));
							continue;
						}

						IInstallableSDK.Type type = IInstallableSDK.Type
								.fromSDKGroupUIProperty(keyValuePair[0]);
						// Unrecognised type values are skipped silently, without a trace.
						if (type == null) {
							continue;
						}
						/*
						 * FIXME: We really should be pulling all
						 * this data from the metadata when creating the SDK as
						 * opposed to using the cache.
						 */
						if (keyValuePair.length > 3)
							name = keyValuePair[3];
						else
							name = "BlackBerry 10 Native SDK "
									+ ExtendedVersion
											.parseString(keyValuePair[1]);
						if(keyValuePair.length > 4)
							releaseVersion = Version.create(keyValuePair[4]);
						results.add(new DeferredIUFetchInstallableSDK(name,
								release, type, ExtendedVersion
										.parseString(keyValuePair[1]),
										releaseVersion,
										location + "/" + keyValuePair[2], p2helper));
					}
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				// Read errors are logged, and the SDKs parsed before the failure are still
				// returned.
				SdkManagerCorePlugin.error("Error parsing metadata cache", e);
			} catch (IOException e) {
				SdkManagerCorePlugin.error("Error parsing metadata cache", e);
			}
		}
		return results;
	}

	@Override
	public String toString() {
		// The recommended versions and the helper are left out of this text.
		return Joiner.on(", ").useForNull("null").join(release, location, metadataCacheLocation);
	}

}
