/*
 * Adapts Cleanup objects for EMF.Edit by extending the process step provider with one property
 * descriptor for the file feature, a Cleanup icon and a label key of its own. Changes to file
 * refresh the label in viewers; all other notifications go to ProcessStepItemProvider.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.Cleanup} object.
 */
public class CleanupItemProvider extends ProcessStepItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public CleanupItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Built once and cached; the inherited descriptors are gathered first, then file is
		// appended.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addFilePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addFilePropertyDescriptor(Object object) {
		// The flags make file settable, single-line and with sorted choices, and no fixed image is
		// given.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Cleanup_file_feature"),
				 getString("_UI_Cleanup_file_description"),
				 SystemPackage.Literals.CLEANUP__FILE,
				 true,
				 false,
				 true,
				 null,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Cleanup"));
	}

	@Override
	protected String getTextKey(Object object) {
		// getText is not overridden here, so this key is the only change this class makes to
		// labelling.
		return "_UI_Cleanup_type";
	}

	@Override
	public void notifyChanged(Notification notification) {
		// Child bookkeeping is updated before the label refresh below is fired.
		updateChildren(notification);

		switch (notification.getFeatureID(Cleanup.class)) {
			case SystemPackage.CLEANUP__FILE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		// Other features, inherited ones included, are handled by ProcessStepItemProvider.
		super.notifyChanged(notification);
	}

}
