/*
 * Stand-in for org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider of EMF Edit UI, which
 * no registry serves: hands on to the item providers (org.eclipse.emf.edit) that the adapter
 * factory gives for the objects.
 */
package org.eclipse.emf.edit.ui.provider;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class AdapterFactoryContentProvider implements ITreeContentProvider, IStructuredContentProvider,
		INotifyChangedListener, IPropertySourceProvider {

	protected AdapterFactory adapterFactory;

	protected Viewer viewer;

	public AdapterFactoryContentProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).addListener(this);
		}
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	public Object[] getElements(Object object) {
		IStructuredItemContentProvider provider = (IStructuredItemContentProvider) adapterFactory.adapt(object,
				IStructuredItemContentProvider.class);
		return (provider == null ? Collections.emptyList() : provider.getElements(object)).toArray();
	}

	public Object[] getChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		Collection<?> children = (provider == null) ? Collections.emptyList() : provider.getChildren(object);
		return children.toArray();
	}

	public boolean hasChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return (provider != null) && provider.hasChildren(object);
	}

	public Object getParent(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return (provider == null) ? null : provider.getParent(object);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}

	public void dispose() {
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).removeListener(this);
		}
	}

	/**
	 * Refreshes the viewer on a model change, in the display thread.
	 */
	public void notifyChanged(Notification notification) {
		final Viewer current = viewer;
		final Control control = (current == null) ? null : current.getControl();
		if ((control != null) && !control.isDisposed()) {
			// Each notification queues its own refresh of the whole viewer, whereas EMF's provider
			// merges queued viewer notifications and refreshes or updates only the affected
			// elements.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!control.isDisposed()) {
						if (current instanceof StructuredViewer) {
							((StructuredViewer) current).refresh();
						} else {
							current.refresh();
						}
					}
				}
			});
		}
	}

	public IPropertySource getPropertySource(Object object) {
		if (object instanceof IPropertySource) {
			return (IPropertySource) object;
		}
		IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object, IItemPropertySource.class);
		// Builds the PropertySource directly, whereas EMF routes this through an overridable
		// createPropertySource method.
		return (source == null) ? null : new PropertySource(object, source);
	}
}
