package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.ArrayList;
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
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.Image} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ImageItemProvider extends AtomItemProvider implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
			
			addKindPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Kind feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addKindPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Image_kind_feature"),
				 getString("_UI_Image_kind_description"),
				 SystemPackage.Literals.IMAGE__KIND,
				 false,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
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
			childrenFeatures.add(SystemPackage.Literals.IMAGE__BINARY);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__SHLIB);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__DLL);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__SYMLINK);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__FIFO);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__OTHER_FILE);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__TARGET_DIR);
			childrenFeatures.add(SystemPackage.Literals.IMAGE__HOST_DIR);
		}
		return childrenFeatures;
	}

	/**
	 * This returns the feature to use for adding a child via {@link org.eclipse.emf.edit.command.AddCommand}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns Image.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Image")); //$NON-NLS-1$
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String getText(Object object) {
		String label = ((Image)object).getName();
		return label == null || label.length() == 0 ?
			getString("_UI_Image_type") :
			getString("_UI_Image_type") + " " + label; //$NON-NLS-1$ //$NON-NLS-2$
	}

	

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Image.class)) {
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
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
				(SystemPackage.Literals.IMAGE__BINARY,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__SHLIB,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__DLL,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__SYMLINK,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__FIFO,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__OTHER_FILE,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__TARGET_DIR,
				 SystemFactory.eINSTANCE.createFile()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE__HOST_DIR,
				 SystemFactory.eINSTANCE.createFile()));
	}

	/**
	 * This returns the label text for {@link org.eclipse.emf.edit.command.CreateChildCommand}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getCreateChildText(Object owner, Object feature, Object child, Collection<?> selection) {
		Object childFeature = feature;
		Object childObject = child;

		boolean qualify =
			childFeature == SystemPackage.Literals.IMAGE__BINARY ||
			childFeature == SystemPackage.Literals.IMAGE__SHLIB ||
			childFeature == SystemPackage.Literals.IMAGE__DLL ||
			childFeature == SystemPackage.Literals.IMAGE__SYMLINK ||
			childFeature == SystemPackage.Literals.IMAGE__FIFO ||
			childFeature == SystemPackage.Literals.IMAGE__OTHER_FILE ||
			childFeature == SystemPackage.Literals.IMAGE__TARGET_DIR ||
			childFeature == SystemPackage.Literals.IMAGE__HOST_DIR;

		if (qualify) {
			return getString
				("_UI_CreateChild_text2", //$NON-NLS-1$
				 new Object[] { getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner) });
		}
		return super.getCreateChildText(owner, feature, child, selection);
	}
	
	/**
	 * Adds the "General", "Permissions", "Binaries" and "Processing" property page tabs
	 * @generated NOT
	 */
	@Override
	public List<String> getCategories(Object object) {
		if (categories == null) {
			categories = new ArrayList<String>(4);
			categories.add("General");
			categories.add("Permissions");
			categories.add("Binaries");
			categories.add("Processing");
		}
		return categories;
	}

	/**
	 * Suppresses the "script" property
	 */
	@Override
	public List<IItemPropertyDescriptor> getSuppressedProperties(Object object) {
		if (suppressedProperties == null) {
			suppressedProperties = new ArrayList<IItemPropertyDescriptor>(1);
			suppressedProperties.add(getPropertyDescriptor(object, "script"));
			getPropertyDescriptors(object).removeAll(suppressedProperties);
		}
		return suppressedProperties;
	}

}
