/*
 * Reads the plugin's bugReportAdapters extension point into adapter descriptors, default-adapter
 * ids and error-filter descriptors. It then answers which adapter to use and whether an error
 * message passes the filters. doAdd and finishedAdd share the currentDescriptor field and the
 * enablement flag, so an enablement element nested in an adapter attaches its expression to that
 * adapter. Choosing an adapter starts from an id saved in instance preferences, checked in
 * getActiveAdapterDescriptor, and falls back through the ordered passes of
 * getDefaultAdapterDescriptor. One lazily created instance is served by getInstance.
 */
package com.alrarix.tools.ide.bugreport.internal.adapters;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter.Descriptor;
import com.alrarix.tools.ide.bugreport.adapters.IErrorFilter;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;
import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Registry used to read bug report adapters and error filters.
 *
 */
public class BugReportAdapterRegistry extends RegistryReader implements IErrorFilter {
	/** Extension Point id */
	private static final String EXT_PT 		     = "bugReportAdapters";


	/**
	 * readRegistry runs before the built-in zip id is added, so that id comes after every id from
	 * defaultAdapter elements and loses ties in the ordered passes of getDefaultAdapterDescriptor.
	 */
	public BugReportAdapterRegistry() {
		super(BugReportModelPlugin.getPlugin().getSymbolicName(), EXT_PT); 
		readRegistry();
		defaultAdapterIds.add(DEFAULT_ADAPTER_ID);
	}

	/** Element name */
	private static final String E_ADAPTER            = "adapter";
	private static final String E_ENABLEMENT         = "enablement";
	private static final String E_DEFAULT_ADAPTER    = "defaultAdapter";
	private static final String E_ERROR_FILTER		 = "errorFilter";

	/** Attribute names */
	private static final String A_CLASS       		 = "class";
	private static final String A_ID                 = "id";
	private static final String A_NAME               = "name";
	private static final String A_DESCRIPTION        = "description";
	private static final String A_PRIORITY           = "priority";

	private static final String PREF_ACTIVE_ADAPTER_ID = "bugreport.activeAdapterId";
	private static final String DEFAULT_ADAPTER_ID = "com.alrarix.tools.ide.bugreport.adapter.zip";
	
	private static BugReportAdapterRegistry instance;

	/**
	 * Returns the singleton instance constructing it if necessary.
	 * 
	 * @return	the singleton instance
	 */
	public static BugReportAdapterRegistry getInstance() {
		// The first call builds the instance and reads the registry; later calls reuse that same
		// result.
		if (instance == null) {
			instance = new BugReportAdapterRegistry();
		}
		return instance;
	}

	/**
	 * Utility internal class to hold adapter info.
	 *
	 */
	private class AdapterDescriptor extends ExtensionDescriptor<IBugReportAdapter> implements Descriptor {
		private final String id;
		private final String name;
		private final String description;
		private final Priority priority;
		private Expression expression;
		// Used as a cache for expression evaluation 
		private Boolean enabled = null;

		protected AdapterDescriptor(IConfigurationElement element, String attribute,
				Class<? extends IBugReportAdapter> expectedType, String id, String name, String description, String priority) {
			super(element, attribute, (Class) expectedType );
			this.id = id;
			this.name = name;
			this.description = description;
			this.priority = Priority.getPriorityFromString(priority);
		}
		
		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
		
		public Priority getPriority() {
			return priority;
		}
		
		public IBugReportAdapter getAdapter() {
			return get();
		}

		@Override
		protected IBugReportAdapter extensionCreated(
				IBugReportAdapter extensionObject,
				IConfigurationElement element) {
			return null;
		}
		
		/**
		 * The evaluation context uses this descriptor as its default variable. Only
		 * EvaluationResult.TRUE enables; FALSE, NOT_LOADED or any exception disables. The outcome
		 * is cached until setExpression resets it.
		 */
		public boolean isEnabled() {
			if (enabled == null) {
				if (expression != null) {
					IEvaluationContext context = new EvaluationContext(null, this);
					try {
						enabled = expression.evaluate(context) == EvaluationResult.TRUE;
					} catch (Exception e) {
						enabled = false;
					}
				}
				else {
					// An adapter with no enablement element is always enabled.
					enabled = true;
				}
			}
			return enabled;
		}
		
		void setExpression(Expression expression) {
			this.expression = expression; 
			// Clearing the cache makes the next isEnabled call evaluate the new expression.
			this.enabled = null;
		}

		boolean hasExpression() {
			if (expression != null)
				 return true;
			return false;
		}
			
		@Override
		public String toString() {
			return getName();
		}
	}
	
