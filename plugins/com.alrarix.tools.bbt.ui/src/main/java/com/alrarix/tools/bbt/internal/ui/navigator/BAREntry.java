/*
 * Navigator node for a file inside a BAR archive, identified by its path within the archive and
 * linked to its parent node. The label is the last segment of the path, and the node never has
 * children.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class BAREntry implements IBBTNavigatorElement {

    private final IBBTNavigatorElement parent;
    private final IPath path;
    private String detail;

    public BAREntry(IBBTNavigatorElement parent, IPath path) {
        this.parent = parent;
        this.path = path;
    }

    public Kind kind() {
        return Kind.FILE_ENTRY;
    }

    public IPath getPath() {
        return path;
    }

    public String getLabel() {
        return path.lastSegment();
    }

    public String getQualifier() {
        return null;
    }

    public String getDetail() {
        // Computed once and cached, so later changes to the parent chain do not change the text.
        // Without an enclosing BAR node, the text is the bare path.
        if(detail == null) {
            BARFileElement barFile = getBARFile();
            if(barFile == null)
                detail = path.toString();
            else
                detail = NLS.bind(Messages.BARFileElement_detail, path, barFile.getLabel());
        }
        return detail;
    }

    public Object getIcon() {
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
    }

    /**
     * Walks up the parents until it reaches the first node of kind BAR. It returns null if it
     * reaches the top or a parent that is not a navigator element.
     */
    public BARFileElement getBARFile() {
        IBBTNavigatorElement parent = (IBBTNavigatorElement)getParent();
        while(parent != null && parent.kind() != Kind.BAR) {
            Object next = parent.getParent();
            parent = next instanceof IBBTNavigatorElement ? (IBBTNavigatorElement)next : null;
        }
        return (BARFileElement)parent;
    }

    public Object getParent() {
        return parent;
    }

    public Object[] getChildren() {
        return BARFilesContentProvider.NOTHING;
    }

    public boolean hasChildren() {
        return false;
    }

}
