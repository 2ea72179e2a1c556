/*
 * Adds the mount flag and a phase child list to the named-element handling inherited from
 * ElementItemProvider. Properties, tree children, change notices and new-child offers each extend
 * the superclass result instead of replacing it. The label and the name handling come unchanged
 * from the superclass.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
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
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;


/**
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.ImageProcess} object.
 */
public class ImageProcessItemProvider extends ElementItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public ImageProcessItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Trace of the first call: the list starts empty, ElementItemProvider appends name, and then
	 * mountIFSes is added, giving the order name, mountIFSes. Any later call returns that same
	 * list.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addMountIFSesPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Uses the boolean value image, so the property sheet shows this flag as a true/false value
	 * rather than as generic text.
	 */
	protected void addMountIFSesPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ImageProcess_mountIFSes_feature"),
				 getString("_UI_ImageProcess_mountIFSes_description"),
				 SystemPackage.Literals.IMAGE_PROCESS__MOUNT_IF_SES,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * Phases become tree children of the image process. The super call first creates
	 * childrenFeatures and adds anything inherited, and the phase feature is appended after it.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.IMAGE_PROCESS__PHASE);
		}
		return childrenFeatures;
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/ImageProcess"));
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// The mount flag affects only the displayed row, so it gets a label update. Name changes
		// are not matched here and reach ElementItemProvider through super.
		switch (notification.getFeatureID(ImageProcess.class)) {
			case SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			// Adding, removing or moving a phase changes the tree below this node, so this asks
			// for a content refresh without a label update.
			case SystemPackage.IMAGE_PROCESS__PHASE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * Keeps the inherited offers and adds one more: a new ProcessPhase made by the factory as the
	 * prototype child for the phase feature.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.IMAGE_PROCESS__PHASE,
				 SystemFactory.eINSTANCE.createProcessPhase()));
	}

}
