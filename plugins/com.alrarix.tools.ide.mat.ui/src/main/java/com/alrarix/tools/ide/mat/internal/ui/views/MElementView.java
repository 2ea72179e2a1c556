/*
 * Shows the model returned by MATCorePlugin in a tree and sends user gestures (double-click,
 * Delete, F2 and the context menu) to a set of actions that all work on the same viewer.
 * createPartControl builds everything in a fixed order: providers, listeners, sorter, actions,
 * context menu, toolbar, then it publishes the viewer as the site's selection provider and sets
 * the input. Each selection change is passed to every action, and the key shortcuts check the
 * resulting enabled state. The context menu is rebuilt on every opening and lists only the actions
 * that accept the current selection. Protected hooks let subclasses replace providers, listeners
 * and menus.
 */
package com.alrarix.tools.ide.mat.internal.ui.views;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.internal.ui.action.ConnectAction;
import com.alrarix.tools.ide.mat.internal.ui.action.DeleteAction;
import com.alrarix.tools.ide.mat.internal.ui.action.DisconnectAction;
import com.alrarix.tools.ide.mat.internal.ui.action.ImportAction;
import com.alrarix.tools.ide.mat.internal.ui.action.RenameAction;
import com.alrarix.tools.ide.mat.internal.ui.action.ViewSessionAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;

public class MElementView extends ViewPart {
	/**
	 * Created in createPartControl and null until then; getViewer, setFocus and every handler read
	 * it.
	 */
	TreeViewer fViewer;

	ConnectAction  fConnectAction;
	DisconnectAction fDisconnectAction;
	DeleteAction fRemoveAction;
	RenameAction fRenameAction;
	ImportAction fImportAction;
	PropertyDialogAction propertyDialogAction;
	ViewSessionAction fViewSessionAction;
	
	public MElementView() {
		super();
	}
	
	public TreeViewer getViewer(){
		return fViewer;
	}
	
	/**
	 * The listeners call into the action fields, and createActions fills those fields before the
	 * input is set.
	 */
	public void createPartControl(Composite parent) {
		fViewer= new TreeViewer(parent);
		createContentProvider(fViewer); 
		createLabelProvider(fViewer);
		initListeners(fViewer);		
		createFiltersAndSorters(fViewer);		
		createActions(fViewer);
		initContextMenu();
		createToolbar(fViewer);		
		getSite().setSelectionProvider(fViewer);
		fViewer.setInput(MATCorePlugin.getDefault().getModel());
	}

	protected void createContentProvider(TreeViewer viewer) {
		viewer.setContentProvider(new MElementContentProvider());
	}
	
	protected void createLabelProvider(TreeViewer viewer) {
		viewer.setLabelProvider(new MElementLabelProvider());
	}
	
	protected void createFiltersAndSorters(TreeViewer viewer) {
		viewer.setSorter(new MElementSorter());
	}
	
