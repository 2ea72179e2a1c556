package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.XMLTraceEventAttributeLoader;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.Fmt;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Reads eventdefinitions.xml from the plugin install directory. Each event's "sformat" attribute
 * is stored as its "simpledata" property.
 */
public class EventDataDefinitionPropertyContribution implements ISystemProfilerPropertiesContribution {
	static final String SIMPLE_DATA_DEFINITION_PROPERTY = "simpledata"; //$NON-NLS-1$

	/**
	 * Get the available event definition paths.
	 */
	protected IPath[] getEventDefinitionPaths() {
		IPath returnPath = null;
		try {
			URL url = SystemProfilerCorePlugin.getDefault().getDescriptor().getInstallURL();
			url = new URL(new StringBuffer().append(url.toExternalForm()).append("eventdefinitions.xml").toString()); //$NON-NLS-1$
			// Resolves the plugin URL to a local file, so getPath yields a filesystem path.
			url = Platform.asLocalURL(url);
			returnPath = new Path(url.getPath());
		} catch(Exception e) {
			return new IPath[0];
		}
		return new IPath[]{returnPath};
	}

	/**
	 * Get the XMLAttributeLoader object for the indicated path.
	 * 
	 * @return XMLAttributeLoader object, or null if the load cannot be performed.
	 */
	protected XMLTraceEventAttributeLoader getXMLAttributeLoader(IPath path) {
		XMLTraceEventAttributeLoader xmlAttributes = null;
		String fullpath = path.toOSString();
		try {
			xmlAttributes = new XMLTraceEventAttributeLoader(fullpath);
		} catch(Exception e) {
			return null;
		}

		return xmlAttributes;
	}

	/**
	 * External Contribution entry point for contributing in any event data interpretation data.
	 */
	public void contribute(SystemProfilerProperties properties) {
		EventPropertiesContainer allEventProperties = null;
		// Properties of any other type are ignored silently.
		try {
			allEventProperties = (EventPropertiesContainer) properties;
		} catch(Exception e) {
			return;
		}
		IPath[] paths = getEventDefinitionPaths();
		for(int i = 0; i < paths.length; ++i) {
			// Existing simpledata values are kept here. loadDefaults passes true and overwrites
			// them.
			fillEventList(allEventProperties, false, paths[i]);
		}
	}

	/**
	 * Entry point for loading in defaults for this contribution.
	 */
	public void loadDefaults(SystemProfilerProperties properties) {
		EventPropertiesContainer allEventProperties = null;
		try {
			allEventProperties = (EventPropertiesContainer) properties;
		} catch(Exception e) {
			return;
		}
		IPath[] paths = getEventDefinitionPaths();
		for(int i = 0; i < paths.length; ++i) {
			fillEventList(allEventProperties, true, paths[i]);
		}
	}

	/**
	 * Populate the indicated events in the EventPropertiesContainer container with
	 * the event data definitions from the passed-in data set.
	 * 
	 * @param allEventProperties - object to store the event data in
	 * @param forceSet - true if the values should force over-write existing data, false otherwise
	 * @param path - the path to load the definitions from.
	 */
	protected void fillEventList(EventPropertiesContainer allEventProperties, boolean forceSet, IPath path) {
		XMLTraceEventAttributeLoader loader = getXMLAttributeLoader(path);
		if(loader == null) {
			return;
		}
		int[] headers = loader.getEventHeaders();
		EventClassProperties classProperties = null;
		EventProperties eventProperties = null;
		int last_class_id = -1;
		for(int i = 0; i < headers.length; ++i) {
			int event_class = TraceCodes.getEventClass(headers[i]);
			int event_code = TraceCodes.getEventCode(headers[i]);
			String name = loader.getAttribute(event_class, event_code, "sformat"); //$NON-NLS-1$
			// Events without an sformat attribute are skipped, so no class or event entry is
			// created for them.
			if(name != null) {
				// The class lookup is reused while consecutive headers share a class. The -1 start
				// forces the first lookup.
				if((last_class_id != event_class) || (classProperties == null)) {
					try {
						classProperties = allEventProperties.getEventClassProperties(event_class);
					} catch(Exception e) {
						classProperties = new EventClassProperties(event_class);
						String className = loader.getAttribute(event_class, "name"); //$NON-NLS-1$
						if(className == null) {
							className = Fmt.toHex(8, event_class);
						}
						classProperties.addProperty("Name", className, false); //$NON-NLS-1$
						allEventProperties.addClass(classProperties);
					}
					last_class_id = event_class;
				}

				try {
					eventProperties = classProperties.getEventProperties(event_code);
				} catch(Exception e) {
					eventProperties = new EventProperties(event_code);
					String eventName = loader.getAttribute(event_class, event_code, "name"); //$NON-NLS-1$
					if(eventName == null) {
						eventName = Fmt.toHex(8, event_code);
					}
					eventProperties.addProperty("Name", eventName, false); //$NON-NLS-1$
					classProperties.addEvent(eventProperties);
				}
				if(forceSet) {
					// Set covers an existing property and add covers a missing one. Failures from
					// either are ignored.
					try {
						eventProperties.setPropertyData(SIMPLE_DATA_DEFINITION_PROPERTY, name);
					} catch(Exception e) {
					}
					try {
						eventProperties.addProperty(SIMPLE_DATA_DEFINITION_PROPERTY, name, true);
					} catch(Exception e) {
					}
				} else {
					try {
						// Throws only when the property is absent, so an existing value is left
						// unchanged.
						eventProperties.getPropertyData(SIMPLE_DATA_DEFINITION_PROPERTY);
					} catch(Exception e) {
						eventProperties.addProperty(SIMPLE_DATA_DEFINITION_PROPERTY, name, true);
					}
				}
			}
		}
		headers = null;
		loader = null;
	}
}
