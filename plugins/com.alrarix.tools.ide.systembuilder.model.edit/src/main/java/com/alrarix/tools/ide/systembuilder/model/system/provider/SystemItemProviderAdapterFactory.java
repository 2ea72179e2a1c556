/*
 * Hands out the item providers that give the views labels, children, property descriptors and
 * editing commands for system-model objects. Each provider is created on first request and reused
 * after that. A request for an interface must first pass isFactoryForType. It then goes through
 * the base factory's adapt, which calls the matching create method, and the result is returned
 * only if it implements the interface asked for. Change notifications go to this factory's own
 * listeners and then to the parent composed factory, if one was set, and dispose releases each
 * provider that was created.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

/**
 * The factory of the item providers of the system model. One item provider of each kind serves all
 * objects of its class. Script commands and procnto commands share the simple-command provider, and
 * source build files the source-file provider.
 */
public class SystemItemProviderAdapterFactory extends SystemAdapterFactory implements ComposeableAdapterFactory, IChangeNotifier, IDisposable {
	/**
	 * The composed factory this one belongs to, or null when it stands alone. It is set through
	 * setParentAdapterFactory and read when finding the root factory and when forwarding
	 * notifications.
	 */
	protected ComposedAdapterFactory parentAdapterFactory;
	/**
	 * Holds the listeners registered on this factory; fireNotifyChanged tells them before it tells
	 * the parent.
	 */
	protected IChangeNotifier changeNotifier = new ChangeNotifier();
	/**
	 * The interfaces this factory answers for on top of what the base factory accepts; the
	 * constructor fills it and isFactoryForType reads it.
	 */
	protected Collection<Object> supportedTypes = new ArrayList<Object>();

	/**
	 * Registers the five interfaces adapt accepts as types; a request for any other type falls
	 * through to the base factory's check.
	 */
	public SystemItemProviderAdapterFactory() {
		supportedTypes.add(IEditingDomainItemProvider.class);
		supportedTypes.add(IStructuredItemContentProvider.class);
		supportedTypes.add(ITreeItemContentProvider.class);
		supportedTypes.add(IItemLabelProvider.class);
		supportedTypes.add(IItemPropertySource.class);
	}

	/**
	 * Null until the first call to createSystemModelAdapter, then kept until dispose; dispose
	 * checks for null because creation is lazy.
	 */
	protected SystemModelItemProvider systemModelItemProvider;

	@Override
	public Adapter createSystemModelAdapter() {
		if (systemModelItemProvider == null) {
			systemModelItemProvider = new SystemModelItemProvider(this);
		}
		return systemModelItemProvider;
	}

	protected FileItemProvider fileItemProvider;

	@Override
	public Adapter createFileAdapter() {
		if (fileItemProvider == null) {
			fileItemProvider = new FileItemProvider(this);
		}
		return fileItemProvider;
	}

	protected DefaultsItemProvider defaultsItemProvider;

	@Override
	public Adapter createDefaultsAdapter() {
		if (defaultsItemProvider == null) {
			defaultsItemProvider = new DefaultsItemProvider(this);
		}
		return defaultsItemProvider;
	}

	protected ComponentItemProvider componentItemProvider;

	@Override
	public Adapter createComponentAdapter() {
		if (componentItemProvider == null) {
			componentItemProvider = new ComponentItemProvider(this);
		}
		return componentItemProvider;
	}

	protected IFSImageItemProvider ifsImageItemProvider;

	@Override
	public Adapter createIFSImageAdapter() {
		if (ifsImageItemProvider == null) {
			ifsImageItemProvider = new IFSImageItemProvider(this);
		}
		return ifsImageItemProvider;
	}

	protected EFSImageItemProvider efsImageItemProvider;

	@Override
	public Adapter createEFSImageAdapter() {
		if (efsImageItemProvider == null) {
			efsImageItemProvider = new EFSImageItemProvider(this);
		}
		return efsImageItemProvider;
	}

	protected ETFSImageItemProvider etfsImageItemProvider;

	@Override
	public Adapter createETFSImageAdapter() {
		if (etfsImageItemProvider == null) {
			etfsImageItemProvider = new ETFSImageItemProvider(this);
		}
		return etfsImageItemProvider;
	}

	protected SourceFileItemProvider sourceFileItemProvider;

	@Override
	public Adapter createSourceFileAdapter() {
		if (sourceFileItemProvider == null) {
			sourceFileItemProvider = new SourceFileItemProvider(this);
		}
		return sourceFileItemProvider;
	}

	protected ImageProcessItemProvider imageProcessItemProvider;

	@Override
	public Adapter createImageProcessAdapter() {
		if (imageProcessItemProvider == null) {
			imageProcessItemProvider = new ImageProcessItemProvider(this);
		}
		return imageProcessItemProvider;
	}

	protected ProcessPhaseItemProvider processPhaseItemProvider;

	@Override
	public Adapter createProcessPhaseAdapter() {
		if (processPhaseItemProvider == null) {
			processPhaseItemProvider = new ProcessPhaseItemProvider(this);
		}
		return processPhaseItemProvider;
	}

	protected MkxfsItemProvider mkxfsItemProvider;

	@Override
	public Adapter createMkxfsAdapter() {
		if (mkxfsItemProvider == null) {
			mkxfsItemProvider = new MkxfsItemProvider(this);
		}
		return mkxfsItemProvider;
	}

	protected MkimageItemProvider mkimageItemProvider;

	@Override
	public Adapter createMkimageAdapter() {
		if (mkimageItemProvider == null) {
			mkimageItemProvider = new MkimageItemProvider(this);
		}
		return mkimageItemProvider;
	}

