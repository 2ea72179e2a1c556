package com.alrarix.tools.ide.bbt.core.packaging;

import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.ide.bbt.core.BBTNativeSDK;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.utils.ISettings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * What the release export of a project is to make: which descriptor configuration is packaged,
 * to which project folder and file name, whether the project is built first and the package
 * signed, and extra packager options. The choices are kept per project between exports.
 */
public class ExportReleaseBuildDescriptor {

	private static final String SETTINGS_FILE = "exportRelease.xml"; //$NON-NLS-1$
	private static final String K_CONFIG = "configuration"; //$NON-NLS-1$
	private static final String K_PATH = "containerPath"; //$NON-NLS-1$
	private static final String K_BASE_NAME = "baseName"; //$NON-NLS-1$
	private static final String K_AUTO_BUILD = "autoBuild"; //$NON-NLS-1$
	private static final String K_SIGNING = "signing"; //$NON-NLS-1$
	private static final String K_EXTRA = "extraPackagingOptions"; //$NON-NLS-1$

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private ISettings.Factory<? extends ISettings.Persistent> settingsFactory;
	private IProject project;
	private BlackBerryTabletXML xml;
	private IBBTConfiguration releaseConfig;
	private String containerPath;
	private String baseName;
	private boolean autoBuild = true;
	private boolean signingEnabled = true;
	private String extraPackagingOptions = ""; //$NON-NLS-1$

