/*
 * Loads trace event definitions from an eventdefinitions.xml file at the root of the plugin bundle
 * and merges them into an event properties container. For each header whose definition has an
 * "sformat" attribute, it finds or creates the class and event entries, naming new ones from the
 * XML or from a hex id, and stores the format under the simpledata key. contribute keeps
 * simpledata values that already exist, while loadDefaults overwrites them. If the path cannot be
 * resolved or the loader cannot be built, nothing is added.
 */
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

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class EventDataDefinitionPropertyContribution 
	implements ISystemProfilerPropertiesContribution 
{
	/**
	 * Property key under which each event's "sformat" string is stored.
	 */
	static final String SIMPLE_DATA_DEFINITION_PROPERTY = "simpledata";
	
	protected IPath[] getEventDefinitionPaths() {
		Path path = null; 
		String file = null;

        try {
			// The bundle root URL plus the file name is turned into a file-system URL by
			// FileLocator; any failure gives an empty array, so callers loop zero times.
			URL starturl = new URL(SystemProfilerCorePlugin.getDefault().getBundle().getEntry("/") + "eventdefinitions.xml");
	        URL url = FileLocator.toFileURL(starturl);
	        file = url.getPath();
	        path = new Path(file);
		}
		catch(Exception e) {
			return new IPath[0];
		}
		
        return new IPath[] {path};
	}
	
	/**
	 * A null return is the failure signal, and fillEventList treats it as nothing to load.
	 */
	protected XMLTraceEventAttributeLoader getXMLAttributeLoader (IPath path) {
		XMLTraceEventAttributeLoader loader = null; 
		String file = path.toOSString();
        try {
            loader = new XMLTraceEventAttributeLoader(file);
        } 
        catch(Exception e) {
        	return null;
        }
        return loader;
	}
	
	public void contribute (SystemProfilerProperties properties) {
		EventPropertiesContainer propertiesContainer;
		try {
			// Property sets of other types fail this cast and are left untouched.
			propertiesContainer = (EventPropertiesContainer)properties;
		}
		catch(Exception e) {
			// not an event properties container
			return;
		}
		// forceUpdate false means existing simpledata values are kept and only missing ones are
		// added.
		IPath[] paths = getEventDefinitionPaths();
		for(int i = 0; i < paths.length; i++)
			fillEventList (propertiesContainer, false, paths[i]);
	}
	public void loadDefaults (SystemProfilerProperties properties) {
		EventPropertiesContainer propertiesContainer;
		try {
			propertiesContainer = (EventPropertiesContainer)properties;
		}
		catch(Exception e) {
			// not an event properties container
			return;
		}
		// forceUpdate true replaces simpledata with the format strings from the file.
		IPath[] paths = getEventDefinitionPaths();
		for(int i = 0; i < paths.length; i++)
			fillEventList (propertiesContainer, true, paths[i]);
	}
	
	protected void fillEventList (EventPropertiesContainer properties, boolean forceUpdate, IPath path) {
        XMLTraceEventAttributeLoader loader = getXMLAttributeLoader(path);
        if(loader == null) {
        	return;
        }
        EventClassProperties eventClass = null;
        EventProperties eventProperties = null;
        String formatString;
        String eventName;
        String className;
        // Consecutive headers of the same class reuse eventClass. The -1 start value and the null
        // check force a lookup on the first header.
        int lastClassId = -1;

		int headers[] = loader.getEventHeaders();
		for(int i = 0; i < headers.length; i++) {
            int classId = TraceCodes.getEventClass(headers[i]);
            int eventId = TraceCodes.getEventCode( headers[i]);
            formatString = loader.getAttribute(classId, eventId, "sformat");
            // Headers without an sformat attribute are skipped, so no class or event entry is
            // created for them.
            if(formatString != null) {
            	if((eventClass == null) || (lastClassId != classId)) {
	            	try {
	            		// An exception here is treated as "class not present". A new class is
	            		// named from the XML "name" attribute, or from the 8-digit hex form of its
	            		// id, and is added to the container.
	            		eventClass = properties.getEventClassProperties(classId);
	            	}
	            	catch(Exception e) {
	            		eventClass = new EventClassProperties(classId);
	            		className = loader.getAttribute(classId, "name");
	            		if(className == null)
	            			className = Fmt.toHex(8, classId);
	            		eventClass.addProperty("Name", className, false);
	            		properties.addClass(eventClass);
	            	}
	            	lastClassId = classId;
            	}
            	try {
            		// Missing events are created the same way as classes and attached to the
            		// current class.
            		eventProperties = eventClass.getEventProperties(eventId);
            	}
	            catch(Exception e) {
            		eventProperties = new EventProperties(eventId);
	            	eventName = loader.getAttribute(classId, eventId, "name");
            		if(eventName == null)
            			eventName = Fmt.toHex(8, eventId);
            		eventProperties.addProperty("Name", eventName, false);
	            	eventClass.addEvent(eventProperties);
	            }
            	if(forceUpdate) {
            		// force the update for a reload
                    try {
                    	// setPropertyData is tried first and addProperty second, each with its
                    	// exception discarded, so a failure of one does not stop the other.
                    	eventProperties.setPropertyData(SIMPLE_DATA_DEFINITION_PROPERTY, formatString);
                    } catch (Exception e) {}
                    try {
		        		eventProperties.addProperty(SIMPLE_DATA_DEFINITION_PROPERTY, formatString, true);
            		} catch (Exception e) {}		 
            	}
            	else {
            		// add the property only if it does not exist yet
                    try {
                    	// An exception from the lookup is taken to mean the property is absent,
                    	// and only then is it added.
                    	eventProperties.getPropertyData(SIMPLE_DATA_DEFINITION_PROPERTY);
                    } catch (Exception e) {
                   		eventProperties.addProperty(SIMPLE_DATA_DEFINITION_PROPERTY, formatString, true);
                    }	
            	}
            }
		}
		loader = null;
		headers = (int[])null;
		formatString = null;
	}
}
