/*
 * Builds the right-click menu for a tree viewer in the system builder editor, and rebuilds its
 * contents each time the menu opens. The constructor wires a JFace MenuManager to the viewer's
 * control and creates the action objects once. menuAboutToShow then reads the current SWT tree
 * selection, asks each action whether it applies, and adds only those that do. The "Add Item"
 * actions and the category actions both enable themselves through
 * SystemBuilderEditor.updateActions from the same selection. Build and combine entries exist only
 * for the editor's images viewer, because those fields stay null for any other viewer.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionBuildProject;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionCombine;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionFactory;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionSetInlineData;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.DeleteAction;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.IEditorAction;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.PropertiesAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;

public class TreeMenuManager implements IMenuListener{

	MenuManager manager;
	TreeViewer viewer;
	IEditorPart editor;
	Menu menu;
	
	/**
	 * The "Add Item" actions from ActionFactory are created once here and enabled again against
	 * each new selection in addItemsSubMenu.
	 */
	IEditorAction[] actions;
	
	PropertiesAction propertiesAction;
	DeleteAction deleteAction;
	ActionBuildProject buildAction;
	ActionCombine combineAction;
	ActionSetInlineData setInlineDataAction;
	
	public TreeMenuManager(TreeViewer viewer, IEditorPart editor){
		this.viewer=viewer;
		this.editor=editor;
		
		manager=new MenuManager();
		manager.addMenuListener(this);
		// Because every item is removed before each show, menuAboutToShow starts from an empty
		// menu every time; without this, entries would pile up on each open.
		manager.setRemoveAllWhenShown(true);
		Menu menu=manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		
		actions=ActionFactory.createItemActionSet(editor);
		propertiesAction=new PropertiesAction();
		deleteAction=new DeleteAction("Delete");
		deleteAction.setViewer(viewer);
		setInlineDataAction = new ActionSetInlineData("Set Inline Data");
		setInlineDataAction.setActiveEditor(editor);
        // Initialize the image manager actions
        if(viewer.equals(((SystemBuilderEditor)editor).images)) {
    		// These actions are created only for the images viewer. For any other viewer
    		// buildAction and combineAction stay null, and menuAboutToShow checks for null before
    		// using them.
    		buildAction = new ActionBuildProject("Build");
    		buildAction.setActiveEditor(editor);

    		combineAction = new ActionCombine("Combine");
    		combineAction.setActiveEditor(editor);
        }
	}
	protected MenuManager addItemsSubMenu(){
		
        TreeItem[] nodes = ((Tree) viewer.getControl()).getSelection();
        // Enabling runs before the actions are added, so entries that do not apply to the
        // selection appear greyed out.
        SystemBuilderEditor.updateActions(nodes, actions);
		
        MenuManager sub=new MenuManager("Add Item");
		for(int i=0;i<actions.length;i++){
			sub.add((IAction)actions[i]);
		}
		return sub;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager mgr) {
        TreeItem[] nodes = ((Tree) viewer.getControl()).getSelection();
        
        // Category-specific or "Add Item" entries appear only when exactly one row is selected.
        if(nodes.length == 1) {
        	if(viewer.getContentProvider() instanceof ImageViewTreeProvider) {
	        	Object selData = nodes[0].getData();
	        	// For a selected item, the parent row's data is used instead, so a child item gets
	        	// the same actions as the category row that holds it.
	        	if(selData instanceof IBuilderItem) {
	        		selData = nodes[0].getParentItem().getData();
	            } 
	            if(selData instanceof ImageViewTreeProvider.ItemType) {
	                ImageViewTreeProvider.ItemType itemType = (ImageViewTreeProvider.ItemType) selData;
	                BaseEditorAction actions[] = itemType.getActions();
	                SystemBuilderEditor.updateActions(nodes, actions);
	            	for (int i = 0; i < actions.length; i++) {
	        			mgr.add(actions[i]);
	        		}
	            } else if(selData instanceof IBuilderImage){
	    			mgr.add(addItemsSubMenu());
	            }
        	} else {
    			mgr.add(addItemsSubMenu());
        	}

   			mgr.add(new Separator());
        }

        // Delete stays enabled only while every selected row holds an image or an item. Images are
        // counted and the first image's model is kept for the last-image check further down.
        boolean enableDelete = true;
        int nOfImagesToDelete = 0; 
        IBuilderModel model = null;
        for (int i = 0; i < nodes.length; i++) {
        	Object data = nodes[i].getData();
        	if(data instanceof IBuilderImage) {
        		if(model == null) {
        			model = ((IBuilderImage) data).getModel();
        		}
        		nOfImagesToDelete +=1;
        	} else if(!(data instanceof IBuilderItem) && !(data instanceof IBuilderImage)){
        		enableDelete=false;
        	}
        	
		}
        	// A single row always gets a Delete entry, even if it ends up disabled. A multi-row
        	// selection gets one only while enableDelete is still true.
        	if(nodes.length == 1 || enableDelete) {
            		mgr.add(deleteAction);
        	}
            boolean bBuildSeparatorAdded = false;
            
            // setCurrentSelection both enables the action and records the selection it will act
            // on, so it must run on every show.
            if(buildAction != null && buildAction.setCurrentSelection(nodes)) {
                mgr.add(new Separator());
                bBuildSeparatorAdded = true;
            	mgr.add(buildAction);
            }
			if (combineAction != null && combineAction.setCurrentSelection(nodes)) {
				// Build and combine share one separator when both are present.
				if (bBuildSeparatorAdded == false)
					mgr.add(new Separator());
				mgr.add(combineAction);
			}            
	
            // The last images of a model cannot be deleted. Example: with 2 images in the model
            // and both selected, 2 - 2 = 0, so Delete is disabled.
            if(enableDelete && nOfImagesToDelete > 0) {
            	if(model.getImages().length - nOfImagesToDelete <= 0) {
            		enableDelete = false;
            	}
            }
            deleteAction.setEnabled(enableDelete);;
            
        if(nodes.length==1){
        	// Add a separator
        	mgr.add(new Separator());
			mgr.add(propertiesAction);
		}
        
        // Stop here on an empty selection, because nodes[0] below needs at least one row.
        if (nodes.length == 0)
        	return;
        Object selData = nodes[0].getData();
        // The "file" type check is what makes the FileItem cast valid. Only file items that have
        // inline data get the Set Inline Data entry.
        if (selData instanceof IBuilderItem && ((IBuilderItem) selData).getType().equals("file")){
            FileItem item = (FileItem) selData;
	        if (item.hasInlineData()) {
	            mgr.add(new Separator());
				setInlineDataAction.setCurrentSelection(nodes);
				mgr.add(setInlineDataAction);
	        }
        }
        // A shared library item is offered the Dietician, which is handed that library.
        if (selData instanceof IBuilderItem && ((IBuilderItem) selData).getType().equals("shlib")){
            mgr.add(new Separator());
            ((SystemBuilderEditor) editor).actionRunDietician.setShlib((IBuilderItem) selData);
            mgr.add(((SystemBuilderEditor) editor).actionRunDietician);
        }
	}
}
