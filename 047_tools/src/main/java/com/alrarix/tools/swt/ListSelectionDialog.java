/*
 * Builds a modal dialog with two lists, available items on the left and chosen items on the right.
 * The Add and Remove buttons move the selected entries between the lists. Shift Up and Shift Down
 * reorder the chosen list. setStartState fills the stored arrays before the dialog opens, and
 * createDialogArea copies them into the widgets. okPressed copies the widget contents back so the
 * getters can read them after the dialog closes. The first fixed_items entries of the chosen list
 * cannot be removed or moved.
 */
package com.alrarix.tools.swt;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ListSelectionDialog extends Dialog {
    Group maingroup;
    List lstitems;
    List lstnew;
    Button butadd;
    Button butremove;
    Button butup;
    Button butdown;
    String title;
    /**
     * Set only by okPressed, so a cancelled or closed dialog reports false.
     */
    boolean ok = false;
    String[] stored_new;
    String[] stored_leftover;
    /**
     * Size of the protected prefix of lstnew. It defaults to 0, which leaves every entry free to
     * move or be removed.
     */
    int fixed_items;

public ListSelectionDialog(Shell parent, String title) {
	super(parent);
	this.title = title;
}
protected Control createDialogArea(Composite parent) {
	Composite composite = (Composite) super.createDialogArea(parent);

	maingroup = new Group(composite, SWT.NONE);
	maingroup.setText("Select entries to display");
	GridLayout layout = new GridLayout();
	layout.numColumns = 3;
	maingroup.setLayout(layout);

	Label lblavailable = new Label(maingroup, SWT.NONE);
	lblavailable.setText("Available Items");
	lblavailable.setLayoutData(new GridData(SWT.FILL));

	Label lbl = new Label(maingroup, SWT.NONE);
	lbl.setLayoutData(new GridData(SWT.FILL));

	Label lblselected = new Label(maingroup, SWT.NONE);
	lblselected.setText("New Items");
	lblselected.setLayoutData(new GridData(SWT.FILL));

	lstitems = new List(maingroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	GridData gd = new GridData();
	gd.horizontalAlignment = SWT.FILL;
	gd.grabExcessHorizontalSpace = true;
	gd.verticalAlignment = SWT.FILL;
	gd.grabExcessVerticalSpace = true;
	lstitems.setLayoutData(gd);
	lstitems.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		itemListSelected(e);
	    }
	});
    
	Composite grp = new Composite(maingroup, SWT.NONE);
	FillLayout flayout = new FillLayout();
	flayout.type = SWT.VERTICAL;
	grp.setLayout(flayout);

	gd = new GridData();
	gd.verticalAlignment = SWT.FILL;
	gd.grabExcessVerticalSpace = true;
	grp.setLayoutData(gd);

	butadd = new Button(grp, SWT.NONE);
	butadd.setText("Add");
	butadd.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		addButtonSelected(e);
	    }
	});
	
	butremove = new Button(grp, SWT.NONE);
	butremove.setText("Remove");
	butremove.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		removeButtonSelected(e);
	    }
	});
	
	butup = new Button(grp, SWT.NONE);
	butup.setText("Shift Up");
	butup.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		shiftUpButtonSelected(e);
	    }
	});
	
	butdown = new Button (grp, SWT.NONE);
	butdown.setText("Shift Down");
	butdown.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		shiftDownButtonSelected(e);
	    }
	});
	
	lstnew = new List(maingroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	
	gd = new GridData();
	gd.horizontalAlignment = SWT.FILL;
	gd.grabExcessHorizontalSpace = true;
	gd.verticalAlignment = SWT.FILL;
	gd.grabExcessVerticalSpace = true;
	lstnew.setLayoutData(gd);
	lstnew.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		newListSelected(e);
	    }
	});

	// A null array leaves its list empty, so either argument of setStartState may be null.
	if (stored_leftover != null)
	    for (int i = 0; i < stored_leftover.length; ++i)
		lstitems.add(stored_leftover[i]);
	if (stored_new != null)
	    for (int i = 0; i < stored_new.length; ++i)
		lstnew.add(stored_new[i]);
	return composite;
}
protected void okPressed() {
    // Items are read before close(), because close disposes the widgets. On cancel the arrays keep
    // whatever setStartState gave them.
    stored_new = lstnew.getItems();
    stored_leftover = lstitems.getItems();
    ok = true;
    close();
}

protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
}

/**
 * Must be called before open(), since the lists are filled only when the dialog area is built. The
 * first array fills the available list and the second fills the chosen list.
 */
public void setStartState(String[] newitems, String[] currentitems, int fixed) {
    stored_leftover = newitems;
    stored_new = currentitems;
    fixed_items = fixed;
}
public void setStartState(String[] newitems, String[] currentitems) {
    setStartState(newitems, currentitems,0);
}
    
public boolean okSelected() { return ok; }

public String[] getNewSelection() { return stored_new; }

public String[] getLeftoverSelection() { return stored_leftover; }

/**
 * Selecting in the left list enables only Add. Selecting in the right list enables the other three
 * buttons. Before any selection all four are enabled.
 */
private void toggle_buttons(boolean can_add) {
    butadd.setEnabled(can_add);
    butremove.setEnabled(!can_add);
    butup.setEnabled(!can_add);
    butdown.setEnabled(!can_add);
}
final void newListSelected(SelectionEvent e) {
    toggle_buttons(false);
}
final void itemListSelected(SelectionEvent e) {
    toggle_buttons(true);
}
/**
 * Selected entries keep their source order and are appended to the end of dest. They do not return
 * to their earlier positions.
 */
private void xfer(List source, List dest) {
    String[] items = source.getSelection();
    int[] indicies = source.getSelectionIndices();
    source.remove(indicies);
    for (int i = 0; i < items.length; ++i)
	dest.add(items[i]);
}
final void addButtonSelected(SelectionEvent e) {
    xfer(lstitems, lstnew);
}
final void removeButtonSelected(SelectionEvent e) {
    int[] indicies = lstnew.getSelectionIndices();
    // the first fixed_items entries of the new list may not be removed
    for (int i = 0; i < indicies.length; ++i)
	if (indicies[i] < fixed_items) {
	    MessageDialog.openError(getShell(), "Fixed item",
				    "Can't remove item " + lstnew.getItem(indicies[i]));
	    return;
	}
    xfer(lstnew, lstitems);
}
/**
 * Moves each selected entry of lstnew one step by amount, then reselects the entries at their new
 * indices.
 */
private void shift(List source, int amount) {
    String[] items = source.getSelection();
    int[] indicies = source.getSelectionIndices();
    int end = source.getItemCount();
    // limit is the furthest index a moved entry may reach. It is the first free slot when moving
    // up and the last index when moving down.
    int limit = (amount < 0) ? fixed_items : end - 1;
    for (int k = 0; k < indicies.length; ++k) {
	// Moving down walks the selection from the bottom, so each entry moves into a slot that was
	// already vacated.
	int i = (amount > 0) ? indicies.length - 1 - k : k;
	// never move into or out of the fixed region or past either end, nor past a skipped entry
	if (((amount < 0) && (indicies[i] + amount < limit)) ||
	    ((amount > 0) && ((indicies[i] + amount > limit) || (indicies[i] < fixed_items)))) {
	    // A blocked entry tightens limit so that entries behind it cannot jump over it. For
	    // example, with fixed_items 1 and selection [1,2] moving up, index 1 would reach 0, so it
	    // is skipped and limit becomes 2. Index 2 would then reach 1, which is below 2, so the
	    // block stays put.
	    limit = (amount < 0) ? Math.max(limit, indicies[i] + 1) : Math.min(limit, indicies[i] - 1);
	    continue;
	}

	source.remove(indicies[i]);
	indicies[i] += amount;
	source.add(items[i], indicies[i]);
    }
    // Selection indices already reflect each move, so the moved entries stay selected for repeated
    // shifts.
    source.setSelection(indicies);
}
final void shiftUpButtonSelected(SelectionEvent e) {
    shift(lstnew, -1);
}
final void shiftDownButtonSelected(SelectionEvent e) {
    shift(lstnew, 1);
}

}
