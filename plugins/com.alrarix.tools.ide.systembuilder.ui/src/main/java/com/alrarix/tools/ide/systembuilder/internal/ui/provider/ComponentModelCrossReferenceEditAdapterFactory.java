package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.ICrossReferenceEditProvider;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IDisposable;

/**
 * Supplies ICrossReferenceEditProvider adapters: process steps (and so every kind of step) get
 * the provider that edits their file references; other objects get none.
 */
public class ComponentModelCrossReferenceEditAdapterFactory extends SystemAdapterFactory implements ComposeableAdapterFactory, IDisposable {

	private ComposedAdapterFactory parent;

	private ProcessStepCrossReferenceEditProvider processStepProvider;

	@Override
	public boolean isFactoryForType(Object type) {
		return type == ICrossReferenceEditProvider.class || super.isFactoryForType(type);
	}

	public ComposeableAdapterFactory getRootAdapterFactory() {
		return parent == null ? this : parent.getRootAdapterFactory();
	}

	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		parent = parentAdapterFactory;
	}

	@Override
	public Adapter adapt(Notifier target, Object type) {
		return super.adapt(target, this);
	}

	@Override
	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			if (type instanceof Class<?> && !((Class<?>) type).isInstance(adapter)) {
				return null;
			}
			return adapter;
		}
		return null;
	}

	public void dispose() {
		processStepProvider = null;
	}

	@Override
	public Adapter createProcessStepAdapter() {
		// A single provider instance is shared by every step. It asks the root factory for the
		// item providers of the files it edits.
		if (processStepProvider == null) {
			processStepProvider = new ProcessStepCrossReferenceEditProvider(getRootAdapterFactory());
		}
		return processStepProvider;
	}
}
