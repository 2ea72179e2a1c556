/*
 * Remembers the selection of whichever editable control in a scope last gained focus, so it can be
 * saved and written back after the controls change. on() walks the scope once and adds a focus
 * listener to each Text, StyledText, Tree, Table and editable Combo reached through nested
 * Composites. focusIn moves a verify or selection listener onto the newly focused control. Each
 * event from that control calls selectionChanged, which stores the selection read by
 * GetSelectionSwitch. preserveSelection pairs the control with that value, and restoreSelection
 * refocuses it and applies the value with SetSelectionSwitch, while focus changes reach the
 * callback through one coalesced asyncExec runnable.
 */
package com.alrarix.tools.swt;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** Keeps some selection around while controls change. */
public class SelectionCapsule {

	private Control scope;
	private Block<? super Control> focusCallback;
	/**
	 * A single reusable runnable, so several focus changes before the UI thread runs it yield one
	 * callback carrying the latest focus.
	 */
	private final FocusCallbackRunnable pendingFocusCallback = new FocusCallbackRunnable();

	/**
	 * Shared by every tracked control. The casts hold because AddFocusListenerSwitch adds this
	 * listener only to Controls.
	 */
	private final FocusListener focusListener = new FocusListener() {

		public void focusGained(final FocusEvent e) {
			focusIn((Control) e.widget);
		}

		public void focusLost(final FocusEvent e) {
			focusOut((Control) e.widget);
		}
	};

	/**
	 * Holds a Point for Text, StyledText and editable Combo, and a Set of item data for Tree and
	 * Table. It stays null until the first read.
	 */
	private Control focusControl;
	private Object selection;

