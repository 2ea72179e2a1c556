/*
 * Builds the drop-down menu and button behaviour of a workbench toolbar pulldown for make builds
 * of the selected resource. The menu holds the make targets of the selection's folder, an optional
 * build-debug entry, an optional compile entry for C/C++ sources, and a create-target entry.
 * Selection changes only mark the menu stale. Each call to getMenu builds the menu again, and a
 * menu listener rebuilds an open menu the next time it is shown. Pressing the button itself
 * replays whatever action was last stored with setLastAction, and the tooltip shows that action's
 * text.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.internal.ui.Messages;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.ui.actions.CreateTargetAction;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.actions.ActionDelegate;

public class BuildToolbarActionDelegate extends ActionDelegate implements IWorkbenchWindowPulldownDelegate2 {

	/**
	 * Set by selectionChanged and cleared once menuShown has rebuilt the items. It starts false
	 * because getMenu already fills the new menu from the current selection.
	 */
	protected boolean fRecreateMenu = false;
	private IWorkbenchWindow fWindow;
	private Menu fMenu;
	private IAction fAction;
	private ISelection fSelection; 
	private IAction fLastAction;
	
	public Menu getMenu(Menu parent) {
		// Each request creates a fresh menu and fills it right away. setMenu disposes the previous
		// one, so only the newest menu stays alive.
		setMenu(new Menu(parent));
		fillMenu(fMenu);
		initMenu();
		return fMenu;
	}
	
	public Menu getMenu(Control parent) {
		setMenu(new Menu(parent));
		fillMenu(fMenu);
		initMenu();
		return fMenu;
	}

	public void init(IWorkbenchWindow window) {
		setWindow(window);
	}

	public void setMenu(Menu menu) {
		if (fMenu != null)
			fMenu.dispose();
		fMenu = menu;
	}
	
	private void initMenu() {	
		fMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// Rebuilds only when the selection changed since the last fill. The old items are
				// disposed first so that fillMenu appends to an empty menu and entries are not
				// duplicated.
				if (fRecreateMenu) {
					Menu m = (Menu) e.widget;
					MenuItem[] items = m.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
					fillMenu(m);
					fRecreateMenu = false;
				}
			}
		});
	}	
	
	protected void fillMenu(Menu menu) {
		// If the selection is not structured, its first element is null or not a resource, or the
		// project has no make target builder, the method returns and the menu stays empty.
		if (getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) getSelection();
			IAdaptable element = (IAdaptable) selection.getFirstElement();
			if (element == null)
				return;
			
			IResource resource = element.getAdapter(IResource.class);
			if (resource == null)
				return;

			// Container holding the selected resource
			IContainer targetContainer = resource instanceof IContainer ? (IContainer) resource : resource.getParent();

			// Check for builder
			if (MakeCorePlugin.getDefault().getTargetManager().getTargetBuilders(targetContainer.getProject()).length == 0) {
				return;
			}

			addMakeTargetActions(menu, targetContainer);
			
			addBuildDebugAction(menu, resource.getProject());
			
			addCompileAction(menu,resource);
			
			addSeparator(menu);
	
			addToMenu(menu, new Action(Messages.getString("BuildToolbarActionDelegate.msgCreateTarget")) { //$NON-NLS-1$
				@Override
				public void run() {
					// The create-target action receives the selection stored at the time of the
					// click, not the one from when the menu was filled.
					CreateTargetAction action = new CreateTargetAction();
					action.selectionChanged(this, getSelection());
					action.run(this);
				}				
			});

		}
	}

	protected IWorkbenchWindow getWindow() {
		return fWindow;
	}
	
	private void setWindow(IWorkbenchWindow window) {
		fWindow= window;
	}
	
	private void addToMenu(Menu menu, IAction action) {
		ActionContributionItem item= new ActionContributionItem(action);
		// An index of -1 appends the item after the existing entries.
		item.fill(menu, -1);
	}	

	protected ISelection getSelection() {
		return fSelection;
	}
	
	private void setSelection(ISelection selection) {
		fSelection= selection;
	}	
	
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement requires exactly one selected element that adapts to a resource in a project
		// with a target builder. Two selected files disable the button.
		fRecreateMenu= true;
		setSelection(selection);
		action.setEnabled(enablesFor(selection));
	}
		
	private boolean enablesFor(ISelection selection) {
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1) {
			Object element= ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof IAdaptable) {
				IResource resource= ((IAdaptable)element).getAdapter(IResource.class);
				if (resource != null && MakeCorePlugin.getDefault().getTargetManager().hasTargetBuilder(resource.getProject()))
					return true;
			}
		}
		return false;	
	}
	
	private void addBuildDebugAction(Menu menu, IProject project) {
		boolean isQNXProject=false;
		try{
			// A failure to read the nature counts as the nature being absent. The entry is added
			// only when the make info reports its "debug" feature as on.
			isQNXProject = project.getNature("com.alrarix.tools.ide.qde.core.qnxnature")!=null;
		}catch(CoreException e){}
		
		if(!isQNXProject)
			return;
				
		IMakeInfo info = QNXProjectNature.getMakeInfo(project);
		if(info!=null && info.getFeatureState("debug")){
			addSeparator(menu);
			addToMenu(menu, new BuildDebugAction(this,project));
		}
	}
		
	private void addCompileAction(Menu menu,IResource resource){
		if(resource instanceof IFile){
			// The comparison is case-sensitive: "C" and "cc" match, while "CPP" and "h" do not.
			if("c".equals(((IFile)resource).getFileExtension()) ||
					"cpp".equals(((IFile)resource).getFileExtension()) ||
					"cxx".equals(((IFile)resource).getFileExtension()) ||
					"cc".equals(((IFile)resource).getFileExtension()) ||
					"C".equals(((IFile)resource).getFileExtension())){
				addSeparator(menu);
				addToMenu(menu, new CompileAction(this,(IFile)resource));
				
			}
		}
	}
	private void addMakeTargetActions(Menu menu, IContainer container) {
		// The submenu is always added, even when it is empty because there are no targets or the
		// lookup threw. Building the target actions needs getWindow, so init(IWorkbenchWindow)
		// must have run first.
		MenuManager submenu= new MenuManager(Messages.getString("BuildToolbarActionDelegate.menuLabel")); //$NON-NLS-1$
		try {
			IMakeTarget[] targets= MakeCorePlugin.getDefault().getTargetManager().getTargets(container);
			if (targets.length > 0) {
				for (int i= 0; i < targets.length; i++) {
					submenu.add(new WorkbenchMakeAction(this, targets[i], getWindow().getShell()));					
				}
			}
		} catch (CoreException e) {
		}
		submenu.fill(menu ,-1);
	}
	
	private void addSeparator(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);		
	}
	
	protected synchronized IAction getLastAction() {
		return fLastAction;
	}	

	protected synchronized void setLastAction(IAction action) {
		// Storing a new last action also updates the button tooltip to that action's text.
		fLastAction= action;
		updateTooltip();
	}	
	
	@Override
	public void run(IAction action) {
		// Does nothing until some action has been stored as the last action.
		if(getLastAction()!=null)getLastAction().run();
	}	
	
	protected IAction getAction() {
		return fAction;
	}	
	
	private void setAction(IAction action) {
		fAction= action;
	}	
	
	@Override
	public void init(IAction action) {
		super.init(action);
		setAction(action);
		updateTooltip();
	}
	
	private void updateTooltip() {
		// Uses the default message until a last action exists. It is applied only after
		// init(IAction) has stored the button action.
		String tooltip= Messages.getString("BuildToolbarActionDelegate.tooltip"); //$NON-NLS-1$
		if (getLastAction() != null)
			tooltip= getLastAction().getText();
		if (getAction() != null)
			getAction().setToolTipText(tooltip);
	}	
	
	@Override
	public void dispose() {
		super.dispose();
		// Releases the current pulldown menu together with the delegate and nulls the field, so a
		// later setMenu does not dispose it again.
		if (fMenu != null) {
			fMenu.dispose();
			fMenu= null;
		}
	}
}
