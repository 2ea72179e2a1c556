/*
 * Holds the data model for one target connection: it indexes data providers by DataKey, creates a
 * single system element as the model's child, and keeps per-element failed refresh keys and
 * runtime info. Providers come from configs for the connection's configuration type; a config with
 * creation keys is only turned into a provider when one of its keys, or the full key list, is
 * first asked for. The system element triggers an immediate refresh of host name, CPU architecture
 * and endianness whenever the connection is connected but the model is not yet marked connected,
 * and registry events clear that mark on disconnect. Serialization is refused.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshManager;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.internal.core.TargetRegistry;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implementation of the ITargetModel.
 */
public class TargetModel extends TargetDataElement implements ITargetModel, ITargetRegistryListener {

	
	/*
	 * Stores and manages the TargetDataProvider(s) of the model. Providers
	 * registered through a config are created lazily on first use of one
	 * of their creation keys.
	 */
	public class TargetProviderAccessor {
		/**
		 * Maps each DataKey to an array of providers that serve it; arrays are replaced, not
		 * modified, when a provider is added or removed.
		 */
		private HashMap providerMap = new HashMap();
		/**
		 * Maps each creation key to the configs whose providers have not been created yet; an
		 * entry disappears once all its configs are created or have failed.
		 */
		private HashMap configMap = new HashMap();
		/**
		 * Configs that have creation keys; entries stay here after their provider is created, so
		 * remove() keeps refusing providers with a matching ID.
		 */
		private ArrayList configList = new ArrayList(5);
		/**
		 * Every provider added, in order, so dispose() can dispose each one once even if it serves
		 * several keys.
		 */
		private ArrayList providerList = new ArrayList(5);		
		
		/**
		 * Example: config c with keys {A,B} gives A->[c], B->[c]; a later c2 with key A makes
		 * A->[c,c2].
		 */
		public synchronized void add(TargetDataProviderConfig config) {
			DataKey[] keys = config.getCreationKeys();
			for (int i = 0; i < keys.length; i++) {
				TargetDataProviderConfig[] configs = (TargetDataProviderConfig[]) configMap.get(keys[i]);
				if (configs != null) {
					int len = configs.length;
					TargetDataProviderConfig[] newConfigs = new TargetDataProviderConfig[len+1];
					System.arraycopy(configs, 0, newConfigs, 0, len);
					newConfigs[len] = config;
					configs = newConfigs;
				} else {
					configs = new TargetDataProviderConfig[1];
					configs[0] = config;
				}
				configMap.put(keys[i], configs);
			}
			// A config with no creation keys could never be reached through configMap, so its
			// provider is created right away; a creation failure is only logged.
			if (keys.length == 0) {
				try {
					TargetDataProvider provider = config.createDataProvider();
					add( provider);
					((InternalDataProvider)provider).setID(config.getID());
				} catch (CoreException e) {
					TargetCorePlugin.log(e);
				}
			} else {
				configList.add(config);
			}
		}
		
		/**
		 * Drops the config from every key's array, removing the key entirely when it was the only
		 * config. Example: after c is created, A=[c,c2] becomes [c2] and B=[c] is removed.
		 */
		private void removeFromMap(TargetDataProviderConfig getConfig) {
			for (Iterator iterator = configMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				List l = Arrays.asList( (Object[])entry.getValue());
				if (l.contains(getConfig)) {
					if (l.size() > 1) {
						ArrayList list = new ArrayList(l);
						list.remove(getConfig);
						if (list.size() > 0) {
							entry.setValue( list.toArray(new TargetDataProviderConfig[list.size()]));
						}
					}  else {
						iterator.remove();
					}
				}
			}			
		}
	
		/**
		 * Returns false, without indexing, if the provider already belongs to any model. The model
		 * is attached before the provider's keys are read.
		 */
		public synchronized boolean add(TargetDataProvider provider) throws CoreException {
			if (provider.getTargetModel() != null) {
				return false;
			}
			((InternalDataProvider)provider).setTargetModel(TargetModel.this);
			// A provider with no keys goes only into providerList, so it is never found by key
			// lookups or by remove().
			DataKey[] keys = provider.getKeys();
			for (int i = 0; i < keys.length; i++) {
				TargetDataProvider[] providers = (TargetDataProvider[]) providerMap.get(keys[i]);
				if (providers != null) {
					int len = providers.length;
					TargetDataProvider [] newProviders = new TargetDataProvider[len+1];
					System.arraycopy(providers, 0, newProviders, 0, len);
					newProviders[len] = provider;
					providers = newProviders;
				} else {
					providers = new TargetDataProvider[1];
					providers[0] = provider;
				}
				providerMap.put(keys[i], providers);
			}
			providerList.add(provider);
			return true;
		}
		
