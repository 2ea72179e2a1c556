/*
 * Supplies tree content, labels, property sheet entries and change events for a process step in
 * the EMF edit framework. Property descriptors and children features are built on first request
 * and then cached in inherited lists. When the base provider asks for a wrapper around a
 * non-containment reference to a source file, createWrapper sends the step's output file and its
 * input files to two weak caches. Each file therefore gets one reused FileWrapper per role, and
 * its icon carries an input or output overlay. Model notifications go through notifyChangedGen
 * first, and one feature then gets an extra label refresh.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.DelegatingWrapperItemProvider;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.IWrapperItemProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.ProcessStep} object.
 */
public class ProcessStepItemProvider
	extends SBItemProviderImpl
	implements	
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	/**
	 * Caches the wrapper made for each output-file value. Weak keys and values let an entry drop
	 * once neither the file nor the wrapper is held elsewhere. Guava compares weak keys by
	 * identity, so two equal but distinct file objects get separate wrappers.
	 */
	private Map<Object, IWrapperItemProvider> outputWrappers =
		new MapMaker()
			.weakKeys()
			.weakValues()
			.makeMap();

	/**
	 * Kept apart from outputWrappers so that a file's input wrapper and output wrapper are
	 * distinct objects with different overlays.
	 */
	private Map<Object, IWrapperItemProvider> inputWrappers =
		new MapMaker()
			.weakKeys()
			.weakValues()
			.makeMap();

	/**
	 * This constructs an instance from a factory.
	 */
	public ProcessStepItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Read by getText to decide whether the output file's name follows the inputs after " => ". It
	 * returns false here, so labels list inputs only.
	 */
	static boolean isOutputFileInLabelEnabled() {
		return false;
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// The null check makes the list build once per provider. The add calls below rely on the
		// super call having created the list, so that call must come first.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addToolPropertyDescriptor(object);
			addOutputFilePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Tool feature.
	 */
	protected void addToolPropertyDescriptor(Object object) {
		// The tool is shown read-only (settable flag false), with the generic value image and no
		// category.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ProcessStep_tool_feature"),
				 getString("_UI_ProcessStep_tool_description"),
				 SystemPackage.Literals.PROCESS_STEP__TOOL,
				 false,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Output File feature.
	 */
	protected void addOutputFilePropertyDescriptor(Object object) {
		// Unlike the tool, the output file is settable from the property sheet and is listed under
		// the general category.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_ProcessStep_outputFile_feature"),
				 getString("_UI_ProcessStep_outputFile_description"),
				 SystemPackage.Literals.PROCESS_STEP__OUTPUT_FILE,
				 true,
				 false,
				 false,
				 null,
				 getString("_UI_GeneralPropertyCategory"),
				 null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		// Built once. Extra arguments and the output file both appear as children of the step, and
		// these features also guide which feature add, remove and move commands target.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SystemPackage.Literals.PROCESS_STEP__EXTRA_ARGUMENT);
			childrenFeatures.add(SystemPackage.Literals.PROCESS_STEP__OUTPUT_FILE);
		}
		return childrenFeatures;
	}

	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		// The suffix is the first input's last path segment, with ", ..." added when more inputs
		// follow; inputs src/a.c and src/b.c give "a.c, ...". If the first input has no path,
		// nothing is shown even when later inputs have one.
		ProcessStep step = (ProcessStep)object;
		StringBuilder buf = new StringBuilder();

		Iterator<? extends SourceFile> inputs = step.getSourceFile().iterator();
		if (inputs.hasNext()) {
			Path input = inputs.next().getPath();
			if (input != null) {
				buf.append(input.lastSegment());
				if (inputs.hasNext()) {
					buf.append(", ...");
				}
				if (isOutputFileInLabelEnabled()) {
					SourceFile output = step.getOutputFile();
					Path outputPath = output == null ? null : output.getPath();
					if (outputPath != null && !outputPath.equals(input)) {
						buf.append(" => ");
						buf.append(outputPath.lastSegment());
					}
				}
			}
		}
		String label = buf.toString();

		// With no suffix the label is just the type string from getTextKey; otherwise it is the
		// type string, a space and the suffix, for example the type string followed by " a.c,
		// ...".
		return label.length() == 0 ? getString(getTextKey(object)) : getString(getTextKey(object))+" "+label;
	}

	/**
	 * Returns the text key for the current label.
	 * Sub-classes should use this method to allow composite-style labels.
	 */
	protected String getTextKey(Object object) {
		return "_UI_ProcessStep_type";
	}
	
	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	private void notifyChangedGen(Notification notification) {
		// updateChildren runs before any event so cached child wrappers match the model first.
		// Feature ID 0 only refreshes the label, IDs 1 and 3 refresh the step's content, and any
		// other ID goes to the base provider.
		updateChildren(notification);
		switch (notification.getFeatureID(ProcessStep.class)) {
			case 0:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case 1:
			case 3:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		// After the generated handling, feature ID 3 also gets a label refresh, so a change to it
		// fires two viewer events: content first, then label.
		notifyChangedGen(notification);
		switch (notification.getFeatureID(ProcessStep.class)) {
			case 3:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Only Argument objects are offered as new children, under the extra-argument feature; the
		// output-file children feature gets no creation entry.
		newChildDescriptors.add
			(createChildParameter
				(SystemPackage.Literals.PROCESS_STEP__EXTRA_ARGUMENT,
				 SystemFactory.eINSTANCE.createArgument()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		// Strings and images for this provider come from the edit plugin singleton.
		return SystemBuilderEditPlugin.INSTANCE;
	}

	@Override
	protected Object createWrapper(
		EObject object, EStructuralFeature feature, Object value, int index) {
		Object result;
		// Only non-containment references whose target type is SourceFile or a subtype get special
		// wrappers; containments and other references keep the base wrapper.
		if (feature instanceof EReference && !((EReference) feature).isContainment()) {
			EReference xref = (EReference) feature;

			if (!SystemPackage.Literals.SOURCE_FILE.isSuperTypeOf(xref.getEReferenceType())) {
				result = super.createWrapper(object, feature, value, index);
			} else {
				ProcessStep step = (ProcessStep) object;
				// The output file is tested first, by identity, so a file that is also an input
				// gets the output wrapper. A file in neither place falls back to the base wrapper.
				if (value == step.getOutputFile()) {
					result = getOutputWrapper(step, feature, value, index);
				} else if (step.getSourceFile().contains(value)) {
					result = getInputWrapper(step, feature, value, index);
				} else {
					result = super.createWrapper(object, feature, value, index);
				}
			}
		} else {
			result = super.createWrapper(object, feature, value, index);
		}
		return result;
	}

	private IWrapperItemProvider getOutputWrapper(
		ProcessStep step,
		EStructuralFeature feature,
		Object value,
		int index) {
		// Returns the cached wrapper when one exists, so the tree keeps the same item for a file
		// across refreshes. A cached wrapper keeps the feature and index it was first made with.
		IWrapperItemProvider wrapper = outputWrappers.get(value);
		if (wrapper == null) {
			wrapper = new FileWrapper(step, feature, value, index, adapterFactory, false);
			outputWrappers.put(value, wrapper);
		}
		return wrapper;
	}

	private IWrapperItemProvider getInputWrapper(
		ProcessStep step,
		EStructuralFeature feature,
		Object value,
		int index) {
		// Same lookup as getOutputWrapper but against the input cache, creating a wrapper flagged
		// as input on a miss.
		IWrapperItemProvider wrapper = inputWrappers.get(value);
		if (wrapper == null) {
			wrapper = new FileWrapper(step, feature, value, index, adapterFactory, true);
			inputWrappers.put(value, wrapper);
		}
		return wrapper;
	}

	/**
	 * Delegates text, children and properties to the wrapped file's own item provider while the
	 * step owns it in the tree, and adds a role overlay to the file's icon.
	 */
	private static class FileWrapper extends DelegatingWrapperItemProvider {

		private final String overlayIcon;

		FileWrapper(
			ProcessStep step,
			EStructuralFeature feature,
			Object value,
			int index,
			AdapterFactory adapterFactory,
			boolean input) {
			super(value, step, feature, index, adapterFactory);
			// The flag only chooses which overlay image path is drawn.
			overlayIcon = input ? "full/ovr16/input_co" : "full/ovr16/output_co";
		}

		@Override
		public Object getImage(Object object) {
			// ComposedImage draws its list in order, so the overlay is painted over the delegate's
			// file icon.
			return new ComposedImage(Arrays.asList(
				super.getImage(object),
				SystemBuilderEditPlugin.INSTANCE.getImage(overlayIcon)));
		}

	}

}
