/*
 * Builds SWT form widgets that edit the properties of EMF objects and binds each widget to its
 * model feature through EMF data binding. Property descriptors come from the item providers that
 * the adapter factory returns: getProperties filters and sorts them, and getCategorizedProperties
 * groups them by category and memoizes the grouping per object. createSection yields a two-column
 * composite, and createWidget fills two cells of it, a label and then a control chosen from the
 * feature's multiplicity and type. Every binding made here goes into the one shared binding
 * context, and its observables into the one shared ObservablesManager. Enabled scalar controls
 * also get a revert menu and, for unsettable features, a decoration that tracks whether the value
 * is set.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.emf.util.AdapterUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ChoiceOfValuesUpdater;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.ItemLabelProviderWrapper;
import com.alrarix.tools.ide.systembuilder.model.provider.ICrossReferenceEditProvider;
import com.alrarix.tools.ide.systembuilder.model.provider.ISBItemPropertyDescriptorDecorator;
import com.alrarix.tools.ide.systembuilder.model.provider.ISBItemProvider;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.ObservablesManager;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.databinding.EMFDataBindingContext;
import org.eclipse.emf.databinding.EMFUpdateValueStrategy;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Every widget made by one instance shares its editing domain, adapter factory, observables
 * manager, binding context and toolkit.
 */
public class WidgetFactory {

	private final EditingDomain domain;
	private final AdapterFactory adapterFactory;
	private final ObservablesManager observablesManager;
	private final EMFDataBindingContext bindingContext;
	private final FormToolkit toolkit;

	/**
	 * Entries are only ever added, so the first grouping computed for an object is returned for as
	 * long as this factory lives.
	 */
	private Map<EObject, Map<String, List<IItemPropertyDescriptor>>> propertyCache = new HashMap<EObject, Map<String,List<IItemPropertyDescriptor>>>();

	/**
	 * Created with the owner control, so images obtained through it are released when that control
	 * is disposed.
	 */
	private ResourceManager resources;

	private ImageDescriptor revertImage;
	private ImageDescriptor inheritedImage;

