package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.ETFSImage} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class ETFSImageItemProvider
	extends ImageItemProvider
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
	public ETFSImageItemProvider(AdapterFactory adapterFactory) {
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

			addBlockSizePropertyDescriptor(object);
			addBlocksPropertyDescriptor(object);
			addClusterSizePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Block Size feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addBlockSizePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ETFSImage_blockSize_feature"),
				 getString("_UI_ETFSImage_blockSize_description"),
				 SystemPackage.Literals.ETFS_IMAGE__BLOCK_SIZE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_ImageParametersPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Blocks feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addBlocksPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ETFSImage_blocks_feature"),
				 getString("_UI_ETFSImage_blocks_description"),
				 SystemPackage.Literals.ETFS_IMAGE__BLOCKS,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 getString("_UI_ImageParametersPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Cluster Size feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addClusterSizePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ETFSImage_clusterSize_feature"),
				 getString("_UI_ETFSImage_clusterSize_description"),
				 SystemPackage.Literals.ETFS_IMAGE__CLUSTER_SIZE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_ImageParametersPropertyCategory"),
				 null));
	}

	/**
	 * This adds the descriptors of the children that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	/**
	 * This returns ETFSImage.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/ETFSImage")); //$NON-NLS-1$
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getText(Object object) {
		String label = ((ETFSImage)object).getName();
		return label == null || label.length() == 0 ? getString("_UI_ETFSImage_type") : getString("_UI_ETFSImage_type") + " " + label;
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

		// feature IDs of the ETFSImage attributes
		switch (notification.getFeatureID(ETFSImage.class)) {
			case 26:
			case 27:
			case 28:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}
    
    /**
     * This returns ETFSImage text feature that will appear in 
     * the popup menu when creating a new one
     * @generated NOT
     */
	@Override
	public String getCreateChildText(Object owner,
			Object feature, Object child,
			Collection<?> selection) {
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
				("_UI_CreateChild_text2",
				 new Object[] { getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner) });
		}
		return super.getCreateChildText(owner, feature, child, selection);
	}
	
	@Override
	public List<String> getCategories(Object object)
	{
		if (categories == null)
		{
	        categories = new ArrayList<String>(5);
	        categories.add("General");
	        categories.add("Image Parameters");
			categories.add("Permissions");
			categories.add("Binaries");
			categories.add("Processing");
		}
		
		return categories;
	}

    @Override
    public List<IItemPropertyDescriptor> getSuppressedProperties(Object object)
    {
    	if (suppressedProperties == null)
    	{
	        suppressedProperties = new ArrayList<IItemPropertyDescriptor>(1);
	        suppressedProperties.add(getPropertyDescriptor(object, "script"));
			getPropertyDescriptors(object).removeAll(suppressedProperties);
    	}
    	
    	return suppressedProperties;
    }
}
