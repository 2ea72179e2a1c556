/*
 * Hosts pluggable inspector pages as tabs and feeds each page the workbench file the user selects.
 * The constructor creates one page for each configuration element contributed to an extension
 * point. createPartControl then builds one bottom-aligned tab per page, stores the page on its tab
 * under the key "page", makes the first page current and registers for tab and workbench selection
 * events. Each selection is reduced to a single file resource or null, which every page receives
 * and the part name shows. dispose unregisters the workbench listener and disposes every page.
 */
package com.alrarix.tools.ide.builder.internal.ui.views;

import com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class BinaryInspectorView extends ViewPart 
								implements ISelectionListener, SelectionListener {
	
	CTabFolder				tabFolder;
	/**
	 * Starts as an empty array, so a missing extension point or no contributions leaves zero pages
	 * and zero tabs rather than null.
	 */
	IBinaryInspectorPage[]	pages = new IBinaryInspectorPage[0];
	CTabItem[]				tabs = new CTabItem[0];
	/**
	 * Stays null until createPartControl makes the first tab current, which happens only when at
	 * least one page exists.
	 */
	CTabItem				currentTab = null;
	
	protected void setCurrentTab( CTabItem tab ) {
		// The old page is told it is no longer current before the new one is activated, so the two
		// are never both flagged current; each page is found through the "page" data set in
		// createPartControl.
		if(currentTab != null) {
			((IBinaryInspectorPage)currentTab.getData( "page" )).currentPage( false );
		}
		currentTab = tab;
		((IBinaryInspectorPage)currentTab.getData( "page" )).currentPage( true );
	}
	
	public BinaryInspectorView() {
		IExtensionPoint expnt = Platform.getExtensionRegistry()
									.getExtensionPoint( "com.alrarix.tools.ide.builder.ui.BinaryInspectorPage" );
		if( expnt != null ) {
			IExtension extensions[] = expnt.getExtensions();
			Vector v = new Vector(16);

			for( int i = 0; i < extensions.length; i++ ) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for(int j = 0; j < elements.length; j++ ) {
					try {
						// The "class" attribute names the page implementation; an element that
						// fails to load is skipped so the remaining pages still appear.
						IBinaryInspectorPage proto = (IBinaryInspectorPage) elements[j].createExecutableExtension( "class" );
						v.add( proto );
					}
					catch( CoreException e ) {
						// silently ignore bad handlers
					}
				}
			}
			pages = (IBinaryInspectorPage[])v.toArray( new IBinaryInspectorPage[0] );
		}
	}
	
	
	public void createPartControl(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));	
		tabs = new CTabItem[pages.length];
		for(int i = 0; i < pages.length; i++) {
			tabs[i] = new CTabItem(tabFolder, SWT.NONE);
			tabs[i].setText(pages[i].getPageName());
			// This tab-to-page link is what setCurrentTab relies on when widgetSelected switches
			// tabs.
			tabs[i].setData("page", pages[i]);
			tabs[i].setControl(pages[i].createControl(tabFolder));
		}
		if(pages.length > 0) {
			setCurrentTab(tabs[0]);
			tabFolder.setSelection(currentTab);
		}
		tabFolder.addSelectionListener(this);
		// Listening on the whole workbench page means selections in any view drive the inspector;
		// dispose removes this listener again.
		getSite().getPage().addSelectionListener(this);
	}

	public void setFocus() {
		tabFolder.setFocus();
	}

	/**
	 * Both classes are resolved by name on first use and cached across all instances; a failed
	 * lookup surfaces as NoClassDefFoundError.
	 */
	static Class itemResourceClass;
	static Class resourceClass;
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection sselection = (IStructuredSelection)selection;
		Object selected = sselection.getFirstElement();

		IResource selectedResource = null;
		if(selected instanceof IResource) {
			selectedResource = (IResource) selected;			
		}
		else if(selected instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) selected;
			Class c = itemResourceClass;
			if(c == null) {
				try {
					c = Class.forName( "com.alrarix.tools.ide.builder.internal.core.items.ItemResource" );
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				itemResourceClass = c;
			}
			selectedResource = (IResource) adaptable.getAdapter(c);
			if(selectedResource == null) {
				IAdaptable adaptable1 = (IAdaptable)selected;
				Class c1 = resourceClass;
				if(c1 == null) {
					try {
						c1 = Class.forName( "org.eclipse.core.resources.IResource" );
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					resourceClass = c1;
				}
				selectedResource = (IResource) adaptable1.getAdapter(c1);				
			}
		}
		
		// Only files pass through; folders, projects and elements that adapt to nothing become
		// null, which clears every page. A file whose raw location is /dev/null or C: is also
		// turned into null.
		if(selectedResource instanceof IFile) {
			// throw away results for a couple of different reasons
			// 1. /dev/xx will unilaterally fail and if it blocks
			//		it can block the UI event thread forever
			// 2. X: types are Windows drive devices
			//		and not actual paths, skip attempting to open those.
			String location = selectedResource.getRawLocation().toString();
			if(location.equals("/dev") || location.startsWith("/dev/") || location.endsWith(":")) {
				selectedResource = null;
			}
		}
		else {
			selectedResource = null;
		}

		for(int i = 0; i < pages.length; i++) {
			pages[i].setInput( selectedResource );
		}
		// The title shows the resolved location, or the placeholder when no usable file is
		// selected.
		String extra = "<none>";
		if(selectedResource != null) { 
			extra  = selectedResource.getLocation().toString();
		}
		setPartName(
		 new StringBuffer("QNX Binary Inspector - ").append(extra).toString() );
	}

	public void widgetDefaultSelected(SelectionEvent e) { }

	public void widgetSelected(SelectionEvent e) {
		// Only selection changes in this view's own tab folder change the current page.
		if(e.widget == tabFolder) {
			setCurrentTab(tabFolder.getSelection());			
		}
	}
	
	public void dispose() {
		// Undoes the registration made in createPartControl before the pages are disposed.
		getSite().getPage().removeSelectionListener(this);
		for(int i = 0; i < pages.length; i++) {
			pages[i].dispose();
		}
		super.dispose();
	}

}
