/*
 * A generic composite that keeps its own ArrayList as the viewer's input and lets the user add,
 * edit, remove and reorder its elements through a column of push buttons. Each press calls a
 * subclass dialog where one is needed, changes the list in place, then changed() refreshes the
 * viewer, resets button enablement and calls the updateParentControl hook. A selection is mapped
 * back to a list position with indexOf. setInput copies elements in and getResult hands back a
 * copy.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a list of elements: a viewer of the list with Add, Edit, Remove, Up and Down buttons.
 * Subclasses create and edit the elements in dialogs of their own.
 */
public abstract class ListCreationComposite<T> extends Composite {

	/**
	 * The button bar beside the list.
	 */
	public class Buttons {
		final Button add;
		final Button edit;
		final Button remove;
		final Button up;
		final Button down;

		Buttons(Composite parent) {
			add = createButton(parent, "Add..."); //$NON-NLS-1$
			edit = createButton(parent, "Edit..."); //$NON-NLS-1$
			remove = createButton(parent, "Remove"); //$NON-NLS-1$
			up = createButton(parent, "Up"); //$NON-NLS-1$
			down = createButton(parent, "Down"); //$NON-NLS-1$
		}

		private Button createButton(Composite parent, String label) {
			Button button = new Button(parent, SWT.PUSH);
			button.setText(label);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The widget's identity picks the action; any button other than add, edit or
					// remove is Up or Down, and Up moves toward index 0.
					if (e.widget == add) {
						addPressed();
					} else if (e.widget == edit) {
						editPressed();
					} else if (e.widget == remove) {
						removePressed();
					} else {
						movePressed(e.widget == up ? -1 : 1);
					}
				}
			});
			return button;
		}

		public void addPressed() {
			T element = openAddDialog();
			if (element != null) {
				// New elements are always appended at the end.
				list.add(element);
				changed();
			}
		}

		public void editPressed() {
			// With several rows selected, only the first selected element is edited.
			int index = getSelectionIndex();
			if (index >= 0) {
				T element = openEditDialog(list.get(index));
				if (element != null) {
					list.set(index, element);
					changed();
				}
			}
		}

		public void removePressed() {
			// Every selected element is removed; List.remove(Object) drops the first equal
			// occurrence of each.
			for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
				list.remove(element);
			}
			changed();
		}

		void movePressed(int delta) {
			int index = getSelectionIndex();
			// Out-of-range moves are ignored. For example, Up on index 0 gives -1, and Down on the
			// last index gives size, so nothing changes.
			if (index >= 0 && index + delta >= 0 && index + delta < list.size()) {
				// The element is removed, then inserted at the shifted index. For example, [a,b,c]
				// with index 1 and delta 1 becomes [a,c] and then [a,c,b].
				list.add(index + delta, list.remove(index));
				changed();
			}
		}

		void update() {
			// Add is never disabled here. Up and Down stay enabled at the ends because movePressed
			// rejects those moves.
			boolean selected = getSelectionIndex() >= 0;
			edit.setEnabled(selected);
			remove.setEnabled(selected);
			up.setEnabled(selected);
			down.setEnabled(selected);
		}
	}

	private final List<T> list = new ArrayList<T>();
	private final ColumnViewer viewer;
	private final Buttons buttons;

	public ListCreationComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		// createViewer runs inside this constructor, before a subclass's own fields are set, so an
		// override must not rely on them.
		viewer = createViewer();
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// A flat content provider: the input must be a List, and no element has children.
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			public Object[] getChildren(Object element) {
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		viewer.addSelectionChangedListener(event -> updateButtons());
		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(new GridLayout(1, false));
		bar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		buttons = new Buttons(bar);
		// The input is set only after buttons exists, because the selection listener above calls
		// buttons.update.
		viewer.setInput(list);
		buttons.update();
	}

	/**
	 * @return the viewer of the list, created on this composite
	 */
	public ColumnViewer createViewer() {
		return new TableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
	}

	public ColumnViewer getViewer() {
		return viewer;
	}

	public Buttons getButtons() {
		return buttons;
	}

	/**
	 * The given list is copied, so later changes to it do not reach this composite.
	 */
	public void setInput(List<T> input) {
		list.clear();
		list.addAll(input);
		viewer.refresh();
		buttons.update();
	}

	/**
	 * @return the edited list
	 */
	public List<T> getResult() {
		return new ArrayList<T>(list);
	}

	private void updateButtons() {
		buttons.update();
	}

	private int getSelectionIndex() {
		Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// indexOf matches by equals, so with duplicate elements the first equal one is used.
		return element == null ? -1 : list.indexOf(element);
	}

	private void changed() {
		viewer.refresh();
		buttons.update();
		updateParentControl();
	}

	/**
	 * Called after every change of the list.
	 */
	protected void updateParentControl() {
	}

	/**
	 * @return the new element, or null when the dialog was cancelled
	 */
	protected abstract T openAddDialog();

	/**
	 * @return the edited element, or null when the dialog was cancelled
	 */
	protected abstract T openEditDialog(T element);
}