	protected void initListeners(TreeViewer viewer) {
		viewer.addDoubleClickListener(
		   new IDoubleClickListener() {
			  public void doubleClick(DoubleClickEvent event) {
				  handleDoubleClick(event);
			  }
		   }
		);
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				   handleSelectionChanged(event);
			}			
		});
		viewer.addOpenListener(new IOpenListener(){
			public void open(OpenEvent event) {
				handleOpen(event);
			}		
		});
		viewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				handleKeyPressed(e);
			}
			public void keyReleased(KeyEvent e) {
				handleKeyReleased(e);
			}		
		});
	}
	
	protected void handleOpen(OpenEvent event) {
	}
	
	/**
	 * Hands the double-clicked selection to the view-session action and runs it. No isEnabled
	 * check is made here, unlike in handleKeyPressed.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection s= (IStructuredSelection)event.getSelection();
		fViewSessionAction.selectionChanged(s);
		fViewSessionAction.run();
	}

	void handleKeyPressed(KeyEvent event) {
		// A stateMask of 0 means no modifier key is held, so Shift+Delete or Ctrl+F2 does nothing.
		// Delete is matched by its character and F2 by its keyCode, because a function key carries
		// no character. Each action must already be enabled by the last selection update.
		if (event.character == SWT.DEL && event.stateMask == 0 && fRemoveAction.isEnabled()) {
			fRemoveAction.run();
		} else if (event.keyCode == SWT.F2&& event.stateMask == 0 && fRenameAction.isEnabled()) {
			fRenameAction.run();
		}
	}
	protected void handleKeyReleased(KeyEvent event) {
	}


	
	void handleSelectionChanged(SelectionChangedEvent event) {
		updateActions(event);
	}
	
	protected void createActions(TreeViewer viewer) {
		fConnectAction= new ConnectAction(viewer);
		fDisconnectAction= new DisconnectAction(viewer);
		fViewSessionAction = new ViewSessionAction(viewer);
		fRemoveAction= new DeleteAction(viewer);
		fRenameAction= new RenameAction(viewer);
		fImportAction = new ImportAction(viewer);
		propertyDialogAction = new PropertyDialogAction(getViewSite(),viewer);
	}

	/**
	 * Keeps all seven actions in step with the viewer's selection, so the isEnabled checks in the
	 * key handler reflect the current selection.
	 */
	protected void updateActions(SelectionChangedEvent event) {
		fDisconnectAction.selectionChanged(event);
		fConnectAction.selectionChanged(event);
		fViewSessionAction.selectionChanged(event);
		fRemoveAction.selectionChanged(event);
		fRenameAction.selectionChanged(event);
		fImportAction.selectionChanged(event);
		propertyDialogAction.selectionChanged(event);
	}

	protected void initContextMenu() {
		final MenuManager menuMgr = new MenuManager("#PopupMenu");  //$NON-NLS-1$
		// The menu is emptied each time it is shown and refilled by fillContextMenu, so its
		// entries always match the selection at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MElementView.this.fillContextMenu(manager);
			}
		});
		TreeViewer viewer= getViewer();
		Menu menu= menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering the menu with the site lets other plugins contribute items, which land at
		// the additions separators added in fillContextMenu.
		getSite().registerContextMenu(menuMgr, viewer);		
	}	
	
	protected void fillContextMenu(IMenuManager rootMenuManager) {
		// Every action is given the current selection again just before its enabled check, and
		// only enabled actions are added. The separator after the first group is added even when
		// none of that group's actions is added.
		IStructuredSelection selection= (IStructuredSelection) fViewer.getSelection();
		fViewSessionAction.selectionChanged(selection);		
		fConnectAction.selectionChanged(selection);
		fDisconnectAction.selectionChanged(selection);
		fImportAction.selectionChanged(selection);
		
		if(fViewSessionAction.isEnabled())
			rootMenuManager.add(fViewSessionAction);
		if(fConnectAction.isEnabled())
			rootMenuManager.add(fConnectAction);
		if(fDisconnectAction.isEnabled())
			rootMenuManager.add(fDisconnectAction);
		rootMenuManager.add(new Separator());
		
		fRemoveAction.selectionChanged(selection);
		if(fRemoveAction.isEnabled())
			rootMenuManager.add(fRemoveAction);
		fRenameAction.selectionChanged(selection);
		if(fRenameAction.isEnabled())
			rootMenuManager.add(fRenameAction);
		propertyDialogAction.selectionChanged(selection);
		// The property action is tested with isApplicableForSelection rather than isEnabled.
		if(propertyDialogAction.isApplicableForSelection())
			rootMenuManager.add(propertyDialogAction);		
		rootMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		// This pair of separators brackets the group where contributed items are placed.
		rootMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS+"-end"));
		}	
	/**
	 * Empty hooks; subclasses may override them.
	 */
	protected void updateSorter(Action action) {
		
	}
	
	protected void updateFilter(Action action) {
		
	}

	protected void createToolbar(TreeViewer viewer) {
		
	}

	public void setFocus() {
		fViewer.getControl().setFocus();
	}

}
