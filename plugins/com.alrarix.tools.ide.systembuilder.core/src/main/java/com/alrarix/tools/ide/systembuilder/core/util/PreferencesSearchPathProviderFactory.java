/*
 * Adapter factory that also answers for the SearchPathProvider type and returns one shared
 * PreferencesSearchPathProvider for every system model adapter request.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.util.SearchPathProvider;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;

public class PreferencesSearchPathProviderFactory extends SystemAdapterFactory {

	private PreferencesSearchPathProvider provider;

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory#isFactoryForType(java.lang.Object)
	 */
	public boolean isFactoryForType(Object object) {
		if (object == SearchPathProvider.class || super.isFactoryForType(object)) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory#createSystemModelAdapter()
	 */
	public Adapter createSystemModelAdapter() {
		// The provider is created once and then reused. Attaching it to another model resets its
		// cached paths and listener through setTarget.
		if(provider == null) {
			provider = new PreferencesSearchPathProvider();
		}
		return provider;
	}


}
