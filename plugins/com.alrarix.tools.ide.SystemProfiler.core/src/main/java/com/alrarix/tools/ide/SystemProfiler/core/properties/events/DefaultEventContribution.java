package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.XMLTraceEventAttributeLoader;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * DefaultEventContribution : QProperties contribution class for default events
 */
public class DefaultEventContribution implements
		ISystemProfilerPropertiesContribution {

	/**
	 * Reads eventdefinitions.xml from the plugin bundle root. Returns null if the entry cannot be
	 * turned into a file URL.
	 */
	private XMLTraceEventAttributeLoader getBaseXMLAttributeLoader(){
		// locate the event definitions file in our bundle
		String rootDir;
		try {
			URL url = SystemProfilerCorePlugin.getDefault().getBundle().getEntry("/");
			url = new URL(url + "eventdefinitions.xml");
			url = FileLocator.toFileURL(url);
			rootDir = url.getPath();
		} catch (Exception e) {
			// oh, well, we tried
			return null;
		}
		return new XMLTraceEventAttributeLoader(rootDir);
	}
	
	public void contribute(SystemProfilerProperties container) {
		EventPropertiesContainer property_container;
		try {
			// If the container is any other type, nothing is done.
			property_container = (EventPropertiesContainer)container;
		}
		catch (Exception e) {
			return;
		}
		
		// Passing false keeps names that already exist. loadDefaults passes true so they are
		// overwritten.
		fillEventList(property_container,false);
	}

	public void loadDefaults(SystemProfilerProperties container) {
		EventPropertiesContainer property_container;
		try {
			property_container = (EventPropertiesContainer)container;
		}
		catch (Exception e) {
			return;
		}
		
		fillEventList(property_container,true);
	}
	
	/**
	 * Runs in two passes: first the classes with their names, then every event header, creating
	 * any class or event that is missing. An existing name is replaced only when defaults is true;
	 * a missing name is always added.
	 */
	public void fillEventList(EventPropertiesContainer container, boolean defaults){
		XMLTraceEventAttributeLoader xml = getBaseXMLAttributeLoader();

		EventClassProperties ecp = null;
		int[] cls = null;
		int[] top = null;
		String sap = null;
		
		/* Get all the event-class-wide attributes */
		
		cls = xml.getEventClasses();
		for (int ci=0;ci<cls.length;ci++) {
			// true if we made a new EventClassProperties
			boolean added = false;
			
			int ec = cls[ci];
			
			try{
				/* use this class if we already have it loaded */
				ecp = container.getEventClassProperties(ec);
				
			}catch(Exception e){
				/* we didn't find it, have to indicate a new one */
				ecp = new EventClassProperties(ec);
				// A new class is added to the container only after its name has been set below.
				added = true;
			}

			// get the attributes for this class
			sap = xml.getAttribute(ec, XMLTraceEventAttributeLoader.ATTR_NAME);
			if (sap!=null) {
				try{
					// A throw from getPropertyData is treated as "no name yet", and the catch adds
					// the name.
					ecp.getPropertyData(EventClassProperties.PROP_NAME);
					// an existing name is only replaced when resetting to defaults
					if(defaults){
						ecp.setPropertyData(EventClassProperties.PROP_NAME, sap);
					}
				}catch(Exception e){
					ecp.addProperty(EventClassProperties.PROP_NAME, sap, false);
				}
			}	
			
			/* add the class to the container */
			if (added) {
					container.addClass(ecp);
			}
			
		}       

		
		/* now do all the event attributes */
		int oldec = -1;
		int ec;
		int eid;
		boolean added;
		boolean classAdded;
		EventProperties ep;
		
		ep = null;
		
		top = xml.getEventHeaders();
		
		// oldec remembers the previous class, so consecutive headers of the same class skip the
		// container lookup.
		for (int ti=0;ti<top.length;ti++) {
			added      = false;
			classAdded = false;

			ec      = TraceCodes.getEventClass(top[ti]);
			eid      = TraceCodes.getEventCode(top[ti]);

			/* we can save time by only re-fetching the Class
			 * if we're really changing classes this time around
			 * - if we *am* in the same class, no need to re-query
			 */
			if ((oldec!=ec)||(ecp==null)) {
				// need to get new class
				try {
					/* if we have this class, use it */
					ecp = container.getEventClassProperties(ec);
				} catch (Exception e) {
					/* if we can't find it, set it up */
					ecp = new EventClassProperties(ec);
					// A class created here is added to the container after its event, at the end
					// of this iteration.
					classAdded = true;
				}
				oldec = ec;
			}

			/* see if we already have this event in the class */
			try {
				ep = ecp.getEventProperties(eid);

			}catch(Exception e){
				ep = new EventProperties(eid);
				added = true;
			}
			
			/* fetch the event name */
			sap = xml.getAttribute(ec,eid,XMLTraceEventAttributeLoader.ATTR_NAME);
			if (sap!=null) {
				try {
					ep.getPropertyData(EventProperties.PROP_NAME);
					// an existing name is only replaced when resetting to defaults
					if(defaults){
						ep.setPropertyData(EventProperties.PROP_NAME, sap);
					}
				}catch(Exception e){
					ep.addProperty(EventProperties.PROP_NAME, sap, false);
				}
			}

			// The event goes into the class before a new class goes into the container.
			if (added) {
				ecp.addEvent(ep);
			}

			/* make sure we save the data */
			if (classAdded) {
				container.addClass(ecp);
			}
		}
		
		/* clean up */
		ecp = null;
		cls = null;
		top = null;
		xml = null;	
	}
	
}