		/**
		 * Returns false and leaves the provider in place if a config with the same ID was
		 * registered; otherwise disposes it only when it was found under at least one key.
		 */
		public synchronized boolean remove(TargetDataProvider provider) {
			boolean removed = false;
			if (haveConfigFor(provider)) {
				return false;
			}
			for (Iterator iterator = providerMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				List l = Arrays.asList((Object[])entry.getValue());
				if (l.contains(provider)) {
					removed = true;
					if (l.size() > 1) {
						ArrayList list = new ArrayList(l);
						list.remove(provider);
						if (list.size() > 0) {
							entry.setValue( list.toArray(new TargetDataProvider[list.size()]));
						}
					}  else {
						iterator.remove();
					}
				}
			}
			if (removed) {
				provider.dispose();
				providerList.remove(provider);
			}
			return removed;
		}
		
		private boolean haveConfigFor(TargetDataProvider provider) {
			for (Iterator iterator = configList.iterator(); iterator.hasNext();) {
				TargetDataProviderConfig config = (TargetDataProviderConfig) iterator.next();
				if (config.getID().equals(provider.getID())) {
					return true;
				}
			}
			return false;
		}  
		
		/**
		 * Creates providers for all pending configs of the key before the lookup, then removes
		 * those configs from every key so they are never created twice. A CoreException from a
		 * creation propagates to the caller. Returns null when no provider serves the key;
		 * keyClass is not used.
		 */
		public synchronized TargetDataProvider[] get(DataKey key, String keyClass) throws CoreException {
			TargetDataProviderConfig[] configs = (TargetDataProviderConfig[]) configMap.get(key);
			if (configs != null) {
				for (int  i = 0; i < configs.length; i++) {
					TargetDataProvider provider = configs[i].createDataProvider();
					add( provider);
					((InternalDataProvider)provider).setID(configs[i].getID());
					removeFromMap(configs[i]);
				}
			}
			return (TargetDataProvider[]) providerMap.get(key);
		} 
		
		/**
		 * Ends because each pass removes every config of the picked entry from configMap, whether
		 * creation worked or failed, so the map shrinks until empty.
		 */
		private void loadAllProviders() {
	
			while (!configMap.isEmpty()) {
				TargetDataProviderConfig[] configs = (TargetDataProviderConfig[]) configMap.values().iterator().next();
				for ( int i = 0; i < configs.length; i++) {
					try {
						TargetDataProvider provider = configs[i].createDataProvider();
						add( provider);
						((InternalDataProvider)provider).setID(configs[i].getID());
						removeFromMap(configs[i]);
					} catch (CoreException e) {
						TargetCorePlugin.log(e);
						removeFromMap(configs[i]);
					}
				}
			}
		}
		
		/**
		 * All pending configs are created first, so the result covers every key any provider can
		 * serve.
		 */
		public synchronized DataKey[] getKeys() {
			if (!configMap.isEmpty()) {
				loadAllProviders();
			}
			Set s =  providerMap.keySet();
			return (DataKey[]) s.toArray(new DataKey[s.size()]);
		}

		/**
		 * Key classes are compared by reference after interning, so a key matches only if its key
		 * class is the same interned string.
		 */
		public synchronized DataKey[] getKeys(String keyClass) {
			if (!configMap.isEmpty()) {
				loadAllProviders();
			}
			ArrayList list = new ArrayList();
			keyClass = keyClass.intern();
			Set s = providerMap.keySet();
			for (Iterator iterator = s.iterator(); iterator.hasNext();) {
				DataKey key = (DataKey) iterator.next();
				if (key.getKeyClass()==keyClass) {
					list.add(key);
				}
			}
			return (DataKey[])list.toArray( new DataKey[list.size()]);
		}
		
		/**
		 * Returns the first matching key in HashMap order, or null; creates all pending providers
		 * first, like getKeys().
		 */
		public synchronized DataKey get (String keyClass, String id) {
			if (!configMap.isEmpty()) {
				loadAllProviders();
			}
				
			keyClass = keyClass.intern();
			for (Iterator iterator = providerMap.keySet().iterator(); iterator.hasNext();) {
				DataKey key = (DataKey) iterator.next();
				if ((key.getKeyClass()== keyClass) && key.getId().equals(id)) {
					return key;
				}
			}
			return null;
		}
		
		/**
		 * Disposes every provider, then clears all four collections so nothing is disposed twice.
		 */
		public synchronized void dispose() {
			for (Iterator iterator = providerList.iterator(); iterator.hasNext();) {
				TargetDataProvider provider = (TargetDataProvider) iterator.next();
				provider.dispose();
			}
			providerMap.clear();
			providerList.clear();
			configMap.clear();
			configList.clear();
		}
	}
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * Created with the model, so init() can fill it from the constructor.
	 */
	private  TargetProviderAccessor providerAccessor = new TargetProviderAccessor();
	
