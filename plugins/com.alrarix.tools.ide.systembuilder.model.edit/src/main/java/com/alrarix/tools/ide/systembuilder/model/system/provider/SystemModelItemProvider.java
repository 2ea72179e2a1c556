/*
 * Supplies the tree, label, property sheet and child-creation entries for the root system model.
 * Images and combination sources appear as children, while all five properties are shown
 * read-only. During each call, the add, move and remove command factories swap the children
 * features for the single element feature. Commands built from the tree therefore resolve against
 * that feature.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class SystemModelItemProvider
	extends SBItemProviderImpl
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public SystemModelItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Built once. The five read-only entries are appended in this order after whatever the
		// base call adds.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
			addImagePropertyDescriptor(object);
			addComponentPropertyDescriptor(object);
			addAtomPropertyDescriptor(object);
			addCombinationSourcePropertyDescriptor(object);
			addImageCombinationPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addImagePropertyDescriptor(Object object) {
		// Not settable and uncategorized. The description comes from the shared description
		// pattern, filled from the feature key and the model's type key, and the four descriptors
		// below follow the same pattern for their own features.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SystemModel_image_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_SystemModel_image_feature", "_UI_SystemModel_type"),
				 SystemPackage.Literals.SYSTEM_MODEL__IMAGE,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	protected void addComponentPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SystemModel_component_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_SystemModel_component_feature", "_UI_SystemModel_type"),
				 SystemPackage.Literals.SYSTEM_MODEL__COMPONENT,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	protected void addAtomPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SystemModel_atom_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_SystemModel_atom_feature", "_UI_SystemModel_type"),
				 SystemPackage.Literals.SYSTEM_MODEL__ATOM,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	protected void addCombinationSourcePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SystemModel_combinationSource_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_SystemModel_combinationSource_feature", "_UI_SystemModel_type"),
				 SystemPackage.Literals.SYSTEM_MODEL__COMBINATION_SOURCE,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	protected void addImageCombinationPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SystemModel_imageCombination_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_SystemModel_imageCombination_feature", "_UI_SystemModel_type"),
				 SystemPackage.Literals.SYSTEM_MODEL__IMAGE_COMBINATION,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		// Images and combination sources are the tree children; the element feature used by the
		// command factories is not listed here.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.SYSTEM_MODEL__IMAGE);
			childrenFeatures.add(SystemPackage.Literals.SYSTEM_MODEL__COMBINATION_SOURCE);
		}
		return childrenFeatures;
	}

	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/SystemModel"));
	}

	@Override
	public String getText(Object object) {
		// Every model gets the same type string as its label; no instance data is shown.
		return getString("_UI_SystemModel_type");
	}

	private void notifyChangedGen(Notification notification) {
		// Feature IDs 1 and 4 refresh the model's content and stop; other IDs go to the base
		// provider.
		updateChildren(notification);
		switch (notification.getFeatureID(SystemModel.class)) {
			case 1:
			case 4:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	@Override
	public void notifyChanged(Notification notification) {
		notifyChangedGen(notification);
		// Feature ID 0 was already passed to the base provider in notifyChangedGen and gets a
		// content refresh here as well.
		switch (notification.getFeatureID(SystemModel.class)) {
			case 0:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
		}
	}

	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		// Offers three image kinds under the image feature and two file kinds under the
		// combination-source feature.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SYSTEM_MODEL__IMAGE,
				 SystemFactory.eINSTANCE.createEFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SYSTEM_MODEL__IMAGE,
				 SystemFactory.eINSTANCE.createIFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SYSTEM_MODEL__IMAGE,
				 SystemFactory.eINSTANCE.createETFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SYSTEM_MODEL__COMBINATION_SOURCE,
				 SystemFactory.eINSTANCE.createSourceFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SYSTEM_MODEL__COMBINATION_SOURCE,
				 SystemFactory.eINSTANCE.createSourceBuildFile()));
	}

	public ResourceLocator getResourceLocator() {
		return SystemBuilderEditPlugin.INSTANCE;
	}

	@Override
	protected Command factorAddCommand(EditingDomain domain, CommandParameter commandParameter) {
		// Swaps childrenFeatures for a one-entry list holding the element feature, so the base
		// factory resolves the command against that feature. The finally block restores the
		// previous list, even null if it was not built yet, so tree children are unchanged after
		// the call or an exception.
		List<EStructuralFeature> backup = childrenFeatures;
		try {
			childrenFeatures = Collections.singletonList(SystemPackage.Literals.SYSTEM_MODEL__ELEMENT);
			return super.factorAddCommand(domain, commandParameter);
		} finally {
			childrenFeatures = backup;
		}
	}

	@Override
	protected Command factorMoveCommand(EditingDomain domain, CommandParameter commandParameter) {
		// Same swap as factorAddCommand, used for move commands.
		List<EStructuralFeature> backup = childrenFeatures;
		try {
			childrenFeatures = Collections.singletonList(SystemPackage.Literals.SYSTEM_MODEL__ELEMENT);
			return super.factorMoveCommand(domain, commandParameter);
		} finally {
			childrenFeatures = backup;
		}
	}

	@Override
	protected Command factorRemoveCommand(EditingDomain domain, CommandParameter commandParameter) {
		// Same swap for remove commands; restoring the saved list keeps the cache from
		// getChildrenFeatures intact.
		List<EStructuralFeature> backup = childrenFeatures;
		try {
			childrenFeatures = Collections.singletonList(SystemPackage.Literals.SYSTEM_MODEL__ELEMENT);
			return super.factorRemoveCommand(domain, commandParameter);
		} finally {
			childrenFeatures = backup;
		}
	}

}
