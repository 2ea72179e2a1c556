/*
 * Forwards the workbench selection to contributors loaded from an extension point. Each selected
 * element that is, or adapts to, an IResource is passed to every contributor's checkObject. The
 * single instance loads the contributors when it is built. It then, on the UI thread, registers as
 * a window listener and wires the active window's pages, handling their current selection at once;
 * windows opened later are wired as they open.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.qde.ui.ISessionPropertyContributor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SessionPropertyManager implements ISelectionListener, IWindowListener{

	/**
	 * Static list that setup rebuilds; it stays empty when the extension point is absent.
	 */
	private static List propertyContributors;
	private static SessionPropertyManager propertyManager;
	
	private SessionPropertyManager(){
		setup();
		// Deferred with asyncExec, so window and page registration runs later on the UI thread,
		// after the constructor has returned.
		Display.getDefault().asyncExec(
                new Runnable() {
                           public void run() {
                                       PlatformUI.getWorkbench().addWindowListener( SessionPropertyManager.this );
                                       windowOpened(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                           }
                });
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static SessionPropertyManager getInstance(){
		if (propertyManager==null){
			propertyManager = new SessionPropertyManager();
		}
		return propertyManager;
	}
	
	private void setup(){
		propertyContributors = new ArrayList();
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(QdeUiPlugin.PLUGIN_ID,
		"qdeSessionPropertyContributor"); //$NON-NLS-1$

		if (extensionPoint != null) {
			IExtension extensions[] = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i]
						.getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					try {
						// Instantiates the class named by each element's "class" attribute. An
						// element that fails is printed and skipped, so the rest still load. Each
						// instance must implement ISessionPropertyContributor, or the cast in
						// selectionChanged fails.
						propertyContributors.add(configElements[j].createExecutableExtension("class"));
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Non-structured selections are ignored, and so are elements that neither are nor adapt to
		// IResource.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator i = structuredSelection.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				IResource resource = null;
				if (obj instanceof IResource) {
					resource = (IResource) obj;
				} else if (obj instanceof IAdaptable) {
					resource = (IResource) ((IAdaptable) obj).getAdapter(getResourceClass());
				}
				if (resource!=null){
					for (Iterator j = propertyContributors.iterator(); j.hasNext();) {
						ISessionPropertyContributor controller = (ISessionPropertyContributor) j.next();
						controller.checkObject( resource );
					}
				}
			}
		}
	}

	static Class resourceClass;
	/**
	 * Loads IResource by name on first use and caches it; a missing class surfaces as
	 * NoClassDefFoundError.
	 */
	private static Class getResourceClass() {
		if (resourceClass == null) {
				try {
						resourceClass = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
		}
		return resourceClass;
	}
	
	public void windowActivated( IWorkbenchWindow window ) {
		// do nothing
	}

	public void windowClosed( IWorkbenchWindow window ) {
		// do nothing
	}
	
	public void windowDeactivated( IWorkbenchWindow window ) {
		// do nothing
	}
	
	public void windowOpened( IWorkbenchWindow window ) {
		// A null window, as when none is active, is ignored. Each page gets this listener, and its
		// current selection is handled at once with a null part, so contributors see a selection
		// that existed before any change.
		if( window == null ) return;
		IWorkbenchPage[] pages = window.getPages();
		if( pages != null ) {
		      for (int i = 0; i < pages.length; i++) {
		          pages[i].addSelectionListener(this);
		          ISelection selection = pages[i].getSelection();
		          selectionChanged( null, selection );
		      }
		}
	}

}
