/*
 * Labels PlatformSpec elements in JFace viewers with the OS and CPU display names, plus the build
 * variant in parentheses when there is one. Any other element falls back to the default
 * LabelProvider text.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui;

import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.PlatformSpec;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;

public class PlatformSpecLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (!(element instanceof PlatformSpec)) {
            return super.getText(element);
        }
        PlatformSpec platform = (PlatformSpec) element;
        // A null variant or a blank build variant drops the parentheses. With names A and B and
        // variant g the label is "A B (g)"; otherwise it is "A B".
        if (platform.variant() == null || StringUtil.isBlank(platform.variant().buildVariant())) {
            return NLS.bind("{0} {1}", platform.os().displayName(), platform.cpuVariant().displayName());
        }        
        return NLS.bind("{0} {1} ({2})", new String[] { 
                        platform.os().displayName(), 
                        platform.cpuVariant().displayName(),
                        platform.variant().buildVariant() });
    }

}
