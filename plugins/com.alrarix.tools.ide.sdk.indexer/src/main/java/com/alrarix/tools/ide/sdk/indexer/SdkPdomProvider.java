/*
 * Supplies CDT with read-only prebuilt PDOM indexes for projects that have an SDK selected, except
 * the SDK named Use Environment Variables. For a project's SDK, it lists the .pdom files in the
 * install's indexes/<version> folder and keeps only those whose on-disk format version the running
 * PDOM supports. Each kept file is paired with a LocationConverter rooted at the SDK's usr/include
 * folder. Each provider caches the result for the last SDK it saw; SdkPdomGenerator calls
 * clearAllCaches after regenerating, which walks a static weak-reference list of every provider.
 * getSdkIndexLocation, isCompatible and PDOM_FILTER are shared with the generator so both agree on
 * folder, file names and format.
 */
package com.alrarix.tools.ide.sdk.indexer;

import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexLocationConverter;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.index.provider.IPDOMDescriptor;
import org.eclipse.cdt.core.index.provider.IReadOnlyPDOMProvider;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.pdom.PDOM;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Provides a set of precomputed indexes for headers provided by the SDK to CDT projects. The
 * precomputed index files are located in a sub folder of the installation. See
 * <code>getSdkIndexLocation</code> for how the location of this sub folder is determined.
 */
public class SdkPdomProvider implements IReadOnlyPDOMProvider {

