/*
 * Navigator node for a directory inside a BAR archive, shown with the shared folder image and
 * holding child nodes that classes in this package add through add. Every access to the child list
 * synchronizes on the list, so add calls do not interleave with reads. getChildren returns a new
 * array, or the shared empty NOTHING array when there are no children.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class BARDirectoryEntry extends BAREntry {

    private List<IBBTNavigatorElement> children = new ArrayList<IBBTNavigatorElement>();

    public BARDirectoryEntry(IBBTNavigatorElement parent, IPath path) {
        super(parent, path);
    }

    @Override
    public Kind kind() {
        return Kind.DIRECTORY_ENTRY;
    }

    @Override
    public Object getIcon() {
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
    }

    @Override
    public Object[] getChildren() {
        synchronized(children) {
            return children.isEmpty() ? BARFilesContentProvider.NOTHING : children.toArray(new Object[children.size()]);
        }
    }

    @Override
    public boolean hasChildren() {
        synchronized(children) {
            return !children.isEmpty();
        }
    }

    void add(IBBTNavigatorElement child) {
        synchronized(children) {
            children.add(child);
        }
    }


}
