/*
 * Stores and reads where the user event mapping is found: as persistent properties on a trace
 * container, or in the plugin preference store when there is no container. getUserDataMapping
 * reads the container first, falls back to preferences when no value is found, and returns null
 * when neither has one. The public getters derive the type, the value or an opened file stream
 * from that result, and only USER_INPUT_FILE, a workspace path, is handled.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utilities to store and read the location of the user event mapping.
 */
public class UserEventUtil {
	
	/** Type of Mapping location for User Mapping */
	public static final int USER_INPUT_FILE = 0;
	
	
	/** Qualifier for the preference or property storage->NeutrinoPlugin */
	public static final String QUALIFIER = "com.alrarix.tools.ide.SP.usereventmappings";
	
	/** QualifiedName for the property storage */
	public static final QualifiedName QN_INPUT_TYPE = new QualifiedName(QUALIFIER, "type");
	public static final QualifiedName QN_INPUT_VALUE = new QualifiedName(QUALIFIER, "value");
	
	/** StringKey for the preference storage */
	public static final String STR_INPUT_TYPE = QUALIFIER+".type";
	public static final String STR_INPUT_VALUE = QUALIFIER+".value";
	
	
	
	/**
	 * With a container, both properties are written, preferences are untouched, and a write
	 * failure is ignored. Without one, the preference store receives the values, with null stored
	 * as an empty string. Other type values store nothing.
	 */
	public static void setUserDataDefinitionInput(IResource traceContainer, int type, String value){
		switch(type){
		case USER_INPUT_FILE:{
				if(traceContainer != null){
					try{
						traceContainer.setPersistentProperty(QN_INPUT_TYPE, Integer.toString(type));
						traceContainer.setPersistentProperty(QN_INPUT_VALUE, value);
						return;
					}catch(Exception e){
						return;
					}
				}
				IPreferenceStore store = NeutrinoPlugin.getDefault().getPreferenceStore();
				store.setValue(STR_INPUT_TYPE, type);
				store.setValue(STR_INPUT_VALUE, value != null ? value : "");
				break;
			}
		}
	}
	
	static class UserEventMapLocation{
		int type;
		String value;
	}
	
	protected static UserEventMapLocation getUserDataMapping(IResource traceContainer){
		UserEventMapLocation retval = new UserEventMapLocation();
		
		if(traceContainer != null){
			try{
				// A missing type property makes parseInt throw, which leaves value null so that
				// the preferences are consulted.
				retval.type = Integer.parseInt(traceContainer.getPersistentProperty(QN_INPUT_TYPE));
				retval.value = traceContainer.getPersistentProperty(QN_INPUT_VALUE);
			}catch(Exception e){
			}
		}
		
		if(retval.value == null || retval.value.length()==0){
			IPreferenceStore store = NeutrinoPlugin.getDefault().getPreferenceStore();
			retval.type = store.getInt(STR_INPUT_TYPE);
			retval.value = store.getString(STR_INPUT_VALUE);
			// An empty preference value means no mapping is configured at all.
			if(retval.value != null && retval.value.length() == 0){
				return null;
			}
		}
		
		return retval;
	}
	
	public static int getUserDataDefinitionInputType(IResource traceContainer){
		UserEventMapLocation location = getUserDataMapping(traceContainer);
		
		if(location == null){
			// -1 signals that no mapping is configured.
			return -1;
		}
	
	
		return location.type;
	}
	
	public static String getUserDataDefinitionValue(IResource traceContainer){
		UserEventMapLocation location = getUserDataMapping(traceContainer);
		
		if(location == null){
			return null;
		}
	
		return location.value;
	}
	
	public static InputStream getUserDataDefinitionXMLString(IResource traceContainer){
		UserEventMapLocation location = getUserDataMapping(traceContainer);
		
		if(location == null){
			return null;
		}
		
		try{
			switch(location.type){
				case USER_INPUT_FILE:{
					// The value is resolved as a workspace path to its filesystem location. Any
					// failure, such as a missing file, returns null, and the returned stream is
					// not closed here.
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(location.value));
					return new FileInputStream(file.getLocation().toOSString());
				}
			}
		}catch(Exception e){
		}
		
		return null;
	}
}
