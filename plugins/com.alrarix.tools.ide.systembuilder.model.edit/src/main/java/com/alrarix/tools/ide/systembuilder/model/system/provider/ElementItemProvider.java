/*
 * Gives editors the label, property-sheet entry and change handling for a named model element, and
 * serves as the base that providers such as ImageProcessItemProvider extend.
 * getPropertyDescriptors builds a cached list once, with the name property after the inherited
 * ones. getText shows that name, and notifyChanged turns name edits into label refreshes.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.Element} object,
 * the base of the item providers of the named elements of a system model.
 */
public class ElementItemProvider extends SBItemProviderImpl
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public ElementItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The list is built only on the first call and then reused. The super call must come first
	 * because it creates the list that addNamePropertyDescriptor appends to. Subclasses that call
	 * this method get the name entry ahead of their own.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Adds an editable, single-line name entry in the general category, with label and description
	 * read through getString.
	 */
	protected void addNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Element_name_feature"),
				 getString("_UI_Element_name_description"),
				 SystemPackage.Literals.ELEMENT__NAME,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The name of the element, or its type when it has none.
	 */
	@Override
	public String getText(Object object) {
		String label = ((Element)object).getName();
		// A null name and an empty name both fall back to the type label, so an unnamed element
		// still shows readable text.
		return label == null || label.length() == 0 ?
			getTypeText(object) :
			label;
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Element.class)) {
			// A name edit changes only the label, so the viewer gets a label update and no content
			// refresh; other features go to the base class.
			case SystemPackage.ELEMENT__NAME:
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
