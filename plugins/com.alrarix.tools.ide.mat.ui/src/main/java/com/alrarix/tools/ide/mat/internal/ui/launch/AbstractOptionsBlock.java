/*
 * Builds collapsible option sections and plain form controls on SWT grid layouts.
 * createStyleSection makes a collapsed twistie section with a bold title that spans nColumns
 * columns, records it, and registers it with the nearest enclosing ScrolledPageContent. When a
 * section is expanded or collapsed, its listener walks up to that same ancestor and asks it to
 * reflow. The static helpers create checkbox, label, text, combo and separator controls, and each
 * gets a GridData. When no ScrolledPageContent encloses a section, both the adapting and the
 * reflow are skipped.
 */
package com.alrarix.tools.ide.mat.internal.ui.launch;


import java.util.ArrayList;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class AbstractOptionsBlock 
{
	/**
	 * Receives each section from createStyleSection, in the order the sections were created.
	 */
	private ArrayList  fExpandedComposites = new ArrayList();

	public AbstractOptionsBlock()  {
	}
	
	/**
	 * The search starts at the control's parent, so the control itself is never returned. It
	 * returns null once the top of the widget tree is passed without a match.
	 */
	protected ScrolledPageContent getParentScrolledComposite(Control control) {
		Control parent = control.getParent();
		while (!(parent instanceof ScrolledPageContent) && parent != null) {
			parent = parent.getParent();
		}
		if (parent instanceof ScrolledPageContent) {
			return (ScrolledPageContent)parent;
		}
		return null;
	}
	
	/**
	 * Uses the same upward walk as getParentScrolledComposite, but matches the nearest
	 * ExpandableComposite ancestor.
	 */
	protected ExpandableComposite getParentExpandableComposite(Control control) {
		Control parent = control.getParent();
		while (!(parent instanceof ExpandableComposite) && parent != null) {
			parent = parent.getParent();
		}
		if (parent instanceof ExpandableComposite) {
			return (ExpandableComposite)parent;
		}		
		return null;
	}
	
	private void makeScrollableCompositeAware(Control control) {
		ScrolledPageContent parentScrolledComposite = getParentScrolledComposite(control);
		if (parentScrolledComposite != null) {
			parentScrolledComposite.adaptChild(control);
		}
	}

	/**
	 * The section starts collapsed. Its expansion listener routes every toggle to
	 * expandedStateChanged, which triggers a reflow of the scrolled page.
	 */
	public ExpandableComposite createStyleSection(Composite parent, String label, int nColumns) {
		ExpandableComposite excomposite = new ExpandableComposite(parent, SWT.NONE, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT);
		excomposite.setText(label);
		excomposite.setExpanded(false);
		excomposite.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		excomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, nColumns, 1));
		excomposite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				expandedStateChanged((ExpandableComposite)e.getSource());
			}
		});
		fExpandedComposites.add(excomposite);
		// Adapting happens after the listener is added and after the section is placed under
		// parent, because the ancestor walk needs that placement.
		makeScrollableCompositeAware(excomposite);
		return excomposite;
	}
	
	/**
	 * Expand/collapse.
	 * 
	 * @param expandable The widget on which expand/collapse action
	 * has occurred.
	 */
	protected final void expandedStateChanged(ExpandableComposite expandable) {
		// Reflowing recomputes the scrolled content's size, so an expanded section gets room and a
		// collapsed one gives it back. If there is no scrolled ancestor, nothing happens.
		ScrolledPageContent parentScrolledComposite = getParentScrolledComposite(expandable);
		if (parentScrolledComposite != null) {
			parentScrolledComposite.reflow(true);
		}
	}
	

	public static Button createCheckbox(Composite group, String text, boolean grabRow, int indent) {
		Button button = new Button(group, SWT.CHECK);
		int style = GridData.FILL_HORIZONTAL;
		if (grabRow) {
			style |= GridData.GRAB_HORIZONTAL;
		}
		GridData gd = new GridData(style);
		// The checkbox spans two grid columns, so it takes the full width of a two-column row.
		gd.horizontalSpan = 2;
		gd.horizontalIndent = indent;
		button.setLayoutData(gd);
		button.setFont(group.getFont());
		button.setText(text);
		return button;
	}
	
	public static Label createLabel(Composite comp, String text, int indent) {
		GridData gd = new GridData();
		gd.horizontalIndent = indent;
		Label label = new Label(comp, SWT.NONE);
		label.setFont(comp.getFont());
		label.setText(text);
		label.setLayoutData(gd);
		return label;
	}
	
	public static Text createText(Composite parent, int widthHint, String initialValue, int indent) {
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER );
		text.setText(initialValue != null ? initialValue : "");
		GridData gd;
		
		// A widthHint of -1 selects the fill layout, and only that branch applies indent. For
		// example, createText(p, 100, null, 20) gives an empty field 100 wide with no indent.
		if (widthHint != -1) {
			gd = new GridData();
			gd.widthHint = widthHint;
		} else {
			gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
			gd.horizontalIndent = indent;
		}
		text.setLayoutData(gd);
		text.setFont(parent.getFont());
		return text;
	}
	
	public static Combo createCombo(Composite comp, String[] values, int selectedIndex) {
		Combo combo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd = new GridData();
		combo.setLayoutData(gd);
		combo.setFont(comp.getFont());
		combo.setItems(values);
		// An index of -1 leaves the read-only combo with no selected item.
		if (selectedIndex != -1) {
			combo.select(selectedIndex);
		}
		return combo;
	}
	
	public static void createSeparator(Composite comp) {
		Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL );
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		sep.setLayoutData(gd);
	}
	
	public static void createSeparator(Composite comp, int orientation) {
		if (orientation == SWT.HORIZONTAL) {
			Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL );
			GridData gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			sep.setLayoutData(gd);
		} else {
			// The vertical separator gets a default GridData, so unlike the horizontal branch it
			// does not fill or grab space.
			Label sep = new Label(comp, SWT.SEPARATOR | SWT.VERTICAL );
			GridData gd = new GridData();
			sep.setLayoutData(gd);
		}
	}

}
