package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.Component} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class ComponentItemProvider extends ElementItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addAtomPropertyDescriptor(object);
			addStartPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Atom feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addAtomPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Component_atom_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_Component_atom_feature", "_UI_Component_type"),
				 SystemPackage.Literals.COMPONENT__ATOM,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Start feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addStartPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Component_start_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_Component_start_feature", "_UI_Component_type"),
				 SystemPackage.Literals.COMPONENT__START,
				 false,
				 false,
				 false,
				 null,
				 null,
				 null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.COMPONENT__INSTANCE);
		}
		return childrenFeatures;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the Component icon.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Component"));
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String getText(Object object) {
		String label = ((Component)object).getName();
		return label == null || label.length() == 0 ?
			getString("_UI_Component_type") :
			getString("_UI_Component_type") + " " + label;
	}
	

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Component.class)) {
			case 2:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createSystemModel()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createNamedValue()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createDefaults()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createSimpleCommand()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createProc()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createEnvironmentVariable()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createScriptCommand()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createConstraint()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createRequires()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createComponent()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createPrecludes()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createOCLCondition()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createArgument()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createJavaCondition()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createFilePattern()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createCommandPattern()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createAttributePattern()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createArgumentPattern()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createRepetition()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createEFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createIFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createETFSImage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createImageProcess()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createSourceFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createSourceBuildFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createObjcopy()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createMkrec()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createMkimage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createCleanup()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createMkxfs()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 SystemFactory.eINSTANCE.createProcessPhase()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createBuildModel()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createAttributeSet()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createHostFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createInlineFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createBooleanAttribute()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createValueAttribute()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createIntegerValue()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createStringValue()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createWildcardValue()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createLongValue()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createBootScript()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createCommand()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createEnvironmentVariable()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMPONENT__INSTANCE,
				 BuildFactory.eINSTANCE.createBooleanWithValueAttribute()));
	}

}
