/*
 * Builds a target list with Add, Remove and Properties buttons and tracks which targets are
 * selected in it. fillComposite creates the viewer and wires the buttons, and it must run before
 * updateTargets or selectTargetForModel, which read the viewer. Each selection change copies the
 * selected target elements into a list shared through getSelectedTargets, then calls every
 * registered Listener. Subclasses supply the action that creates a new target, used by both the
 * Add button and the context menu.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataElement;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Base class for configuration blocks that deal with targets i.e. Remote and
 * Local targets.
 */
public abstract class AbstractTargetConfigurationBlock {
    /**
     * Target viewer instance
     */
    TableViewer fTargetList;

    /**
     * A filter set before fillComposite is kept here and added when the viewer is created.
     */
    ViewerFilter fTargetViewerFilter;

    /**
     * Button. Used to change the properties of the selected target
     */
    Button fTargetPropertiesBut;

    /**
     * Button. Used to add a new target to the list
     */
    Button fAddNewTargetBut;

    /**
     * Button. Used to remove the selected target from the list
     */
    Button fRemoveTargetBut;

    /**
     * Holds the current selection, replaced in place by updateTargets, so callers of
     * getSelectedTargets hold this same list object.
     */
    private List<ITargetElement> targets;

    /**
     * A set, so adding the same listener twice registers it once, and the call order is
     * unspecified.
     */
    private Set<Listener> listeners = new HashSet<Listener>();

    /**
     * Constructor
     */
    public AbstractTargetConfigurationBlock() {
        targets = new ArrayList<ITargetElement>();
    }

    /**
     * Returns the targets selected in the viewer
     * 
     * @return the list of selected targets
     */
    public List<ITargetElement> getSelectedTargets() {
        // Returns the live list rather than a copy; its contents change on each later
        // updateTargets.
        return targets;
    }

    /**
     * Works before or after fillComposite: before, the filter is only stored; after, it replaces
     * all filters, or clears them when null, and the viewer refreshes.
     */
    public void setViewerFilter(ViewerFilter filter) {
        fTargetViewerFilter = filter;
        if (fTargetList != null) {
            if (filter == null) {
                fTargetList.resetFilters();
            } else {
                fTargetList.setFilters(new ViewerFilter[] { filter });
            }
            fTargetList.refresh();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // The selection list is refreshed first so listeners reading getSelectedTargets see the
        // new selection; each listener gets a null event.
        updateTargets();
        Iterator<Listener> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().handleEvent(null);
        }
    }

    /**
     * Lays out a two-column grid with the list on the left and a column of buttons on the right.
     */
    public void fillComposite(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);

        contents.setLayoutData(gridData);

        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        contents.setLayout(gl);

        Composite comp = new Composite(contents, SWT.NONE);
        gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        comp.setLayout(gl);
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
        gridData.heightHint = 200;
        gridData.minimumHeight = 200;
        gridData.verticalAlignment = SWT.TOP;
        comp.setLayoutData(gridData);

        fTargetList = new TableViewer(comp, SWT.BORDER);
       
