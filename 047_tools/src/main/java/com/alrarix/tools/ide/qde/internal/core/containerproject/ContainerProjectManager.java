package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a class that implements functionality related to container projects.
 */
public class ContainerProjectManager implements IResourceChangeListener
{
	/**
	 * Defines the unique identifier for the <code>ProjectData</code> element supported by <code>QdeCorePlugin</code> plugin. The value for this element is the XML schema
	 * used to store build configuration information for QDE container projects.
	 */
	public static String CONTAINER_PROJECT_CONFIGURATIONS = QdeCorePlugin.getUniqueIdentifier() + ".ContainerConfigurations"; //$NON-NLS-1$

	/**
	 * Defines the unique identifier for the build configuration element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	public final static String CONFIGURATION = "configuration"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the configuration name element inside the XML schema supported <code>QdeCorePlugin</code> plugin.
	 */
	private static final String CONFIG_NAME = "name"; //$NON-NLS-1$

	/**
	 * Defines the unique identifier for the referenced project element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	public final static String REFERENCED_PROJECT = "referenced_project"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the referenced project name element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	public final static String REF_PROJ_NAME = "name"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the status of the referenced project element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	private static final String REF_PROJ_STATUS = "status"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the referenced project target element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	private static final String REF_PROJ_TARGET = "target"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the referenced project build variant element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	private static final String REF_PROJ_VARIANT = "variant"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the referenced project &quot;stop on error&quot; element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	private static final String REF_PROJ_STOP_ON_ERROR = "stop_on_error"; //$NON-NLS-1$

	/**
	 * Defines the unique identifier for the referenced project location element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	public final static String REF_PROJ_LOCATION = "location"; //$NON-NLS-1$

	/**
	 * Defines the attribute name for the referenced project location path element inside the XML schema supported by <code>QdeCorePlugin</code> plugin.
	 */
	public final static String REF_PROJ_PATH = "path"; //$NON-NLS-1$

	/**
	 * Defines the &quot;do_build&quot; default container project target.
	 */
	public static final String PREF_DEF_TARGET_BUILD = "do_build"; //$NON-NLS-1$

	/**
	 * Defines the &quot;do_rebuild&quot; default container project target.
	 */
	public static final String PREF_DEF_TARGET_REBUILD = "do_rebuild"; //$NON-NLS-1$

	private static ContainerProjectManager sContainerProjectManager = null;

	/**
	 * Stores container project build configurations. The list is keyed on container project name.
	 */
	private HashMap fContainerConfigurations = new HashMap();

	/**
	 * Gets the single shared instance of the <code>ContainerProjectManager</code> class.
	 * 
	 * @return The shared instance of the <code>ContainerProjectManager</code>.
	 */
	public static synchronized ContainerProjectManager getContainerProjectManager()
	{
		// The instance is created lazily on first request; the synchronized method keeps it single
		// across threads.
		if (sContainerProjectManager == null)
		{
			sContainerProjectManager = new ContainerProjectManager();
		}
		return sContainerProjectManager;
	}

