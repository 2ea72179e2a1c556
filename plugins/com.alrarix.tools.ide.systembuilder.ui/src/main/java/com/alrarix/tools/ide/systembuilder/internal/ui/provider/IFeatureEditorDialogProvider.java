package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Facility to obtain values for a feature of a given object through a dialog. The class is
 * declared as adapter so that an implementation can be registered for a specific model type.
 * 
 */
public interface IFeatureEditorDialogProvider {

    /**
     * Opens a dialog to edit the values of a feature.
     * 
     * @param shell
     * @param labelProvider
     * @param dialogData
     *            feature owner
     * @param feature
     *            feature to edit
     * @param elementName
     *            display name of the feature
     * @param valueData
     *            values to choose from
     * @return the new values, or <code>null</code> when the user cancels the dialog.
     */
    List<?> openDialog(Shell shell, ILabelProvider labelProvider, EObject dialogData, EStructuralFeature feature, String elementName, List<?> valueData);

    /**
     * Shows default EMF feature editor dialog for a feature
     */
    public static class Impl extends AdapterImpl implements IFeatureEditorDialogProvider {
        public List<?> openDialog(Shell shell, ILabelProvider labelProvider, EObject dialogData, EStructuralFeature feature, String elementName,
            List<?> valueData) {
            // The unchecked cast hands valueData to the EMF dialog as is.
            FeatureEditorDialog dlg = new FeatureEditorDialog(shell, labelProvider, dialogData, feature, elementName, (List<Object>)valueData);
            // Blocking makes open() return only once the dialog has closed, so the result is read
            // after the user finishes.
            dlg.setBlockOnOpen(true);

            // A cancelled dialog yields null. Otherwise the dialog's result list is returned.
            return dlg.open() == Dialog.OK ? dlg.getResult() : null;
        }
    }
}
