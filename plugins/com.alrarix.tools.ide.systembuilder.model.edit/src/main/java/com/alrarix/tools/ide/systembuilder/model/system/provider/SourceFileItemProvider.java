/*
 * Gives source files their property sheet entry, icon and label, and keeps the labels of process
 * steps that use a file up to date. A change to one feature of a file fires a label update for the
 * file itself. It then sends a synthetic SET notification to each process step that references the
 * file within the model's image combination, so those steps redraw their labels too.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class SourceFileItemProvider
	extends ElementItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public SourceFileItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Built once per provider. The base call comes first so the path entry is appended after
		// any inherited descriptors.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
			
			addPathPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addPathPropertyDescriptor(Object object) {
		// The path is editable, shown with the generic value image under the general category.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SourceFile_path_feature"),
				 getString("_UI_SourceFile_path_description"),
				 SystemPackage.Literals.SOURCE_FILE__PATH,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This returns SourceFile.gif.
	 * 
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#getImage(java.lang.Object)
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/SourceFile"));
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		SourceFile sourceFile = (SourceFile)object;
		Path path = sourceFile.getPath();
		// Prefers the host form of the path, then the file's name, and falls back to the type text
		// in parentheses when both are missing or empty; with no path and an empty name the label
		// is "(" + type text + ")".
		IPath hostPath = path == null ? null : path.toHostPath();
		String label = hostPath == null ? sourceFile.getName() : hostPath.toString();
		return label == null || label.length() == 0 ? String.format("(%s)", getTypeText(object)) : label;
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	private void notifyChangedGen(Notification notification) {
		// updateChildren runs first. Feature ID 2 gets only a label refresh, and any other ID goes
		// to the base provider.
		updateChildren(notification);
		switch (notification.getFeatureID(SourceFile.class)) {
			case 2:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	@Override
	public void notifyChanged(Notification notification) {
		notifyChangedGen(notification);
		switch (notification.getFeatureID(SourceFile.class)) {
			case 2: {
				SourceFile sourceFile = (SourceFile)notification.getNotifier();
				// Searches the whole image combination of the file's model for references to this
				// file, so the file must belong to a model. Only settings owned by process steps
				// are handled.
				for (EStructuralFeature.Setting next : EcoreUtil.UsageCrossReferencer.find(sourceFile, sourceFile.getModel().getImageCombination())) {
					if (next.getEObject() instanceof ProcessStep) {
						ProcessStep step = (ProcessStep)next.getEObject();
						// Adapting through this provider's own factory yields the step's label
						// provider; a null result means there is none and the step is skipped.
						Adapter adapter = getAdapterFactory().adapt(step, IItemLabelProvider.class);
						if (adapter != null) {
							Notification delegate;
							// For a list reference, the file's index in that list is passed so the
							// receiver sees which entry changed; a single reference uses the
							// wasSet form. Old and new values are both the file, so the model is
							// unchanged and the event only drives a viewer refresh.
							if (next.getEStructuralFeature().isMany()) {
								int index = ((EList)next).indexOf(sourceFile);
								delegate =
									new ENotificationImpl(
										(InternalEObject)step,
										Notification.SET,
										next.getEStructuralFeature(),
										sourceFile,
										sourceFile,
										index);
							} else {
								delegate =
									new ENotificationImpl(
										(InternalEObject)step,
										Notification.SET,
										next.getEStructuralFeature(),
										sourceFile,
										sourceFile,
										false);
							}
							// Delivered straight to the step's adapter, not through the model, so
							// other adapters on the step do not receive it.
							adapter.notifyChanged(delegate);
						}
					}
				}
				break;
			}
		}

	}
	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	@Override
	public List<String> getCategories(Object object) {
		// Built on first call and reused; the list holds one entry, "General".
		if (categories == null) {
			categories = new ArrayList<String>(1);
			categories.add("General");
		}
		return categories;
	}

}
