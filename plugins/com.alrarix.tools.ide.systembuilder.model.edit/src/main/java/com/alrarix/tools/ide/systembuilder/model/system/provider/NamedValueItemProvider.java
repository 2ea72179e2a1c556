/*
 * Lets editors show and edit a name paired with a value. Two text properties are cached on first
 * request, and the label joins them as name=value. Edits to either field refresh the label.
 * Strings and the icon come from the plugin's resource locator, the same way as for environment
 * variables.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.NamedValue} object.
 */
public class NamedValueItemProvider extends SBItemProviderImpl
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public NamedValueItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The super call has to run before the two add calls because it creates the list they append
	 * to. The resulting order is name, then value. Because of the null check, the list is filled
	 * only once per provider instance.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addValuePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * The name entry is settable, single-line and unsorted, and it shows the generic value image
	 * in the general category.
	 */
	protected void addNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_NamedValue_name_feature"),
				 getString("_UI_NamedValue_name_description"),
				 SystemPackage.Literals.NAMED_VALUE__NAME,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The value entry is set up exactly like the name entry and differs only in its resource keys
	 * and its feature.
	 */
	protected void addValuePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_NamedValue_value_feature"),
				 getString("_UI_NamedValue_value_description"),
				 SystemPackage.Literals.NAMED_VALUE__VALUE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	@Override
	public Object getImage(Object object) {
		// Decorates the NamedValue icon through overlayImage before returning it.
		return overlayImage(object, getResourceLocator().getImage("full/obj16/NamedValue"));
	}

	/**
	 * The name and value as name=value.
	 */
	@Override
	public String getText(Object object) {
		NamedValue namedValue = (NamedValue)object;
		// Traced: name level and value 3 give level=3; a null value drops the equals sign and
		// shows the name alone.
		String label = namedValue.getValue() == null ? namedValue.getName() : namedValue.getName() + "=" + namedValue.getValue(); //$NON-NLS-1$
		// The label becomes null only when both the value and the name are null. In that case, or
		// when it is empty, the type label stands in.
		return label == null || label.length() == 0 ? getTypeText(object) : label;
	}

	@Override
	public void notifyChanged(Notification notification) {
		// Child wrappers are brought up to date before any viewer refresh is fired.
		updateChildren(notification);

		switch (notification.getFeatureID(NamedValue.class)) {
			case SystemPackage.NAMED_VALUE__NAME:
			// Both fields feed the name=value label, so a change to either one asks only for a
			// label update, not a content refresh.
			case SystemPackage.NAMED_VALUE__VALUE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return SystemBuilderEditPlugin.INSTANCE;
	}

}
