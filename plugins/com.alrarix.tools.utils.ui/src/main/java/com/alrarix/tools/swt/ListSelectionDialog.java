/*
 * A resizable JFace dialog in which the user moves entries between an available list on the left
 * and an ordered list on the right, and reorders the right list. Callers seed both lists with
 * setStartState before opening, because createDialogArea copies the stored arrays into the widgets
 * as it builds them. On OK the contents of both lists are written back into the same fields, so
 * okSelected, getNewSelection and getLeftoverSelection give the result after the dialog closes.
 * The first fixed_items rows of the right list stay at the top.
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

public class ListSelectionDialog extends Dialog
{
Group maingroup;
List lstitems,lstnew;
Button butadd,butremove,butup,butdown;
String title;
/**
 * Set to true only in okPressed, so it stays false on cancel or when the window is closed.
 */
boolean ok=false;
/**
 * Before opening, these hold the start state for the right and left lists; after OK, they hold the
 * user's result. Cancel leaves them as they were passed in.
 */
String stored_new[];
String stored_leftover[];
/**
 * Count of leading right-list rows that can't be removed or shifted; 0 means none.
 */
int fixed_items;
public
ListSelectionDialog
(Shell parent,String title)
{
super(parent);
this.title=title;
setShellStyle(getShellStyle() | SWT.RESIZE);
}

protected Control createDialogArea(Composite parent)
{
	Composite composite=(Composite)super.createDialogArea(parent);
	maingroup=new Group(composite,SWT.NONE);
	maingroup.setText("Select entries to display");
	maingroup.setLayout(new GridLayout(3,false));
	maingroup.setLayoutData(new GridData(GridData.FILL_BOTH));

	Label lblavailable=new Label(maingroup,SWT.NONE);
	lblavailable.setText("Available Items");
	lblavailable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

	Label lbl=new Label(maingroup,SWT.NONE);
	lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

	Label lblselected=new Label(maingroup,SWT.NONE);
	lblselected.setText("New Items");
	lblselected.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));


	lstitems=new List(maingroup,SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	GridData gd=new GridData();
	gd.horizontalAlignment=GridData.FILL;
	gd.grabExcessHorizontalSpace=true;
	gd.verticalAlignment=GridData.FILL;
	gd.grabExcessVerticalSpace=true;
	lstitems.setLayoutData(gd);

	lstitems.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			// Clearing the other list keeps only one list selected, so the enabled buttons match
			// the list they act on.
			lstnew.deselectAll(); itemListSelected(e);
			}
		});

	Composite grp=new Composite(maingroup,SWT.NONE);
	FillLayout flayout=new FillLayout();
	flayout.type=SWT.VERTICAL;
	grp.setLayout(flayout);
	gd=new GridData();
	gd.verticalAlignment=GridData.FILL;
	gd.grabExcessVerticalSpace=true;
	grp.setLayoutData(gd);

	butadd=new Button(grp,SWT.NONE);
	butadd.setText("Add");
	butadd.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			addButtonSelected(e);
			}
		});

	butremove=new Button(grp,SWT.NONE);
	butremove.setText("Remove");
	butremove.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			removeButtonSelected(e);
			}
		});

	butup=new Button(grp,SWT.NONE);
	butup.setText("Shift Up");
	butup.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			shiftUpButtonSelected(e);
			}
		});
		
	butdown=new Button(grp,SWT.NONE);
	butdown.setText("Shift Down");
	butdown.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			shiftDownButtonSelected(e);
			}
		});

	/* Right side structures */
	lstnew=new List(maingroup,SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	gd=new GridData();
	gd.horizontalAlignment=GridData.FILL;
	gd.grabExcessHorizontalSpace=true;
	gd.verticalAlignment=GridData.FILL;
	gd.grabExcessVerticalSpace=true;
	lstnew.setLayoutData(gd);


	// The lists are filled only here, so a setStartState call made after the dialog is open
	// doesn't reach the widgets.
	if(stored_leftover!=null)
		{
		for(int t=0;t<stored_leftover.length;t++){
			lstitems.add(stored_leftover[t]);
			}
		}

	if(stored_new!=null)
		{
		for(int t=0;t<stored_new.length;t++){
			lstnew.add(stored_new[t]);
			}
		}

	lstnew.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e){
			lstitems.deselectAll(); newListSelected(e);
			}
		});
	
	return composite;
	}

