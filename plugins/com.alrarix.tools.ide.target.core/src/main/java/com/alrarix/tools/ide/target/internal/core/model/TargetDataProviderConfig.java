/*
 * Wraps one data provider entry from the extension registry. Its attributes are read on demand,
 * the provider class is instantiated on request, and the dataKey child elements are turned into
 * DataKey objects once and then cached.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class TargetDataProviderConfig {
	
	/**
	 * Attribute and child element names read from the configuration element.
	 */
	private static final String CONNECTION_TYPE = "connectionType";
	private static final String CLASS = "class";
	private static final String DATA_KEY = "dataKey"; 
	private static final String  ID= "id";
	private static final String  TYPE = "type";
	private static final String  NAME = "name";
	private static final String  KEYCLASS = "keyClass";
	private static final String  DYNAMIC = "dynamic";

	private IConfigurationElement fConfig;
	private DataKey[] fKeys;

	public TargetDataProviderConfig(IConfigurationElement config) {
		setConfigurationElement(config);
	}

	private void setConfigurationElement(IConfigurationElement cElement) {
		fConfig = cElement;
	}

	public IConfigurationElement getConfigurationElement() {
		return fConfig;
	}
	
	public Bundle getBundle() {
		// Resolves the contributing bundle by the contributor's name; Platform.getBundle returns
		// null if no such bundle is installed.
		return Platform.getBundle( fConfig.getContributor().getName() );
	}

	public TargetDataProvider createDataProvider() throws CoreException {
		// Creates a new instance on every call. It is accepted only if it is a
		// TargetDataProvider; anything else becomes a CoreException.
		Object executableExtension = getConfigurationElement().createExecutableExtension(CLASS);
		if (executableExtension instanceof TargetDataProvider) {
			return (TargetDataProvider) executableExtension;
		}
		IStatus status = new Status (
				IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
				"Target Data Provider does not extend " +
				"com.alrarix.tools.ide.target.core.TargetDataProvider class",
				null);
		throw new CoreException(status);		
	}
	
	public String getID() {
		return getConfigurationElement().getAttribute(ID);
	}

	public String getName() {
		return getConfigurationElement().getAttribute(NAME);
	}


	public String getConnectionType() {
		return getConfigurationElement().getAttribute(CONNECTION_TYPE);
	}
	
	/**
	 * Built on the first call and cached in fKeys, so later changes to the configuration element
	 * are not seen. Missing attributes reach the DataKey constructor as null. The dynamic flag is
	 * false when absent, and Boolean.valueOf makes it true only for "true" in any letter case, so
	 * "yes" gives false. A provider with no dataKey children gets an empty array, which is cached
	 * as well.
	 */
	public DataKey[] getCreationKeys() {
		if(fKeys == null) {
			IConfigurationElement[] mechs = getConfigurationElement().getChildren(DATA_KEY);
			List<DataKey> l = new ArrayList<DataKey>(mechs.length);
			for(int i=0; i< mechs.length; i++) {
				String id = mechs[i].getAttribute(ID);
				String type = mechs[i].getAttribute(TYPE);
				String name = mechs[i].getAttribute(NAME);
				String keyClass = mechs[i].getAttribute(KEYCLASS);
				String dynamic = mechs[i].getAttribute(DYNAMIC);
			    boolean b = false;
			    if (dynamic != null)
			        b = Boolean.valueOf( dynamic );
			   
			    l.add(new DataKey(keyClass, id, type, name, b));
			}
			fKeys = l.toArray(new DataKey[l.size()]);
		}
		return fKeys;
	}

}
