/*
 * Names folders and files in the file-system tree by the last segment of their path, or by the
 * full path for the root. Folders get the icon of the atom they stand for, or a generic
 * target-directory icon when there is none. Other objects use the EMF adapter factory's labels.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree;

import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FileSystemLabelProvider
    extends AdapterFactoryLabelProvider
{

    public FileSystemLabelProvider( AdapterFactory adapterFactory )
    {
        super( adapterFactory );
    }

    @Override
    public String getText( Object object )
    {
        Path path = null;
        if ( object instanceof FileSystemContentProvider.Folder ) {
            path = ( (FileSystemContentProvider.Folder) object ).getPath();
        }
        else if ( object instanceof File ) {
            // A file is named from its own target path, not the prefixed path used to place it; a
            // file without a target path falls back to the adapter factory text.
            path = ( (File) object ).getTargetPath();
        }
        if ( path != null ) {
            return path.isRoot() ? path.toString() : path.lastSegment();
        }
        return super.getText( object );
    }

    @Override
    public Image getImage( Object object )
    {
        if ( object instanceof FileSystemContentProvider.Folder ) {
            final FileSystemContentProvider.Folder folder = (FileSystemContentProvider.Folder) object;
            if ( folder.getElement() != null ) {
                // The image or directory File behind the folder supplies the icon through the
                // adapter factory.
                return getImage( folder.getElement() );
            }
            else {
                return getImageFromObject( SystemBuilderEditPlugin.INSTANCE.getImage( "full/obj16/File_targetDir.gif" ) ); //$NON-NLS-1$
            }
        }
        return super.getImage( object );
    }
}