	/**
	 * Ranks adapters declared without an expression when getDefaultAdapterDescriptor picks among
	 * the default adapters.
	 */
	private enum Priority {
		LOWEST,
		LOW,
		NORMAL,
		HIGH,
		HIGHEST;
		
		/**
		 * Matching ignores case, so "High" gives HIGH; a null, missing or unrecognised value such
		 * as "urgent" gives LOWEST.
		 */
		public static Priority getPriorityFromString(String priorityString) {
			Priority priority = LOWEST;
			if (priorityString != null) {
				if (priorityString.compareToIgnoreCase("highest") == 0)
					priority = HIGHEST;
				else if (priorityString.compareToIgnoreCase("high") == 0)
					priority = HIGH;
				else if (priorityString.compareToIgnoreCase("normal") == 0)
					priority = NORMAL;
				else if (priorityString.compareToIgnoreCase("low") == 0)
					priority = LOW;
			}
			return priority;
		}
		
		/**
		 * Maps LOWEST through HIGHEST to 1 through 5, the same order as the constants are
		 * declared.
		 */
		public int toInt() {
			int value = 1;
			switch (this) {
			case LOW :
				value = 2;
				break;
			case NORMAL :
				value = 3;
				break;
			case HIGH :
				value = 4;
				break;
			case HIGHEST :
				value = 5;
				break;
			case LOWEST :
			default :
				value = 1;
				break;
			}
			return value;
		}

	}

	// Cache of adapter descriptors keyed by the id attribute of the adapter element.
	private HashMap<String, AdapterDescriptor> adapterDescriptors = new HashMap<String, AdapterDescriptor>();
	// List of error filter descriptors
	private List<ErrorFilterDescriptor> errorFilterDescriptors = new ArrayList<ErrorFilterDescriptor>(); 
	// In the case of nested elements parse, we need to keep track
	// of current adapter
	private AdapterDescriptor currentDescriptor;
	// List of default adaptors
	private List<String> defaultAdapterIds = new ArrayList<String>();
	// Flag used to indicate we are reading an 'enablement' element
	private boolean enablement = false;

