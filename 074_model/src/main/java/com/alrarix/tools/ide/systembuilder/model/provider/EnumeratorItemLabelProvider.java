/*
 * Supplies labels for IEnumerator values, with text from displayName and no image; getText casts
 * its argument, so a non-IEnumerator object throws ClassCastException.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import com.alrarix.tools.utils.IEnumerator;

import org.eclipse.emf.edit.provider.IItemLabelProvider;

public class EnumeratorItemLabelProvider implements IItemLabelProvider {

    public static final EnumeratorItemLabelProvider INSTANCE = new EnumeratorItemLabelProvider();

    public Object getImage(Object object) {
        return null;
    }

    public String getText(Object object) {
        return ((IEnumerator)object).displayName();
    }
}
