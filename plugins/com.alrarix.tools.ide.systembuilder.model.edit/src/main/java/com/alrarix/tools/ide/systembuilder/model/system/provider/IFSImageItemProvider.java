package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.model.provider.SBItemPropertyDescriptorDecorator;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.PathResolver;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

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
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.IFSImage} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class IFSImageItemProvider extends ImageItemProvider implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IFSImageItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The bootstrap whose properties the cached descriptors show.
	 */
	private File descriptorsBootstrap;

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private List<IItemPropertyDescriptor> getPropertyDescriptorsGen(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addImagePropertyDescriptor(object);
			addRamPropertyDescriptor(object);
			addCpuPropertyDescriptor(object);
			addBootFileNamePropertyDescriptor(object);
			addFilterArgPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}
	
	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		final IFSImage image = (IFSImage) object;
		List<IItemPropertyDescriptor> result;
		// The provider is shared by all images, so the descriptors are built again for another
		// bootstrap (or none), such as one assigned after they were first shown.
		if (itemPropertyDescriptors != null && descriptorsBootstrap != image.getBootstrap()) {
			for (IItemPropertyDescriptor next : itemPropertyDescriptors) {
				if (next instanceof SBItemPropertyDescriptorDecorator) {
					removeListener((SBItemPropertyDescriptorDecorator) next);
				}
			}
			itemPropertyDescriptors = null;
		}
		if (itemPropertyDescriptors == null) {
			result = Lists.newArrayList(getPropertyDescriptorsGen(image));
			
			File bootstrap = image.getBootstrap();
			descriptorsBootstrap = bootstrap;
			if (bootstrap!=null) {
				IItemPropertySource bsSource = (IItemPropertySource) 
					getAdapterFactory().adapt(bootstrap, IItemPropertySource.class);
				
				Iterable<IItemPropertyDescriptor> filtered = Iterables.filter(
						bsSource.getPropertyDescriptors(bootstrap), 
						new Predicate<IItemPropertyDescriptor>() {
							final Set<? extends EStructuralFeature> excludedFileFeatures = 
								ImmutableSet.of(
									SystemPackage.Literals.FILE__CONTENTS, 
									SystemPackage.Literals.FILE__BINARY, 
									SystemPackage.Literals.FILE__SOURCE_PATH, 
									SystemPackage.Literals.FILE__TYPE);
							@Override
							public boolean apply(IItemPropertyDescriptor input) {
								EStructuralFeature feature = (EStructuralFeature) input.getFeature(bootstrap);
								if (SystemPackage.Literals.FILE.isSuperTypeOf(feature.getEContainingClass())
										&& ! excludedFileFeatures.contains(feature))
									return true;
								return false;
							}
						});
				
				Iterable<IItemPropertyDescriptor> transf = Iterables.transform(filtered, 
						new Function<IItemPropertyDescriptor, IItemPropertyDescriptor>() {
					public IItemPropertyDescriptor apply(IItemPropertyDescriptor from) {
						SBItemPropertyDescriptorDecorator itemPropertyDescriptorDecorator = 
							new SBItemPropertyDescriptorDecorator(bootstrap, 
									SystemPackage.Literals.IFS_IMAGE__BOOTSTRAP, from) {
								
								@Override
								public Object getFeatureOwner() {
									return image.getBootstrap();
								}
							};
						addListener(itemPropertyDescriptorDecorator);
						return itemPropertyDescriptorDecorator;
					}
				});
				Iterables.addAll(result, transf);
			}
			
			itemPropertyDescriptors = result;
		} else {
			result = itemPropertyDescriptors;			
		}
		return result;
	}

	/**
	 * This adds a property descriptor for the Image feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addImagePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_IFSImage_image_feature"),
				 getString("_UI_IFSImage_image_description"),
				 SystemPackage.Literals.IFS_IMAGE__IMAGE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_ImageParametersPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Ram feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addRamPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_IFSImage_ram_feature"),
				 getString("_UI_IFSImage_ram_description"),
				 SystemPackage.Literals.IFS_IMAGE__RAM,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_ImageParametersPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Cpu feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addCpuPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_IFSImage_cpu_feature"),
				 getString("_UI_IFSImage_cpu_description"),
				 SystemPackage.Literals.IFS_IMAGE__CPU,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This adds a property descriptor for the Boot File Name feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addBootFileNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_IFSImage_bootFileName_feature"),
				 getString("_UI_IFSImage_bootFileName_description"),
				 SystemPackage.Literals.IFS_IMAGE__BOOT_FILE_NAME,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null,
				 new Function<IFSImage, List<? extends String>>() {
						@Override
						public List<? extends String> apply(IFSImage input) {
							return getBootFileNameChoiceOfValues(input);
						}
					}));
	}

	/**
	 * This adds a property descriptor for the Filter Arg feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addFilterArgPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_IFSImage_filterArg_feature"),
				 getString("_UI_IFSImage_filterArg_description"),
				 SystemPackage.Literals.IFS_IMAGE__FILTER_ARG,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This returns IFSImage.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/IFSImage"));
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String getText(Object object) {
		String label = ((IFSImage)object).getName();
		return label == null || label.length() == 0 ?
			getString("_UI_IFSImage_type") :
			getString("_UI_IFSImage_type") + " " + label;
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

		switch (notification.getFeatureID(IFSImage.class)) {
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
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
				("_UI_CreateChild_text2",
				 new Object[] { getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner) });
		}
		return super.getCreateChildText(owner, feature, child, selection);
	}

	/**
	 * Adds the "General", "Image Parameters", "Permissions", "Binaries" and "Processing" property page tabs
	 * @generated NOT
	 */
	@Override
	public List<String> getCategories(Object object) {
		if (categories == null) {
			categories = new ArrayList<String>(5);
			categories.add("General");
			categories.add("Image Parameters");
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
	
	protected List<String> getBootFileNameChoiceOfValues(IFSImage input) {
		List<String> result = null;
		PathResolver pathResolver = (PathResolver) 
		getRootAdapterFactory().adapt(input, PathResolver.class);
		if(pathResolver != null) {
			Path bootDir = pathResolver.resolve(Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/boot/sys/"), input);
			if(bootDir != null && bootDir.directoryExists()) {
				String[] applicableBootFileNames = bootDir.toFile().list(new FilenameFilter() {
					@Override
					public boolean accept(java.io.File dir, String name) {
						return name.endsWith(".boot");
					}
				});
				if(applicableBootFileNames != null) {
					result = Lists.newArrayListWithCapacity(applicableBootFileNames.length);
					for(String applicableBootFileName:applicableBootFileNames) {
						result.add(applicableBootFileName.substring(0, applicableBootFileName.lastIndexOf('.')));
					}
					return result;
				}
			}
		}
		return result;
	}
	
}
