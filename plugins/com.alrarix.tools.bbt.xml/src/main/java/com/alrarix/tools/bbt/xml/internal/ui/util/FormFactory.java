package com.alrarix.tools.bbt.xml.internal.ui.util;

import com.alrarix.tools.utils.collect.Block;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Builds the descriptor editor's form controls with a form toolkit. Each section or composite it
 * makes becomes the parent of what is made next, until {@link #done()} closes it.
 */
public class FormFactory {

	private final FormToolkit toolkit;

	private final Deque<Composite> parents = new ArrayDeque<Composite>();

	public FormFactory(FormToolkit toolkit, Composite parent) {
		this.toolkit = toolkit;
		parents.push(parent);
	}

	public Section section(String title, int style) {
		Section result = toolkit.createSection(parents.peek(), style | Section.TITLE_BAR);
		result.setText(title);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parents.push(result);
		return result;
	}

	/**
	 * A composite with a grid of this many columns; in a section it is the section's client.
	 */
	public Composite composite(int columns) {
		Composite parent = parents.peek();
		Composite result = toolkit.createComposite(parent);
		result.setLayout(new GridLayout(columns, false));
		if (parent instanceof Section) {
			((Section) parent).setClient(result);
		} else {
			result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		parents.push(result);
		return result;
	}

	/**
	 * Closes the section or composite made last.
	 */
	public Control done() {
		return parents.pop();
	}

	/**
	 * Runs the block with the element selected in the combo each time the selection changes.
	 */
	public static <T> void bindSingleSelection(ComboViewer viewer, final Block<T> block) {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("unchecked")
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					block.apply((T) selection.getFirstElement());
				}
			}
		});
	}
}
