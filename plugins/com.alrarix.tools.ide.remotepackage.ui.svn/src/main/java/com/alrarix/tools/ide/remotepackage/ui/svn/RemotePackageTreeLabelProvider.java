/*
 * Supplies column text for a tree of remote categories and packages and no images. A category
 * shows its name in column 0 only, and a package shows its name, target OS, maturity and version
 * in columns 0 to 3.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import com.alrarix.tools.ide.remotepackage.core.model.RemoteCategory;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackage;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RemotePackageTreeLabelProvider extends LabelProvider implements
        ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof RemoteCategory && columnIndex == 0) {
            return ((RemoteCategory)element).getName();
        }
        if (element instanceof RemotePackage) {
            RemotePackage rp = (RemotePackage)element;
            switch(columnIndex) {
            case 0: return rp.getName();
            case 1: return rp.getTargetOS();
            case 2: return rp.getMaturity();
            case 3: return rp.getVersion();
            }
        }
        // Reached for other element types, for category columns other than 0 and for package
        // columns above 3, so those cells get no text.
        return null;
    }

}
