package com.alrarix.tools.utils.ui.views;

import com.alrarix.tools.utils.IEnumerator;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label Provider used for enumerator.
 * The getText of the Enumeratorlabel Provider call displayName() instead of 
 * toString(). So it is easy to have a new name in ui without impact on the
 * original String of the enumeration.   
 */
public class EnumeratorLabelProvider extends LabelProvider {
    /**
     * IEnumerator elements show displayName(). Anything else gets LabelProvider's default text.
     */
    public String getText(Object element) {
        return element instanceof IEnumerator ? ((IEnumerator) element).displayName() : super.getText(element);
    }
}
