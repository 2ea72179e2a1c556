/*
 * Adds five editable properties and a fixed type-label key to the step handling inherited from
 * ProcessStepItemProvider. getPropertyDescriptors appends the five properties once to the
 * inherited list and caches the result. notifyChanged turns a change in any of those five
 * properties into a label refresh and passes every other feature up the chain.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.Mkrec} object.
 */
public class MkrecItemProvider extends ProcessStepItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public MkrecItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The super call runs the whole ProcessStepItemProvider chain first, so the inherited entries
	 * lead. The five Mkrec entries then follow in a fixed order: inputFile, format, offset, size,
	 * suppressResetVector. The list is built once and reused on every later call.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addInputFilePropertyDescriptor(object);
			addFormatPropertyDescriptor(object);
			addOffsetPropertyDescriptor(object);
			addSizePropertyDescriptor(object);
			addSuppressResetVectorPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Differs from the other four entries: sortChoices is true, so any choices offered for the
	 * input file are sorted, and no static image is supplied.
	 */
	protected void addInputFilePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Mkrec_inputFile_feature"),
				 getString("_UI_Mkrec_inputFile_description"),
				 SystemPackage.Literals.MKREC__INPUT_FILE,
				 true,
				 false,
				 true,
				 null,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * Format, offset and size all use the generic value image and are single-line, settable
	 * entries in the general category.
	 */
	protected void addFormatPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Mkrec_format_feature"),
				 getString("_UI_Mkrec_format_description"),
				 SystemPackage.Literals.MKREC__FORMAT,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	protected void addOffsetPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Mkrec_offset_feature"),
				 getString("_UI_Mkrec_offset_description"),
				 SystemPackage.Literals.MKREC__OFFSET,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	protected void addSizePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Mkrec_size_feature"),
				 getString("_UI_Mkrec_size_description"),
				 SystemPackage.Literals.MKREC__SIZE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The reset-vector flag uses the boolean image, so the sheet presents it as a true/false
	 * value.
	 */
	protected void addSuppressResetVectorPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Mkrec_suppressResetVector_feature"),
				 getString("_UI_Mkrec_suppressResetVector_description"),
				 SystemPackage.Literals.MKREC__SUPPRESS_RESET_VECTOR,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The icon path is resolved through the inherited resource locator and decorated by
	 * overlayImage.
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Mkrec"));
	}

	/**
	 * Returns the fixed key _UI_Mkrec_type for any object, whatever its field values.
	 */
	@Override
	protected String getTextKey(Object object) {
		return "_UI_Mkrec_type";
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// All five Mkrec properties share the same label-only refresh. Features declared on
		// ancestors, such as anything the step base defines, fall through to super.notifyChanged.
		switch (notification.getFeatureID(Mkrec.class)) {
			case SystemPackage.MKREC__INPUT_FILE:
			case SystemPackage.MKREC__FORMAT:
			case SystemPackage.MKREC__OFFSET:
			case SystemPackage.MKREC__SIZE:
			case SystemPackage.MKREC__SUPPRESS_RESET_VECTOR:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

}
