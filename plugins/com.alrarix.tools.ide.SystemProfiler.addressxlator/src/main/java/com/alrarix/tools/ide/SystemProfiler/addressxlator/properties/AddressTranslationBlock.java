/*
 * Builds and backs the address translation settings controls: an enable check box plus a tab
 * folder. One tab lists workspace folders searched for binaries and the other holds binary load
 * mappings. The search location list is one ArrayList that serves as the table's input and is
 * handed to BinaryLoadMapping; it is edited in place and never replaced. Every user change,
 * including changes reported by BinaryLoadMapping, calls notifyListeners. fillComposite must run
 * before any method that touches widgets or fLoadMappings, and the converters at the end turn
 * locations and signatures into lists of strings and back for storage.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class AddressTranslationBlock {
	
	/**
	 * Ordered IContainer search locations; the Shift buttons reorder it, and only a viewer refresh
	 * makes edits visible.
	 */
	ArrayList fBinaryLookupLocations;
	
	TabFolder fTabFolder;
	
	TableViewer fBinaryLocationViewer;

	Button fEnableButton;
	
	Button addButton;
	Button removeButton;
	Button upButton;
	Button downButton;
	
	/**
	 * Created by buildOwnerTab, so null until fillComposite has run.
	 */
	BinaryLoadMapping fLoadMappings;
	
	/**
	 * Created on the first addListener and set back to null when the last one is removed.
	 */
	private List listeners; // list of Listener
	
	public AddressTranslationBlock() {
	    fBinaryLookupLocations = new ArrayList(); 	    
	}
	
	/**
	 * No duplicate check: a listener added twice is notified twice and needs two removals.
	 */
	public void addListener (Listener listener) {
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(listener);
	}
	
	public void removeListener (Listener listener) {
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.isEmpty())
				listeners = null;
		}
	}
	
	/**
	 * Each listener gets handleEvent(null), so listeners must not read the event.
	 */
	public void notifyListeners () {
		if (listeners != null) {
			Iterator ii = listeners.iterator();
			while (ii.hasNext()) {
				((Listener)ii.next()).handleEvent(null);
			}
			return;			
		}
	}	

    /**
     * Fill the given composite with the widgets and listeners.
     */
    public void fillComposite(Composite composite) {
        
		fEnableButton = new Button(composite, SWT.CHECK);
		fEnableButton.setText("Enable address translation");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fEnableButton.setLayoutData(gd);
		// Toggling the box only notifies listeners; the state itself is read later through
		// isAddressTranslationEnabled.
		fEnableButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
		        notifyListeners();
		    }
		});

		fTabFolder = new TabFolder(composite, SWT.NONE);		
		fTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// buildLookupTab creates the viewer and buttons that updateBinaryLookupButtonState reads,
		// so it must come first; with nothing selected yet this disables Remove and both Shift
		// buttons.
		buildLookupTab(fTabFolder);
		buildOwnerTab(fTabFolder);
		updateBinaryLookupButtonState();
    }
    
	/**
	 * Reads the check box, so fillComposite must have run.
	 */
	public boolean isAddressTranslationEnabled() {
	    return fEnableButton.getSelection();
	}
	
	public void setAddressTranslationEnabled(boolean enabled) {
	    fEnableButton.setSelection(enabled);
	}
	
	
	/**
	 * Read-only view of the live list, so it reflects later edits.
	 */
	public List getBinaryLookupLocations() {
	    return Collections.unmodifiableList(fBinaryLookupLocations);
	}
	
	
	/**
	 * Refills the existing list so the viewer and BinaryLoadMapping keep the same object;
	 * listeners are not notified and button state is not updated, and the viewer must already
	 * exist.
	 */
	public void setBinaryLookupLocations(List containers) {
	    fBinaryLookupLocations.clear();
	    fBinaryLookupLocations.addAll(containers);
	    fBinaryLocationViewer.refresh();
	}
	
	public BinaryLoadMapping getBinaryLoadMapping() {
		return fLoadMappings;
	}
	
	protected void buildLookupTab (final TabFolder folder) {
		TabItem search = new TabItem(folder,SWT.NONE);
		search.setText("Binary Locations");
		
		Composite composite = new Composite(folder,SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		
		Label label = new Label(composite,SWT.NONE);
		label.setText("Search Locations For Binaries:");
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		Composite comp1 = new Composite(composite,SWT.NONE);
		comp1.setLayout(new GridLayout(1,true));
		comp1.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fBinaryLocationViewer = new TableViewer(comp1,SWT.MULTI|SWT.BORDER);
		fBinaryLocationViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
	    // For a container the label gets its workspace path in parentheses, e.g. "bin
	    // (/proj/bin)".
	    fBinaryLocationViewer.setLabelProvider(new WorkbenchLabelProvider() {
	            public String decorateText(String input, Object element) {
	                if (element instanceof IContainer) {
	                    IContainer container = (IContainer)element;
	                    StringBuffer buffer = new StringBuffer(input);
	                    buffer.append(" (");
	                    buffer.append(container.getFullPath().toPortableString());
	                    buffer.append(")");
	                    return buffer.toString();
	                }
	                return super.getText(element);
	            }
	    });
	    
	    fBinaryLocationViewer.setContentProvider(new ArrayContentProvider());   	    
	    // The viewer's input is the live list, which is why every edit below is followed by
	    // refresh.
	    fBinaryLocationViewer.setInput(fBinaryLookupLocations);
	  
	    Composite buttons = new Composite(composite,SWT.NONE);
		buttons.setLayout(new GridLayout(1,true));
		buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END|GridData.VERTICAL_ALIGN_BEGINNING));

		addButton = new Button(buttons,SWT.NONE);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.setText("Add...");
		addButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
		        // Dialog rooted at the workspace root that does not allow typing a new container
		        // name.
		        ContainerSelectionDialog d = new ContainerSelectionDialog(folder.getShell(),
		                ResourcesPlugin.getWorkspace().getRoot(),false,"Project/Folder Selection");

		        // Rejects, with a message, a path naming a container already in the list;
		        // returning null accepts the selection.
		        d.setValidator(new ISelectionValidator() {
		            public String isValid(Object selection) {
		                if (selection instanceof IPath) {
		                    IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember((IPath)selection);
		                    if (r != null && r instanceof IContainer) {
		                        if (fBinaryLookupLocations.contains(r)) { // selected container is already in search path!
		                            return "The container you have selected is already a binary search location.";
		                        }
		                    }
		                }
		                return null;
		            }
		        });
		        
		        if (d.open() == Window.CANCEL) {
		            return;
		        }
		        		        
		        Object[] result = d.getResult();
		        
		        // Nothing chosen leaves the list and listeners untouched.
		        if (result == null || result.length == 0) return;
		        
		        // Each result path is resolved in the workspace; anything missing or not a
		        // container is skipped.
		        for (int i=0; i<result.length; i++) {
		            if (result[i] instanceof IPath) {
		                IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember((IPath)result[i]);
		                if (r != null && r instanceof IContainer) {
		                    fBinaryLookupLocations.add(r);
		                }
		            }
		        }
		        
		        notifyListeners();
		        fBinaryLocationViewer.refresh();
		    }
		});
		
		   
		removeButton = new Button(buttons,SWT.NONE);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    removeButton.setText("Remove");
	    removeButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected (SelectionEvent event) {
	            // List.remove(Object) drops the first equal element for each selected item.
	            IStructuredSelection sel = (IStructuredSelection)fBinaryLocationViewer.getSelection();
	            Iterator ii = sel.iterator();
	            while (ii.hasNext()) {
	                fBinaryLookupLocations.remove(ii.next());
	            }
	            
	            notifyListeners();
	                  
	            fBinaryLocationViewer.refresh();
	            updateBinaryLookupButtonState();
	        }
	    });

	    upButton = new Button(buttons,SWT.NONE);
		upButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    upButton.setText("Shift Up");
	    upButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected (SelectionEvent event) {
	            IStructuredSelection sel = (IStructuredSelection)fBinaryLocationViewer.getSelection();
	            // Tracks a run of selected items already at the top that cannot move. With
	            // [A,B,C,D] and A, B, D selected in that order: A at 0 matches -1, B at 1 extends
	            // the run, and D at 3 swaps with C, giving [A,B,D,C].
	            int lastMovedIndex = -1;
	            Iterator ii = sel.iterator();
	            while (ii.hasNext()) {
	                Object o = ii.next();
	                int index = fBinaryLookupLocations.indexOf(o);
	                if (lastMovedIndex == index - 1) { // can't move up since the last container is still selected
	                    lastMovedIndex = index;
	                } else {
	                    // Remove then insert one place higher swaps the item with the element
	                    // before it; lastMovedIndex stays put, so a following selected item can
	                    // still move.
	                    fBinaryLookupLocations.remove(index);
	                    fBinaryLookupLocations.add(index - 1, o);
	                }
	            }
	            
	            notifyListeners();
	            fBinaryLocationViewer.refresh();
	            updateBinaryLookupButtonState();
	        }
	    });

	    downButton = new Button(buttons,SWT.NONE);
		downButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    downButton.setText("Shift Down");
	    downButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected (SelectionEvent event) {
	            IStructuredSelection sel = (IStructuredSelection)fBinaryLocationViewer.getSelection();
	            Object[] selection = sel.toArray();
	            // Mirror of Shift Up: walks the selection from last to first, with the run pinned
	            // at the bottom starting at size.
	            int lastMovedIndex = fBinaryLookupLocations.size();
	            for (int i=selection.length-1; i>=0; i--) {
	                int index = fBinaryLookupLocations.indexOf(selection[i]);
	                if (lastMovedIndex == index + 1) {
	                    lastMovedIndex = index;
	                } else {
	                    fBinaryLookupLocations.remove(index);
	                    fBinaryLookupLocations.add(index + 1, selection[i]);
	                }
	            }
	            
	            notifyListeners();
	            fBinaryLocationViewer.refresh();
	            updateBinaryLookupButtonState();
	        }
	    });
	    
	    // Keeps the buttons' enabled state in step with the table selection.
	    fBinaryLocationViewer.getTable().addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected (SelectionEvent event) {
	            updateBinaryLookupButtonState();
	        }
	    });

	    search.setControl(composite);
		
	}
	
	protected void updateBinaryLookupButtonState() {
	    Table t = fBinaryLocationViewer.getTable();
	    int[] selection = t.getSelectionIndices();
	    
	    // Guards against a null array so the length check below cannot fail.
	    if (selection == null) selection = new int[0];
	    
	    removeButton.setEnabled(selection.length > 0);	    
	    upButton.setEnabled(canShiftUp());
	    downButton.setEnabled(canShiftDown());
	}
	
	/**
	 * Same walk as Shift Up without moving anything: true as soon as one selected item is not
	 * pinned to the top. Selecting only the first row, or only the first two rows, gives false.
	 */
	private boolean canShiftUp() {
        IStructuredSelection sel = (IStructuredSelection)fBinaryLocationViewer.getSelection();
        int lastMovedIndex = -1;
        Iterator ii = sel.iterator();
        while (ii.hasNext()) {
            Object o = ii.next();
            int index = fBinaryLookupLocations.indexOf(o);
            if (lastMovedIndex == index - 1) { // can't move up since the last container is still selected
                lastMovedIndex = index;
            } else {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Mirror of canShiftUp for the bottom: selecting only the last row gives false.
	 */
	private boolean canShiftDown() {
	    IStructuredSelection sel = (IStructuredSelection)fBinaryLocationViewer.getSelection();
        Object[] selection = sel.toArray();
        int lastMovedIndex = fBinaryLookupLocations.size();
        for (int i=selection.length-1; i>=0; i--) {
            int index = fBinaryLookupLocations.indexOf(selection[i]);
            if (lastMovedIndex == index + 1) {
                lastMovedIndex = index;
            } else {
                return true;
            }
        }
        
		return false;
	}
	
	protected void buildOwnerTab(final TabFolder folder) {
		TabItem owner = new TabItem(folder,SWT.NONE);
		owner.setText("Binary Mappings");
		
		Composite composite = new Composite(folder,SWT.NONE);
		composite.setLayout(new GridLayout(1,true));
		
        // BinaryLoadMapping is given the live location list, and its change events are passed on
        // to this block's listeners.
        fLoadMappings = new BinaryLoadMapping(composite);
        fLoadMappings.setBinarySearchLocations(fBinaryLookupLocations);
        fLoadMappings.addListener(new Listener() {
            public void handleEvent(Event e) {
                notifyListeners();
            }
        });
        
		owner.setControl(composite);
	}


	/**
	 * Paths that no longer name a workspace container are dropped without notice, so the list may
	 * come back shorter than the input.
	 */
	public void setBinaryLookupLocationsFromPathStrings(List paths) {
	    List containers = new ArrayList(paths.size());
	    Iterator ii = paths.iterator();
	    while (ii.hasNext()) {
	        String path = (String)ii.next();
	        IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
	        if (r != null && r instanceof IContainer) {
	            containers.add(r);
	        }
	    }
	
	    setBinaryLookupLocations(containers);
	}
	
	public List getBinaryLookupLocationsAsPathStrings() {
	    List paths = new ArrayList(fBinaryLookupLocations.size());
	    Iterator ii = fBinaryLookupLocations.iterator();
	    while (ii.hasNext()) {
	        IContainer c = (IContainer)ii.next();
	        // Stores the workspace full path in OS form; setBinaryLookupLocationsFromPathStrings
	        // reads such strings back through findMember.
	        paths.add(c.getFullPath().toOSString());
	    }
	    return paths;

	}

	public void setBinaryMappings(List executionSignatures) {
	    // The list must hold only ExecutionSignature objects, or toArray throws
	    // ArrayStoreException.
	    fLoadMappings.setExecutionSignatures((ExecutionSignature[])executionSignatures.toArray(new ExecutionSignature[0]));
	}
	
	public void setBinaryMappingsAsStrings(List signatures) {
	    // Each string is parsed by AddressTranslationUtil, and sigs keeps the list's order.
	    ExecutionSignature[] sigs = new ExecutionSignature[signatures.size()];
	    int j=0;
	    Iterator ii = signatures.iterator();
	    while (ii.hasNext()) {
	        String serialized = (String)ii.next();
	        sigs[j++] = AddressTranslationUtil.getUnserializedExecutionSignature(serialized);
	    }
	    fLoadMappings.setExecutionSignatures(sigs);
	}
	
	public List getBinaryMappingsAsStrings() {
	    // Serializes the signatures BinaryLoadMapping currently holds, in the order of the
	    // returned array.
	    ExecutionSignature[] sigs = fLoadMappings.getExecutionSignatures();
	    List sigStrings = new ArrayList(sigs.length);
	    for (int i=0; i<sigs.length; i++) {
	        sigStrings.add(AddressTranslationUtil.getSerializedExecutionSignature(sigs[i],true));
	    }
	    return sigStrings;
	}
}
