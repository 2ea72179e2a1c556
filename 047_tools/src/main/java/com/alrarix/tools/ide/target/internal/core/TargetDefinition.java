/*
 * Holds the state shared by a target's data providers and elements: data keys mapped to the
 * providers that refresh them, the display name for each key id, the data-change listeners, and
 * the root system element, which is built on first use. init must run before the lookup methods,
 * because it creates both maps and fills them from the data extension point. TargetElement
 * instances call back here for listeners, the refresh manager and the staleness timeout.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataProvider;
import com.alrarix.tools.ide.target.core.IRefreshManager;
import com.alrarix.tools.ide.target.core.ITargetDataListener;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class TargetDefinition implements ITargetDefinition {	
	

	/**
	 * Milliseconds. TargetElement.isStale compares the time since an element's last setData
	 * against this value.
	 */
	private long timeout = 5000;
	private int autoScheduleInterval = 5; 
	private IRefreshManager refreshManager;
	private final String name;
	private final Object connectionDescriptor;
	ITargetElement system;
	
	//Listeners notified when element data changes
	ArrayList targetModificationListeners;
	
	/*
	 * Key:  IDataKey
	 * Data: IDataProvider
	 */
	private HashMap refreshMapping;
	
	
	/*
	 * Key:  ID
	 * Data: String name
	 */
	private HashMap nameKeyMapping;
	
	/**
	 * @param name the name of the target
	 * @param connectionDescriptor the descriptor used to connect to the target
	 */
	public TargetDefinition(String name, Object connectionDescriptor){
		this.name = name;
		this.connectionDescriptor = connectionDescriptor;		
	}
	
	/**
	 * A key that is already mapped is rebound to p. This requires init to have created the map.
	 */
	public void putRefresh(IDataKey keys[], IDataProvider p){
		for(int i=0; i<keys.length; i++)
			refreshMapping.put(keys[i], p);
	}
	
	/**
	 * Returns null for an unmapped key. A value that is not an IDataProvider also gives null,
	 * after its stack trace is printed.
	 */
	public IDataProvider getRefresh(IDataKey key){
		try {
			return (IDataProvider)refreshMapping.get(key);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getName(){
		return name;
	}
	
	public IDataKey[] getRefreshMappings(){
		return (IDataKey[])refreshMapping.keySet().toArray(new IDataKey[0]);
	}
	
	
	/**
	 * Built on the first call and reused afterwards, so every element of this target shares one
	 * manager.
	 */
	public IRefreshManager getRefreshManager(){
		if(refreshManager == null)
			refreshManager = new RefeshManager(this);
		return refreshManager;
	}
	
	
	private static final String PROVIDER = "provider"; //$NON-NLS-1$
	private static final String SOURCE_TYPE = "sourceType"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final Object DATA_KEY = "dataKey"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	/**
	 * Loads the qconn data providers and their data keys
	 * from the data extension point
	 */
	public void init(){
		String sourceType ="qconn";
		
		// Existing maps are kept, so a second init adds to them and rebinds keys to the newly
		// created providers.
		if(refreshMapping==null)
			refreshMapping = new HashMap();
		if(nameKeyMapping==null)
			nameKeyMapping = new HashMap();
				
		IExtensionRegistry er = Platform.getExtensionRegistry();
		IExtensionPoint ep = er.getExtensionPoint("com.alrarix.tools.ide.target.core.data");
		IConfigurationElement ce[] = ep.getConfigurationElements();
		for(int i=0; i<ce.length; i++){

			Object o = null;	
			if(PROVIDER.equals( ce[i].getName() )){
				// Only provider elements whose sourceType attribute is "qconn" are loaded.
				if( sourceType.equals(ce[i].getAttribute(SOURCE_TYPE)))
				{
					try {
						// Each matching element yields a new provider, which is given this
						// definition before its keys are registered. A CoreException skips only
						// this element, and the loop goes on.
						o = ce[i].createExecutableExtension(CLASS);
						if(o != null){
							((IDataProvider)o).setTargetDefinition(this);
							populateHashMap(ce[i], o);
						}
					} catch (CoreException e) {
						TargetDebug.debugMsg("TargetDefinition#init() "+e.toString());
					}				
				}
			}
		}
	}
	


	/**
	 * Maps every dataKey child of the provider element to the provider
	 * and records the name of its id.
	 */
	private void populateHashMap(IConfigurationElement ce, Object data){
		// Children are matched by element name. For a repeated id, the later name replaces the
		// earlier one, and a later provider replaces the earlier one for an equal key.
		IConfigurationElement keys[] = ce.getChildren();			
		for(int j=0; j<keys.length; j++)				
			if( DATA_KEY.equals(keys[j].getName()))
			{
				String id = keys[j].getAttribute(ID);
				String type = keys[j].getAttribute(TYPE);
				String description = keys[j].getAttribute(NAME);
				
				refreshMapping.put(new DataKey(id,type), data);
				nameKeyMapping.put(id,description);								
			}
			else{
				TargetDebug.debugMsg("Invalid child on "+ce.getName());
			}	
	}	
	
	

	
	public Object getConnectionDescriptor() {
		return connectionDescriptor;
	}

	

	public ITargetElement getSystem() {
		if( system == null){
			// Type 0 marks a system element. SystemHelper then fills it from the connection
			// descriptor and the target name.
			system = new TargetElement(this, 0);
			SystemHelper.initSystem(connectionDescriptor, name, system);
		}
		return system;
	}

	
	public void notifyListeners(IDataKey key,ITargetElement target, boolean removed, boolean newValue) {
		if(targetModificationListeners==null || targetModificationListeners.size()==0)
			return;
		
		// Dispatch works on a copy, so a listener that adds or removes listeners during its
		// callback does not disturb this pass.
		ITargetDataListener[] listeners = (ITargetDataListener[])targetModificationListeners.toArray(new ITargetDataListener[0]);
		for(int i=0; i<listeners.length; i++)
			{
				listeners[i].dataModified(key, target, removed, newValue);
			}
	}

	
	public void addTargetListener(ITargetDataListener listener) {
		// Null is ignored, and a listener already present (by equals) is not added twice.
		if(listener==null)
			return;
		if(targetModificationListeners==null)
			targetModificationListeners = new ArrayList();
		if(!targetModificationListeners.contains(listener))
			targetModificationListeners.add(listener);
		}

	
	public void removeTargetListener(ITargetDataListener listener) {
		if(targetModificationListeners!=null)
			targetModificationListeners.remove(listener);
	}


	/**
	 * Gives the name attribute that init recorded for this id, or null for an unknown id.
	 */
	public String getNameFromId(String id) {
		String n = (String)nameKeyMapping.get(id);		
		return n;
	}

	public int getAutoScheduleInterval() {
		return autoScheduleInterval;
	}

	public void setAutoScheduleInterval(int autoScheduleInterval) {
		this.autoScheduleInterval = autoScheduleInterval;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Goes through getSystem, so a system element is created first if none exists.
	 * setExists(false) then spreads to its processes and their threads.
	 */
	public void dispose(){
		getSystem().setExists(false);
	}
	
}
