package com.alrarix.tools.ide.builder.internal.ui.editor;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewBinary;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewDirectory;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewDll;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewFile;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewInlineFile;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewShlib;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewSymlink;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the model's images at the top level, a fixed set of item-type groups under each image, and
 * the matching items under each group. The viewer input is the model.
 */
public class ImageViewTreeProvider implements ITreeContentProvider {

	/** Model manager for the currently opened file.  This is used for modifying
	 * objects in the model, in particular, it is referenced when the tree needs
	 * to be refreshed
	 */ 
	private IBuilderModel model = null;
	/**
	 * Parallel arrays: index i holds one type's group name, icon name and "Add" action.
	 */
	private String[] item_types = new String[7];
	private String[] item_pictures = new String[7];
	private BaseEditorAction[] actions = new BaseEditorAction[7];
	private Map mTypes;
	
	
	/**
	 * A group node. It is identified by name plus image name, so the same group under two images
	 * is two distinct nodes.
	 */
	public class ItemType
	{
		public static final String BINARIES = "Binaries";
		public static final String SOLIBS = "Shared Libraries";
		public static final String SYMLINKS = "Symbolic Links";
		public static final String DLLS = "DLLs";
		public static final String OTHERS = "Other Files";
		public static final String DIRS = "Directories";
		
		private String name;
		private String image_name;
		private String picture;
		private BaseEditorAction[] actions;
		public String toString() { return name; }
		public String getItemType() { return name; }
		public String getPicture() { return picture; }
		public String getImageName() { return image_name; }
		public BaseEditorAction[] getActions() {return actions;}
		public ItemType(String name, String image_name, String picture, BaseEditorAction action)
		{ 
			this.name = name;
			this.image_name = image_name;
			this.picture = picture;
			// Starts with a single action. addAction copies into a larger array and keeps
			// insertion order.
			this.actions = new BaseEditorAction[] {action};
		}
		public void addAction(BaseEditorAction action) {
			BaseEditorAction[] newActions = new BaseEditorAction[actions.length + 1];
			System.arraycopy(actions, 0, newActions, 0, actions.length);
			newActions[actions.length] = action;
			actions = newActions;
		}
		public boolean equals(Object obj) {
			if (obj instanceof ItemType) {
				ItemType i = (ItemType)obj;
				if ((i.toString().compareTo(toString())==0)
					&& (i.getImageName().compareTo(getImageName())==0)) {
					return true;
				}
			}
			return false;
		}
		public int hashCode() {
			return name.hashCode() + image_name.hashCode();
		}
	};
	
	/**
	 * Creates the content provider for the tree view.  Takes this opportunity
	 * to populate the item_types/item_pictures/actions arrays.
	 * @param editor the editor the "Add" actions of the item types work on
	 */
	public ImageViewTreeProvider(SystemBuilderEditor editor) {
		super();
				
		item_types[0] = ItemType.BINARIES;
		item_pictures[0] = "binary";
		actions[0] = new ActionNewBinary();
		actions[0].setActiveEditor(editor);
		
		item_types[1] = ItemType.SOLIBS;
		item_pictures[1] = "shlib";
		actions[1] = new ActionNewShlib();
		actions[1].setActiveEditor(editor);
		
		item_types[2] = ItemType.SYMLINKS;
		item_pictures[2] = "symlink";
		actions[2] = new ActionNewSymlink();
		actions[2].setActiveEditor(editor);
		
		item_types[3] = ItemType.DLLS;
		item_pictures[3] = "dll";
		actions[3] = new ActionNewDll();
		actions[3].setActiveEditor(editor);
		
		item_types[4] = ItemType.OTHERS;
		item_pictures[4] = "file";
		actions[4] = new ActionNewFile();
		actions[4].setActiveEditor(editor);

		// Plain and inline files share the "Other Files" group. getItemTypes merges them into one
		// node that holds both actions and uses the "file" icon of the first.
		item_types[5] = ItemType.OTHERS;
		item_pictures[5] = "inline";
		actions[5] = new ActionNewInlineFile();
		actions[5].setActiveEditor(editor);
		
		item_types[6] = ItemType.DIRS;
		item_pictures[6] = "directory";
		actions[6] = new ActionNewDirectory();
		actions[6].setActiveEditor(editor);
		
		
		for (int i = 0; i < actions.length; i++) {
			// Runs once per provider, e.g. an action text "X" becomes "Add X".
			actions[i].setText(new StringBuffer("Add ").append(actions[i].getText()).toString());
		}
		
	}
	