        // Labels come from the workbench adapters, passed through the workbench decorators.
        fTargetList.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(),
                TargetUIPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator()));
      
        fTargetList.setContentProvider(new NewTargetTreeContentProvider(1));
        fTargetList.setInput(TargetCorePlugin.getDefault().getTargetRegistry());
        if (fTargetViewerFilter != null)
            fTargetList.addFilter(fTargetViewerFilter);
        // Connected system targets sort into category 0, disconnected systems into 1, and all
        // other elements into 3; rows with the same category are then ordered by label.
        fTargetList.setComparator(new ViewerComparator(){
            public int category(Object element){
                if (element instanceof TargetDataElement){
                    ITargetDataElement edata = (ITargetDataElement) element;
                    if (edata.getType() == ITargetElement.TYPE_SYS){
                        if (edata.getTargetModel().getConnection().isConnected())
                            return 0;
                        else
                            return 1;
                    } 
                }
                return 3; 
            }
            
        });
        
        // The listener reads the Remove and Properties buttons, which are assigned further down in
        // this method.
        fTargetList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent ev) {
                IStructuredSelection sel = (IStructuredSelection) ev.getSelection();

                // Remove and Properties are enabled only while at least one row is selected.
                fRemoveTargetBut.setEnabled(!sel.isEmpty());
                fTargetPropertiesBut.setEnabled(!sel.isEmpty());
                updateTargets();
                notifyListeners();
            }
        });

        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
        gridData.heightHint = 200;
        gridData.minimumHeight = 200;
        fTargetList.getTable().setLayoutData(gridData);

        Composite buttonComp = new Composite(contents, SWT.NONE);
        gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        buttonComp.setLayout(gl);
        buttonComp.setBackground(contents.getBackground());
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        buttonComp.setLayoutData(gd);

        fAddNewTargetBut = new Button(buttonComp, SWT.NONE);
        fAddNewTargetBut.setText("Add New Target...");
        fAddNewTargetBut.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddNewTargetBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                // The new target is selected afterwards only when nothing was selected before, so
                // an existing selection is left alone.
                boolean highlightNewTarget = fTargetList.getSelection().isEmpty();
                Action action = createNewTargetAction(fAddNewTargetBut.getShell());
                action.run();
                if (highlightNewTarget) {
                    // Assumes the new target shows as the last row; for an empty table the index
                    // is -1, the viewer returns null, and nothing is selected.
                    Object o = fTargetList.getElementAt(fTargetList.getTable().getItemCount() - 1);
                    if (o != null)
                        fTargetList.setSelection(new StructuredSelection(o));
                }

            }
        });

        fRemoveTargetBut = new Button(buttonComp, SWT.NONE);
        fRemoveTargetBut.setText("Remove Target");
        fRemoveTargetBut.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemoveTargetBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                IStructuredSelection sel = (IStructuredSelection) fTargetList.getSelection();

                // Each selected target is removed by its own action, and an exception from one is
                // reported so the loop goes on to the rest.
                for (Iterator iter = sel.iterator(); iter.hasNext();) {
                    try {
                        Action action = new RemoveTargetAction(((ITargetElement) iter.next()).getTargetModel());
                        action.run();
                    } catch (Exception e) {
                        MessageDialog.openError(fRemoveTargetBut.getShell(), "Remove Target",
                            "The target could not be removed: " + e.toString());
                    }
                }
            }
        });
        // Sets the initial enabled state, since the selection listener only runs on later changes.
        fRemoveTargetBut.setEnabled(!fTargetList.getSelection().isEmpty());

        fTargetPropertiesBut = new Button(buttonComp, SWT.NONE);
        fTargetPropertiesBut.setText("Target Properties...");
        fTargetPropertiesBut.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fTargetPropertiesBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                IStructuredSelection sel = (IStructuredSelection) fTargetList.getSelection();

                // One properties action runs per selected element, and exceptions are reported
                // per element.
                for (Iterator iter = sel.iterator(); iter.hasNext();) {
                    try {
                        Action action = new TargetPropertiesAction(fTargetPropertiesBut.getShell(),
                            ((ITargetElement) iter.next()).getTargetModel().getSystem());
                        action.run();
                    } catch (Exception e) {
                        MessageDialog.openError(fTargetPropertiesBut.getShell(), "Target Properties",
                            "The target properties could not be opened: " + e.toString());
                    }
                }
            }
        });
        fTargetPropertiesBut.setEnabled(!fTargetList.getSelection().isEmpty());
        MenuManager mmgr = new MenuManager();
        // The context menu gets its own instance of the new-target action, separate from the one
        // the Add button creates.
        mmgr.add(createNewTargetAction(fTargetPropertiesBut.getShell()));
        Menu menu = mmgr.createContextMenu(fTargetList.getControl());
        
        fTargetList.getControl().setMenu(menu);
    }

    public void updateTargets() {
        // Clearing and refilling keeps the same list object that getSelectedTargets handed out.
        targets.clear();
        targets.addAll(getTableSelection());
    }

    /**
     * Keeps only ITargetElement entries; a selection that is not a StructuredSelection gives an
     * empty list.
     */
    private List<ITargetElement> getTableSelection() {
        List<ITargetElement> results = new ArrayList<ITargetElement>();
        ISelection selection = fTargetList.getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            for (Object obj : structuredSelection.toArray()) {
                if (obj instanceof ITargetElement)
                {
                    results.add((ITargetElement) obj);
                }
            }
            return results;
        }
        return results;
    }

    /**
     * A null model means the local target: rows are scanned in order and the first row whose
     * system is connected is selected, but a row without a system selects row 0 and stops. For
     * rows with systems disconnected then connected, row 1 is selected.
     */
    public void selectTargetForModel(ITargetModel remoteTargetModel) {
        if (remoteTargetModel == null) {
            // Local target was selected
            for (int i = 0; i < fTargetList.getTable().getItemCount(); i++) {
                ITargetElement targrtSystemData = ((ITargetElement) fTargetList.getElementAt(i)).getTargetModel().getSystem();
                if (targrtSystemData == null) {
                    // Selects index 0, not i, so a system-less row found past the top still
                    // selects the first row.
                    fTargetList.getTable().select(0);
                    break;
                } else {
                    if (targrtSystemData.getTargetModel().getConnection().isConnected()) {
                        fTargetList.getTable().select(i);
                        break;
                    }
                }
            }
        } else {
            // A non-null model selects its system element through the viewer, which also notifies
            // the selection listener.
            fTargetList.setSelection(new StructuredSelection(remoteTargetModel.getSystem()));
        }
        // Table.select does not send viewer selection events, so the selected-targets list is
        // refreshed here directly.
        updateTargets();
    }

    /**
     * Called once for the Add button on each press and once when the context menu is built; the
     * shell is the parent for any dialog the action opens.
     */
    protected abstract Action createNewTargetAction(Shell shell);
}
