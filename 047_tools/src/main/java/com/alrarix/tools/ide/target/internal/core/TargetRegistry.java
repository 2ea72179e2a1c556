/*
 * Tracks one target definition per key, creating, replacing and removing definitions as target
 * state changes arrive, and passes data changes on to its own registered listeners. Definitions
 * are held twice: in a list that sets the order of getTargets and getSystems, and in a hashtable
 * keyed by the object that identifies the target. Create and remove keep both in step.
 * Construction subscribes the registry to target state changes, and each definition it builds gets
 * the registry as its data listener, so changes reach listeners through dataModified.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetDataListener;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetStateListener;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.resources.IResource;

public class TargetRegistry implements ITargetStateListener, ITargetDataListener, ITargetRegistry {
	private ArrayList targetDefinitions = new ArrayList();
	private ArrayList listenerList;
	private Hashtable targetHash = new Hashtable();
	public TargetRegistry() {
		TargetCorePlugin.addTargetStateListener(this);

	}
	
	/**
	 * The definition is initialised before anything listens to it or can find it in the tables.
	 * Once it is recorded, a refresh of the listed system keys is queued and listeners are told
	 * its system element is new (removed false, newElement true).
	 */
	private void createNewTarget(Object key, Object connectionDescriptor, String name)	
	{
			TargetDefinition definition = new TargetDefinition(name,connectionDescriptor);
			definition.init();
			definition.addTargetListener(this);
			targetDefinitions.add(definition);
			targetHash.put(key, definition);
			IDataKey [] keys = {IDataKeyList.sysLittleEndian, IDataKeyList.sysTotalMemory, 
					IDataKeyList.sysFreeMemory, IDataKeyList.sysNumCpus, IDataKeyList.sysBootTime, 
					IDataKeyList.sysCpuSpeed,  IDataKeyList.sysProperties, IDataKeyList.sysProcesses};
			definition.getSystem().addRefreshRequest(keys, null, true);
			dataModified(null, definition.getSystem(),false,true);
	}
	
	public ArrayList getTargetDefinitions() {
		return targetDefinitions;
	}
	
	/**
	 * Only objects that are workspace resources, are accessible and yield a descriptor become
	 * targets, each named after its resource; all other objects are skipped.
	 */
	public void intializeTargets()
	{
		Object [] o = TargetCorePlugin.getTargetObjects();
		for (int i=0;i<o.length;i++)
		{
			Object qcd = TargetCorePlugin.getDescriptorFromObject(o[i]);
			if (qcd != null && o[i] instanceof IResource) {
				IResource r =  (IResource)o[i];
				if(r.isAccessible()){
					createNewTarget(r, qcd, r.getName());
				}
			}
		}
	}

	/**
	 * Replaces the contents of the ordered list only; the key table is left unchanged.
	 */
	public void addTargetDefinitions(ITargetDefinition[] targetDefinitionArray) {
		targetDefinitions.clear();
		for (int i = 0; i < targetDefinitionArray.length; i++) {
			targetDefinitions.add(targetDefinitionArray[i]);
	    }
	}
	
	/**
	 * A null descriptor removes the target. For a key already present, the old definition is
	 * removed and disposed before a new one is built, so listeners see a removal followed by a new
	 * element.
	 */
	public void targetChange(Object key, IQConnDescriptor desc, String name)
	{
		if (desc == null)
			removeTarget(key);
		else if (!targetHash.containsKey(key))
			createNewTarget(key, desc, name);
		else
		{
			removeTarget(key);
			createNewTarget(key, desc, name);
		}
	}
	
	private void removeTarget(Object key)
	{
		// An unknown key gives null from the table, and then nothing is disposed or announced.
		ITargetDefinition defn = (ITargetDefinition) targetHash.remove(key);
		if (defn != null)
		{
			targetDefinitions.remove(defn);
			defn.dispose();
			dataModified(null, defn.getSystem(),true,false);
		}
	}
	public ITargetDefinition[] getTargets() {
		if (targetDefinitions != null) {
			return (ITargetDefinition[])targetDefinitions.toArray(new ITargetDefinition[0]);
		}
		return new ITargetDefinition[0];
	}

	public void addRegistryListener(ITargetDataListener listener) {
		if (listenerList == null) {
			listenerList = new ArrayList();
		}
		listenerList.add(listener);
	}

	public void removeRegistryListener(ITargetDataListener listener) {
		if (listenerList != null) {
			listenerList.remove(listener);
		}
	}

	/**
	 * Listeners are copied to an array first, so one may add or remove listeners while being
	 * called without disturbing the loop. With none registered, the call returns at once.
	 */
	public void dataModified(IDataKey key, ITargetElement element, boolean removed, boolean newElement) {
		if (listenerList == null) {
			return;
		}
		ITargetDataListener[] listeners = (ITargetDataListener[])listenerList.toArray(new ITargetDataListener[0]);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].dataModified(key, element,removed,newElement);
		}
	}

	public ITargetElement[] getSystems() {
		if (targetDefinitions != null) {
			int length = targetDefinitions.size();
			ITargetElement[] systems = new ITargetElement[length];
			for (int i = 0; i < length; i++) {
				systems[i] = ((ITargetDefinition)targetDefinitions.get(i)).getSystem();
			}
			return systems;
		}
		return new ITargetElement[0];
	}

	public ITargetElement getTarget(Object key) {
		Object element = targetHash.get(key);
		if (element instanceof ITargetDefinition) {
			return ((ITargetDefinition)element).getSystem();
		}
		return null;
	}
	public ITargetElement getTargetElementByName(String name) {
		if (name == null) return null;
		ITargetElement[] systems = getSystems();
		for (int i = 0; i < systems.length; i++) {
			// The first system whose source name equals the given name wins, in list order.
			if (SystemHelper.getSourceName(systems[i]).equals(name)){			
				return systems[i];
			}
		}
		return null;
	}
}
