package com.alrarix.tools.ide.fsys.edit;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysInputStream;
import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Adapts an IFsysResource to IStorage so the editor framework can read its contents.
 */
public class FsysStorage implements IStorage {

    private IFsysResource   resource;
    private FsysInputStream inputStream;

    public FsysStorage( IFsysResource resource ) {
        this.resource = resource;

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.IStorage#getContents()
     */
    public InputStream getContents() throws CoreException {
        // A fresh stream is opened on every call, so each caller reads the contents from the
        // start. Non-file resources, or a failed open, yield null after the
        // error is logged.
        this.inputStream = null;
        if ( this.inputStream == null ) {
            if ( resource instanceof FsysFileResource ) {
                try {
                    this.inputStream = new FsysInputStream( (FsysFileResource)resource, 1024 );

                } catch ( IOException e ) {
                    FsysPlugin.log( e );
                }
            }
        }

        return this.inputStream;
    }

    /**
     * @return Returns the resource.
     */
    public IFsysResource getResource() {
        return resource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.IStorage#getFullPath()
     */
    public IPath getFullPath() {

        // Target files have no workspace path.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.IStorage#getName()
     */
    public String getName() {

        return this.resource.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.IStorage#isReadOnly()
     */
    public boolean isReadOnly() {

        // Always reported writable; saving goes through FsysDocumentProvider.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter( Class adapter ) {

        return null;
    }

}