	/**
	 * Created lazily by getRefreshManager().
	 */
	private RefreshManager refreshManager;
	private ITargetDataElement system;
	/**
	 * Connection the model describes; equals() and hashCode() use it.
	 */
	private final ITargetConnection connection;
	/**
	 * Failed refresh keys per element; cleared each time the system element is refreshed on
	 * connect.
	 */
	private HashMap failKeyMap = new HashMap();
	private HashMap elementInfoMap = new HashMap();
	/**
	 * True once the connect-time refresh has been started; reset when the registry reports the
	 * connection disconnected.
	 */
	private boolean modelConnected;
	
	public TargetModel( ITargetConnection connection) {
		// The model has no parent and is named after the connection.
		super(null, DataKey.CLASS_MODEL,connection.getName(),-1);
		this.connection = connection;
		// The listener is registered before providers load, so targetChanged() can arrive while
		// init() runs.
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
		init();
	}
	
	private void init() {
		// Only configs for this connection's configuration type are added.
		TargetDataProviderConfig[] configs = TargetRegistry.getConfigForConnection(connection.getTargetConfiguration().getType());
		for ( int i =0; i < configs.length; i++ ) {
			providerAccessor.add(configs[i]);
		}
	}

	
	/**
	 * @param provider
	 * @throws CoreException
	 */
	public void addDataProvider(TargetDataProvider provider) throws CoreException {
		providerAccessor.add(provider);
	}

	/**
	 * @param provider
	 */
	public void removeDataProvider(TargetDataProvider provider) {
		providerAccessor.remove(provider);			
	}

