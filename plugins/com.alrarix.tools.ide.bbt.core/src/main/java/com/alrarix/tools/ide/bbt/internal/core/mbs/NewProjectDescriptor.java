package com.alrarix.tools.ide.bbt.internal.core.mbs;

import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.utils.ISettings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * What the new project wizards ask for, and the making of the project from it: a C or C++ project
 * with the device project nature, built by the managed build system or by its makefile, holding the
 * files of the template chosen. The language and build style chosen last are kept in the settings.
 */
public class NewProjectDescriptor {

	private static final List<String> CONFIGURATIONS = Collections.unmodifiableList(Arrays.asList(
			"Device-Debug", "Device-Release", "Device-Profile", "Device-Coverage", "Simulator-Debug")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** the QCC project types of the artifact types, in their order */
	private static final String[] PROJECT_TYPES = { "com.alrarix.nto.exe", "com.alrarix.nto.so", "com.alrarix.nto.a" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** in template files, replaced by the project name */
	private static final String PROJECT_NAME_VARIABLE = "%PROJECT_NAME%"; //$NON-NLS-1$

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final IWorkspace workspace;
	private final ISettings settings;

	private String projectName;
	private IPath location;
	private ProjectTemplate template;
	private Language language;
	private BuildStyle buildStyle;
	private boolean ignoreReadmes;
	private boolean blackBerryProject = true;
	private boolean createAssetsFolder;
	private boolean createPublicIncludeFolder;
	private boolean projectInitializationEnabled = true;
	private String initialActiveConfigurationName;
	private QnxConfig.InstallData targetSDK;
	private IProject project;
	private IFile fileToOpen;
	private boolean created;

	public NewProjectDescriptor(IWorkspace workspace, ISettings settings) {
		this.workspace = workspace;
		this.settings = settings;
		language = valueOf(Language.class, settings.get("language"), Language.C); //$NON-NLS-1$
		buildStyle = valueOf(BuildStyle.class, settings.get("buildStyle"), BuildStyle.MANAGED); //$NON-NLS-1$
	}

	private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E defaultValue) {
		try {
			return name == null ? defaultValue : Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	public static List<String> getCommonBuildConfigurationNames() {
		return CONFIGURATIONS;
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(property, listener);
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @param location the project's folder, or the workspace's folder (or null) for the default one
	 *        in the workspace
	 */
	public void setLocation(IPath location) {
		this.location = location;
	}

	public ProjectTemplate getTemplate() {
		return template;
	}

	public void setTemplate(ProjectTemplate template) {
		changes.firePropertyChange("template", this.template, this.template = template); //$NON-NLS-1$
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		settings.put("language", language.name()); //$NON-NLS-1$
		changes.firePropertyChange("language", this.language, this.language = language); //$NON-NLS-1$
	}

	public BuildStyle getBuildStyle() {
		return buildStyle;
	}

	public void setBuildStyle(BuildStyle buildStyle) {
		settings.put("buildStyle", buildStyle.name()); //$NON-NLS-1$
		changes.firePropertyChange("buildStyle", this.buildStyle, this.buildStyle = buildStyle); //$NON-NLS-1$
	}

	public void setIgnoreReadmes(boolean ignoreReadmes) {
		this.ignoreReadmes = ignoreReadmes;
	}

	/**
	 * @param blackBerryProject whether the project gets the device project nature
	 */
	public void setBlackBerryProject(boolean blackBerryProject) {
		this.blackBerryProject = blackBerryProject;
	}

	public void setCreateAssetsFolder(boolean createAssetsFolder) {
		this.createAssetsFolder = createAssetsFolder;
	}

	public void setCreatePublicIncludeFolder(boolean createPublicIncludeFolder) {
		this.createPublicIncludeFolder = createPublicIncludeFolder;
	}

	/**
	 * @param enabled false when the caller initializes the new project itself once it is made (its
	 *        first build, making it the active project); the template's files are put in the
	 *        project either way
	 */
	public void setProjectInitializationEnabled(boolean enabled) {
		this.projectInitializationEnabled = enabled;
	}

	/**
	 * @param install the SDK the project builds with, or null for the workspace's one
	 */
	public void setTargetSDK(QnxConfig.InstallData install) {
		this.targetSDK = install;
	}

	public boolean isApplication() {
		return template != null && template.getArtifactType() == ArtifactType.EXECUTABLE;
	}

	public boolean isLibrary() {
		return template != null && (template.getArtifactType() == ArtifactType.SHARED_LIBRARY || template.getArtifactType() == ArtifactType.STATIC_LIBRARY);
	}

	/**
	 * @return the configuration chosen, else the first common one
	 */
	public String getInitialActiveConfigurationName() {
		return initialActiveConfigurationName != null ? initialActiveConfigurationName : CONFIGURATIONS.get(0);
	}

	public void setInitialActiveConfigurationName(String name) {
		this.initialActiveConfigurationName = name;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * @return the first source file the template put in the project, or null
	 */
	public IFile getFileToOpen() {
		return fileToOpen;
	}

	/**
	 * @return whether the project's folder is on disk already
	 */
	public boolean storageDirectoryExists() {
		return (isDefaultLocation() ? workspace.getRoot().getLocation().append(projectName) : location).toFile().isDirectory();
	}

	private boolean isDefaultLocation() {
		IPath root = workspace.getRoot().getLocation();
		return location == null || location.equals(root) || location.equals(root.append(projectName));
	}

	public void createProject(IProgressMonitor monitor) throws CoreException {
		IProject handle = workspace.getRoot().getProject(projectName);
		IProjectDescription description = workspace.newProjectDescription(projectName);
		if (!isDefaultLocation())
			description.setLocation(location);
		created = !handle.exists();
		initialize(CCorePlugin.getDefault().createCDTProject(description, handle, monitor), monitor);
	}

	/**
	 * Makes a project that exists (or is about to) into a device project of the template.
	 */
	public void createProject(IProject project, IProgressMonitor monitor) throws CoreException {
		initialize(CCorePlugin.getDefault().createCDTProject(workspace.newProjectDescription(project.getName()), project, monitor), monitor);
	}

	private void initialize(IProject newProject, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, "Creating project " + newProject.getName(), 4); //$NON-NLS-1$
		project = newProject;
		if (language == Language.CPP)
			CCorePlugin.getDefault().convertProjectToCC(project, progress.newChild(1), BBTCorePlugin.PLUGIN_ID);
		else
			CCorePlugin.getDefault().convertProjectToC(project, progress.newChild(1), BBTCorePlugin.PLUGIN_ID);
		IProjectDescription description = project.getDescription();
		Set<String> natures = new LinkedHashSet<String>(Arrays.asList(description.getNatureIds()));
		natures.add(buildStyle.natureId);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		ICommand build = description.newCommand();
		build.setBuilderName(buildStyle.builderId);
		description.setBuildSpec(new ICommand[] { build });
		project.setDescription(description, progress.newChild(1));
		if (buildStyle == BuildStyle.MANAGED && template != null && template.getArtifactType() != null)
			createConfigurations();
		if (blackBerryProject)
			BBTProjectNature.addNature(project);
		if (targetSDK != null)
			QNXIdePlugin.setCurrentInstall(project, targetSDK);
		if (createAssetsFolder)
			createFolder(project.getFolder("assets"), progress); //$NON-NLS-1$
		if (createPublicIncludeFolder)
			createFolder(project.getFolder("public"), progress); //$NON-NLS-1$
		if (template != null && template.getFolder() != null)
			copyTemplate(progress.newChild(2));
	}

	/**
	 * Gives the project the common build configurations, each made from the configuration of the
	 * QCC project type of the template's artifact that builds for its CPU (Device: the device's,
	 * Simulator: the simulator's) in its variant (release, else debug); the chosen one is active.
	 */
	private void createConfigurations() throws CoreException {
		IProjectType type = ManagedBuildManager.getExtensionProjectType(PROJECT_TYPES[template.getArtifactType().ordinal()]);
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		IManagedProject managed;
		try {
			managed = ManagedBuildManager.createManagedProject(project, type);
		} catch (BuildException e) {
			throw new CoreException(new Status(IStatus.ERROR, BBTCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
		for (String name : CONFIGURATIONS) {
			// the definitions name their configurations "<debug|release> nto<cpu><endian>"
			String prefix = (name.endsWith("-Release") ? "release nto" : "debug nto") + (name.startsWith("Device") ? MBSUtil.DEVICE : MBSUtil.SIMULATOR).cpu().key(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (IConfiguration parent : type.getConfigurations()) {
				if (parent.getName().startsWith(prefix)) {
					IConfiguration config = managed.createConfiguration(parent, ManagedBuildManager.calculateChildId(parent.getId(), null));
					config.setName(name);
					config.setArtifactName("${ProjName}"); //$NON-NLS-1$
					ICConfigurationDescription cfg = description.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, config.getConfigurationData());
					if (name.equals(getInitialActiveConfigurationName()))
						cfg.setActive();
					break;
				}
			}
		}
		manager.setProjectDescription(project, description);
	}

	private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
		if (!folder.exists())
			folder.create(true, true, monitor);
	}

	/**
	 * Copies the files of the template's folder; "main.c" becomes "main.cpp" in a C++ project and
	 * files that exist already are left alone.
	 */
	private void copyTemplate(IProgressMonitor monitor) throws CoreException {
		String folder = template.getFolder();
		Enumeration<URL> entries = template.getBundle().findEntries(folder, "*", true); //$NON-NLS-1$
		while (entries != null && entries.hasMoreElements()) {
			URL entry = entries.nextElement();
			String path = entry.getPath().substring(entry.getPath().indexOf(folder) + folder.length());
			if (path.endsWith("/") || (ignoreReadmes && path.toLowerCase().contains("readme"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			if (language == Language.CPP && path.endsWith(".c")) //$NON-NLS-1$
				path += "pp"; //$NON-NLS-1$
			IFile file = project.getFile(path);
			if (file.exists())
				continue;
			for (org.eclipse.core.resources.IContainer parent = file.getParent(); parent instanceof IFolder && !parent.exists(); parent = parent.getParent())
				((IFolder) parent).create(true, true, monitor);
			try (InputStream in = entry.openStream()) {
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(PROJECT_NAME_VARIABLE, project.getName());
				file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, monitor);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, BBTCorePlugin.PLUGIN_ID, e.getMessage(), e));
			}
			if (fileToOpen == null && (path.endsWith(".c") || path.endsWith(".cpp"))) //$NON-NLS-1$ //$NON-NLS-2$
				fileToOpen = file;
		}
	}

	/**
	 * Undoes a creation that failed or was cancelled: a project this descriptor made is removed from
	 * the workspace, its files stay on disk.
	 */
	public void revert() throws CoreException {
		IProject made = created ? project : null;
		project = null;
		fileToOpen = null;
		if (made != null && made.exists())
			made.delete(false, true, null);
	}
}