	/**
	 * Text and editable Combo report through verify events, which fire before an edit is applied,
	 * so the stored selection is the one in place when the edit starts.
	 */
	private VerifyListener verifyListener = new VerifyListener() {
		public void verifyText(final VerifyEvent e) {
			selectionChanged();
		}
	};
	private SelectionListener selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			selectionChanged();
		}
	};

	/**
	 * Kept with its own type because dispose() needs its target list; the other switches are only
	 * used through doSwitch.
	 */
	private AddFocusListenerSwitch addFocusListener = new AddFocusListenerSwitch();
	private SWTSwitch<?> getSelection = new GetSelectionSwitch();
	private SWTSwitch<?> addSelectionListener = new AddSelectionListenerSwitch();
	private SWTSwitch<?> removeSelectionListener = new RemoveSelectionListenerSwitch();

	/**
	 * @param control The parent that contains all inner focusable controls
	 * @param focusCallback Callback for whenever focus enters a control.
	 */
	private SelectionCapsule(final Control control, final Block<? super Control> focusCallback) {
		this.scope = control;
		this.focusCallback = focusCallback;
	}

	/**
	 * @param control The parent that contains all inner focusable controls.
	 * @return A capsule on that control.
	 */
	public static SelectionCapsule on(final Control control) {
		return on(control, Blocks.<Control>pass());
	}

	/**
	 * @param control The parent that contains all inner focusable controls.
	 * @param focusCallback Callback for whenever focus enters a control.
	 * @return A capsule on that control.
	 */
	public static SelectionCapsule on(final Control control, final Block<? super Control> focusCallback) {
		SelectionCapsule result = new SelectionCapsule(control, focusCallback);
		// Focus listeners are added once here, so controls created in the scope later are not
		// covered by this call.
		result.addFocusListener();
		return result;
	}

	public void dispose() {
		// Only the current focus control holds a selection or verify listener. A disposed one is
		// skipped because SWT rejects calls on disposed widgets.
		if (this.focusControl != null && !this.focusControl.isDisposed())
			this.removeSelectionListener.doSwitch(this.focusControl);
		this.addFocusListener.dispose();
	}

	/** Push any programmatic selection change to the selection tracking mechanism */
	public void updateSelection() {
		selectionChanged();
	}

	/** Save the current selection. Pairs the current focused control with its tracked selection. */
	public Object preserveSelection() {
		// Returns null until a tracked control has gained focus. The Pair holds the control
		// itself, so the saved state only goes back onto that same control.
		return this.focusControl != null ? Pair.of(this.focusControl, this.selection) : null;
	}

	/** Restore a saved selection state. */
	@SuppressWarnings("unchecked")
	public void restoreSelection(final Object preservedSelection) {
		// Anything but a Pair, including null, is ignored, as is a Pair with no stored selection.
		if (preservedSelection instanceof Pair<?, ?>) {
			Pair<Control, Object> pair = (Pair<Control, Object>) preservedSelection;
			Control control = pair.getFirst();
			Object sel = pair.getSecond();
			if (sel != null) {
				// Focus moves to the control before its selection is written back.
				// selectionChanged then re-reads from the focus control so the stored value
				// follows the write.
				control.setFocus();
				new SetSelectionSwitch(sel).doSwitch(control);
				selectionChanged();
			}
		}
	}

	/** Adds the focus listener to the selectable controls within the scope. */
	void addFocusListener() {
		this.addFocusListener.doSwitch(this.scope);
	}

	/** Focus entered one of the tracked controls. Setup the current selection from it.
	 * @param control
	 */
	void focusIn(final Control control) {
		// The selection listener moves with focus: it is removed from the previous control before
		// being added to the new one, so at most one control reports changes.
		if (this.focusControl != null) {
			removeSelectionListener.doSwitch(this.focusControl);
		}

		this.focusControl = control;
		this.pendingFocusCallback.update(control);

		addSelectionListener.doSwitch(this.focusControl);

		// The read is queued on the display rather than done now, so it runs after the current
		// focus event has been handled.
		this.focusControl.getDisplay().asyncExec(new Runnable() {

			public void run() {
				selectionChanged();
			}

		});
	}

	/** Focus left one of the tracked controls.
	 * @param control
	 */
	void focusOut(final Control control) {
		// Null marks that focus left. If another control gains focus before the queued runnable
		// runs, focusIn overwrites the null, and only that control is reported.
		this.pendingFocusCallback.update(null);
	}

	/** The selection has been updated. Reflect this in the capsule. */
	void selectionChanged() {
		// With no focus control, or a disposed one, the stored selection stays as it was.
		if (this.focusControl != null && !this.focusControl.isDisposed())
			this.selection = this.getSelection.doSwitch(this.focusControl);
	}

	/** Executes the focus callback in the ui thread. */
	private class FocusCallbackRunnable implements Runnable {

		private Control focus;
		private boolean pending;

		public void run() {
			SelectionCapsule.this.focusCallback.apply(this.focus);
			this.pending = false;
		}

		/** Update the focus control. Take care of forcing the callback. */
		void update(final Control focus) {
			// Example: focus leaves A, so null is stored, the runnable is queued and pending
			// becomes true. Focus then enters B, so B is stored and nothing new is queued. The
			// runnable later calls the callback once, with B.
			this.focus = focus;
			if (!this.pending) {
				this.pending = true;
				SelectionCapsule.this.scope.getDisplay().asyncExec(this);
			}
		}
	}

	/** Obtains selection data from a control. */
	private static class GetSelectionSwitch extends SWTSwitch<Object> {
		@Override
		public Object caseText(final Text text) {
			return text.getSelection();
		}

		@Override
		public Object caseStyledText(final StyledText styledText) {
			return styledText.getSelection();
		}

		@Override
		public Object caseTree(final Tree tree) {
			// Tree and Table selections are stored as item data values, which SetSelectionSwitch
			// matches against the items present at restore time.
			TreeItem[] items = tree.getSelection();
			Set<Object> selection = Sets.newHashSet();
			for (int i = 0; i < items.length; i++)
				selection.add(items[i].getData());

			return selection;
		}

		@Override
		public Object caseTable(final Table table) {
			TableItem[] items = table.getSelection();
			Set<Object> selection = Sets.newHashSet();
			for (int i = 0; i < items.length; i++)
				selection.add(items[i].getData());

			return selection;
		}

		@Override
		public Object caseCombo(final Combo combo) {
			// A read-only Combo yields null here, so doSwitch falls through to inherited cases,
			// which also return null. The other cases return non-null and stop the climb.
			if ((combo.getStyle() & SWT.READ_ONLY) == 0)
				return combo.getSelection();

			return null;
		}
	}

	private static class SetSelectionSwitch extends SWTSwitch<Object> {

		private Object selection;

		SetSelectionSwitch(final Object selection) {
			this.selection = selection;
		}

		@Override
		public Object caseText(final Text text) {
			// The cast matches what GetSelectionSwitch stored, since a saved Pair is only restored
			// onto its own control.
			text.setSelection((Point) this.selection);
			return this.selection;
		}

		@Override
		public Object caseStyledText(final StyledText styledText) {
			styledText.setSelection((Point) this.selection);
			return this.selection;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object caseTree(final Tree tree) {
			Set<Object> selection = (Set<Object>) this.selection;
			List<TreeItem> items = Lists.newArrayListWithCapacity(selection.size());

			// The tree's items at every level are matched against the saved data.
			List<TreeItem> pending = Lists.newArrayList(tree.getItems());
			// The loop is indexed because pending grows while it is read. Children are appended
			// behind the current level, giving breadth-first order: roots A and B, with child A1
			// under A, are visited A, B, A1. Every item whose data is in the set is selected,
			// including several that share a value.
			for (int i = 0; i < pending.size(); i++) {
				TreeItem next = pending.get(i);
				if (selection.contains(next.getData()))
					items.add(next);
				pending.addAll(Arrays.asList(next.getItems()));
			}

			// setSelection replaces the whole selection, so items that no longer match become
			// deselected.
			tree.setSelection(items.toArray(new TreeItem[items.size()]));

			// Returning the non-null set keeps doSwitch from climbing on to the Composite case.
			return selection;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object caseTable(final Table table) {
			Set<Object> selection = (Set<Object>) this.selection;
			List<TableItem> items = Lists.newArrayListWithCapacity(selection.size());

			for (TableItem next : table.getItems())
				if (selection.contains(next.getData()))
					items.add(next);

			table.setSelection(items.toArray(new TableItem[items.size()]));

			return selection;
		}

		@Override
		public Object caseCombo(final Combo combo) {
			if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
				combo.setSelection((Point) this.selection);
				return this.selection;
			}

			return null;
		}
	}

	/** Handles adding of focus listeners. Keeps track of added ones for error-free removal. */
	private class AddFocusListenerSwitch extends SWTSwitch<Object> {

		/**
		 * Every control that received the focus listener, so dispose removes it only where it was
		 * added.
		 */
		private final List<Control> targets = Lists.newArrayList();

		/**
		 * Dispose of all elements
		 */
		void dispose() {
			for (Control next : this.targets) {
				// Removing a listener from a disposed widget makes SWT throw, so such controls are
				// skipped.
				if (!next.isDisposed())
					next.removeFocusListener(SelectionCapsule.this.focusListener);
			}
			this.targets.clear();
		}

		@Override
		public Object caseComposite(final Composite composite) {
			// Tree, Table, Combo and StyledText are Composites too. Every case here returns null,
			// so doSwitch reaches this case after theirs, and their children are walked as well.
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				doSwitch(children[i]);
			}
			return null;
		}

		@Override
		public Object caseText(final Text text) {
			this.targets.add(text);
			text.addFocusListener(SelectionCapsule.this.focusListener);
			return null;
		}

		@Override
		public Object caseStyledText(final StyledText styledText) {
			this.targets.add(styledText);
			styledText.addFocusListener(SelectionCapsule.this.focusListener);
			return null;
		}

		@Override
		public Object caseTree(final Tree tree) {
			this.targets.add(tree);
			tree.addFocusListener(SelectionCapsule.this.focusListener);
			return null;
		}

		@Override
		public Object caseTable(final Table table) {
			this.targets.add(table);
			table.addFocusListener(SelectionCapsule.this.focusListener);
			return null;
		}

		@Override
		public Object caseCombo(final Combo combo) {
			// Read-only Combos are left out, matching GetSelectionSwitch, which reads no selection
			// for them.
			if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
				this.targets.add(combo);
				combo.addFocusListener(SelectionCapsule.this.focusListener);
			}
			return null;
		}
	}

	/** Adds selection tracker to selectable objects. */
	private class AddSelectionListenerSwitch extends SWTSwitch<Object> {

		@Override
		public Object caseText(final Text text) {
			text.addVerifyListener(SelectionCapsule.this.verifyListener);
			// Returning the listener rather than null ends the climb before the inherited cases
			// run.
			return SelectionCapsule.this.verifyListener;
		}

		@Override
		public Object caseStyledText(final StyledText styledText) {
			styledText.addSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseTree(final Tree tree) {
			tree.addSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseTable(final Table table) {
			table.addSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseCombo(final Combo combo) {
			if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
				combo.addVerifyListener(SelectionCapsule.this.verifyListener);
				return SelectionCapsule.this.verifyListener;
			}

			return null;
		}
	}

	/** Removes selection tracker from selectable objects. */
	private class RemoveSelectionListenerSwitch extends SWTSwitch<Object> {

		@Override
		public Object caseText(final Text text) {
			// Mirrors AddSelectionListenerSwitch case by case. A type handled there but missing
			// here would keep reporting after focus moves away.
			text.removeVerifyListener(SelectionCapsule.this.verifyListener);
			return SelectionCapsule.this.verifyListener;
		}

		@Override
		public Object caseStyledText(final StyledText styledText) {
			styledText.removeSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseTree(final Tree tree) {
			tree.removeSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseTable(final Table table) {
			table.removeSelectionListener(SelectionCapsule.this.selectionListener);
			return SelectionCapsule.this.selectionListener;
		}

		@Override
		public Object caseCombo(final Combo combo) {
			if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
				combo.removeVerifyListener(SelectionCapsule.this.verifyListener);
				return SelectionCapsule.this.verifyListener;
			}

			return null;
		}
	}

}