	/**
	 * @param element
	 * @param key
	 * @throws CoreException if no provider is registered for the key
	 */
	public TargetDataProvider[] getDataProvider(ITargetDataElement element, DataKey key) throws CoreException {
		// A config-backed provider whose creation throws surfaces here as the CoreException.
		TargetDataProvider[] providers = providerAccessor.get(key,element.getKeyClass());
		// Both a null and an empty array count as missing and lead to the exception below.
		if (providers != null) {
			if (providers.length != 0) {
				return providers;
			}
		}	
		throw new CoreException( new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1, "Missing TargetProvider for key:" + key.toString(), null) );	
	}

	public DataKey[] getRegisteredDataKeys() {
		return providerAccessor.getKeys();
	}
	
	public DataKey[] getRegisteredDataKeys( String keyClass) {
		return providerAccessor.getKeys(keyClass);
	}

	public DataKey findRegisteredDataKey( String keyClass, String id) {
		return providerAccessor.get( keyClass,  id);
	}
	
	
	/**
	 * Synchronized so concurrent callers share one manager.
	 */
	public synchronized IRefreshManager getRefreshManager() {
		if (refreshManager == null) {
			refreshManager = new RefreshManager(this);
		} 
		return refreshManager;
	}

	public ITargetDataElement getSystem() {
		return getSystem(getName());
	}
	
	/**
	 * The hostname is used only when the system element is first created; later calls return the
	 * same element whatever name they pass.
	 */
	public synchronized ITargetDataElement getSystem(String hostname) {
		if ((system == null)||(connection.isConnected()
		                       &&(!modelConnected))) {
			if (system == null) {
				system = new TargetDataElement(this, DataKey.CLASS_SYSTEM, hostname, -1);
			}
			try {
				if (connection.isConnected()) {
					ITargetRefreshRequest request = system.createRefreshRequest(new DataKey[]{
							IDataKeyList.sysHostName,
							IDataKeyList.sysCpuArch, IDataKeyList.sysLittleEndian }, RefreshIndex.NOW);
					// The flag is set and old failures are cleared before the request starts, so a
					// second call while it runs does not start another refresh.
					modelConnected = true;					
					failKeyMap.clear();
					request.setDisposeOnCompletion(true);
					// A non-OK status is only logged; the request is started anyway.
					if (!request.getStatus().isOK()) {
						TargetCorePlugin.log(request.getStatus());
					}
					request.start();					
				}

			} catch (CoreException e) {
				TargetCorePlugin.log(e);
			}
		}
		return system;		
	}

	/**
	 * getCurrentSnapshotIndex() goes through getRefreshManager(), which creates refreshManager, so
	 * the direct field use on the next line is preceded by that creation.
	 */
	public ITargetDataElementSnapshot getSnapshot(ITargetDataElement element) {
		ITargetDataElementSnapshot snapshot = internalGetSnapshot(element);	
		if (getCurrentSnapshotIndex().equals(RefreshIndex.NOW)) {
			refreshManager.setSnapshotIndex(element.getEarliestIndex());
		}
		return snapshot;
	}
	
	/**
	 * Wraps each ancestor recursively until the parent is this model, giving a chain of
	 * PastTargetDataElement objects that mirrors the element's path.
	 */
	private ITargetDataElementSnapshot internalGetSnapshot(ITargetDataElement element) {
		ITargetDataElement parent = element.getParent();
		if (parent != this) {
			parent = internalGetSnapshot(parent);
		}
		return new PastTargetDataElement((TargetDataElement)parent,(TargetDataElement)element);
	}
	
	public IRefreshIndex getCurrentSnapshotIndex() {
		return ((RefreshManager) getRefreshManager()).getSnapshotIndex();
	}

	/**
	 * Only a disconnect of this model's own connection clears the flag, and only after the system
	 * element exists; the next getSystem() call then refreshes again.
	 */
	public synchronized void targetChanged(ITargetConnection target) {
		if (connection.equals(target)) {
			if (system != null) {
				if (!target.isConnected()) {
					modelConnected = false;
				}
			}
		}
	}	
	
	public boolean isConnected() { 
		return modelConnected;
	}


	public void targetAdded(ITargetConnection target) {
		
	}

	public void activeTargetChanged(ITargetConnection target) {
	}

	public void targetRemoved(ITargetConnection target) {
		
	}

	/**
	 * Order: mark disconnected, stop registry events, stop refreshes, then dispose providers and
	 * drop per-element info and the system element.
	 */
	public void dispose(){
		modelConnected = false;
		TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
		if (refreshManager != null) {
			refreshManager.shutdown();
		}
		providerAccessor.dispose();	
		elementInfoMap.clear();
		system = null;		
	}
	
	@Override
	public ITargetModel getTargetModel() {
		return this;
	}

	@Override
	protected TargetModel internalGetModel() {
		return this;
	}
	

	/*
	 * Returns the runtime info for the target data element
	 * in this model, creating it if requested.
	 */
	synchronized TargetElementInfo getTargetElementInfo(ITargetDataElement element, boolean create) {
		TargetElementInfo info =(TargetElementInfo) elementInfoMap.get(element);
		if ((info == null)&&create) {
			info = new TargetElementInfo(element);
			elementInfoMap.put(element,info);
		}
		return info;
	}
	

	TargetElementInfo removeTargetElementInfo(ITargetDataElement element) {
		return (TargetElementInfo) elementInfoMap.remove(element);
	}
	
	/**
	 * Returns a new array each call, empty when no failures were recorded.
	 */
	public synchronized DataKey[] getFailedRefreshKeys(ITargetDataElement element) {
		ArrayList l = (ArrayList) failKeyMap.get(element);
		if (l != null) {			
			return (DataKey[]) l.toArray(new DataKey[l.size()]);
		} 
		return new DataKey[0];
		
	}	
	
	/**
	 * Duplicates are skipped: existing [A] plus keys {A,B} gives [A,B].
	 */
	public synchronized void addFailedRefreshKeys(ITargetDataElement element, DataKey[] keys) {
		ArrayList l = (ArrayList) failKeyMap.get(element);
		if (l == null) {
			l = new ArrayList(keys.length);
			failKeyMap.put(element, l);
		}
		
		for (int i = 0; i < keys.length; i++) {
			if (!l.contains(keys[i])) {
				l.add(keys[i]);
			}
		}
	}
	
	/**
	 * The list stays in the map even when emptied, so later reads return an empty array.
	 */
	public synchronized void removeFailRefreshKeys(ITargetDataElement element, DataKey[] keys) {
		ArrayList l = (ArrayList) failKeyMap.get(element);
		if (l != null) {
			l.removeAll(Arrays.asList(keys));
		}
	}	

	/**
	 * Combines the superclass hash with the connection's, matching the fields compared in
	 * equals().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((connection == null) ? 0 : connection.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TargetModel other = (TargetModel) obj;
		if (connection == null) {
			if (other.connection != null)
				return false;
		} else if (!connection.equals(other.connection))
			return false;
		return true;
	}


	@Override
	public ITargetDataElement[] getChildren() {
		return new ITargetDataElement[]{getSystem()};
	}


	@Override
	public ITargetDataElement[] getChildren(IRefreshIndex index) {
		return new ITargetDataElement[0];
	}


	public ITargetConnection getConnection() {
		return connection;
	}
	
	/**
	 * Attributes are read from the connection's target configuration, falling back to defVal.
	 */
	public int getAttribute(String attrID, int defVal) {
		return connection.getTargetConfiguration().getAttribute(attrID, defVal);
	}

	public String getAttribute(String attrID, String defVal) {
		return connection.getTargetConfiguration().getAttribute(attrID, defVal);
	}

	/**
	 * Any attempt to serialize or deserialize a model fails with NotSerializableException.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		throw new NotSerializableException("Cannot serialize model");
	}

	private void readObject(ObjectInputStream in) throws IOException {
		throw new NotSerializableException("Cannot serialize model");
	}

}
