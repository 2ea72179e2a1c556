/*
 * Adapter factory that answers requests for IFeatureEditorDialogProvider. It keeps one lazily
 * created Atom dialog provider and one lazily created default provider, and it takes part in a
 * composed factory through its parent link. Results whose class does not match the requested type
 * are filtered out.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IDisposable;

public class ComponentModelEditDialogAdapterFactory extends SystemAdapterFactory implements ComposeableAdapterFactory, IDisposable {

    private ComposedAdapterFactory parent;

    private AtomFeatureEditorDialogProvider atomDialogProvider;

    private Adapter defaultProvider;

    @Override
    public boolean isFactoryForType(Object type) {
        if (type == IFeatureEditorDialogProvider.class || super.isFactoryForType(type)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.emf.edit.provider.ComposeableAdapterFactory#getRootAdapterFactory()
     */
    public ComposeableAdapterFactory getRootAdapterFactory() {
        // Climbs through the parent chain. With no parent set, this factory is the root.
        return parent == null ? this : parent.getRootAdapterFactory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.emf.edit.provider.ComposeableAdapterFactory#setParentAdapterFactory
     * (org.eclipse.emf.edit.provider.ComposedAdapterFactory)
     */
    public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
        parent = parentAdapterFactory;
    }

    @Override
    public Adapter adapt(Notifier target, Object type) {
        // The factory itself is passed as the type key, whatever type was requested.
        return super.adapt(target, this);
    }

    @Override
    public Object adapt(Object object, Object type) {
        if (isFactoryForType(type)) {
            Object adapter = super.adapt(object, type);
            // A Class type whose instance check fails on the adapter produces null rather than a
            // mismatched object.
            if (type instanceof Class<?> && !((Class<?>) type).isInstance(adapter)) {
                return null;
            }
            return adapter;
        }
        return null;

    }

    /**
     * Dropping the cached providers means the next create call builds new ones.
     */
    public void dispose() {
        if (atomDialogProvider != null) {
            atomDialogProvider = null;
        }
        if (defaultProvider != null) {
            defaultProvider = null;
        }
    }

    public Adapter createAtomAdapter() {
        // One AtomFeatureEditorDialogProvider is created and then shared across every target that
        // asks for it.
        if (atomDialogProvider == null) {
            atomDialogProvider = new AtomFeatureEditorDialogProvider();
        }
        return atomDialogProvider;
    }

    /**
     * Returns adapter which acts as IFeatureEditorDialogProvider, but provides default
     * implementation
     */
    public Adapter createEObjectAdapter() {
        // The default provider is likewise created once and reused.
        if (defaultProvider == null) {
            defaultProvider = new IFeatureEditorDialogProvider.Impl();
        }
        return defaultProvider;
    }
}
