/*
 * Adapter factory that hands out one lazily created BasicPathResolver, built from PathUtil's
 * variable resolver, for both system model and atom objects, and reports itself as a factory for
 * the PathResolver type.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.util.BasicPathResolver;
import com.alrarix.tools.ide.systembuilder.model.system.util.PathResolver;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;

public class PathResolverFactory extends SystemAdapterFactory {
	private BasicPathResolver resolver;
	
	@Override public boolean isFactoryForType(Object object) {
		if (object == PathResolver.class) {
			return true;
		}
		
		return super.isFactoryForType(object);
	}

	/**
	 * Created on first request and then shared by every object this factory instance adapts.
	 */
	private Adapter getSharedAdapter() {
		if (resolver == null) {
			resolver = new BasicPathResolver(PathUtil.getVariableResolver());
		}
		
		return resolver;
	}
	
	@Override public Adapter createSystemModelAdapter() {
		return getSharedAdapter();
	}
	
	@Override public Adapter createAtomAdapter() {
		return getSharedAdapter();
	}
}
