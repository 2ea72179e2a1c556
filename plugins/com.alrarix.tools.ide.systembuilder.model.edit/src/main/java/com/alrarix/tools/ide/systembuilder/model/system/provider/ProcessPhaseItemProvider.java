/*
 * Presents a process phase as a tree node that holds steps and has an editable name and kind.
 * Property descriptors and child features are each built once and cached. getText labels the node
 * with the type label followed by the name, or by the kind's name when there is no name.
 * notifyChanged refreshes the label for name or kind edits and the subtree for step edits, and
 * collectNewChildDescriptors offers five kinds of step to create.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase} object.
 */
public class ProcessPhaseItemProvider extends SBItemProviderImpl
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public ProcessPhaseItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The first call lets the super call create the list, then appends name and kind in that
	 * order. Later calls return the cached list unchanged.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addKindPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ProcessPhase_name_feature"),
				 getString("_UI_ProcessPhase_name_description"),
				 SystemPackage.Literals.PROCESS_PHASE__NAME,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * Kind uses the generic value image and no sorting, like the name entry, and is settable from
	 * the sheet.
	 */
	protected void addKindPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ProcessPhase_kind_feature"),
				 getString("_UI_ProcessPhase_kind_description"),
				 SystemPackage.Literals.PROCESS_PHASE__KIND,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * Steps are the phase's tree children. The super call creates childrenFeatures before the step
	 * feature is appended, and this happens only once.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.PROCESS_PHASE__STEP);
		}
		return childrenFeatures;
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/ProcessPhase"));
	}

	/**
	 * The name of the phase, or its kind when it has none.
	 */
	@Override
	public String getText(Object object) {
		ProcessPhase phase = (ProcessPhase)object;
		String label = phase.getName();
		// The kind is used only when the name is null or empty and a kind is actually set. A
		// non-empty name always wins over the kind.
		if ((label == null || label.length() == 0) && phase.getKind() != null) {
			label = phase.getKind().getName();
		}
		// Traced: with name Build, the text is the type label, a space and Build. With no name but
		// a kind whose name is boot, it is the type label, a space and boot. With neither, or with
		// an empty kind name, it is the type label alone.
		return label == null || label.length() == 0 ?
			getString("_UI_ProcessPhase_type") :
			getString("_UI_ProcessPhase_type") + " " + label;
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(ProcessPhase.class)) {
			case SystemPackage.PROCESS_PHASE__NAME:
			// Name and kind both feed getText, so a change to either one asks only for a label
			// update.
			case SystemPackage.PROCESS_PHASE__KIND:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			// A step change alters the children under the phase, so this asks for a content
			// refresh and no label update.
			case SystemPackage.PROCESS_PHASE__STEP:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		// The inherited offers come first. Then five prototypes are added, all for the step
		// feature, each a new instance from the factory: Mkxfs, Mkimage, Objcopy, Mkrec and
		// Cleanup, in that order. A new step kind must be added here to be offered.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_PHASE__STEP,
				 SystemFactory.eINSTANCE.createMkxfs()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_PHASE__STEP,
				 SystemFactory.eINSTANCE.createMkimage()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_PHASE__STEP,
				 SystemFactory.eINSTANCE.createObjcopy()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_PHASE__STEP,
				 SystemFactory.eINSTANCE.createMkrec()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_PHASE__STEP,
				 SystemFactory.eINSTANCE.createCleanup()));
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return SystemBuilderEditPlugin.INSTANCE;
	}

}
