package com.alrarix.tools.ide.debug.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchMode;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Manage the launch configurations, targets, and modes
 */
public class LaunchToolBarManager implements ILaunchConfigurationListener, ITargetRegistryListener {
	
	/**
	 * Pairs one contributed provider with its id, name and parsed priority; the sorted list of
	 * these sets which provider is asked first.
	 */
	private class ProviderExtensionDescriptor {
		private int priority;
		private ILaunchConfigurationsProvider provider;
		private String id;
		private String name;
		
		public ProviderExtensionDescriptor(String name, int priority, ILaunchConfigurationsProvider provider, String id) {
			this.name = name;
			this.priority = priority;
			this.provider = provider;
			this.id = id;
		}

		public String getName() {
			return name;
		}
		
		public int getPriority() {
			return priority;
		}

		public ILaunchConfigurationsProvider getProvider() {
			return provider;
		}

		public String getId() {
			return id;
		}
	}

	// This class is a singleton class
	private static LaunchToolBarManager instance;
	
	// Used in saving active launch configuration
	private static String ACTIVE_CONFIG = "com.alrarix.tools.ide.debug.core.toolBar.activeConfig";

	// Current active launch configuration
	private ILaunchConfigurationDescriptor activeLaunchConfiguration;

	// All known launch configurations
	private Map<String,ILaunchConfigurationDescriptor> launchConfigs = new HashMap<String,ILaunchConfigurationDescriptor>();
	
	// Listeners for all toolbar updates related to launch
	private List<LaunchToolBarManagerListener> listeners = new ArrayList<LaunchToolBarManagerListener>();
	
	// Providers list
	private List<ProviderExtensionDescriptor> providers = new ArrayList<ProviderExtensionDescriptor>();
	
	// True if launch configuration events should be ignored, false if they should be processed
	private boolean ignoreLaunchConfigEvents;
	
	private LaunchToolBarManager() {
		// Initialize launch configuration provider
		try {
			// A contribution whose provider cannot be created is logged and skipped, so later
			// providers, the listener registration and the active-config restore still run.
			IExtensionRegistry registry = Platform.getExtensionRegistry();
		    IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.alrarix.tools.ide.debug.core", "launchConfigProvider");
			for (IConfigurationElement element : elements) {
				// The provider is created before the id and priority checks, so a contribution
				// rejected below is still instantiated.
				ILaunchConfigurationsProvider provider;
				try {
					provider = (ILaunchConfigurationsProvider)element.createExecutableExtension("class");
				}
				catch (CoreException e) {
					Activator.log(e.getStatus());
					continue;
				}
				String name = element.getAttribute("name");
				String id = element.getAttribute("id");
				String priorityString = element.getAttribute("priority");
				// Providers with no priority attribute get 1; a priority that is not an integer
				// drops the provider.
				int priority = 1;
				if (id == null) {
					Activator.error(MessageFormat.format("Contributed launch configuration provider '{0}' missing id", new Object[] { name }));
					continue;
				}
				if (priorityString != null) {
					try {
						priority = Integer.parseInt(priorityString);
					}
					catch (NumberFormatException e) {
						Activator.error(MessageFormat.format("Contributed launch configuration provider '{0}', '{1}' has invalid priority {2}", new Object[] { name, id, priorityString}));
						continue;
					}
				}
				providers.add(new ProviderExtensionDescriptor(name, priority, provider, id));
			}
			
			// Sort the providers by priority
			Collections.sort(providers, new Comparator<ProviderExtensionDescriptor>() {
			@Override
			public int compare(ProviderExtensionDescriptor o1, ProviderExtensionDescriptor o2) {
					// Sorts by descending priority, so priorities 5, 1, 10 are asked as 10, 5, 1.
					// The sort is stable, so equal priorities keep their registry order.
					int p1 = o1.getPriority();
					int p2 = o2.getPriority();
					if (p1 < p2)
						return 1;
					else if (p1 > p2)
						return -1;
					return 0;
				}
				
			});
			
			// Preinit all the providers
			for (ProviderExtensionDescriptor provider : providers) {
				try {
					provider.getProvider().preInit(this);
				}
				catch (Exception e) {
					Activator.log(e);
				}
			}
			
			// Hand all the existing launch configurations to the providers
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			// Each existing configuration goes to the providers in priority order; the first one
			// returning true claims it and the rest are not asked. A provider that throws is
			// logged and the next one is tried.
			for (ILaunchConfiguration config : launchManager.getLaunchConfigurations()) {
				for (ProviderExtensionDescriptor provider : providers) {
					try {
						if (provider.getProvider().launchConfigurationAdded(config))
							break;
					}
					catch (Exception e) {
						Activator.log(e);
					}
				}
			}
			
			// Finish initializing the providers
			for (ProviderExtensionDescriptor provider : providers) {
				try {
					provider.getProvider().postInit();
				}
				catch (Exception e) {
					Activator.log(e);
				}
			}
			
			// Listen to launch configuration events
			launchManager.addLaunchConfigurationListener(this);
			
			// Listen for target additions, removals, and changes
			TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
			
			// Get the active configuration from the preferences, if possible
			IEclipsePreferences store = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.debug.core");
			String activeConfigName = store.get(ACTIVE_CONFIG, null);
			// Looked up after provider initialization, so descriptors added by the providers can
			// be found. A name with no descriptor leaves no active configuration.
			if (activeConfigName != null) {
				activeLaunchConfiguration = launchConfigs.get(activeConfigName);
			}
		}
		catch (CoreException e) {
			// Reached when the configurations cannot be read; the
			// steps after the failure do not run.
			Activator.log(e.getStatus());
		}
	}

