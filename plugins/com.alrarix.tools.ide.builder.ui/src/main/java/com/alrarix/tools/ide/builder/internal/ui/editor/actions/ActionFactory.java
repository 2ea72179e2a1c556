/*
 * Creates the fixed set of add actions for the Add Item submenu, each bound to the given editor.
 * Each call builds new instances. The array order is binary, shared library, DLL, symlink, file,
 * inline file, directory, and TreeMenuManager adds the actions to the menu in that order.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import java.util.Vector;

import org.eclipse.ui.IEditorPart;

public class ActionFactory {
	private ActionFactory() {
	}
	public static IEditorAction[] createItemActionSet(IEditorPart editor){
		Vector list=new Vector();
		IEditorAction action;
		action=new ActionNewBinary();
		action.setActiveEditor(editor);
		list.add(action);
		action=new ActionNewShlib();
		action.setActiveEditor(editor);
		list.add(action);
		action=new ActionNewDll();
		action.setActiveEditor(editor);
		list.add(action);
		action=new ActionNewSymlink();
		action.setActiveEditor(editor);
		list.add(action);
		action=new ActionNewFile();
		action.setActiveEditor(editor);
		list.add(action);
		action=new ActionNewInlineFile();
		action.setActiveEditor(editor);
		list.add(action);
		action = new ActionNewDirectory();
		action.setActiveEditor(editor);
		list.add(action);
		
		// toArray with a zero-length typed array returns an IEditorAction array of exactly the
		// seven actions.
		return (IEditorAction[])list.toArray(new IEditorAction[0]);
	}
}
