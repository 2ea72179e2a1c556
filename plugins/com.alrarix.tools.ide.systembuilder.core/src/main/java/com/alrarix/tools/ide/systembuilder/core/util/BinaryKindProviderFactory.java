/*
 * Adapter factory that gives File and SystemModel objects one lazily created
 * AsynchronousBinaryKindProvider per factory. It also claims the BinaryKindProvider type. Without
 * an executor, the provider's default constructor is used; otherwise callbacks run through the
 * supplied executor.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import java.util.concurrent.Executor;

import org.eclipse.emf.common.notify.Adapter;

public class BinaryKindProviderFactory extends SystemAdapterFactory {

	private AsynchronousBinaryKindProvider provider;
	private final Executor synchronizer;

	public BinaryKindProviderFactory() {
		this(null);
	}

	public BinaryKindProviderFactory(Executor synchronizer) {
		this.synchronizer = synchronizer;
	}

	@Override
	public boolean isFactoryForType(Object object) {
		// Accepts BinaryKindProvider plus every type the generated superclass already supports.
		if (object != BinaryKindProvider.class
				&& !super.isFactoryForType(object)) {
			return false;
		}
		return true;
	}

	protected final AsynchronousBinaryKindProvider getProvider() {
		if (provider == null) {
			provider = synchronizer == null ? new AsynchronousBinaryKindProvider()
					: new AsynchronousBinaryKindProvider(synchronizer);

		}
		return provider;
	}

	@Override
	public Adapter createFileAdapter() {
		return getProvider();
	}

	@Override
	public Adapter createSystemModelAdapter() {
		return getProvider();
	}
}