	/**
	 * Returns a list of root level children with respect to the given image
	 * in the format of an array of ItemType objects.  Types sharing a name
	 * are merged into one ItemType holding all their actions.
	 * @param image_name the name of the image whose types should be found
	 * @return an array of ItemType objects, whose values can be the static
	 * item types mentioned in the ItemType class.
	 */
	protected ItemType[] getItemTypes(String image_name)
	{
		// Groups are built once per image name and then cached, so later calls return the same
		// node objects. The cache is never cleared while the provider lives.
		if (mTypes == null) mTypes = new HashMap();
		
		ItemType[] types = (ItemType[])mTypes.get(image_name);
		if (types == null) {
			List aTypes = new ArrayList();
	
			for (int i = 0; i < item_types.length; i++) {
				ItemType type = null;
				for (Iterator j = aTypes.iterator(); j.hasNext();) {
					ItemType collectedType = (ItemType)j.next();
					// A type whose name was already collected only adds its action to the existing
					// group.
					if (collectedType.getItemType().equals(item_types[i])) {
						type = collectedType;
						type.addAction(actions[i]);
						break;
					}
				}
				if (type != null) continue;
				aTypes.add(new ItemType(item_types[i], image_name, item_pictures[i], actions[i]));
			}
			
			types = (ItemType[])aTypes.toArray(new ItemType[aTypes.size()]);
			mTypes.put(image_name, types);
		}
		return types;
	}
	
	/**
	 * Gets the list of the direct children according to a given type
	 * @param type	the item type whose items are wanted
	 */
	private IBuilderItem[] getChildrenByItemType(ItemType type)
	{
		IBuilderItem[] kids = (IBuilderItem[])null;
		if (type.name.compareTo(ItemType.BINARIES) == 0) {
			kids = model.getItems("binary", type.image_name);
		} else if (type.name.compareTo(ItemType.SOLIBS) == 0) {
			kids = model.getItems("shlib", type.image_name);
		} else if (type.name.compareTo(ItemType.SYMLINKS) == 0) {
			kids = model.getItems("symlink", type.image_name);
		} else if (type.name.compareTo(ItemType.DLLS) == 0) {
			kids = model.getItems("dll", type.image_name);
		} else if (type.name.compareTo(ItemType.OTHERS) == 0) {
			kids = model.getItems("file", type.image_name);
		} else if (type.name.compareTo(ItemType.DIRS) == 0) {				
			kids = model.getItems("directory", type.image_name);
		}
		// Every group built by getItemTypes has one of the six names, so kids is null only for
		// other ItemType objects.
		if (kids != null)
			Arrays.sort(kids);
		return kids;
	}

	public Object[] getChildren(Object element) {
		Object[] objects = (Object[])null;
		if (element instanceof IBuilderImage) {
			objects = getItemTypes(((IBuilderImage)element).getName());
		} else if (element instanceof ItemType) {
			ItemType type = (ItemType)element;
			objects = getChildrenByItemType(type);
		}
		return objects;
	}
	


	/**
	 * Get the parent of the given entry item (or subtype) or an image
	 * @param element an object of type IBuilderItem, ItemType or IBuilderImage
	 */
	public Object getParent(Object element) {
		if (element instanceof IBuilderItem) {
			// search the item types of the item's image for the one
			// that lists this item
			IBuilderItem item = (IBuilderItem)element;
			// Linear search that queries the model once per group of the item's image.
			ItemType[] itemTypes = getItemTypes(item.getImage());
			for (int i = 0; i < itemTypes.length; i++) {
				IBuilderItem[] items = getChildrenByItemType(itemTypes[i]);
				for (int j = 0; j < items.length; j++) {
					if (items[j].equals(item)) return itemTypes[i];
				}
			}
			return null;
		}
		else if (element instanceof ItemType) {
			// if the thing we are trying to find is an ItemType then
			// we should return the image which owns the ItemType
			ItemType it = (ItemType)element;
			// The parent of a group is its image, looked up by name.
			return model.getImage(it.getImageName());
		} else if (element instanceof IBuilderImage) {
			return model;
		} 
		return null;
	}
	
	public boolean hasChildren(Object element) {
		// If the current selected element is a ItemType then we only have
		// children if the item list with in this ItemType is not-null and greater than 0
		if (element instanceof ItemType) {
			Object[] children = getChildrenByItemType((ItemType)element);
			if ((children == null) || (children.length <= 0)) return false;
			return true;
		}
		else if (element instanceof IBuilderImage) {
			// Images always report children, because each one gets the fixed set of groups.
			return true;
		}
		return false;
	}
	
	public Object[] getElements(Object element) {
		return (Object[])model.getImages();
	}
	
	public void dispose() {
		// Nothing to do
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof IBuilderModel) {
			// Any other input clears the model.
			model = (IBuilderModel)newInput;
		} else {
			model = null;
		}
	}
}
