/*
 * Presents a command as a tree node with an editable name and a background flag, and with three
 * child lists: environment variables, arguments and extra modifiers. getText builds the label from
 * the name and the argument names, so notifyChanged refreshes both the label and the subtree when
 * arguments change. collectNewChildDescriptors offers one prototype for each of the three child
 * lists. Property and child-feature lists are built once and cached.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand} object.
 */
public class SimpleCommandItemProvider extends SBItemProviderImpl
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public SimpleCommandItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The super call creates the list; name and background are then appended in that order. Both
	 * are built only on the first call.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addBackgroundPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SimpleCommand_name_feature"),
				 getString("_UI_SimpleCommand_name_description"),
				 SystemPackage.Literals.SIMPLE_COMMAND__NAME,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The background flag uses the boolean image, so the sheet presents it as a true/false value.
	 */
	protected void addBackgroundPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SimpleCommand_background_feature"),
				 getString("_UI_SimpleCommand_background_description"),
				 SystemPackage.Literals.SIMPLE_COMMAND__BACKGROUND,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * The order of children in the tree follows this list: environment entries first, then
	 * arguments, then extra modifiers. The environment feature is declared on Command, not on
	 * SimpleCommand.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.COMMAND__ENVIRONMENT);
			childrenFeatures.add(SystemPackage.Literals.SIMPLE_COMMAND__ARGUMENT);
			childrenFeatures.add(SystemPackage.Literals.SIMPLE_COMMAND__EXTRA_MODIFIER);
		}
		return childrenFeatures;
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/SimpleCommand"));
	}

	/**
	 * The command line: the name and the arguments, as in a boot script.
	 */
	@Override
	public String getText(Object object) {
		SimpleCommand command = (SimpleCommand)object;
		StringBuilder label = new StringBuilder();
		if (command.getName() != null) {
			label.append(command.getName());
		}
		// Each argument is added with a single space before it, in list order.
		for (Argument next : command.getArgument()) {
			label.append(' ').append(next.getName());
		}
		// Traced: name echo with arguments a and b gives echo a b. The type label is used only
		// when there is no name text and there are no arguments.
		return label.length() == 0 ? getTypeText(object) : label.toString();
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(SimpleCommand.class)) {
			case SystemPackage.SIMPLE_COMMAND__NAME:
			case SystemPackage.SIMPLE_COMMAND__BACKGROUND:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			// Environment and modifier children do not appear in the label, so a change to them
			// needs only a content refresh.
			case SystemPackage.COMMAND__ENVIRONMENT:
			case SystemPackage.SIMPLE_COMMAND__EXTRA_MODIFIER:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
			// Arguments are tree children and also part of the label, so a change to them asks for
			// both a content refresh and a label update.
			case SystemPackage.SIMPLE_COMMAND__ARGUMENT:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, true));
				return;
		}
		super.notifyChanged(notification);
	}

	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		// After the inherited offers come three prototypes, one for each child list: an
		// EnvironmentVariable, an Argument and a NamedValue as an extra modifier.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.COMMAND__ENVIRONMENT,
				 SystemFactory.eINSTANCE.createEnvironmentVariable()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SIMPLE_COMMAND__ARGUMENT,
				 SystemFactory.eINSTANCE.createArgument()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.SIMPLE_COMMAND__EXTRA_MODIFIER,
				 SystemFactory.eINSTANCE.createNamedValue()));
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return SystemBuilderEditPlugin.INSTANCE;
	}

}