	/**
	 * Get the only instance of this class
	 */
	public static LaunchToolBarManager getInstance() {
		// The first call builds the instance on the calling thread, including provider loading and
		// listener registration.
		if (instance == null) {
			instance = new LaunchToolBarManager();
		}
		return instance;
	}
	
	/**
	 * Add a listener to the launch manager
	 */
	public void addListener(LaunchToolBarManagerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener from the launch manager
	 */
	public void removeListener(LaunchToolBarManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Should the manager ignore launch config events
	 */
	public synchronized void setIgnoreLaunchConfigEvents(boolean ignoreLaunchConfigEvents) {
		// While true, the three launch configuration callbacks return without asking any provider.
		this.ignoreLaunchConfigEvents = ignoreLaunchConfigEvents;
	}

	/**
	 * Get a collection of launch configurations
	 */
	public ILaunchConfigurationDescriptor[] getLaunchConfigurations() {
		List<ILaunchConfigurationDescriptor> configs = new ArrayList<ILaunchConfigurationDescriptor>();
		for (ILaunchConfigurationDescriptor descriptor : launchConfigs.values()) {
			try {
				ILaunchConfiguration launchConfiguration = descriptor.getLaunchConfiguration();

				/*
				 * filter out configurations for projects that are in the workspace but not open.
				 */
				IResource[] resources = launchConfiguration.getMappedResources();
				IProject ownerProject = null;
				// A configuration with no mapped resources has no owner project and is always left
				// out, as is a private one (a launch's temporary copy).
				if (resources != null && resources.length > 0) {
					ownerProject = resources[0].getProject();
				}
				if (ownerProject != null && ownerProject.isOpen() && !launchConfiguration.getAttribute(ILaunchManager.ATTR_PRIVATE, false)) {
					// Both the mapped resource's project and the project named by the CDT project
					// attribute must be open; an empty attribute excludes the configuration.
					String associatedProjectName = descriptor.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$
					if (!associatedProjectName.isEmpty()) {
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(associatedProjectName);
						if (project.isOpen()) {
							configs.add(descriptor);
						}
					}
				}
			} catch (CoreException e) {
				// a configuration deleted before its removal is heard of is left out quietly
				if (descriptor.getLaunchConfiguration().exists())
					Activator.log(e);
			}
		}

		// Results are sorted by name. They can be fewer than numLaunchConfigurations(), which
		// counts filtered entries too.
		Collections.sort(configs, new Comparator<ILaunchConfigurationDescriptor>() {
			@Override
			public int compare(ILaunchConfigurationDescriptor o1, ILaunchConfigurationDescriptor o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return configs.toArray(new ILaunchConfigurationDescriptor[configs.size()]);
	}
	
	/**
	 * Return the number of launch configurations
	 */
	public int numLaunchConfigurations() {
		return launchConfigs.size();
	}
	
	/**
	 * Get the currently active launch configuration, if any
	 */
	public ILaunchConfigurationDescriptor getActiveLaunchConfiguration() {
		return activeLaunchConfiguration;
	}
	
	/**
	 * Set the currently active launch configuration, if any
	 */
	public void setActiveLaunchConfiguration(ILaunchConfigurationDescriptor launchConfiguration) {
		activeLaunchConfiguration = launchConfiguration;
		IEclipsePreferences store = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.debug.core");
		// A null selection is saved as an empty name. The preference is flushed immediately, and
		// listeners are not notified here.
		String name = launchConfiguration == null ? "" : launchConfiguration.getName();
		store.put(ACTIVE_CONFIG, name);
		try {
			store.flush();
		}
		catch (BackingStoreException e) {
			Activator.log(e);
		}
		if (launchConfiguration != null) {
			launchConfiguration.setActive();
		}
	}
	
	/**
	 * Get the descriptor that matches a launch configuration
	 */
	public ILaunchConfigurationDescriptor getDescriptorFromLaunchConfiguration(ILaunchConfiguration launchConfiguration) {
		// Linear scan using descriptor.matches rather than a name lookup; returns null if nothing
		// matches.
		for (ILaunchConfigurationDescriptor descriptor : launchConfigs.values()) {
			if (descriptor.matches(launchConfiguration))
				return descriptor;
		}
		return null;
	}
	
	/**
	 * Get a launch configuration by name
	 */
	public ILaunchConfigurationDescriptor getLaunchConfiguration(String name) {
		return launchConfigs.get(name);
	}
	
	/**
	 * Add a launch configuration to the internal array of known configs
	 */
	public void addLaunchConfiguration(ILaunchConfigurationDescriptor launchConfiguration) {
		// A descriptor with the same name replaces the earlier one. The new descriptor, when the
		// list offers it, becomes active without being saved to preferences.
		launchConfigs.put(launchConfiguration.getName(), launchConfiguration);
		if (Arrays.asList(getLaunchConfigurations()).contains(launchConfiguration))
			activeLaunchConfiguration = launchConfiguration;
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.launchConfigurationsAdded(launchConfiguration);
		}
	}
	
	/**
	 * Remove a launch configuration
	 */
	public void removeLaunchConfiguration(ILaunchConfigurationDescriptor launchConfiguration) {
		ILaunchConfigurationDescriptor removedLCDesc = launchConfigs.remove(launchConfiguration.getName());
		// Compared by identity. When the active descriptor is removed, the first one the list
		// offers replaces it, or none.
		if (activeLaunchConfiguration == removedLCDesc) {
			ILaunchConfigurationDescriptor[] offered = getLaunchConfigurations();
			activeLaunchConfiguration = offered.length > 0 ? offered[0] : null;
		}
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.launchConfigurationsRemoved(launchConfiguration);
		}
	}
	
	@Override
	public synchronized void launchConfigurationAdded(ILaunchConfiguration configuration) {
		if (ignoreLaunchConfigEvents)
			return;
		
		// Set while providers run so that events they trigger by editing configurations are
		// ignored instead of re-entering the provider chain.
		ignoreLaunchConfigEvents = true;
		try {
			for (ProviderExtensionDescriptor provider : providers) {
				try {
					// The first provider returning true handles the event. The finally block still
					// clears the flag on this early return.
					if (provider.getProvider().launchConfigurationAdded(configuration))
						return;
				}
				catch (Exception e) {
					Activator.log(e);
				}
			}
		}
		finally {
			ignoreLaunchConfigEvents = false;
		}
	}
	
	@Override
	public synchronized void launchConfigurationChanged(ILaunchConfiguration configuration) {
		if (ignoreLaunchConfigEvents)
			return;
		
		ignoreLaunchConfigEvents = true;
		try {
			// Refreshes the active descriptor before the providers see the change.
			if (activeLaunchConfiguration != null && activeLaunchConfiguration.matches(configuration)) {
				activeLaunchConfiguration.setActive();
			}
			// A change can make a configuration one the list offers (a project set on it) or
			// leaves out, so listeners are told the current selection again.
			ILaunchConfigurationDescriptor changed = getDescriptorFromLaunchConfiguration(configuration);
			if (changed != null)
				configSelectionChanged(activeLaunchConfiguration);

			for (ProviderExtensionDescriptor provider : providers) {
				try {
					if (provider.getProvider().launchConfigurationChanged(configuration))
						return;
				}
				catch (Exception e) {
					Activator.log(e);
				}
			}
		}
		finally {
			ignoreLaunchConfigEvents = false;
		}
	}

	@Override
	public synchronized void launchConfigurationRemoved(ILaunchConfiguration configuration) {
		if (ignoreLaunchConfigEvents)
			return;
		
		try {
			// Check to see if a duplicate launch configuration exists
			for (ILaunchConfiguration lc : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
				// A configuration with the same name still exists, for example after a rename or
				// save, so the removal is ignored. The finally block clears the ignore flag on
				// this path as well.
				if (lc.getName().equals(configuration.getName())) {
					return;
				}
			}
			
			ignoreLaunchConfigEvents = true;

			for (ProviderExtensionDescriptor provider : providers) {
				try {
					if (provider.getProvider().launchConfigurationRemoved(configuration))
						return;
				}
				catch (Exception e) {
					Activator.log(e);
				}
			}
		}
		catch (CoreException e) {
			Activator.log(e);
		}
		finally {
			ignoreLaunchConfigEvents = false;
		}
	}

	/**
	 * The active launch target has changed
	 */
	public void activeTargetChanged(ITargetConnection connection) {
		// no-op
	}

	/**
	 * A new target has been added
	 */
	public void targetAdded(ITargetConnection connection) {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.launchTargetAdded(connection);
		}
	}

	/**
	 * A target has changed
	 */
	public void targetChanged(ITargetConnection connection) {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.launchTargetChanged(connection);
		}
	}

	/**
	 * A target has been removed
	 */
	public void targetRemoved(ITargetConnection connection) {
		// Descriptors pointing at the removed target are cleared first, so listeners notified
		// below see no stale target.
		for (ILaunchConfigurationDescriptor desc : launchConfigs.values()) {
			if (connection.equals(desc.getActiveLaunchTarget())) {
				desc.setActiveLaunchTarget(null);
			}
		}
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.launchTargetRemoved(connection);
		}
	}

