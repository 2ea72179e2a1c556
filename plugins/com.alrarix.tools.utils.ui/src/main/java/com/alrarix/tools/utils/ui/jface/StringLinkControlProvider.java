package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * This class will create a link control from the given string.
 */
public class StringLinkControlProvider implements IControlProvider<String, Link>{
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static StringLinkControlProvider instance;

    /**
     * Return a StringLinkControlProvider
     *
     * @return StringLinkControlProvider
     */
    public static StringLinkControlProvider getInstance() {
        if (instance == null) {
            instance = new StringLinkControlProvider();
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.utils.ui.jface.IControlProvider#createControl(org.eclipse.swt.widgets.Composite, java.lang.Object)
     */
    @Override
    public Link createControl(Composite parent, String str) {
        // Link parses the text for anchor tags, so markup in the string becomes clickable.
        Link link = new Link(parent, SWT.NONE);
        updateControl(link, str);
        return link;
    }

    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.utils.ui.jface.IControlProvider#updateControl(org.eclipse.swt.widgets.Control, java.lang.Object)
     */
    @Override
    public void updateControl(Link link, String str) {
        // SWT rejects null text, so str must not be null. Replacing the text also replaces any
        // links it contained.
        link.setText(str);
    }

}
