/*
 * Stand-in for CDT's ScannerConfigProfileManager (CDT is not served): the discovery profiles
 * contributed to org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile (extension id =
 * profile id; <scannerInfoCollector class scope/>, <scannerInfoProvider providerId><run class command
 * arguments/></scannerInfoProvider>) and project discovery settings kept in .cproject. It also runs a
 * profile: the run provider feeds the collector, whose result becomes the project's discovered info.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

public class ScannerConfigProfileManager {
	private static final String POINT = "ScannerConfigurationDiscoveryProfile"; //$NON-NLS-1$
	private static final String STORE = MakeCorePlugin.PLUGIN_ID + ".scannerConfiguration"; //$NON-NLS-1$
	private static final ScannerConfigProfileManager INSTANCE = new ScannerConfigProfileManager();

	public static class Profile {
		private final IExtension extension;

		Profile(IExtension extension) {
			this.extension = extension;
		}

		private IConfigurationElement child(String name) {
			for (IConfigurationElement e : extension.getConfigurationElements())
				if (e.getName().equals(name))
					return e;
			return null;
		}

		public ScannerConfigScope getProfileScope() {
			IConfigurationElement c = child("scannerInfoCollector"); //$NON-NLS-1$
			return ScannerConfigScope.forName(c == null ? null : c.getAttribute("scope")); //$NON-NLS-1$
		}

		public List<String> getProviderIds() {
			List<String> out = new ArrayList<>();
			for (IConfigurationElement e : extension.getConfigurationElements())
				if (e.getName().equals("scannerInfoProvider")) //$NON-NLS-1$
					out.add(e.getAttribute("providerId")); //$NON-NLS-1$
			return out;
		}

		IConfigurationElement run(String providerId) {
			for (IConfigurationElement e : extension.getConfigurationElements())
				if (e.getName().equals("scannerInfoProvider") && providerId.equals(e.getAttribute("providerId"))) //$NON-NLS-1$ //$NON-NLS-2$
					for (IConfigurationElement r : e.getChildren("run")) //$NON-NLS-1$
						return r;
			return null;
		}

		String getRunAttribute(String providerId, String name) {
			IConfigurationElement r = run(providerId);
			return r == null ? null : r.getAttribute(name);
		}

		IScannerInfoCollector createCollector() throws CoreException {
			IConfigurationElement c = child("scannerInfoCollector"); //$NON-NLS-1$
			return c == null ? new PerProjectSICollector() : (IScannerInfoCollector) c.createExecutableExtension("class"); //$NON-NLS-1$
		}
	}

	public static ScannerConfigProfileManager getInstance() {
		return INSTANCE;
	}

	public Profile getSCProfileConfiguration(String profileId) {
		IExtension ext = profileId == null ? null : Platform.getExtensionRegistry().getExtension(MakeCorePlugin.PLUGIN_ID, POINT, profileId);
		return ext == null ? null : new Profile(ext);
	}

	/** The project's discovery settings, saved back into its .cproject file. */
	public static IScannerConfigBuilderInfo2 createScannerConfigBuildInfo2(final IProject project) throws CoreException {
		final ICDescriptor d = CCorePlugin.getDefault().getCProjectDescription(project, true);
		Element e = d.getProjectData(STORE);
		Map<String, String> attrs = new LinkedHashMap<>();
		for (int i = 0; i < e.getAttributes().getLength(); i++)
			attrs.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		attrs.remove("moduleId"); //$NON-NLS-1$
		return new ScannerConfigInfo(attrs, a -> {
			try {
				Element el = d.getProjectData(STORE);
				a.forEach(el::setAttribute);
				d.saveProjectData();
			} catch (CoreException ex) {
				CCorePlugin.log(ex);
			}
		});
	}

	/** Workspace-wide discovery settings kept in the given preferences under "<profileId>.scannerConfiguration.<name>" (defaults when useDefaults). */
	public static IScannerConfigBuilderInfo2 createScannerConfigBuildInfo2(final org.eclipse.core.runtime.Preferences prefs, String profileId, boolean useDefaults) {
		final String prefix = profileId + ".scannerConfiguration."; //$NON-NLS-1$
		Map<String, String> attrs = new LinkedHashMap<>();
		for (String key : useDefaults ? prefs.defaultPropertyNames() : prefs.propertyNames())
			if (key.startsWith(prefix))
				attrs.put(key.substring(prefix.length()), useDefaults ? prefs.getDefaultString(key) : prefs.getString(key));
		return new ScannerConfigInfo(attrs, a -> a.forEach((k, v) -> {
			if (useDefaults)
				prefs.setDefault(prefix + k, v);
			else
				prefs.setValue(prefix + k, v);
		}));
	}

	/** Runs the selected profile's run providers into its collector and keeps what they found. */
	public static void runDiscovery(IProject project, InfoContext context, IScannerConfigBuilderInfo2 info, IProgressMonitor monitor) throws CoreException {
		Profile profile = getInstance().getSCProfileConfiguration(info.getSelectedProfileId());
		if (profile == null)
			return;
		IScannerInfoCollector collector = profile.createCollector();
		if (collector instanceof IScannerInfoCollector3)
			((IScannerInfoCollector3) collector).setInfoContext(context);
		Properties env = new Properties();
		env.putAll(System.getenv());
		for (String providerId : profile.getProviderIds()) {
			IConfigurationElement run = profile.run(providerId);
			if (run == null || run.getAttribute("class") == null) //$NON-NLS-1$
				continue;
			// Each run class is used as a GCCSpecsRunSIProvider in this stub, while CDT's
			// discovery accepts any external scanner info provider, such as its
			// DefaultRunSIProvider.
			GCCSpecsRunSIProvider provider = (GCCSpecsRunSIProvider) run.createExecutableExtension("class"); //$NON-NLS-1$
			provider.invokeProvider(monitor, project, context, providerId, info, collector, env);
		}
		if (collector instanceof IScannerInfoCollector3)
			MakeCorePlugin.getDefault().getDiscoveryManager().updateDiscoveredInfo(((IScannerInfoCollector3) collector).createPathInfoObject());
	}
}
