/*
 * Editor input that opens an extracted BAR entry by its URI, while taking its name, tooltip and
 * image from the navigator node. exists turns false once the URI no longer points to a present
 * local file, for instance after the cache purges it. The null persistable keeps the input out of
 * saved workbench state.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IURIEditorInput;

class BAREntryEditorInput extends PlatformObject implements IURIEditorInput {

    private final BAREntry barEntry;
    private final URI uri;

    public BAREntryEditorInput(BAREntry barEntry, URI uri) {
        this.barEntry = barEntry;
        this.uri = uri;
    }

    public boolean exists() {
        File file = URIUtil.toFile(uri);
        if(file == null || !file.exists())
            return false;
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return BARFilesLabelProvider.getImageDescriptor(barEntry.getIcon());
    }

    public String getName() {
        return barEntry.getLabel();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return barEntry.getDetail();
    }

    public URI getURI() {
        return uri;
    }

}
