/*
 * A singleton that, on first request, reads the TraceEventElementAssigner extension point into a
 * map from type name to descriptor and then hands out assigners by type. Each assigner returned
 * has already been put into the initialization stage with the caller's provider.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.utils.RegistryReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Looks up trace event element assigners contributed through the
 * TraceEventElementAssigner extension point.
 */
public class TraceEventElementAssignerManager {
	
	private class AssignersReader extends RegistryReader {
		
		protected class AssignerDescriptor extends ExtensionDescriptor<ITraceEventElementAssigner> {
			protected AssignerDescriptor(IConfigurationElement element, String attribute, Class<ITraceEventElementAssigner> expectedType) {
				super(element, attribute, expectedType);
			}
		
			@Override
			protected ITraceEventElementAssigner extensionCreated(ITraceEventElementAssigner extensionObject, IConfigurationElement element)
			{
				return null;
			}
		}
		
		AssignersReader() {
			super( "com.alrarix.tools.ide.SystemProfiler.core", EXT_PT ); //$NON-NLS-1$
		}	
		
		protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName)
		{
			boolean result = false;
			// Only elementAssigner elements with a type attribute are recorded, and a later
			// contribution with the same type replaces the earlier one in the map.
			if(E_ELEMENTASSIGNER.equals(config.getName()))
			{
				final String type = requireAttribute(config, A_TYPE);
				if(type != null) {
					assigners.put(type, new AssignerDescriptor(config, A_CLASS, ITraceEventElementAssigner.class));
					result = true;
				}
			}
			return result;
		}
	}
	
	private static final String EXT_PT = "TraceEventElementAssigner"; //$NON-NLS-1$
	private static final String E_ELEMENTASSIGNER = "elementAssigner"; //$NON-NLS-1$
	private static final String A_CLASS = "class"; //$NON-NLS-1$
	private static final String A_TYPE = "type"; //$NON-NLS-1$
	
	private static final TraceEventElementAssignerManager INSTANCE = new TraceEventElementAssignerManager();

	/**
	 * Null until the first lookup, which uses that as the signal to read the registry.
	 */
	private Map<String, AssignersReader.AssignerDescriptor> assigners = null;
	private AssignersReader reader = null;
	
	private TraceEventElementAssignerManager(){
	}

	public static TraceEventElementAssignerManager getInstance()
	{
		return INSTANCE;
	}
	
	void initialize() {
		assigners = new HashMap<String, AssignersReader.AssignerDescriptor>();
		reader = new AssignersReader();
		reader.readRegistry();
	}

	/**
	 * Synchronized so that concurrent first callers do not both read the registry. An unknown
	 * type, or a descriptor whose get returns null, yields null.
	 */
	public synchronized ITraceEventElementAssigner getElementAssigner( ITraceEventProvider provider, String type) {
		if(assigners == null) {
			initialize();
		}
		ITraceEventElementAssigner ret = null;
		AssignersReader.AssignerDescriptor d;
		d = assigners.get(type);
		if(d != null) {
			ret = d.get();
			if(ret != null) {
				// The caller receives the assigner already set to INTIALIZATION_STAGE with its
				// provider.
				ret.setParsingStage(provider, ITraceEventElementAssigner.INTIALIZATION_STAGE);
			}
		}
		return ret;
	}
}
