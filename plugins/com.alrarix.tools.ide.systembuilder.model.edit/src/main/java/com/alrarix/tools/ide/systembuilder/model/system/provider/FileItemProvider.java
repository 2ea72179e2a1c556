package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;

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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.File} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class FileItemProvider extends AtomItemProvider implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	public FileItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addTargetPathPropertyDescriptor(object);
			addSourcePathPropertyDescriptor(object);
			addBinaryPropertyDescriptor(object);
			addContentsPropertyDescriptor(object);
			addTypePropertyDescriptor(object);
			addImagePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Target Path feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addTargetPathPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_targetPath_feature"),
				 getString("_UI_File_targetPath_description"),
				 SystemPackage.Literals.FILE__TARGET_PATH,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Source Path feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addSourcePathPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_sourcePath_feature"),
				 getString("_UI_File_sourcePath_description"),
				 SystemPackage.Literals.FILE__SOURCE_PATH,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Binary feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addBinaryPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_binary_feature"),
				 getString("_UI_File_binary_description"),
				 SystemPackage.Literals.FILE__BINARY,
				 false,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Contents feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addContentsPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_contents_feature"),
				 getString("_UI_File_contents_description"),
				 SystemPackage.Literals.FILE__CONTENTS,
				 true,
				 true,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_InlineDataPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Type feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addTypePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_type_feature"),
				 getString("_UI_File_type_description"),
				 SystemPackage.Literals.FILE__TYPE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Image feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	protected void addImagePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_File_image_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_File_image_feature", "_UI_File_type"),
				 SystemPackage.Literals.FILE__IMAGE,
				 true,
				 false,
				 true,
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
	 *
	 * @generated
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.FILE__COMMAND);
		}
		return childrenFeatures;
	}

	/**
	 * This returns the child feature for the given object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns File.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	@Override
	public Object getImage(Object object) {
		final File file = (File)object;
		final String suffix;
		switch (file.getBinary()) {
			case DLL: {
				suffix = "_dll"; //$NON-NLS-1$
				break;
			}
			case EXECUTABLE: {
				suffix = "_binary"; //$NON-NLS-1$
				break;
			}
			case SHLIB: {
				suffix = "_shlib"; //$NON-NLS-1$
				break;
			}
			default: {
				switch (file.getType()) {
					case DIR: {
						suffix = "_targetDir"; //$NON-NLS-1$
						break;
					}
					case LINK: {
						suffix = "_symlink"; //$NON-NLS-1$
						break;
					}
					case FIFO: {
						suffix = "_fifo"; //$NON-NLS-1$
						break;
					}
					default: {
						if (file.isInline()) {
							suffix = "_inline"; //$NON-NLS-1$
						}
						else if (ASTPredicates.sourcePathIsDirectory().apply(file)) {
							suffix = "_hostDir"; //$NON-NLS-1$
						}
						else {
							suffix = ""; //$NON-NLS-1$
						}
					}
				}
			}
		}
		return overlayImage(object, getResourceLocator().getImage("full/obj16/File" + suffix)); //$NON-NLS-1$
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	 @Override
	 public String getText(Object object) {
		 final File file = (File)object;
		 final String pathStr;
		 if (null != file.getSourcePath()) {
			 pathStr = file.getSourcePath().toString();
		 }
		 else if (null != file.getTargetPath()) {
			 pathStr = file.getTargetPath().toString();
		 }
		 else {
			 pathStr = file.getName();
		 }
		 final String labelPart;
		 switch (file.getType()) {
			 case DIR: {
				 labelPart = "Directory";
				 break;
			 }
			 case LINK: {
				 labelPart = "Link";
				 break;
			 }
			 case FIFO: {
				 labelPart = "Fifo";
				 break;
			 }
			 default: {
				 if (file.isScript()) {
					 labelPart = "Script";
				 }
				 else {
					 labelPart = getString("_UI_File_type");
				 }
				 break;
			 }
		 }
		 if (null == pathStr || pathStr.length() == 0) {
			 return labelPart;
		 }
		 else {
			 return labelPart + " " + pathStr;
		 }
	 }

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// 16-20 are the File attributes, 21 is the command child
		switch (notification.getFeatureID(File.class)) {
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case 21:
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
	 *
	 * @generated
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.FILE__COMMAND,
				 SystemFactory.eINSTANCE.createSimpleCommand()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.FILE__COMMAND,
				 SystemFactory.eINSTANCE.createProc()));

		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.FILE__COMMAND,
				 SystemFactory.eINSTANCE.createScriptCommand()));
	}

	/**
	 * Return the property category groups.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated 
	 */
	@Override
	public List<String> getCategories(Object object) {
		if (null == categories) {
			categories = new ArrayList<String>(5);
			categories.add("General");
			categories.add("Inline Data");
			categories.add("Permissions");
			categories.add("Binaries");
			categories.add("Processing");
		}
		return categories;
	}

}
