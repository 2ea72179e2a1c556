/*
 * Maps selected tree elements to details pages for a master-details form. getPageKey reduces a
 * selection to its underlying EObject, or to the shared BLANK_CLASS marker. getPage turns that key
 * into an EObjectDetailsPage bound to the editing domain, or into a BlankPropertiesPage.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;

public class ComponentDetailsProvider implements IDetailsPageProvider {
    public static Object BLANK_CLASS = new Object();
    
    
    private final EditingDomain domain;
    
    public ComponentDetailsProvider(EditingDomain domain) {
        this.domain = domain;
    }
    public Object getPageKey(Object object) {
        // we're probably holding on to a raw EObject... get him out of the wrapper
        object = AdapterFactoryEditingDomain.unwrap(object);
        // Example: an item wrapper around an EObject unwraps to that EObject; an IAdaptable that
        // is not an EObject is asked for an EObject adapter, and if it yields none the key becomes
        // BLANK_CLASS.
        if (!(object instanceof EObject) && (object instanceof IAdaptable)) {
            object = ((IAdaptable)object).getAdapter(EObject.class);
        }
        if (!(object instanceof EObject)) {
            object = BLANK_CLASS;
        }
        return object;
    }
    public IDetailsPage getPage(Object key) {
        // Identity comparison works because every non-EObject selection maps to the single
        // BLANK_CLASS instance; each distinct EObject is its own key.
        if (key == BLANK_CLASS) {
            return new BlankPropertiesPage();
        } else {
            return new EObjectDetailsPage(domain, (EObject)key);
        }
    }
    
}
