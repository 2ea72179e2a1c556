package com.alrarix.tools.ide.qde.managedbuilder.core.validation;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.utils.RegistryReader;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Manager of {@link IValidationRuleProvider validation rule provider}s.
 * Acts as an entry point to managed build systems (MBS) settings validation mechanism
 * by registering validation rule providers, which contribute all particulars regarding
 * evaluating aspects of MBS configuration.
 * This manager answers for running all registered providers and collecting respective
 * results in terms of C/C++ problem markers.
 * <p>
 * This class is a singleton: the only instance can be reached through {@link #getInstance()}.
 * </p>
 * @noinstantiate This class is not intended to be instantiated by clients.
 *
 */
public final class SettingsValidationManager {

	private static final String EXT_PT = "validation"; //$NON-NLS-1$
	private static final String E_PROVIDER = "ruleProvider"; //$NON-NLS-1$
	private static final String A_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Created eagerly when the class loads, so getInstance() never returns null.
	 */
	private static final SettingsValidationManager INSTANCE = new SettingsValidationManager();

	/**
	 * Add and remove synchronize on this set. A provider that is already present is kept only
	 * once, judged by its equals and hashCode.
	 */
	private Set<IValidationRuleProvider> ruleProviders = new HashSet<IValidationRuleProvider>();

	/**
	 * Holds at most one listener while any provider is registered. It is null whenever the
	 * listener is detached.
	 */
	private ICProjectDescriptionListener listener;
	
	private SettingsValidationManager() {
	}

	/**
	 * Returns the singleton instance of this manager
	 * @return the singleton instance of this class.
	 */
	public static SettingsValidationManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Used to attach to extension registry
	 */
	void initialize() {
		// Called from Startup once build definitions are resolved, so the providers read here can
		// look up configurations.
		new ProvidersReader().readRegistry();
	}

	/**
	 * Registers the given validation rule provider.
	 * This will result in adding this provider's validation
	 * results as problem markers to all C/C++ projects 
	 * and (if required) attachment of C projects properties
	 * listener.
	 * <p> 
	 * If the given provider has already been added, no changes to the
	 * validation results or listeners will be reflected.
	 * </p>
	 * @param provider the validation rule provider to be recognized by
	 * the framework.
	 * This method would not be typically called by client applications:
	 * it is called by the extension registry reader.
	 */
	public void addValidationRuleProvider(IValidationRuleProvider provider) {
		synchronized (ruleProviders) {
			// add returns false for a provider that is already registered, so a duplicate neither
			// re-attaches the listener nor revalidates projects.
			if (ruleProviders.add(provider)) {
				// Attached before the initial validation, so projects whose settings are applied
				// from now on are also covered.
				attachListener();
				// run the registered validation rule and add problem markers where necessary
				try {
					// for already existing C/C++ projects
					ICProject[] projects = CoreModel.getDefault().getCModel().getCProjects();
					for (ICProject p : projects) {
						// Only queues work. The background job later evaluates just this
						// provider's rules for each project.
						ValidationJob.validate(p.getProject(), provider);
					}
				} catch (CModelException e) {
					// A failure to list projects is logged, and the provider stays registered.
					IStatus status = new MultiStatus("com.alrarix.tools.ide.qde.managedbuilder.core", 1, 
						new IStatus[] { e.getStatus() }, "Failed to perform initial validation.", null);
					Activator.getDefault().getLog().log(status);
				}
			}
		}
	}

	/**
	 * Cleans up all markers related to the given validation
	 * rule provider from C/C++ projects in the workspace
	 * and (if last) detaches C project listener.
	 * <p> 
	 * If the given provider was not previously added, no changes to the
	 * validation rules or listeners will be reflected.
	 * </p>
	 * @param provider the validation rule provider to remove from
	 * the recognized by the framework.
	 * This method would not be typically called by client applications:
	 * it is called by the extension registry reader.
	 * @see #addValidationRuleProvider(IValidationRuleProvider)
	 */
	public void removeValidationRule(IValidationRuleProvider provider) {
		synchronized (ruleProviders) {
			ruleProviders.remove(provider);
			// Deletion is queued on the background job, so the markers are removed some time after
			// this returns.
			ValidationJob.deleteMarkers(provider);
			// The listener is dropped only when no providers remain.
			if (ruleProviders.isEmpty()) {
				detachListener();
			}
		}
	}

	private void attachListener() {
		// Guards against registering a second listener with the core model.
		if (listener == null) {
			// the listener revalidates a C/C++ project whenever its
			// configuration data has been applied
			listener = new ICProjectDescriptionListener() {
				@Override
				public void handleEvent(CProjectDescriptionEvent event) {
					// Only applied project data triggers revalidation, and that revalidation uses
					// every registered provider.
					if (event.getEventType() == CProjectDescriptionEvent.DATA_APPLIED) {
						ValidationJob.validate(event.getProject());
					}
				}
			};
			CoreModel.getDefault().addCProjectDescriptionListener(listener, CProjectDescriptionEvent.DATA_APPLIED);
		}		
	}

	private void detachListener() {
		if (listener != null) {
			CoreModel.getDefault().removeCProjectDescriptionListener(listener);
			listener = null;
		}
	}

	void evaluateValidationRules(IConfiguration config, IResourceInfo resInfo) {
		// Evaluates every registered provider in turn. This runs from the validation job, not the
		// caller's thread.
		IValidationRuleProvider[] providers;
		synchronized (ruleProviders) {
			providers = ruleProviders.toArray(new IValidationRuleProvider[ruleProviders.size()]);
		}
		for (IValidationRuleProvider next : providers) {
			evaluateValidationRules(config, resInfo, next);
		}
	}

	void evaluateValidationRules(IConfiguration config, IResourceInfo resInfo, IValidationRuleProvider next) {
		// Providers must return an empty collection rather than null when they have no rules.
		for (IValidationRule rule : next.getValidationRules(config, resInfo)) {
			try {
				IStatus status = rule.validate(config, resInfo);
				// An OK status removes this rule's marker. Any other status creates or updates it
				// with the status code, mapped severity and message.
				if (status.isOK()) {
					// configuration is all fine: get rid of the marker from this rule
					ValidationJob.deleteMarker(config, resInfo, rule.getID());
				} else {
					// ensure that rule's marker represents current problems
					ValidationJob.ensureMarker(config, resInfo, rule.getID(), status.getCode(), toMarkerSeverity(status.getSeverity()), status.getMessage());
				}
			} catch (Exception e) {
				// a faulty rule must not stop the evaluation of the others
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", 0, "Uncaught exception in MBS configuration validator.", e)); //$NON-NLS-1$
			}
		}
	}

	private static int toMarkerSeverity(int statusSeverity) {
		// maps status INFO and WARNING to the matching marker severities,
		// anything else to error
		switch (statusSeverity) {
		case IStatus.INFO: 
			return IMarker.SEVERITY_INFO;
		case IStatus.WARNING: 
			return IMarker.SEVERITY_WARNING;
		}
		return IMarker.SEVERITY_ERROR;
	}
	
	/**
	 * Hooks the validation setup into the managed build definitions startup
	 */
	public static final class Startup implements IManagedBuildDefinitionsStartup {
		@Override
		public void buildDefsLoaded() {
			// no processing here
		}

		@Override
		public void buildDefsResolved() {
			// set up the validation mechanism once build definitions are resolved
			SettingsValidationManager.getInstance().initialize();
		}
	}
	
	private final class ProvidersReader extends RegistryReader {
		ProvidersReader() {
			super("com.alrarix.tools.ide.qde.managedbuilder.core", EXT_PT);
		}

		@Override
		protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
			if (E_PROVIDER.equals(config.getName())) {
				// A null result is skipped, so nothing is registered for that element.
				IValidationRuleProvider next = createExtension(config, A_CLASS, IValidationRuleProvider.class);
				if (next != null) {
					// register the rule provider
					addValidationRuleProvider(next);
				}
				// Reports the ruleProvider element as handled even when no provider could be
				// created.
				return true;
			}
			// other elements are not handled here
			return false;
		}

		@Override
		protected void doRemove(IExtension extension, Object extensionObject, String extensionID, String extensionName) {
			// The object passed in is the one created in doAdd, so removal cleans up that
			// provider's markers.
			removeValidationRule((IValidationRuleProvider) extensionObject);
		}
	}
}