	public WidgetFactory(EditingDomain domain, ObservablesManager observablesManager, EMFDataBindingContext bindingContext, Control owner, FormToolkit toolkit) {
		this.domain = domain;
		this.observablesManager = observablesManager;
		this.bindingContext = bindingContext;
		this.toolkit = toolkit;

		// Reuse the domain's own adapter factory when it has one, so item providers match the ones
		// the domain uses; otherwise build a composed factory from the global registry.
		if (domain instanceof AdapterFactoryEditingDomain) {
			adapterFactory = ((AdapterFactoryEditingDomain) domain).getAdapterFactory();
		} else {
			adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		}

		resources = new LocalResourceManager(JFaceResources.getResources(), owner);
		revertImage = UIPlugin.getImageDescriptor("$nl$/icons/full/ctool16/revert.gif");
		inheritedImage = UIPlugin.getImageDescriptor("$nl$/icons/full/markers/inherited_co.gif");
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	// Accessors

	public Map<String, List<IItemPropertyDescriptor>> getCategorizedProperties(EObject object) {
		// A cached grouping is returned as is, so a second call for the same object does no
		// provider work.
		Map<String, List<IItemPropertyDescriptor>> result = propertyCache.get(object);
		if (result == null) {
			IItemPropertySource adapter = getAdapter(object, IItemPropertySource.class);
			if (adapter instanceof ISBItemProvider) {
				// ensure all categories are represented, in declared order
				result = new LinkedHashMap<String, List<IItemPropertyDescriptor>>();
				for (String next : ((ISBItemProvider) adapter).getCategories(object)) {
					result.put(next, new ArrayList<IItemPropertyDescriptor>());
				}
				// force all proprietary, uncategorizable or Advanced properties into the next section
				List<IItemPropertyDescriptor> advanced = result.get("Advanced");
				if (advanced == null) {
					advanced = result.get("null");
				}
				if (advanced == null) {
					// ensure there is an additional section in which to put other props
					advanced = new ArrayList<IItemPropertyDescriptor>();
					result.put(null, advanced);
				}
				// put properties in their categories
				for (IItemPropertyDescriptor next : getProperties(object)) {
					String cat = next.getCategory(object);
					// Example: with declared categories "General" and "Advanced", a descriptor
					// whose category is "Misc" or null is added to the "Advanced" list.
					if (!result.containsKey(cat)) {
						advanced.add(next);
					} else {
						result.get(cat).add(next);
					}
				}
				// if there are no advanced props, remove the additional category
				if (advanced.isEmpty()) {
					result.remove("Advanced");
					result.remove(null);
				}
			} else {
				// Providers that are not ISBItemProvider give one group under the null key; this
				// singleton map cannot be modified.
				result = Collections.singletonMap(null, getProperties(object));
			}
			// memoize value
			propertyCache.put(object, result);
		}
		return result;
	}

	/**
	 * True for the null category and for "Advanced"; createSection uses this to decide which
	 * sections may start collapsed.
	 */
	private static boolean isAdvanced(String category) {
		if (category != null && !"Advanced".equals(category)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies the provider's descriptors into a new list so removals here leave the provider's list
	 * untouched, then drops suppressed ones and those this factory cannot render, and sorts the
	 * rest by display name.
	 */
	public List<IItemPropertyDescriptor> getProperties(final EObject object) {
		IItemPropertySource source = getAdapter(object, IItemPropertySource.class);
		List<IItemPropertyDescriptor> result = new ArrayList<IItemPropertyDescriptor>(source.getPropertyDescriptors(object));
		if (source instanceof ISBItemProvider) {
			result.removeAll(((ISBItemProvider) source).getSuppressedProperties(object));
		}
		// remove all features that can not be handled by this factory
		Iterator<IItemPropertyDescriptor> iter = result.iterator();
		while (iter.hasNext()) {
			Object feature = iter.next().getFeature(object);
			// Only EStructuralFeature descriptors stay, which is what lets createScalarWidget cast
			// the feature without a check for descriptors taken from this list.
			if (!(feature instanceof EStructuralFeature)) {
				iter.remove();
			} else if (feature instanceof EReference) {
				EReference ref = (EReference) feature;
				// remove container or containment references - decide how to support these later
				if (ref.isContainment() || ref.isContainer()) {
					iter.remove();
				}
			}
		}
		// Plain String.compareTo makes the order case-sensitive: "Zeta" sorts before "alpha". A
		// null descriptor compares as the empty string and so sorts first.
		Collections.sort(result, new Comparator<IItemPropertyDescriptor>() {
			public int compare(IItemPropertyDescriptor o1, IItemPropertyDescriptor o2) {
				String name1 = o1 == null ? "" : o1.getDisplayName(object);
				String name2 = o2 == null ? "" : o2.getDisplayName(object);
				return name1.compareTo(name2);
			}
		});
		return result;
	}

	// Accessors

	@SuppressWarnings("unchecked")
	private <T> T getAdapter(EObject object, Class<T> type) {
		// All adapter lookups go through this factory's adapter factory, so they see the same
		// providers as getProperties.
		return AdapterUtil.getAdapter(object, type, getAdapterFactory());
	}

	private EditingDomain getEditingDomain() {
		return domain;
	}

	private AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	// Widget creation

	public Composite createSection(Composite parent, FormToolkit toolkit, String title, boolean allowCollapsed) {
		// Example: title "Advanced" or null with allowCollapsed true leaves out EXPANDED, so the
		// section starts collapsed; title "General" always starts expanded.
		int style = Section.TWISTIE | Section.CLIENT_INDENT;
		style |= allowCollapsed && isAdvanced(title) ? 0 : Section.EXPANDED;
		Section section = toolkit.createSection(parent, style);
		section.setText(title);
		section.setLayout(new FillLayout());
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite result = toolkit.createComposite(section);
		// Two columns because each widget method adds a label and then a control, giving one
		// label/control row per property.
		GridLayout grid = new GridLayout(2, false);
		grid.horizontalSpacing = 15;
		result.setLayout(grid);
		section.setClient(result);
		return result;
	}

	/**
	 * The list path returns null for a containment or container reference, for a feature-map
	 * attribute, or for a feature that is neither reference nor attribute; in those cases no label
	 * is created either.
	 */
	public Control createWidget(Composite parent, EObject object, IItemPropertyDescriptor property) {
		Control result;
		if (property.isMany(object)) {
			result = createListWidget(parent, object, property);
		} else {
			result = createScalarWidget(parent, object, property);
		}
		return result;
	}

	private Control createListWidget(Composite parent, EObject object, IItemPropertyDescriptor property) {
		Control result = null;
		Object feature = property.getFeature(object);
		if (feature instanceof EReference) {
			EReference ref = (EReference) feature;
			if (!ref.isContainment() && !ref.isContainer()) {
				result = createReferenceListWidget(parent, object, ref, property);
			}
		} else if (feature instanceof EAttribute) {
			EAttribute attr = (EAttribute) feature;
			if (!FeatureMapUtil.isFeatureMap(attr)) {
				result = createAttributeListWidget(parent, object, attr, property);
			}			
		}
		return result;
	}

	private Control createReferenceListWidget(Composite parent, EObject object, EReference reference, IItemPropertyDescriptor property) {
		// Top-left alignment keeps the label beside the first row of a block that may be taller
		// than one line.
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalAlignment = SWT.BEGINNING;
		toolkit.createLabel(parent, property.getDisplayName(object)).setLayoutData(gd);
		MultiValuedFeatureBlock block = new MultiValuedFeatureBlock(object, property, getAdapterFactory());
		Control result = block.createContents(parent, this);
		@SuppressWarnings("unchecked")
		IObservableList source = EMFEditObservables.observeList(getEditingDomain(), object, reference);
		// The block's multiple selection is bound to the model list, so what the block shows as
		// selected is the feature's value; null strategies mean the context's default strategies
		// in both directions.
		IObservableList target = ViewerProperties.multipleSelection().observe(block);
		bindingContext.bindList(target, source, null, null);
		// Registered with the manager so both observables are disposed along with it.
		observablesManager.addObservable(source);
		observablesManager.addObservable(target);
		// TODO - GridData against content type - cannot determine whether to grab excess
		if (result.getLayoutData() == null) {
			result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return result;
	}

	private Control createAttributeListWidget(Composite parent, EObject object, EAttribute attribute, IItemPropertyDescriptor property) {
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalAlignment = SWT.BEGINNING;
		toolkit.createLabel(parent, property.getDisplayName(object)).setLayoutData(gd);
		// Same steps as createReferenceListWidget, but observing a multi-valued attribute instead
		// of a reference.
		MultiValuedFeatureBlock block = new MultiValuedFeatureBlock(object, property, getAdapterFactory());
		Control result = block.createContents(parent, this);
		@SuppressWarnings("unchecked")
		IObservableList source = EMFEditObservables.observeList(getEditingDomain(), object, attribute);
		IObservableList target = ViewerProperties.multipleSelection().observe(block);
		bindingContext.bindList(target, source, null, null);
		observablesManager.addObservable(source);
		observablesManager.addObservable(target);
		// TODO - GridData against content type - cannot determine whether to grab excess
		if (result.getLayoutData() == null) {
			result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return result;
	}

	private Control createScalarWidget(Composite parent, EObject object, IItemPropertyDescriptor property) {
		// Cast holds for descriptors filtered by getProperties; a descriptor from elsewhere with a
		// non-structural feature fails here.
		EStructuralFeature feature = (EStructuralFeature) property.getFeature(object);
		EClassifier type = feature.getEType();
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalAlignment = SWT.BEGINNING;
		toolkit.createLabel(parent, property.getDisplayName(object)).setLayoutData(gd);
		Control result;

		// Enumerations are tested first because an EEnum is also an EDataType and would otherwise
		// get a text field; a data type whose instance class implements IEnumerator also gets a
		// combo.
		if (type instanceof EEnum || IEnumerator.class.isAssignableFrom(type.getInstanceClass())) {
			result = createEnumerableWidget(parent, object, property, feature);
		} else if (type instanceof EDataType) {
			result = createDataTypeWidget(parent, object, property, feature, (EDataType) type);
		} else if (type instanceof EClass) {
			// An EClass-typed feature uses a CrossReferenceBlock only when the object's adapter
			// supports that feature; otherwise it falls to the combo below.
			ICrossReferenceEditProvider xrefEdit = getAdapter(object, ICrossReferenceEditProvider.class);
			if (xrefEdit != null && xrefEdit.isSupportedFeature(object, feature)) {
				result = createEnumerableWidget(parent, object, property, xrefEdit, feature);
			} else {
				// fall back to a combo-box approach 
				result = createEnumerableWidget(parent, object, property, feature);
			}
		} else {
			// Any other classifier kind is rejected with an exception, so the caller gets no
			// control and no label cleanup.
			throw new IllegalArgumentException("property type is an unrecognized classifier");
		}

		if (result.getLayoutData() == null) {
			result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		String description = property.getDescription(object);
		// A tooltip set by the control itself wins over the descriptor's description.
		if (result.getToolTipText() == null && description != null) {
			result.setToolTipText(description);
		}
		// Enabled state is decided once from canSetProperty and is not recomputed later; disabled
		// controls get neither the revert menu nor the decoration.
		result.setEnabled(property.canSetProperty(object));
		if (result.isEnabled()) {
			result = withRevertMenu(result, object, property);
			if (feature.isUnsettable()) {
				result = withInheritanceDecoration(result, object, feature);
			}
		}
		return result;
	}

	private Control createEnumerableWidget(Composite parent, EObject object, IItemPropertyDescriptor property, EStructuralFeature feature) {
		// Read-only, so the user can pick only among the listed choices.
		ComboViewer combo = new ComboViewer(parent, SWT.READ_ONLY);
		toolkit.adapt(combo.getCombo());
		combo.setContentProvider(new ArrayContentProvider());
		combo.setLabelProvider(new ItemLabelProviderWrapper(property.getLabelProvider(object)));
		// choice of values may change
		ChoiceOfValuesUpdater updater = new ChoiceOfValuesUpdater(combo, object, feature, property);
		if (feature instanceof EReference) {
			// Only reference features subscribe to the adapter factory's change notifications; the
			// cast requires that factory to implement IChangeNotifier, as ComposedAdapterFactory
			// does.
			updater.attach((IChangeNotifier) getAdapterFactory());
		}
		// Items are filled before the binding below pushes the model value into the combo's
		// selection.
		updater.update();
		@SuppressWarnings("unchecked")
		IObservableValue model = EMFEditObservables.observeValue(getEditingDomain(), object, feature);
		IObservableValue view = ViewerProperties.singleSelection().observe(combo);
		observablesManager.addObservable(model);
		observablesManager.addObservable(view);
		// A separate strategy instance per direction, each mapping between null and the empty
		// string as described on the class.
		bindingContext.bindValue(view, model, new EmptyStringUpdateValueStrategy(), new EmptyStringUpdateValueStrategy());
		// Returns the SWT combo rather than the viewer, so layout, tooltip, menu and decoration
		// are applied to the combo itself.
		return combo.getCombo();
	}

	private Control createEnumerableWidget(Composite parent, EObject object, IItemPropertyDescriptor property, ICrossReferenceEditProvider editProvider, EStructuralFeature feature) {
		// The block, given the object's cross-reference edit provider, supplies both the control
		// and the single selection that is bound to the feature.
		CrossReferenceBlock block = new CrossReferenceBlock(object, property, editProvider);
		Control result = block.createContents(parent, this);
		@SuppressWarnings("unchecked")
		IObservableValue model = EMFEditObservables.observeValue(getEditingDomain(), object, feature);
		IObservableValue view = ViewerProperties.singleSelection().observe(block);
		observablesManager.addObservable(model);
		observablesManager.addObservable(view);
		bindingContext.bindValue(view, model, new EmptyStringUpdateValueStrategy(), new EmptyStringUpdateValueStrategy());
		// handle layout should we need to
		if (result.getLayoutData() == null) {
			result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return result;
	}

	private Control createDataTypeWidget(Composite parent, EObject object, IItemPropertyDescriptor property, EStructuralFeature feature, EDataType type) {
		@SuppressWarnings("unchecked")
		IObservableValue model;
		// For a decorator descriptor the feature belongs to a contained object, so the binding
		// goes through the containment feature instead of observing that object directly.
		if (property instanceof ISBItemPropertyDescriptorDecorator) {
			// observe the feature as a detail of the feature owner's containment feature
			EObject detail = (EObject) ((ISBItemPropertyDescriptorDecorator) property).getFeatureOwner();
			IObservableValue master = EMFEditObservables.observeValue(getEditingDomain(), object, detail.eContainmentFeature());			
			observablesManager.addObservable(master);
			// The detail observable follows whatever object the master currently holds, so
			// replacing the contained object rebinds the widget to the new owner.
			model = EMFEditObservables.observeDetailValue(master.getRealm(), getEditingDomain(), master, feature);
		} else {
			// create a direct binding between the object and the feature
			model = EMFEditObservables.observeValue(getEditingDomain(), object, feature);
		}
		Control result;
		ISWTObservableValue value;
		// Both primitive and boxed booleans get a checkbox bound to its selection.
		if (type.getInstanceClass() == boolean.class || type.getInstanceClass() == Boolean.class) {
			result = toolkit.createButton(parent, "", SWT.CHECK);
			value = WidgetProperties.buttonSelection().observe((Button) result);
		} else {
			// Note, EMF can set value for numeric, date, character and all string types
			// simply specify SWT.MULTI to cater for multiple-line text entry controls
			int style = property.isMultiLine(object) ? SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL : SWT.NONE;
			result = withContentAssist(toolkit.createText(parent, "", SWT.BORDER | style), object, property);
			// for multi-line, give it extra grab & height
			if ((style & SWT.MULTI) != 0) {
				GridData gd = new GridData();
				gd.horizontalAlignment = GridData.FILL;
				gd.grabExcessHorizontalSpace = true;
				gd.heightHint = 60;
				result.setLayoutData(gd);
			}
			// Observing SWT.Modify pushes every keystroke to the model, not only on focus loss.
			value = WidgetProperties.text(SWT.Modify).observe(result);
		}
		// Default strategies are used, so conversion between text and the data type comes from the
		// EMF binding context.
		bindingContext.bindValue(value, model);
		observablesManager.addObservable(value);
		observablesManager.addObservable(model);
		return result;
	}

	private Text withContentAssist(Text text, EObject object, IItemPropertyDescriptor descriptor) {
		// Content assist is added only if the descriptor has choices at creation time; once added,
		// the choices are read again on each request.
		Collection<?> values = descriptor.getChoiceOfValues(object);
		if (values != null && !values.isEmpty()) {
			addContentAssist(text, object, descriptor);
		}
		return text;
	}

	@SuppressWarnings("unchecked")
	private void addContentAssist(Text text, final EObject object, final IItemPropertyDescriptor descriptor) {
		ControlDecoration field = new ControlDecoration(text, SWT.BORDER);
		FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL);
		field.setDescriptionText(decoration.getDescription());
		field.setImage(decoration.getImage());
		IContentProposalProvider proposals = new IContentProposalProvider() {
			public IContentProposal[] getProposals(String contents, int position) {
				// Contents and position are ignored, so every current choice is offered
				// unfiltered.
				return Iterables.toArray(Iterables.transform(descriptor.getChoiceOfValues(object), new Function<Object, IContentProposal>() {
					public IContentProposal apply(Object from) {
						return createStringProposal(from);
					}
				}), IContentProposal.class);
			}
		};
		// If the key string fails to parse, keyStroke stays null and the adapter is still created
		// with it.
		KeyStroke keyStroke = null;
		try {
			keyStroke = KeyStroke.getInstance("Ctrl+Space");
		} catch (ParseException e) {
			// ignored
		}
		new ContentProposalAdapter(text, new TextContentAdapter(), proposals, keyStroke, null);
	}

	// manages a revert menu for the given control
	@SuppressWarnings("unchecked")
	<C extends Control> C withRevertMenu(C control, final EObject object, final IItemPropertyDescriptor property) {
		// A new menu replaces any menu the control already had.
		Menu menu = new Menu(control);
		control.setMenu(menu);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Revert to Default");
		item.setImage(resources.get(revertImage));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset goes through the descriptor; the bound model observable then reports the
				// change back to the control.
				property.resetPropertyValue(object);
			}
		});
		return control;
	}

	// installs a change adapter to adjust the visibility of the decoration of the control
	<C extends Control> C withInheritanceDecoration(C control, EObject object, EStructuralFeature feature) {
		// Shown while the feature is unset, matching its description that the value is inherited.
		ControlDecoration field = new ControlDecoration(control, SWT.LEFT | SWT.BOTTOM);
		field.setDescriptionText("Value is inherited from a default attribute set");
		field.setImage(resources.get(inheritedImage));
		if (object.eIsSet(feature)) {
			field.hide();
		}
		DecorationAdapter adapter = new DecorationAdapter(field, feature);
		// The adapter keeps the decoration in step with later set/unset changes, and the dispose
		// listener detaches it once the control is gone.
		object.eAdapters().add(adapter);
		control.addDisposeListener(adapter);
		return control;
	}

	private IContentProposal createStringProposal(final Object value) {
		// String.valueOf turns a null choice into the text "null" instead of failing.
		final String valueString = String.valueOf(value);
		return new IContentProposal() {
			public String getLabel() {
				return valueString;
			}

			public String getDescription() {
				return null;
			}

			public int getCursorPosition() {
				// Places the cursor after the inserted text; for "abc" that is position 3.
				return valueString.length();
			}

			public String getContent() {
				return valueString;
			}
		};
	}

	/**
	 * A default update strategy that sets null to and from the empty string.
	 */
	@SuppressWarnings("rawtypes")
	static class EmptyStringUpdateValueStrategy extends EMFUpdateValueStrategy {
		static UpdateValueStrategy INSTANCE = new EmptyStringUpdateValueStrategy();
		private EmptyStringUpdateValueStrategy() {
		}
		@Override
		protected IConverter createConverter(Object fromType, Object toType) {
			// The wrapper keeps the default converter's types and only intercepts the two empty
			// cases.
			final IConverter delegate = super.createConverter(fromType, toType);
			return new IConverter() {
				public Object getToType() {
					return delegate.getToType();
				}
				public Object getFromType() {
					return delegate.getFromType();
				}
				public Object convert(Object fromObject) {
					// Example: null becomes "", "" becomes null, and "42" is passed to the default
					// converter.
					return fromObject == null ? "" : "".equals(fromObject) ? null : delegate.convert(fromObject);
				}
			};
		}
	}

	/**
	 * Watches one feature of the object it is attached to and shows or hides the decoration as
	 * that feature is set or unset.
	 */
	static class DecorationAdapter extends AdapterImpl implements DisposeListener {
		ControlDecoration decoration;
		EStructuralFeature feature;
		DecorationAdapter(ControlDecoration decoration, EStructuralFeature feature) {
			this.decoration = decoration;
			this.feature = feature;
		}
		@Override
		public void notifyChanged(Notification msg) {
			// Other features and other event types such as ADD or REMOVE are ignored.
			if (msg.getFeature() == feature) {
				switch (msg.getEventType()) {
				case Notification.SET:
				case Notification.UNSET:
					final Control control = decoration.getControl();
					// A decoration without a control has nothing left to update, so the adapter
					// detaches itself from the object.
					if (control == null) {
						removeAdapter();
					} else {
						final EObject object = (EObject) msg.getNotifier();
						// The update is handed to DisplayUtil with the control, and disposal is
						// checked again inside because the control can be disposed before the
						// runnable runs.
						DisplayUtil.run(decoration.getControl(), new Runnable() {
							public void run() {
								if (!control.isDisposed()) {
									// Unset means the value comes from defaults, so the decoration
									// is shown; set hides it.
									if (!object.eIsSet(feature)) {
										decoration.show();
									} else {
										decoration.hide();
									}
								}
							}
						});
					}
					break;
				}
			}
		}
		public void widgetDisposed(DisposeEvent e) {
			// An unloaded model object has already dropped its adapters, this one too
			if (getTarget() != null) {
				removeAdapter();
			}
		}
		private void removeAdapter() {
			// Assumes a target; callers check getTarget or reach here from a notification, where
			// the adapter is attached.
			getTarget().eAdapters().remove(this);		
		}
	}

}