	protected ObjcopyItemProvider objcopyItemProvider;

	@Override
	public Adapter createObjcopyAdapter() {
		if (objcopyItemProvider == null) {
			objcopyItemProvider = new ObjcopyItemProvider(this);
		}
		return objcopyItemProvider;
	}

	protected MkrecItemProvider mkrecItemProvider;

	@Override
	public Adapter createMkrecAdapter() {
		if (mkrecItemProvider == null) {
			mkrecItemProvider = new MkrecItemProvider(this);
		}
		return mkrecItemProvider;
	}

	protected CleanupItemProvider cleanupItemProvider;

	@Override
	public Adapter createCleanupAdapter() {
		if (cleanupItemProvider == null) {
			cleanupItemProvider = new CleanupItemProvider(this);
		}
		return cleanupItemProvider;
	}

	protected SimpleCommandItemProvider simpleCommandItemProvider;

	@Override
	public Adapter createSimpleCommandAdapter() {
		if (simpleCommandItemProvider == null) {
			simpleCommandItemProvider = new SimpleCommandItemProvider(this);
		}
		return simpleCommandItemProvider;
	}

	protected NamedValueItemProvider namedValueItemProvider;

	@Override
	public Adapter createNamedValueAdapter() {
		if (namedValueItemProvider == null) {
			namedValueItemProvider = new NamedValueItemProvider(this);
		}
		return namedValueItemProvider;
	}

	protected ArgumentItemProvider argumentItemProvider;

	@Override
	public Adapter createArgumentAdapter() {
		if (argumentItemProvider == null) {
			argumentItemProvider = new ArgumentItemProvider(this);
		}
		return argumentItemProvider;
	}

	protected EnvironmentVariableItemProvider environmentVariableItemProvider;

	@Override
	public Adapter createEnvironmentVariableAdapter() {
		if (environmentVariableItemProvider == null) {
			environmentVariableItemProvider = new EnvironmentVariableItemProvider(this);
		}
		return environmentVariableItemProvider;
	}

	protected OCLConditionItemProvider oclConditionItemProvider;

	@Override
	public Adapter createOCLConditionAdapter() {
		if (oclConditionItemProvider == null) {
			oclConditionItemProvider = new OCLConditionItemProvider(this);
		}
		return oclConditionItemProvider;
	}

	protected JavaConditionItemProvider javaConditionItemProvider;

	@Override
	public Adapter createJavaConditionAdapter() {
		if (javaConditionItemProvider == null) {
			javaConditionItemProvider = new JavaConditionItemProvider(this);
		}
		return javaConditionItemProvider;
	}

	/**
	 * Walks up the chain of parents and returns the topmost factory, or this one when no parent is
	 * set. For example, if this factory sits inside a composed factory that has no parent, the
	 * result is that composed factory.
	 */
	public ComposeableAdapterFactory getRootAdapterFactory() {
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	/**
	 * Called when this factory is added to a composed factory; until then notifications stay local
	 * and this factory is its own root.
	 */
	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}

	@Override
	public boolean isFactoryForType(Object type) {
		return supportedTypes.contains(type) || super.isFactoryForType(type);
	}

	@Override
	public Adapter adapt(Notifier notifier, Object type) {
		return super.adapt(notifier, this);
	}

	@Override
	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			if (!(type instanceof Class<?>) || (((Class<?>)type).isInstance(adapter))) {
				return adapter;
			}
		}
		return null;
	}

	public void addListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.addListener(notifyChangedListener);
	}

	public void removeListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.removeListener(notifyChangedListener);
	}

	/**
	 * Tells local listeners first, then forwards the same notification to the parent, so listeners
	 * registered on the composed factory also hear changes from these providers.
	 */
	public void fireNotifyChanged(Notification notification) {
		changeNotifier.fireNotifyChanged(notification);
		if (parentAdapterFactory != null) {
			parentAdapterFactory.fireNotifyChanged(notification);
		}
	}

	/**
	 * Disposes only the providers that were actually created, testing each field for null first.
	 */
	public void dispose() {
		if (systemModelItemProvider != null) systemModelItemProvider.dispose();
		if (fileItemProvider != null) fileItemProvider.dispose();
		if (defaultsItemProvider != null) defaultsItemProvider.dispose();
		if (componentItemProvider != null) componentItemProvider.dispose();
		if (ifsImageItemProvider != null) ifsImageItemProvider.dispose();
		if (efsImageItemProvider != null) efsImageItemProvider.dispose();
		if (etfsImageItemProvider != null) etfsImageItemProvider.dispose();
		if (sourceFileItemProvider != null) sourceFileItemProvider.dispose();
		if (imageProcessItemProvider != null) imageProcessItemProvider.dispose();
		if (processPhaseItemProvider != null) processPhaseItemProvider.dispose();
		if (mkxfsItemProvider != null) mkxfsItemProvider.dispose();
		if (mkimageItemProvider != null) mkimageItemProvider.dispose();
		if (objcopyItemProvider != null) objcopyItemProvider.dispose();
		if (mkrecItemProvider != null) mkrecItemProvider.dispose();
		if (cleanupItemProvider != null) cleanupItemProvider.dispose();
		if (simpleCommandItemProvider != null) simpleCommandItemProvider.dispose();
		if (namedValueItemProvider != null) namedValueItemProvider.dispose();
		if (argumentItemProvider != null) argumentItemProvider.dispose();
		if (environmentVariableItemProvider != null) environmentVariableItemProvider.dispose();
		if (oclConditionItemProvider != null) oclConditionItemProvider.dispose();
		if (javaConditionItemProvider != null) javaConditionItemProvider.dispose();
	}
} //SystemItemProviderAdapterFactory
