/*
 * Supplies the dialog for editing an Atom feature. For the search feature it opens a
 * SearchPathsEditorDialog seeded with the atom's current search paths. Every other feature falls
 * back to the default EMF feature editor dialog inherited from the base provider.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.SearchPathsEditorDialog;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;

class AtomFeatureEditorDialogProvider extends IFeatureEditorDialogProvider.Impl {

    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.ide.systembuilder.internal.ui.provider.IFeatureEditorDialogProvider.Impl#openDialog(org.eclipse.swt.widgets.Shell, org.eclipse.jface.viewers.ILabelProvider, org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EStructuralFeature, java.lang.String, java.util.List)
     */
    @Override
    public List<?> openDialog(Shell shell, ILabelProvider labelProvider, EObject dialogData, EStructuralFeature feature, String elementName,
        List<?> valueData) {

        List<?> result;

        // This is an identity comparison against the package literal, so every other feature,
        // including other Atom features, takes the inherited path.
        if (feature == SystemPackage.Literals.ATOM__SEARCH) {

            SearchPathsEditorDialog dlg = new SearchPathsEditorDialog(shell);
            dlg.setBlockOnOpen(true);
            // The cast relies on dialogData being an Atom whenever the search feature is edited.
            dlg.setSearchPaths(((Atom)dialogData).getSearch());
    
            // A cancelled dialog yields null, which reports cancellation the same way the
            // inherited provider does.
            result = dlg.open() == Dialog.OK ? dlg.getSearchPaths() : null;
        } else {
            result = super.openDialog(shell, labelProvider, dialogData, feature, elementName, valueData);
        }
        return result;
    }

}
