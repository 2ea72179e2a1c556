/*
 * Builds a text and an Edit button that together stand in for a list-valued property. The button
 * opens a feature editor dialog, and any list the dialog returns goes through setSelection. That
 * refreshes the text and notifies the registered listeners, such as a binding to the feature. The
 * selection starts empty and may be set before createContents, because updateText waits until the
 * text exists.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.util.AdapterUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.IFeatureEditorDialogProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.ItemLabelProviderWrapper;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Shows the values of a many-valued feature in a read-only text and edits them in the feature
 * editor dialog that the object's adapter factory provides. It acts as a selection provider whose
 * selection is the list of values, so that the list can be bound to the feature.
 */
class MultiValuedFeatureBlock implements ISelectionProvider {
	private final EObject input;
	private final IItemPropertyDescriptor property;
	private final AdapterFactory adapterFactory;
	private final ILabelProvider labelProvider;
	/**
	 * Listeners are told of every setSelection, whether it comes from the dialog or from outside.
	 */
	private ListenerList selectionListeners = new ListenerList();
	/**
	 * updateText casts this to IStructuredSelection, so only structured selections may be set.
	 */
	private ISelection selection = StructuredSelection.EMPTY;
	private Text text;

	public MultiValuedFeatureBlock(EObject input, IItemPropertyDescriptor property, AdapterFactory adapterFactory) {
		this.input = input;
		this.property = property;
		this.adapterFactory = adapterFactory;
		// The same wrapped label provider renders the text and labels the values in the dialog.
		this.labelProvider = new ItemLabelProviderWrapper(property.getLabelProvider(input));
	}

	public Control createContents(Composite parent, WidgetFactory factory) {
		FormToolkit toolkit = factory.getToolkit();
		Composite result = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		result.setLayout(layout);

		text = toolkit.createText(result, "", SWT.BORDER | SWT.READ_ONLY); //$NON-NLS-1$
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button edit = toolkit.createButton(result, "Edit...", SWT.PUSH);
		// The Edit button is enabled only when the descriptor allows setting the property on the
		// input, so the dialog cannot change a read-only value.
		edit.setEnabled(property.canSetProperty(input));
		edit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDialog();
			}
		});
		// Shows any selection set before the widgets existed.
		updateText();
		return result;
	}

	private void openDialog() {
		// An IFeatureEditorDialogProvider adapted from the input through the adapter factory is
		// preferred. Without one, the default Impl opens the dialog.
		IFeatureEditorDialogProvider dialogs = AdapterUtil.getAdapter(input,
				IFeatureEditorDialogProvider.class, adapterFactory);
		if (dialogs == null) {
			dialogs = new IFeatureEditorDialogProvider.Impl();
		}
		// Null choices become an empty list, so the dialog always receives a list it can copy.
		Collection<?> choices = property.getChoiceOfValues(input);
		List<?> values = dialogs.openDialog(text.getShell(), labelProvider, input,
				(EStructuralFeature) property.getFeature(input), property.getDisplayName(input),
				(choices == null) ? Lists.newArrayList() : Lists.newArrayList(choices));
		// A cancelled dialog leaves the values as they are.
		if (values != null) {
			setSelection(new StructuredSelection(values));
		}
	}

	/**
	 * Joins the labels of the selected values with ", ", so values labelled a, b and c show as "a,
	 * b, c". An empty selection gives an empty text. This does nothing when the text is not yet
	 * created or has been disposed.
	 */
	private void updateText() {
		if (text != null && !text.isDisposed()) {
			text.setText(Joiner.on(", ").join(Iterables.transform(((IStructuredSelection) selection).toList(), //$NON-NLS-1$
					new com.google.common.base.Function<Object, String>() {
						public String apply(Object from) {
							return labelProvider.getText(from);
						}
					})));
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * No equality check is made, so setting the same selection again still refreshes the text and
	 * notifies every listener.
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection;
		updateText();

		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (Object next : selectionListeners.getListeners()) {
			((ISelectionChangedListener) next).selectionChanged(event);
		}
	}
}