protected void okPressed()
	{
	// The items are read before close(), since close disposes the widgets.
	stored_new=lstnew.getItems();
	stored_leftover=lstitems.getItems();
	ok=true;
	close();
	}

protected void configureShell(Shell newShell) {
   super.configureShell(newShell);
   newShell.setText(title);
   }

public
void setStartState(String newitems[], String currentitems[])
	{
	setStartState(newitems,currentitems,0);
	}
public
void setStartState(String newitems[], String currentitems[],int fixed)
	{
	// The first argument fills the left (available) list and the second fills the right list.
	stored_leftover=newitems;
	stored_new=currentitems;
	fixed_items=fixed;
	}

public
boolean okSelected(){
return ok;
}

public String[] getNewSelection(){
return stored_new;
}

public String[] getLeftoverSelection(){
return stored_leftover;
}

private
void toggle_buttons(boolean can_add)
{
// Add acts on a left-list selection, and Remove and the shifts act on a right-list selection.
butadd.setEnabled(can_add);
butremove.setEnabled(!can_add);
butup.setEnabled(!can_add);
butdown.setEnabled(!can_add);
}

private
void newListSelected(SelectionEvent e){
toggle_buttons(false);
}

private
void itemListSelected(SelectionEvent e){
toggle_buttons(true);
}

/**
 * The strings and indices are read before removal, and then all are removed at once. For example,
 * selecting rows 1 and 3 of [a,b,c,d] leaves [a,c] and appends b,d to the end of dest.
 */
private void xfer(List source, List dest){
String items[]=source.getSelection();
int indicies[]=source.getSelectionIndices();
source.remove(indicies);
for(int i=0;i<items.length;i++)
	dest.add(items[i]);
}

private void addButtonSelected(SelectionEvent e){
xfer(lstitems,lstnew);
}

private void removeButtonSelected(SelectionEvent e){
int indicies[]=lstnew.getSelectionIndices();
for(int i=0;i<indicies.length;i++)
	{
	// A single selected fixed row cancels the whole removal. With fixed_items 2 and rows 1 and 4
	// selected, neither row moves.
	if(indicies[i]<fixed_items) {
		MessageDialog.openError(getShell(),"Fixed item","Can't remove item "+lstnew.getItem(indicies[i]) );
		return;
		}
	}
xfer(lstnew,lstitems);
}

private
void shift(List source,int amount){
String items[]=source.getSelection();
int indicies[]=source.getSelectionIndices();
int end=source.getItemCount();
// For up, this is the smallest index a row may reach; for down, it is the largest.
int limit=(amount<0) ? fixed_items : end-1;
for(int n=0;n<indicies.length;n++)
	{
	/* when moving down, handle the lowest items first so adjacent selections don't overwrite each other */
	int i=(amount>0) ? indicies.length-1-n : n;
	// Up is blocked at index fixed_items and above it, and down on the last row and the fixed
	// rows, so the first fixed_items rows stay at the top. A skipped row keeps its index and
	// stays selected, and the next selected row may not pass it.
	if((amount<0 && indicies[i]+amount<limit) || (amount>0 && (indicies[i]+amount>limit || indicies[i]<fixed_items)))
		{
		// Example: down with 5 rows and rows 3 and 4 selected. Row 4 would reach 5, so it is
		// skipped and limit drops to 3. Row 3 would then reach 4, which is above 3, so both rows
		// stay.
		limit=(amount<0) ? Math.max(limit,indicies[i]+1) : Math.min(limit,indicies[i]-1);
		continue;
		}
	// Removing the row and reinserting it at the shifted index swaps it with its neighbour.
	// Updating indicies lets setSelection keep the moved rows selected.
	source.remove(indicies[i]);
	indicies[i]+=amount;
	source.add(items[i],indicies[i]);
	}
source.setSelection(indicies);
}

private void shiftUpButtonSelected(SelectionEvent e){
shift(lstnew,-1);
}

private void shiftDownButtonSelected(SelectionEvent e){
shift(lstnew,1);
}

}