	/**
	 * Alert that the launch mode has changed
	 */
	public void modeSelectionChanged(ILaunchMode launchMode) {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.modeSelectionChanged(launchMode);
		}
	}

	/**
	 * Alert that the active launch configuration has changed
	 */
	public void activeLaunchConfigurationChanged() {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.activeLaunchConfigurationChanged();
		}
	}

	/**
	 * Alert that a new launch configuration has been selected
	 */
	public void configSelectionChanged(ILaunchConfigurationDescriptor launchConfig) {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.configSelectionChanged(launchConfig);
		}
	}

	/**
	 * Alert that a new launch target has been selected
	 */
	public void targetSelectionChanged(ITargetConnection launchTargetConnection) {
		for (LaunchToolBarManagerListener listener : listeners) {
			listener.targetSelectionChanged(launchTargetConnection);
		}
	}

	/**
	 * Cancel running builds and terminate launches of the active configuration
	 */
	public void stop() {
		// Builds are cancelled before launches are terminated.
		stopBuild();
		stopActiveLaunches();
	}
	
	private void stopActiveLaunches() {
		ILaunch[] activeLaunches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = 0; i < activeLaunches.length; i++) {
			final ILaunch launch = activeLaunches[i];
			// Only running launches of the active configuration are stopped; with no active
			// configuration, nothing is terminated.
			if (launch.isTerminated())
				continue;
			if (activeLaunchConfiguration == null || !activeLaunchConfiguration.matches(launch.getLaunchConfiguration()))
				continue;
			// Each launch terminates in its own job, so a failure or delay in one does not hold up
			// the others or the caller.
			Job job = new Job("Stopping " + activeLaunchConfiguration.getName()) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					try {
						launch.terminate();
					} catch (DebugException e) {
						Activator.log(e);
					}
					return Status.OK_STATUS;
				} 
			}; 
			job.schedule();		
		}
	}

	private void stopBuild() {
		// The job cancels both manual and automatic build families; the caller does not wait for
		// the cancellation.
		Job job = new Job("Stopping build") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor progress) { 
				IJobManager jobManager = Job.getJobManager();
				Job[] jobs = jobManager.find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
				for (int i = 0; i < jobs.length; i++) {
					Job job = jobs[i];
					job.cancel();
				}
				jobs = jobManager.find(ResourcesPlugin.FAMILY_AUTO_BUILD);
				for (int i = 0; i < jobs.length; i++) {
					Job job = jobs[i];
					job.cancel();
				}
				return Status.OK_STATUS;
			} 
		}; 
		job.schedule();		
	}
	
	/**
	 * Get a launch configuration provider by id
	 */
	public ILaunchConfigurationsProvider getLaunchConfigurationProvider(String id) {
		for (ProviderExtensionDescriptor provider : providers) {
			// The id must not be null. With duplicate ids, the higher-priority provider wins.
			if (id.equals(provider.getId()))
				return provider.getProvider();
		}
		return null;
	}

	/**
	 * Get the launch configuration provider for a launch configuration descriptor
	 */
	public ILaunchConfigurationsProvider getLaunchConfigurationProvider(ILaunchConfigurationDescriptor descriptor) {
		if (descriptor != null) {
			// The first provider, in priority order, whose providesFor accepts the descriptor is
			// returned; a null descriptor returns null.
			for (ProviderExtensionDescriptor provider : providers) {
				if (provider.getProvider().providesFor(descriptor)) {
					return provider.getProvider();
				}
			}
		}
		return null;
	}

}