	/*
	 * @see RegistryReader#doAdd(IConfigurationElement)
	 */
	@Override
	protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
		// An adapter element starts a new current descriptor. A second adapter with the same id
		// replaces the first in the map.
		if (E_ADAPTER.equals(config.getName())) {
			String id = config.getAttribute(A_ID);
			String name = config.getAttribute(A_NAME);
			String description = config.getAttribute(A_DESCRIPTION);
			String priority = config.getAttribute(A_PRIORITY);
			currentDescriptor = new AdapterDescriptor(config, A_CLASS, IBugReportAdapter.class, id, name, description, priority);
			adapterDescriptors.put(id, currentDescriptor);
			return true;
		}
		else if (E_ENABLEMENT.equals(config.getName())) {
			// The flag is set even when no adapter is current, so nested expression elements
			// inside the enablement are still claimed below.
			enablement = true;
			if (currentDescriptor != null) {
				try {
					// The converter turns the whole enablement subtree into one Expression. On
					// CoreException the status is logged and the method returns false.
					Expression expression = ExpressionConverter.getDefault().perform(config);
					currentDescriptor.setExpression(expression);
					return true; 
				} catch (CoreException e) {
					BugReportModelPlugin.log(e.getStatus());
				}
			}
		}
		else if (E_DEFAULT_ADAPTER.equals(config.getName())) {
			defaultAdapterIds.add(config.getAttribute(A_ID));
			return true;
		}
		// ignore other sub elements
		else if (enablement) {
			// While inside an enablement element, its child expression elements are already
			// covered by the converted Expression and are only claimed here.
			return true;
		}
		else if (E_ERROR_FILTER.equals(config.getName())) {
			// An errorFilter is recognised only outside an enablement element.
			errorFilterDescriptors.add(new ErrorFilterDescriptor(config, A_CLASS, IErrorFilter.class));
			return true;
		}
		return false;
	} 

	/*
	 * @see RegistryReader#finishedAdd()
	 */
	@Override
	protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
		// Ending an adapter clears the current descriptor, so a later enablement cannot attach to
		// the wrong adapter.
		if (E_ADAPTER.equals(config.getName())) {
			currentDescriptor = null;
		}
		else if (E_ENABLEMENT.equals(config.getName())) {
			enablement = false;
		}
	}

	public Descriptor getAdapterDescriptor(String id) {
		return adapterDescriptors.get(id);
	}

	public Iterable<? extends Descriptor> getAdapterDescriptors() {
		// Returns the map's live values view, in HashMap order, which is unspecified.
		return adapterDescriptors.values();
	}

	public Iterable<? extends Descriptor> getEnabledAdapterDescriptors() {
		// The filter is applied lazily, so isEnabled, and any first expression evaluation, runs
		// while the caller iterates.
		return Iterables.filter(adapterDescriptors.values(),
				new Predicate<Descriptor>() {
					public boolean apply(Descriptor descriptor) {
						return descriptor.isEnabled();
					} 
				});
	}

	/**
	 * The first pass takes the first listed default adapter whose expression evaluates to TRUE.
	 * Adapters with expressions are chosen only this way.
	 */
	public Descriptor getDefaultAdapterDescriptor() {
		AdapterDescriptor descriptor = null;
		
		// first look for default adapters with 'true' expressions
		for (String id : defaultAdapterIds) {
			AdapterDescriptor temp = adapterDescriptors.get(id); 
			if (temp != null) {
				if (temp.hasExpression() && temp.isEnabled()) {
					descriptor = temp;
					break;
				}
			}
		}
		
		// second look for default adapters without 
		// expressions and use the one with the highest priority 
		if (descriptor == null) {
			// For example, with defaults a (LOW) and b (HIGH), both without expressions, 2 - 4 < 0
			// makes b win. On equal priority the earlier-listed id stays.
			for (String id : defaultAdapterIds) {
				AdapterDescriptor temp = adapterDescriptors.get(id); 
				if (temp != null) {
					if (!temp.hasExpression()) {
						if (descriptor == null) {
							descriptor = temp;
						}
						else if (descriptor.getPriority().toInt() - temp.getPriority().toInt() < 0) {
							descriptor = temp;
						}
					}
				}
			}
		}

		// last look for enabled adapter with out an expression
		if (descriptor == null) {
			for (String id : defaultAdapterIds) {
				AdapterDescriptor temp = adapterDescriptors.get(id); 
				if (temp != null && !temp.hasExpression()) {
					if (temp.isEnabled()) {
						descriptor = temp;
						break;
					}
				}
			}
		}
		// When no default id matches, the first registered adapter in HashMap order is used,
		// regardless of priority. The result is null only when no adapter is registered.
		if (descriptor == null && adapterDescriptors.size() > 0)
			// fall back to any registered adapter
			descriptor = adapterDescriptors.values().iterator().next();
		
		return descriptor;
	}

	public Descriptor getActiveAdapterDescriptor() {
		// A missing preference gives a null id. An unknown or disabled saved adapter also falls
		// back to the default choice.
		Descriptor descriptor = getAdapterDescriptor(getActiveAdapterId());
		if (descriptor == null ||!descriptor.isEnabled()) {
			descriptor = getDefaultAdapterDescriptor();
		}
		return descriptor;
	}
	
	private String getActiveAdapterId() {
		// Reads the same preference node and key that setActiveAdapter writes.
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.bugreport.ui");
		return preferences.get(PREF_ACTIVE_ADAPTER_ID, null);
	}
	
	public void setActiveAdapter(Descriptor descriptor) {
		// A null descriptor clears the stored choice, so the default selection applies again.
		setActiveAdapter(descriptor != null ? descriptor.getId() : null);
	}
	
	public void setActiveAdapter(String id) {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.bugreport.ui");
		// Storing a null id would not be valid, so a null id removes the key instead.
		if (id != null)
			preferences.put(PREF_ACTIVE_ADAPTER_ID, id);
		else
			preferences.remove(PREF_ACTIVE_ADAPTER_ID);
		try {
			// forces or ensures preferences are saved
			preferences.flush();
		} catch (BackingStoreException e) {}
	}
	
	/**
	 * Wraps one errorFilter element; its get() yields the IErrorFilter, or null when none could be
	 * created.
	 */
	private class ErrorFilterDescriptor  extends ExtensionDescriptor<IErrorFilter> {

		protected ErrorFilterDescriptor(IConfigurationElement element,
				String attribute, Class<? extends IErrorFilter> expectedType) {
			super(element, attribute,
					(Class) expectedType);

		}
		
	}

	/**
	 * A message is accepted when any created filter accepts it, or when no filter could be
	 * created. It is rejected only when every created filter rejects it. For example, filters
	 * [rejects, accepts] give true and [rejects] gives false.
	 */
	public boolean accept(String message) {
		boolean accept = true;
		for (ErrorFilterDescriptor descriptor : errorFilterDescriptors) {
			IErrorFilter errorFilter = descriptor.get();
			if (errorFilter == null)
				// The error filter could not be created; skip it
				continue;
			else if (errorFilter.accept(message)) {
				accept = true;
				break;
			}
			else {
				accept = false;
			}
		}
		return accept;
	}

}
