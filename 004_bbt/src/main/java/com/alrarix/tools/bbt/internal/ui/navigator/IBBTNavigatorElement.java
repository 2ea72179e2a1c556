/*
 * Contract for navigator tree nodes: a kind (single BAR or container), display texts, an icon, and
 * parent/child links.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

public interface IBBTNavigatorElement {

    public enum Kind {
        BAR,
        BAR_CONTAINER
    }

    Kind kind();

    String getLabel();

    String getQualifier();

    String getDetail();
    
    Object getIcon();

    Object getParent();

    Object[] getChildren();

    boolean hasChildren();

}
