/*
 * Describes one repository named in the install descriptor and reads its metadata cache, a
 * comma-separated text file listing the components the repository offers. Each usable cache line
 * becomes a component whose units are fetched later from a path under the repository location.
 * Reading the cache also records the explicit release streams it names, so getStreams is only
 * filled after getMetadataCache has run.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.p2.metadata.Version;

public class SdkComponentRepository {
    private String release;
    private String location;
    private String metadataCacheLocation;
    private IP2Helper p2helper;
    private List<ExtendedVersion> recommended;
    /**
     * Accumulates across calls to getMetadataCache and is never cleared.
     */
    private Set<String> streams;

    public SdkComponentRepository(String release, String location, List<ExtendedVersion> recommended, String metadataCacheLocation, IP2Helper p2helper) {
        this.release = release;
        this.location = location;
        this.recommended = recommended;
        this.metadataCacheLocation = metadataCacheLocation;
        this.p2helper = p2helper;
        streams = new HashSet<String>();
    }

    public String getName() {
        return release;
    }

    public String getLocation() {
        return location;
    }

    public List<ExtendedVersion> getRecommended() {
        return recommended;
    }

    public String getMetadataCacheLocation() {
        return metadataCacheLocation;
    }

    /**
     * Fields per line are type, version and update-site path, then optional name, release version,
     * stream and colon-separated devices. For example, a line with four fields takes its name from
     * the fourth field, gets release version 1 and stream Gold, and uses the repository location
     * plus a slash plus the third field as its update site.
     */
    public Collection<DeferredIUFetchInstallableSDK> getMetadataCache() {
        List<DeferredIUFetchInstallableSDK> results = Lists.newArrayList();
        // A blank cache location yields an empty list without any I/O.
        if (!StringUtil.isBlank(metadataCacheLocation)) {
            URI uri = URI.create(metadataCacheLocation);
            BufferedReader in = null;
            try {
                if (URIUtil.isFileURI(uri)) {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(uri)), "UTF-8"));
                } else {
                    in = new BufferedReader(new InputStreamReader(uri.toURL().openStream(), "UTF-8"));
                }
                try {
                    for (String line; (line = in.readLine()) != null;) {
                        // String.split drops trailing empty fields, so a line ending in commas
                        // counts only up to its last non-empty field; for example, a,b,c,, has
                        // three fields.
                        String[] keyValuePair = line.split(",");
                        String name = null;
                        String stream = "Gold";
                        Version releaseVersion = Version.create("1");
                        List<String> supportedDevices = new ArrayList<String>();
                        // Lines with fewer than three fields are traced and skipped.
                        if(keyValuePair.length < 3) {
                        	SdkManagerCorePlugin.trace("MetadataCacheParsing",MessageFormat.format("Invalid line in the metadata cache: {0}", line));
                        } else {
	                        IInstallableSdkComponent.Type type = IInstallableSdkComponent.Type.fromSDKGroupUIProperty(keyValuePair[0]);
	                        // Lines whose type is not recognised are skipped without any trace.
	                        if (type == null) {
	                            continue;
	                        }
	                        if (keyValuePair.length > 3) {
	                            name = keyValuePair[3];
	                        } else {
	                            name = "BlackBerry 10 Native SDK " + ExtendedVersion.parseString(keyValuePair[1]);
	                        }
	                        if (keyValuePair.length > 4) {
	                            releaseVersion = Version.create(keyValuePair[4]);
	                        }
	                        if (keyValuePair.length > 5 ) {
	                        	stream = keyValuePair[5];
	                        	// Only streams written in the cache are recorded; the Gold default
	                        	// is not added to streams.
	                        	streams.add(stream);
	                        }
	                        DeferredIUFetchInstallableSDK sdk = new DeferredIUFetchInstallableSDK(name, release, type, ExtendedVersion.parseString(keyValuePair[1]), releaseVersion, location + "/" + keyValuePair[2], p2helper, stream);
	                        if (keyValuePair.length > 6 ){
	                        	// Arrays.asList returns a fixed-size list, so later attempts to
	                        	// add or remove devices on it would throw.
	                        	supportedDevices = Arrays.asList(keyValuePair[6].split(":"));
	                        	sdk.setSupportedDevices(supportedDevices);
	                        }

	                        results.add(sdk);
                        }
                    }
                } finally {
                    // Closing here, inside the outer try, lets a close failure reach the
                    // IOException handler below.
                    in.close();
                }
            } catch (MalformedURLException e) {
                // Read errors are logged, and any components parsed before the failure are still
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
        return Joiner.on(", ").useForNull("null").join(release, location, metadataCacheLocation);
    }
    
    public Collection<String> getStreams() {
    	return streams;
    }
}
