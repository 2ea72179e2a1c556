/*
 * Stand-in for CDT's IndexProviderManager (CDT is not served): reads the ReadOnlyPDOMProvider
 * entries of the CIndex extension point and asks each provider that provides for a project for
 * the prebuilt index files of the project's active configuration; files of a version the stand-in
 * does not support are left out, as CDT leaves them out. readIndex lists what such a file holds
 * (see PDOM), each file at the location its descriptor's converter gives.
 */
package org.eclipse.cdt.internal.core.index.provider;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.provider.IPDOMDescriptor;
import org.eclipse.cdt.core.index.provider.IReadOnlyPDOMProvider;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.pdom.PDOM;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class IndexProviderManager {
	private static List<IReadOnlyPDOMProvider> providers;

	/** The supported prebuilt index files offered for the project's active configuration. */
	public static synchronized List<IPDOMDescriptor> getDescriptors(ICProject project) throws CoreException {
		if (providers == null) {
			providers = new ArrayList<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "CIndex")) //$NON-NLS-1$
				if ("ReadOnlyPDOMProvider".equals(e.getName())) //$NON-NLS-1$
					providers.add((IReadOnlyPDOMProvider) e.createExecutableExtension("class")); //$NON-NLS-1$
		}
		List<IPDOMDescriptor> result = new ArrayList<>();
		ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project.getProject(), false);
		ICConfigurationDescription config = des != null ? des.getActiveConfiguration() : null;
		for (IReadOnlyPDOMProvider provider : config != null ? providers : new ArrayList<IReadOnlyPDOMProvider>())
			if (provider.providesFor(project))
				for (IPDOMDescriptor d : provider.getDescriptors(config))
					if (isSupported(d))
						result.add(d);
		return result;
	}

	private static boolean isSupported(IPDOMDescriptor descriptor) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(descriptor.getLocation().toFile()))) {
			return PDOM.isSupportedVersion(in.readInt());
		} catch (IOException e) {
			return false;
		}
	}

	/** The names each file of the index declares, by the file's location. */
	public static Map<IIndexFileLocation, List<String>> readIndex(IPDOMDescriptor descriptor) throws IOException {
		Map<IIndexFileLocation, List<String>> result = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : PDOM.readIndex(descriptor.getLocation().toFile()).entrySet())
			result.put(descriptor.getIndexLocationConverter().fromInternalFormat(e.getKey()), e.getValue());
		return result;
	}
}