	/**
	 * Matches by suffix only, so any file ending in .pdom counts, including the generator's
	 * ndk.pdom.
	 */
	public final static FilenameFilter PDOM_FILTER = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".pdom");
		}
	};

	// static registry of instances, used to perform cache clearing
	// and updates
	private static List<WeakReference<SdkPdomProvider>> instances = new ArrayList<WeakReference<SdkPdomProvider>>();

	/**
	 * Holds the last SDK this provider answered for, together with its descriptors. The two fields
	 * are both null or both set, as the assertion in getDescriptors checks.
	 */
	private ISDKDescriptor cachedSdk;
	private IPDOMDescriptor[] cachedPDOMDescriptors;

	public SdkPdomProvider() {
		// A weak reference keeps the registry from holding providers alive. Entries whose provider
		// has been collected are pruned by clearAllCaches.
		instances.add(new WeakReference<SdkPdomProvider>(this));
	}

	@Override
	public boolean providesFor(ICProject project) throws CoreException {
		ISDKDescriptor sdkDescriptor = ISDKDescriptor.IRegistry.INSTANCE.getSDK(project.getProject());
		// The name must match exactly to be excluded; any other non-null SDK is given indexes.
		if (sdkDescriptor != null && !"Use Environment Variables".equals(sdkDescriptor.getName())) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IPDOMDescriptor[] getDescriptors(ICConfigurationDescription configuration) {
		IProject project = configuration.getProjectDescription().getProject();
		ISDKDescriptor sdkDescriptor = ISDKDescriptor.IRegistry.INSTANCE.getSDK(project);
		IPDOMDescriptor[] pdomDescriptors = null;
		assert (cachedSdk == null && cachedPDOMDescriptors == null)
				|| (cachedSdk != null && cachedPDOMDescriptors != null);
		// A cache hit is decided by equals on the SDK descriptor. A cached empty array is also
		// returned, so a missing index is not looked up again until clearCache runs.
		if (sdkDescriptor.equals(cachedSdk)) {
			pdomDescriptors = cachedPDOMDescriptors;
		} else {
			IPath targetPath = sdkDescriptor.getTargetPath();
			File indexFolder = getSdkIndexLocation(ExtendedVersion.parseString(sdkDescriptor.getVersion()));
			List<IPDOMDescriptor> pdomDescriptorFound = new ArrayList<IPDOMDescriptor>();

			// listFiles returns null when the folder is missing or unreadable, and that case is
			// treated as no files.
			File[] pdomFiles = indexFolder.listFiles(PDOM_FILTER);
			if (pdomFiles != null) {
				for (File pdomFile : pdomFiles) {
					IIndexLocationConverter converter = new LocationConverter(targetPath);
					IPath pdomPath = Path.fromOSString(pdomFile.toString());
					IPDOMDescriptor pdomDescriptor = new PDOMDescriptor(pdomPath, converter);
					// Incompatible files are skipped here, not deleted; deletion happens only in
					// SdkPdomGenerator.ensureIndexed.
					if (isCompatible(pdomPath.toFile())) {
						pdomDescriptorFound.add(pdomDescriptor);
					}
				}
			}

			if (pdomDescriptorFound.size() == 0) {
				QNXIdePlugin.warning("No compatible SDK PDOM header index not found in "
						+ sdkDescriptor.getName(), null);
			}
			pdomDescriptors = pdomDescriptorFound.toArray(new IPDOMDescriptor[0]);

			// cache so we don't have to constantly do a file system lookup
			cachedSdk = sdkDescriptor;
			cachedPDOMDescriptors = pdomDescriptors;
		}
		return pdomDescriptors;
	}

	/**
	 * Dots become underscores, so a version whose string form is 10.2.0 maps to
	 * <install>/indexes/10_2_0. The folder is not created here.
	 */
	public static File getSdkIndexLocation(ExtendedVersion sdkVersion) {
		final File indexLocation = new File(Platform.getInstallLocation().getURL().getFile(),
				"indexes");
		return new File(indexLocation, sdkVersion.toString().replace(".", "_"));
	}

	/**
	 * Reads the first four bytes as a big-endian int, which is ByteBuffer's default order, and
	 * asks PDOM whether that format version is supported. A missing file returns false without
	 * logging. A file that is shorter than four bytes or cannot be read is logged as an error and
	 * also returns false.
	 */
	public static boolean isCompatible(File pdomFile) {
		boolean compatible = false;
		if (pdomFile.exists()) {
			try {
				FileInputStream fileStream = null;
				try {
					fileStream = new FileInputStream(pdomFile);
					byte[] buffer = new byte[4];
					int bytesRead = 0;
					// The loop is needed because read may return fewer bytes than asked. It stops
					// once four bytes are in or read reports end of file; for example, reads of 2
					// and then -1 leave bytesRead at -1, which triggers the exception below.
					for (int offset = 0; offset < buffer.length
							&& (bytesRead = fileStream.read(buffer, offset, buffer.length - offset)) != -1; offset += bytesRead) {
						;
					}

					if (bytesRead == -1) {
						throw new IOException("Unexpected end of file");
					}

					int diskVersion = ByteBuffer.wrap(buffer).getInt();
					compatible = PDOM.isSupportedVersion(diskVersion);
				} finally {
					if (fileStream != null) {
						fileStream.close();
					}
				}
			} catch (IOException e) {
				SDKIndexerPlugin.error("Unable to determine compatibility of PDOM file " + pdomFile, e);
			}
		}
		return compatible;
	}

	/**
	 * Private implementation of the descriptor used here.
	 */
	private static class PDOMDescriptor implements IPDOMDescriptor {

		private final IPath location;
		private final IIndexLocationConverter converter;

		public PDOMDescriptor(IPath location, IIndexLocationConverter converter) {
			this.location = location;
			this.converter = converter;
		}

		@Override
		public IPath getLocation() {
			return location;
		}

		@Override
		public IIndexLocationConverter getIndexLocationConverter() {
			return converter;
		}

		@Override
		public String toString() {
			return (location == null ? "[empty]" : location.toString());
		}
	}

	/**
	 * Converts file:/ URIs to a URI relative to the SDK header folder. For example:
	 * file:/<install loc>/qnx6/usr/include/x/y/z.h can be converted to x/y/z.h and
	 * x/y/z.h can be resolved back to a file on disk using the SDK target path set
	 * during construction.
	 */
	private static class LocationConverter implements IIndexLocationConverter {

		/**
		 * Sentinel cached for locations that have no internal form. It is compared by identity
		 * below, so a real relative path whose text happens to equal it is not mistaken for the
		 * sentinel.
		 */
		private static String LOCAL_FILE = "LOCAL_FILE";

		// the path containing the SDK headers
		private final IPath targetPath;
		private final URI targetPathUri;

		// caches of internal to external and external to internal format conversions
		private final LRUMap<String, IIndexFileLocation> fromInternalCache;
		private final LRUMap<IIndexFileLocation, String> toInternalCache;

		public LocationConverter(IPath targetPath) {
			// Both conversion directions resolve relative paths against <target>/usr/include.
			this.targetPath = targetPath.append("usr").append("include");
			targetPathUri = this.targetPath.toFile().toURI();
			fromInternalCache = new LRUMap<String, IIndexFileLocation>(100);
			toInternalCache = new LRUMap<IIndexFileLocation, String>(100);
		}

		@Override
		public IIndexFileLocation fromInternalFormat(String raw) {
			IIndexFileLocation fileLocation = fromInternalCache.get(raw);
			if (fileLocation == null) {
				// For example, raw x/y.h with target /t becomes /t/usr/include/x/y.h.
				IPath externalFormat = targetPath.append(raw);
				fileLocation = IndexLocationFactory.getExternalIFL(externalFormat);
				fromInternalCache.put(raw, fileLocation);
			}
			return fileLocation;
		}

		@Override
		public String toInternalFormat(IIndexFileLocation location) {
			String internalFormat = toInternalCache.get(location);
			if (internalFormat == null) {
				// Only locations without a workspace full path are converted; workspace files get
				// no internal form and are cached as LOCAL_FILE.
				if (location.getFullPath() == null) {
					URI locationUri = location.getURI();
					if (locationUri != null) {
						URI relativeUri = targetPathUri.relativize(locationUri);
						// relativize returns the URI unchanged when it is not under the header
						// folder. For example, file:/t/usr/include/x/y.h gives x/y.h, while
						// file:/other/a.h stays as is and yields null.
						if (!relativeUri.equals(locationUri)) {
							internalFormat = relativeUri.getPath();
						}
					}
				}
				if (internalFormat != null) {
					toInternalCache.put(location, internalFormat);
				} else {
					toInternalCache.put(location, LOCAL_FILE);
				}
			} else if (internalFormat == LOCAL_FILE) {
				internalFormat = null;
			}
			return internalFormat;
		}
	}

	/**
	 * Bounded cache that evicts once its size exceeds maxEntries. The default LinkedHashMap
	 * constructor keeps insertion order, so eviction drops the earliest inserted entry and a get
	 * does not move an entry forward. With a limit of 100, the 101st put removes the first.
	 */
	private static class LRUMap<K, V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = -2568359672270846025L;
		private final int maxEntries;

		public LRUMap(int maxEntries) {
			this.maxEntries = maxEntries;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			if (super.size() > maxEntries) {
				return true;
			} else {
				return false;
			}
		}
	}

	private void clearCache() {
		cachedSdk = null;
		cachedPDOMDescriptors = null;
	}

	public static void clearAllCaches() {
		// Visits every registered provider, clearing the live ones and dropping references whose
		// provider has been collected.
		for (Iterator<WeakReference<SdkPdomProvider>> i = instances.iterator(); i.hasNext();) {
			WeakReference<SdkPdomProvider> instanceRef = i.next();
			SdkPdomProvider instance = instanceRef.get();
			if (instance != null) {
				instance.clearCache();
			} else {
				i.remove();
			}
		}
	}
}