	/**
	 * Constructor.
	 */
	private ContainerProjectManager()
	{
		// Registering here means the shared instance receives close and delete events from the
		// first time it is requested.
		QdeCorePlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Gets all build configurations for a container project.
	 * 
	 * @param project project for which get the container project configurations.
	 * @return The array of container project configurations for the specified project. Returns <code>null</code> if there are no configurations for the specified project.
	 */
	public ContainerProjectBuildConfiguration[] getContainerConfigurations(IProject project) throws Exception
	{
		// The parsed result is cached per project name. A key is only put once a named
		// configuration is added, so a project whose data holds none is parsed again on every call
		// and yields null.
		if (!fContainerConfigurations.containsKey(project.getName()))
		{
			loadProjectConfigurations(project);
		}

		ArrayList configs = (ArrayList) fContainerConfigurations.get(project.getName());
		if (configs == null)
		{
			return null;
		}

		// Each call returns a new array, so changing the array does not change the cache, but the
		// configuration objects are shared.
		return (ContainerProjectBuildConfiguration[]) configs.toArray(new ContainerProjectBuildConfiguration[configs.size()]);
	}

	/**
	 * Gets all container projects found in the current workspace.
	 * 
	 * @return The container project list. Returns empty list if there are no container projects in the workspace.
	 * @throws CoreException
	 */
	public static IProject[] getContainerProjects() throws CoreException
	{
		IProject[] projects = QdeCorePlugin.getWorkspace().getRoot().getProjects();
		Vector containerProjects = new Vector();
		for (int i = 0; i < projects.length; ++i)
		{
			// hasNature throws CoreException for a project that is closed or does not exist, so
			// the open and phantom checks must come first.
			if (projects[i].isOpen() && !projects[i].isPhantom())
			{
				if (projects[i].hasNature(ContainerProjectNature.NATURE_ID))
				{
					containerProjects.add(projects[i]);
				}
			}
		}

		// Returns an empty array when the workspace has no open container projects.
		return (IProject[]) containerProjects.toArray(new IProject[containerProjects.size()]);
	}

	/**
	 * Gets the default container project configuration for a project.
	 * 
	 * @param project project for which get the container project configuration.
	 * @return The default container project configuration or <code>null</code> none are found for the specified project.
	 */
	public ContainerProjectBuildConfiguration getDefaultContainerConfiguration(IProject project) throws Exception
	{
		if (!fContainerConfigurations.containsKey(project.getName()))
		{
			loadProjectConfigurations(project);
		}

		ArrayList configs = (ArrayList) fContainerConfigurations.get(project.getName());
		if (configs == null || configs.size() == 0)
		{
			return null;
		}

		// Index 0 is the default configuration. A list emptied through removeConfiguration stays
		// mapped, and yields null here.
		return (ContainerProjectBuildConfiguration) configs.get(0);
	}

	/**
	 * Gets a container project configuration for a project and a build configuration name.
	 * 
	 * @param project project for which get the container configuration.
	 * @param configurationName name of the specific container project build configuration to get.
	 * @return The container configuration for the project and configuration name specified. Returns <code>null</code> if no container project configuration is found.
	 * @throws Exception if an exception occurred while getting the container configuration.
	 */
	public ContainerProjectBuildConfiguration getConfiguration(IProject project, String configurationName) throws Exception
	{
		ContainerProjectBuildConfiguration[] configs = getContainerConfigurations(project);
		if (configs == null || configs.length == 0)
		{
			return null;
		}

		// If the specified build configuration is an empty string, return the default build configuration.
		if (configurationName.length() == 0)
		{
			// With an empty name, the default at index 0 is returned.
			return (ContainerProjectBuildConfiguration) configs[0];
		}

		for (int i = 0; i < configs.length; ++i)
		{
			// The case-insensitive match means names differing only in case count as the same
			// configuration.
			if (configs[i].getConfigurationName().equalsIgnoreCase(configurationName))
			{
				return configs[i];
			}
		}

		return null;
	}

	/**
	 * Adds a container project to the container project list. If the project has no configurations yet, a configuration with the default configuration name is added.
	 * 
	 * @param project container project to add
	 * @return A container project configuration object
	 * @throws Exception if the default configuration could not be retrieved.
	 */
	public ContainerProjectBuildConfiguration addProject(IProject project) throws Exception
	{
		ArrayList configs = (ArrayList) fContainerConfigurations.get(project.getName());
		if (configs == null || configs.size() == 0)
		{
			// An existing empty list is reused so the map entry keeps the same list object.
			configs = configs == null ? new ArrayList(1) : configs;
			configs.add(new ContainerProjectBuildConfiguration(project, ContainerProjectBuildConfiguration.DEFAULT_CONFIGURATION_NAME));
			fContainerConfigurations.put(project.getName(), configs);
		}

		// If configurations already existed, this returns the current default, not a newly created
		// one.
		return getDefaultContainerConfiguration(project);
	}

	/**
	 * Adds a container project build configuration to the container project configuration list as the default configuration.
	 * 
	 * @param project container project to which add the configuration.
	 * @param defaultConfig configuration to add to the container project.
	 * @return A container project configuration object.
	 * @throws Exception
	 */
	public ContainerProjectBuildConfiguration addProject(IProject project, ContainerProjectBuildConfiguration defaultConfig) throws Exception
	{
		ArrayList configs = (ArrayList) fContainerConfigurations.get(project.getName());
		if (configs == null || configs.size() == 0)
		{
			configs = configs == null ? new ArrayList(1) : configs;
			fContainerConfigurations.put(project.getName(), configs);
		}

		// Inserting at the front makes this the default and shifts the others down by one. No
		// duplicate check is done here, unlike addConfiguration.
		configs.add(0, defaultConfig);
		return defaultConfig;
	}

	/**
	 * Removes a container project configuration from the container projects preferences.
	 * 
	 * @param config the configuration to remove.
	 */
	public void removeConfiguration(ContainerProjectBuildConfiguration config)
	{
		ArrayList configs = (ArrayList) fContainerConfigurations.get(config.getProject().getName());
		if (configs == null || configs.size() == 0)
		{
			return;
		}
		// ArrayList.remove(Object) removes only the first element equal to config.
		configs.remove(config);
	}

	/**
	 * Adds a container project configuration to the container project list. It is attached to the project with the same name as the project object in the specified
	 * configuration object.
	 * 
	 * @param config configuration to add; it must be attached to a valid container project.
	 * @throws Exception if a configuration with the same name already exists for the specified container project.
	 */
	public void addConfiguration(ContainerProjectBuildConfiguration config) throws Exception
	{
		ArrayList configs = (ArrayList) fContainerConfigurations.get(config.getProject().getName());
		if (configs == null || configs.size() == 0)
		{
			configs = configs == null ? new ArrayList(1) : configs;
			fContainerConfigurations.put(config.getProject().getName(), configs);
		}
		else if (configs.contains(config))
		{
			// Duplicates are detected with equals on the configuration objects.
			throw new Exception(Messages.getString("ContainerProjectManager.msgErrDescr_1")); //$NON-NLS-1$
		}
		// Appending keeps document order when loading, so the first configuration element read
		// becomes the default.
		configs.add(config);
	}

	/**
	 * Copies an existing container project configuration object and attaches it to the project of the old configuration. The new configuration is assigned the specified name.
	 * 
	 * @param oldConfiguration configuration to copy.
	 * @param newConfigurationName name for the new configuration.
	 * @return The new configuration copy.
	 * @throws Exception if a configuration with the same name already exists for the specified configuration's container project.
	 */
	public ContainerProjectBuildConfiguration copyConfiguration(ContainerProjectBuildConfiguration oldConfiguration, String newConfigurationName) throws Exception
	{
		// Figure out if the new configuration name is already in use.

		if (getConfiguration(oldConfiguration.getProject(), newConfigurationName) != null)
		{
			// getConfiguration matches names case-insensitively, so "Debug" is refused when
			// "debug" exists. An empty name is refused whenever any configuration exists, because
			// it resolves to the default.
			throw new Exception(Messages.getString("ContainerProjectManager.msgErrDescr_2")); //$NON-NLS-1$
		}

		ContainerProjectBuildConfiguration newConfiguration = new ContainerProjectBuildConfiguration(oldConfiguration, newConfigurationName);
		addConfiguration(newConfiguration);
		return newConfiguration;
	}

	/**
	 * Loads container project configurations from an XML document stored inside a container project.
	 * 
	 * @param project project for which get existing build container project configurations.
	 * @throws Exception if any exception occurs during the parsing of the XML project information.
	 */
	private void loadProjectConfigurations(final IProject project) throws Exception
	{
		ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, false);
		Element element = (Element) descriptor.getProjectData(CONTAINER_PROJECT_CONFIGURATIONS);

		// Only direct children named "configuration" are read; whitespace and text nodes are
		// skipped by the instanceof check.
		Node child = element.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element && CONFIGURATION.equals(child.getNodeName()))
			{
				ContainerProjectBuildConfiguration config = loadProjectConfiguration(project, (Element) child);
				// A configuration element without a name attribute is skipped.
				if (config != null)
				{
					// addConfiguration throws on a configuration equal to one already loaded. That
					// aborts the load, and the configurations added before it stay cached.
					addConfiguration(config);
				}
			}
			child = child.getNextSibling();
		}
	}

	/**
	 * Reloads all container project configurations for the specified container project.
	 * 
	 * @param project the container project for which reload the container configurations.
	 * @throws Exception
	 */
	public void reloadProjectConfigurations(IProject project) throws Exception
	{
		// The cache entry is dropped first so the load fills a fresh list. Otherwise the loaded
		// configurations would be appended to the old ones, and addConfiguration would throw on
		// the first equal entry.
		removeProjectConfigurations(project.getName());
		loadProjectConfigurations(project);
	}

	/**
	 * Loads a container project configuration from an XML document stored inside a container project.
	 * 
	 * @param project Project for which the configuration exists; this project becomes the configuration's parent container project.
	 * @param configElement XML structure for the specific container project configuration.
	 * @return The loaded container project configuration, or <code>null</code> if the configuration has no name.
	 */
	private ContainerProjectBuildConfiguration loadProjectConfiguration(final IProject project, Element configElement)
	{
		ContainerProjectBuildConfiguration config = loadConfigAtributes(project, configElement);
		if (config == null)
		{
			return null;
		}

		Vector vRefProjects = new Vector();
		Node child = configElement.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element && REFERENCED_PROJECT.equals(child.getNodeName()))
			{
				ReferencedProject refProject = loadReferencedProject((Element) child);
				if (refProject != null)
				{
					vRefProjects.add(refProject);
				}
			}
			child = child.getNextSibling();
		}

		// Referenced projects keep document order; the array is empty if none resolved.
		config.setReferencedProjects((ReferencedProject[]) vRefProjects.toArray(new ReferencedProject[vRefProjects.size()]));
		return config;
	}

	/**
	 * Loads container project configuration attributes.
	 * 
	 * @param project Project for which the configuration exists; this project becomes the configuration's parent container project.
	 * @param configElement XML structure for the specific container project configuration. Includes attributes, which is a list of key-value pairs, such as name.
	 * @return An unconfigured container project configuration object.
	 */
	private ContainerProjectBuildConfiguration loadConfigAtributes(final IProject project, final Element configElement)
	{
		// Initialize.

		String sName = null;

		// Get the attributes list for this node.

		NamedNodeMap attributes = ((Element) configElement).getAttributes();

		// Loop through attribute list.

		int i;
		for (i = 0; i < attributes.getLength(); ++i)
		{
			Node attribute = attributes.item(i);
			// Only attribute nodes are read, and the last "name" attribute seen wins.
			if (attribute.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				// Get attribute name and value.

				final String attributeName = attribute.getNodeName();
				final String attributeValue = attribute.getNodeValue();
				if (CONFIG_NAME.equals(attributeName))
				{
					sName = attributeValue;
				}
			}
		}

		// Create a container project configuration only if the name could be resolved.
		if (sName != null)
		{
			return new ContainerProjectBuildConfiguration(project, sName);
		}

		return null;
	}

	/**
	 * Loads a container project referenced project from an XML document stored inside a container project.
	 * 
	 * @param projectElement XML structure for the referenced project. Includes attributes, which is a list of key-value pairs, such as name and target.
	 * @return The project reference object.
	 */
	ReferencedProject loadReferencedProject(Element projectElement)
	{
		String sRefProjName = null;
		String sProjBuildTarget = ""; //$NON-NLS-1$
		String sProjBuildVariant = ""; //$NON-NLS-1$
		// If an attribute is absent, stop on error and enabled default to true, and the target and
		// variant default to empty strings.
		boolean bStopOnError = true;
		boolean bIsEnabled = true;

		ReferencedProject refProjectObject = null;

		// Get the attributes list for this node.

		NamedNodeMap attributes = projectElement.getAttributes();

		// Loop through attribute list.

		int i;
		for (i = 0; i < attributes.getLength(); ++i)
		{
			Node attribute = attributes.item(i);
			if (attribute.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				// Get attribute name and value.

				final String attributeName = attribute.getNodeName();
				final String attributeValue = attribute.getNodeValue();

				// Save the attribute value depending on the key.

				if (REF_PROJ_NAME.equals(attributeName))
				{
					sRefProjName = attributeValue;
				}
				else if (REF_PROJ_TARGET.equals(attributeName))
				{
					sProjBuildTarget = attributeValue;
				}
				else if (REF_PROJ_VARIANT.equals(attributeName))
				{
					sProjBuildVariant = attributeValue;
				}
				else if (REF_PROJ_STOP_ON_ERROR.equals(attributeName))
				{
					// The match is exact and case-sensitive: any value other than "true", such as
					// "TRUE" or "yes", gives false. The save side writes "true" or "false" in
					// lowercase to match.
					bStopOnError = "true".equals(attributeValue); //$NON-NLS-1$
				}
				else if (REF_PROJ_STATUS.equals(attributeName))
				{
					bIsEnabled = "true".equals(attributeValue); //$NON-NLS-1$
				}
			}
		}

		// Create a referenced project if the project reference object could be resolved.
		if (sRefProjName != null)
		{
			final IProject refProject = QdeCorePlugin.getWorkspace().getRoot().getProject(sRefProjName);
			// IWorkspaceRoot.getProject returns a handle whether or not the project exists, so
			// exists() and isOpen() decide. References to missing or closed projects are dropped
			// here, and the next save, which writes from memory, leaves them out of the XML.
			if (refProject != null && refProject.exists() && refProject.isOpen())
			{
				refProjectObject = new ReferencedProject(refProject, sProjBuildTarget);
				// Only the target goes to the constructor; the variant and flags are set
				// afterwards.
				refProjectObject.setFVariantToBuild(sProjBuildVariant);
				refProjectObject.setFStopOnError(bStopOnError);
				refProjectObject.setFEnabled(bIsEnabled);
			}
		}

		return refProjectObject;
	}

	/**
	 * Saves container project configurations to an XML document stored inside the container project.
	 * 
	 * @param project Container project being saved.
	 * @param context unused caller context.
	 * @throws Exception if any exception occurs during the parsing of the container project information.
	 */
	public void saveProjectConfigurations(IProject project, Object context) throws Exception
	{
		// This preference defaults to true (see initializeDefaults) and controls whether location
		// elements are written.
		boolean bSaveLocation = QdeCorePlugin.getDefault().getPluginPreferences().getBoolean("com.alrarix.tools.ide.qde.core.container.saveLocation"); //$NON-NLS-1$

		// Configurations are fetched before the children are removed below. If the project is not
		// cached yet, this call reads them from this same element, so clearing first would leave
		// nothing to save.
		ContainerProjectBuildConfiguration[] configs = getContainerConfigurations(project);
		ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, false);
		Element rootElement = (Element) descriptor.getProjectData(CONTAINER_PROJECT_CONFIGURATIONS);
		Document doc = rootElement.getOwnerDocument();

		// Remove the root element child nodes to avoid peristing ones unavailable in this container project.
		NodeList nodes = rootElement.getChildNodes();
		// The NodeList is live, so removing a node shifts the later ones down and the index is
		// stepped back. For example, with [text, cfgA, text, cfgB], removing cfgA at index 1
		// leaves [text, text, cfgB], and index 1 is checked again. Only element children are
		// removed; text and comment nodes stay.
		for (int i = 0; i < nodes.getLength(); ++i)
		{
			Node node = nodes.item(i);
			if (node instanceof Element)
			{
				rootElement.removeChild(nodes.item(i));
				--i;
			}
		}

		// Add each updated configuration to the XML tree being saved.
		if (configs != null)
		{
			for (int i = 0; i < configs.length; ++i)
			{
				saveProjectConfiguration(doc, rootElement, configs[i], bSaveLocation);
			}
		}

		// This persists the whole descriptor after the element has been rebuilt.
		descriptor.saveProjectData();
	}

	/**
	 * Saves a container project build configuration to the XML document.
	 * 
	 * @param doc XML document being saved.
	 * @param rootElement XML container project element on which new Container Project Configurations are attached to.
	 * @param config configuration being saved.
	 * @param bSaveLocation if <code>true</code> store the referenced projects' locations.
	 */
	private void saveProjectConfiguration(Document doc, Element rootElement, ContainerProjectBuildConfiguration config, boolean bSaveLocation)
	{
		// Create and add a new XML element to the XML project document for each build configuration.

		Element newElement = doc.createElement(CONFIGURATION);
		// Configurations are written in list order, so the default at index 0 is written first and
		// is the default again after reloading.
		newElement.setAttribute(CONFIG_NAME, config.getConfigurationName());
		rootElement.appendChild(newElement);

		// Add a project reference node for each referenced project inside the configuration being added by the user.
		ReferencedProject[] refProjects = config.getReferencedProjects();
		for (int i = 0; i < refProjects.length; ++i)
		{
			saveRefProject(doc, newElement, refProjects[i], config.getProject(), bSaveLocation);
		}
	}

	/**
	 * Saves container referenced project information inside the XML document stored inside the project to which that build configuration is associated.
	 * 
	 * @param doc XML document being saved.
	 * @param configElement XML build configuration element where container referenced projects are being added.
	 * @param refProject referenced project being saved.
	 * @param containerProject container project for the referenced project being saved.
	 * @param bSaveLocation if <code>true</code> store the referenced project's location relative to the container project.
	 */
	private void saveRefProject(Document doc, Element configElement, ReferencedProject refProject, IProject containerProject, boolean bSaveLocation)
	{
		Element newElement = doc.createElement(REFERENCED_PROJECT);
		newElement.setAttribute(REF_PROJ_NAME, refProject.getProjectName());
		newElement.setAttribute(REF_PROJ_TARGET, refProject.getProjectBuildTargetName());
		newElement.setAttribute(REF_PROJ_VARIANT, refProject.getFVariantToBuild());
		newElement.setAttribute(REF_PROJ_STOP_ON_ERROR, refProject.isFStopOnError() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
		newElement.setAttribute(REF_PROJ_STATUS, refProject.isFEnabled() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$

		// Save location based on preference
		if (bSaveLocation)
		{
			Element location = doc.createElement(REF_PROJ_LOCATION);
			// The location is stored relative to the container project. Only attributes are read
			// back on load, so this element is not read there.
			location.setAttribute(REF_PROJ_PATH, refProject.getContainerRelativeLocation(containerProject));
			newElement.appendChild(location);
		}

		// Add 'referenced_project' node to 'configuration' node.
		configElement.appendChild(newElement);
	}

	/**
	 * When a project is deleted or closed it has to be removed from any container project that references it.
	 * 
	 * @param event Workspace resource change event information.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		IResource resource = event.getResource();
		// Check only valid delete project conditions.

		if ( (resource == null || resource.getType() != IResource.PROJECT) || (event.getType() != IResourceChangeEvent.PRE_DELETE && event.getType() != IResourceChangeEvent.PRE_CLOSE) || IResource.PROJECT != resource.getType())
		{
			// This isn't related to project deletion or closure; ignore the resource change event.

			return;
		}
		try
		{

			// For PRE_CLOSE and PRE_DELETE the project is still open, so its nature can be
			// queried.
			if ( ( (IProject) resource).hasNature(ContainerProjectNature.NATURE_ID))
			{
				removeProjectConfigurations(resource.getName());
			}

			// Any project being closed or deleted, container or not, is removed from the
			// configurations of every open container that references it.
			removeProjectFromAllContainers(resource.getName());
		}
		catch (Exception e)
		{
			// Errors are logged rather than thrown so the workspace close or delete goes on.
			QdeCorePlugin.log(e);
		}
	}

	/**
	 * Removes from memory all container project build configurations referenced to via the specified container project name.
	 * 
	 * @param projectName name of the container project for which all configurations will be removed.
	 */
	public void removeProjectConfigurations(String projectName)
	{
		fContainerConfigurations.remove(projectName);
	}

	/**
	 * Removes a container project from any container project configuration that makes reference the specified project.
	 * 
	 * @param projectName name of the container project to be removed from any container project that references it.
	 * @throws Exception
	 */
	private void removeProjectFromAllContainers(String projectName) throws Exception
	{
		IProject[] projects = QdeCorePlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; ++i)
		{
			IProject project = projects[i];
			// Closed containers are skipped. Their stored reference stays in the XML until they
			// are loaded, when references to missing or closed projects are dropped.
			if (project.isOpen() && !project.getName().equals(projectName) && project.hasNature(ContainerProjectNature.NATURE_ID))
			{

				// Check if any configuration from the current container project references project to be deleted.
				boolean bSaveProject = false;
				ContainerProjectBuildConfiguration[] configurations = getContainerConfigurations(project);
				if (configurations == null)
				{
					// Containers without any configurations have nothing to update.
					continue;
				}
				for (int x = 0; x < configurations.length; ++x)
				{
					if (configurations[x].removeReferencedProject(projectName))
					{
						bSaveProject = true;
					}
				}

				// Save changes to the container project's XML description.
				if (bSaveProject)
				{
					// Only containers whose configurations actually changed are rewritten.
					saveProjectConfigurations(project, null);
				}
			}
		}
	}

	/**
	 * Initializes default preference values.
	 */
	public static void initializeDefaults()
	{
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		pref.setDefault("com.alrarix.tools.ide.qde.core.container.saveLocation", true); //$NON-NLS-1$
		// Container builds default to the rebuild target.
		pref.setDefault("com.alrarix.tools.ide.qde.core.container.defaultBuild", ContainerProjectManager.PREF_DEF_TARGET_REBUILD); //$NON-NLS-1$
	}
}