	public void setSettingsFactory(ISettings.Factory<? extends ISettings.Persistent> factory) {
		this.settingsFactory = factory;
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(property, listener);
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Takes the project's kept choices, or the defaults: the first release configuration of the
	 * descriptor, exported as the project name into a folder named after the configuration.
	 */
	public void setProject(IProject project) {
		IProject old = this.project;
		this.project = project;
		xml = null;
		releaseConfig = null;
		containerPath = null;
		baseName = project == null ? null : project.getName();
		ISettings.Persistent settings = loadSettings();
		if (settings != null) {
			String config = settings.get(K_CONFIG);
			releaseConfig = (config == null) ? null : findConfig(config);
			containerPath = settings.get(K_PATH);
			baseName = settings.get(K_BASE_NAME) == null ? baseName : settings.get(K_BASE_NAME);
			autoBuild = settings.get(K_AUTO_BUILD) == null || settings.getBoolean(K_AUTO_BUILD);
			setSigningEnabled(settings.get(K_SIGNING) == null || settings.getBoolean(K_SIGNING));
			setExtraPackagingOptions(settings.get(K_EXTRA) == null ? "" : settings.get(K_EXTRA)); //$NON-NLS-1$
		} else {
			autoBuild = true;
			setSigningEnabled(true);
			setExtraPackagingOptions(""); //$NON-NLS-1$
		}
		if (releaseConfig == null) {
			releaseConfig = findConfig(null);
		}
		changes.firePropertyChange("project", old, project); //$NON-NLS-1$
	}

	private IBBTConfiguration findConfig(String name) {
		BlackBerryTabletXML desc = getBlackBerryTabletXML();
		IBBTConfiguration root = (desc == null) ? null : desc.getConfiguration();
		IBBTConfiguration first = null;
		if (root != null) {
			for (IBBTConfiguration next : root.getChildren()) {
				if (name == null ? next.getName().contains("Release") : name.equals(next.getName())) { //$NON-NLS-1$
					return next;
				}
				first = (first == null) ? next : first;
			}
		}
		return name == null ? first : null;
	}

	public IBlackBerryTabletSDKDescriptor getSDK() {
		return (project == null) ? null : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(BBTNativeSDK.KIND, project);
	}

	/**
	 * @return the project's descriptor as its SDK reads it, or null without a project or SDK
	 */
	public BlackBerryTabletXML getBlackBerryTabletXML() {
		if (xml == null) {
			IBlackBerryTabletSDKDescriptor sdk = getSDK();
			xml = (sdk == null) ? null : sdk.getBlackBerryTabletXML(project);
		}
		return xml;
	}

	/**
	 * Reads the descriptor again (after it was saved); the release configuration is looked up in it
	 * by name.
	 */
	public void reloadBlackBerryTabletXML() {
		String name = (releaseConfig == null) ? null : releaseConfig.getName();
		xml = null;
		releaseConfig = findConfig(name);
	}

	public IBBTConfiguration getBBTReleaseConfig() {
		return releaseConfig;
	}

	public void setBBTReleaseConfig(IBBTConfiguration config) {
		this.releaseConfig = config;
	}

	/**
	 * @return the project's build configuration of the release configuration's name, or null
	 */
	public ICConfigurationDescription getReleaseConfig() {
		ICProjectDescription desc = (project == null) ? null : CoreModel.getDefault().getProjectDescription(project, false);
		return (desc == null || releaseConfig == null) ? null : desc.getConfigurationByName(releaseConfig.getName());
	}

	/**
	 * @return the project folder the BAR goes to; unless one was chosen, the one named after the
	 *         release configuration
	 */
	public IPath getContainerPath() {
		if (containerPath != null) {
			return new Path(containerPath);
		}
		return (releaseConfig == null) ? Path.EMPTY : new Path(releaseConfig.getName());
	}

	public void setContainerPath(String path) {
		this.containerPath = path;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	/**
	 * @return the BAR file the export writes
	 */
	public File getBarFile() {
		return project.getLocation().append(getContainerPath()).append(baseName + ".bar").toFile(); //$NON-NLS-1$
	}

	public boolean isAutoBuild() {
		return autoBuild;
	}

	public void setAutoBuild(boolean autoBuild) {
		this.autoBuild = autoBuild;
	}

	/**
	 * @return whether the workspace builds projects on each change, so that no build before the
	 *         export is needed
	 */
	public boolean isProjectAutoBuildEnabled() {
		return ResourcesPlugin.getWorkspace().isAutoBuilding();
	}

	public boolean isSigningEnabled() {
		return signingEnabled;
	}

	public void setSigningEnabled(boolean enabled) {
		boolean old = signingEnabled;
		signingEnabled = enabled;
		changes.firePropertyChange("signingEnabled", old, enabled); //$NON-NLS-1$
	}

	public String getExtraPackagingOptions() {
		return extraPackagingOptions;
	}

	public void setExtraPackagingOptions(String options) {
		String old = extraPackagingOptions;
		extraPackagingOptions = options;
		changes.firePropertyChange("extraPackagingOptions", old, options); //$NON-NLS-1$
	}

	public IStatus validate() {
		if (project == null) {
			return error("No project is selected."); //$NON-NLS-1$
		}
		if (getSDK() == null) {
			return error("No SDK is installed for the project."); //$NON-NLS-1$
		}
		if (releaseConfig == null) {
			return error("The application descriptor has no configuration to export."); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, BBTCorePlugin.PLUGIN_ID, message);
	}

	private File getSettingsFile() {
		return project.getWorkingLocation(BBTCorePlugin.PLUGIN_ID).append(SETTINGS_FILE).toFile();
	}

	private ISettings.Persistent loadSettings() {
		if (settingsFactory == null || project == null || !getSettingsFile().isFile()) {
			return null;
		}
		ISettings.Persistent result = settingsFactory.create(SETTINGS_FILE);
		try {
			Reader in = new FileReader(getSettingsFile());
			try {
				result.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			BBTCorePlugin.error(e.getMessage(), e);
			return null;
		}
		return result;
	}

	/**
	 * Keeps the choices of this export for the next one of the project.
	 */
	public void saveSettings() throws IOException {
		if (settingsFactory == null || project == null) {
			return;
		}
		ISettings.Persistent settings = settingsFactory.create(SETTINGS_FILE);
		if (releaseConfig != null) {
			settings.put(K_CONFIG, releaseConfig.getName());
		}
		if (containerPath != null) {
			settings.put(K_PATH, containerPath);
		}
		settings.put(K_BASE_NAME, baseName);
		settings.put(K_AUTO_BUILD, autoBuild);
		settings.put(K_SIGNING, signingEnabled);
		settings.put(K_EXTRA, extraPackagingOptions);
		Writer out = new FileWriter(getSettingsFile());
		try {
			settings.save(out);
		} finally {
			out.close();
		}
	}
}
