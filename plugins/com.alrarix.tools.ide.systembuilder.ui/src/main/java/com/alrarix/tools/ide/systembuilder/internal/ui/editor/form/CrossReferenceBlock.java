/*
 * Builds a read-only combo that edits one EMF cross-reference of a single input object, and
 * republishes the chosen value as a selection to its own listeners. createContents must run before
 * updateUIFromModel or createNew, because both use the combo it creates. The choices come from the
 * property descriptor and are refreshed by a ChoiceOfValuesUpdater attached to the editing
 * domain's adapter factory. Picking the sentinel entry runs the edit provider's add command later
 * on the display thread; any other pick goes through setSelection, which notifies listeners and
 * keeps the combo in step.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.util.EObjects;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ChoiceOfValuesUpdater;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.ItemLabelProviderWrapper;
import com.alrarix.tools.ide.systembuilder.model.provider.ICrossReferenceEditProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class CrossReferenceBlock implements ISelectionProvider {
	private ComboViewer combo;
	private ListenerList selectionListeners = new ListenerList();
	private final EObject input;
	private final IItemPropertyDescriptor property;
	private final ICrossReferenceEditProvider editProvider;
	// Sentinel combo entry; selecting it creates a new referenced object
	private final String createNewToken = "(Create new ...)";
	/**
	 * Holds the last value passed to setSelection and is what getSelection returns; it starts
	 * empty until the user picks something.
	 */
	private ISelection selection = StructuredSelection.EMPTY;

	public CrossReferenceBlock(EObject input,
			IItemPropertyDescriptor property,
			ICrossReferenceEditProvider editProvider) {
		this.input = input;
		this.property = property;
		this.editProvider = editProvider;
	}

	public Control createContents(Composite parent, WidgetFactory factory) {
		final FormToolkit toolkit = factory.getToolkit();
		
		combo = new ComboViewer(parent, SWT.READ_ONLY);
		toolkit.adapt(combo.getCombo());
		
		combo.setContentProvider(new ArrayContentProvider());
		combo.setLabelProvider(new ItemLabelProviderWrapper(property.getLabelProvider(input)));

		// The feature is cast to EReference, so a descriptor for a non-reference feature fails
		// here with a ClassCastException.
		ChoiceOfValuesUpdater updater = new ChoiceOfValuesUpdater(combo,
				input, (EReference) property.getFeature(input), property) {
			@Override
			protected List<Object> createInput(Collection<?> choiceOfValues) {
				final Collection<Object> myChoices = Lists.newArrayList();
				// The leading null entry lets the user clear the reference, and nulls in the
				// offered choices are filtered out so it appears only once; for example, choices
				// [a, null, b] become [null, a, b, sentinel].
				myChoices.add(null);
				Iterables.addAll(myChoices, Iterables.filter(choiceOfValues, Predicates.notNull()));
				myChoices.add(createNewToken);
				return super.createInput(myChoices);
			}
		};
		// Assumes the domain's adapter factory also implements IChangeNotifier, so model changes
		// can refresh the choices.
		updater.attach((IChangeNotifier) getAdapterFactory());
		updater.update();
		
		combo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event
						.getSelection();
				final Object selection = sel.isEmpty() ? null : sel.getFirstElement();
				// Identity comparison against the token instance, so only the sentinel object
				// itself triggers creation.
				if (selection == createNewToken) {
					createNew();
				} else {
					setSelection(sel);
				}
			}
		});
		return combo.getControl();
	}

	/**
	 * Returns whether the add command could run. The direct updateUIFromModel call moves the combo
	 * off the sentinel at once; the deferred runnable then executes the command on the domain's
	 * command stack and refreshes again so the new value shows.
	 */
	private boolean createNew() {
		final Command command = editProvider.getAddCommand(input, property.getFeature(input));
		boolean result = command != null && command.canExecute();
		
		if (result) {
			// asyncExec lets the current selection event finish before the model is changed.
			combo.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					getEditingDomain().getCommandStack().execute(command);
					updateUIFromModel();
				}
			});
		}
		
		updateUIFromModel();
		return result;
	}

	void updateUIFromModel() {
		Object current = EObjects.unwrap(property.getPropertyValue(input));
		if (current == null) {
			// Substitutes an empty string instead of wrapping null, so an unset reference still
			// yields a selection object.
			current = "";
		}
		combo.setSelection(new StructuredSelection(current));
	}

	private EditingDomain getEditingDomain() {
		return AdapterFactoryEditingDomain.getEditingDomainFor(input);
	}

	private AdapterFactory getAdapterFactory() {
		return ((AdapterFactoryEditingDomain) getEditingDomain())
				.getAdapterFactory();
	}

	public EObject getInput() {
		return input;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;

		if (!selectionListeners.isEmpty()) {
			final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			for (Object next : selectionListeners.getListeners()) {
				// Exceptions from a listener are caught so the remaining listeners are still
				// notified.
				try {
					((ISelectionChangedListener) next).selectionChanged(event);
				} catch (Exception e) {
				}
			}
		}

		// Compares element lists so the combo is only updated when it differs, avoiding a
		// selection event that would call back into this method; both selections must be
		// IStructuredSelection.
		if (combo != null && !((IStructuredSelection)selection).toList().equals(((IStructuredSelection)combo.getSelection()).toList())) {
			combo.setSelection(selection);
		}
	}
}
