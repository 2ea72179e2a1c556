/*
 * Presents a model's files as a directory tree built from each file's computed target path. Folder
 * nodes live in the folders cache, keyed by path. getAllFolders refills that cache lazily from the
 * model's files while folderCacheDirty is set, and notifyChanged empties it after any model
 * change. inputChanged stores the model and creates the root folder, which stands for the image
 * and stays in the cache so parent chains end there. Folders find their subfolders and files by
 * scanning rather than by stored child lists.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.edit.util.ElementWrapper;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;
import com.alrarix.tools.utils.collect.Cache;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FileSystemContentProvider
    extends AdapterFactoryContentProvider
{

    /**
     * A directory node. path is its location and parent its enclosing folder. element is the atom
     * that stands for it: the image for root, a directory File otherwise, or null for a folder
     * implied only by file paths.
     */
    class Folder
        implements IAdaptable, ElementWrapper
    {
        private Path path;
        private Folder parent;
        private Atom element;

        Folder( Folder parent, Path path )
        {
            this.parent = parent;
            this.path = path;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getAdapter( Class adapter )
        {
            // isInstance is false for null, so a folder without an element adapts to nothing.
            if ( adapter.isInstance( element ) ) {
                return element;
            }
            return null;
        }

        @Override
        public EObject getEObject()
        {
            return element;
        }

        Path getPath()
        {
            return path;
        }

        Folder getParent()
        {
            return parent;
        }

        Iterable<Folder> getNestedFolders()
        {
            // Scans every folder for those whose parent is this one; getAllFolders first rebuilds
            // the cache if it is dirty.
            return Iterables.filter( FileSystemContentProvider.this.getAllFolders(), new Predicate<Folder>()
            {
                @Override
                public boolean apply( Folder input )
                {
                    if ( input.getParent() == Folder.this ) {
                        return true;
                    }
                    return false;
                }

            } );
        }

        Object[] getChildren()
        {
            return Iterables.toArray( Iterables.concat( getNestedFolders(), getFiles() ), Object.class );
        }

        Iterable<File> getFiles()
        {
            return Iterables.filter( Iterables.filter( model.getElement(), File.class ), new Predicate<File>()
            {
                @Override
                public boolean apply( File input )
                {
                    Path inputPath = FileSystemContentProvider.this.getPath( input );
                    // Directory files appear as folders, so only non-directories are listed, each
                    // under the folder matching its path's parent.
                    if ( notDirectory.apply( input ) && path.equals( inputPath.parent() ) ) {
                        return true;
                    }
                    return false;
                }

            } );
        }

        boolean hasChildren()
        {
            if ( Iterables.isEmpty( getNestedFolders() ) && Iterables.isEmpty( getFiles() ) ) {
                return false;
            }
            else {
                return true;
            }
        }

        Atom getElement()
        {
            return element;
        }

        void setElement( Atom element )
        {
            this.element = element;
        }

        @Override
        public String toString()
        {
            return new StringBuilder( "Folder(" ).append( path ).append( ")" ).toString();
        }

    }

    /**
     * A file counts as a directory if either its source path or its target path is one;
     * notDirectory requires both to be non-directories.
     */
    private final Predicate<File> isDirectory = Predicates.or( ASTPredicates.sourcePathIsDirectory(),
        ASTPredicates.targetPathIsDirectory() );

    private final Predicate<File> notDirectory = Predicates.and( ASTPredicates.sourcePathIsNotDirectory(),
        ASTPredicates.targetPathIsNotDirectory() );

    private Cache<Path, Folder> folders = Cache.strong( new Function<Path, Folder>()
    {
        @Override
        public Folder apply( Path from )
        {
            // Creating a folder looks up its parent path through this same cache, so the whole
            // ancestor chain is created; the recursion stops at a path already cached, such as the
            // root.
            return new Folder( folders.get( from.parent() ), from );
        }
    } );

    /**
     * Set whenever the folders cache has been emptied; getAllFolders refills the cache on its next
     * call.
     */
    private boolean folderCacheDirty = true;
    private SystemModel model;
    private Folder root;

    public FileSystemContentProvider( AdapterFactory adapterFactory )
    {
        super( adapterFactory );
    }

    SystemModel getModel()
    {
        return model;
    }

    @Override
    public Object[] getChildren( Object object )
    {
        if ( object instanceof Image ) {
            // The image's node is the root folder, so the image's children are the root's.
            return root.getChildren();
        }
        else if ( object instanceof Folder ) {
            final Folder folder = (Folder) object;
            return folder.getChildren();
        }
        else if ( object instanceof File ) {
            return new Object[] {};
        }
        return super.getChildren( object );
    }

    @Override
    public Object[] getElements( Object object )
    {
        if ( object instanceof SystemModel ) {
            // A model input shows only the root folder, which stands for the image.
            return new Object[] { root };
        }
        return super.getElements( object );
    }

    @Override
    public boolean hasChildren( Object object )
    {
        boolean result;
        if ( object instanceof Folder ) {
            result = ( (Folder) object ).hasChildren();
        }
        else if ( object instanceof SystemModel ) {
            final SystemModel model = (SystemModel) object;
            result = model.getImage() != null;
        }
        else {
            // Objects other than folders and the model, such as files, have no children in this
            // tree.
            result = false;
        }
        return result;
    }

    @Override
    public Object getParent( Object element )
    {
        Object result;
        if ( element == root ) {
            // inputChanged sets the root's element to the image, so the image's model is the
            // root's parent.
            result = ( (Image) root.getElement() ).getModel();
        }
        else if ( element instanceof Folder ) {
            result = ( (Folder) element ).getParent();
        }
        else if ( element instanceof File ) {
            // The path cache creates a missing folder on lookup, so every file gets a folder as
            // its parent.
            result = folders.get( getPath( (File) element ).parent() );
        }
        else {
            result = super.getParent( element );
        }
        return result;
    }

    @Override
    public void dispose()
    {
        folders.clear();
        super.dispose();
    }

    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
        if ( oldInput != newInput ) {
            folders.clear();
            folderCacheDirty = true;
            // The cast requires the viewer input to be a SystemModel or null.
            model = (SystemModel) newInput;
            if ( model != null ) {
                root = new Folder( null, Path.TARGET_ROOT );
                root.setElement( model.getImage() );
                // The root is cached so that folder lookups stop at it rather than creating a
                // second root.
                folders.put( root.getPath(), root );
            }
        }
        super.inputChanged( viewer, oldInput, newInput );
    }

    Iterable<Folder> getAllFolders()
    {
        if ( folderCacheDirty ) {
            // Cleared first, so the fill below runs only once until the next change marks the
            // cache dirty again.
            folderCacheDirty = false;
            /*
             * Pre-fill out the folder map.
             */
            Iterable<?> forceCache
            = Iterables.transform(
                Sets.newHashSet(
                    Iterables.transform(
                        Iterables.filter( model.getElement(), File.class ),
                        new Function<File, Path>() {

                            @Override
                            public Path apply( File from )
                            {
                                Path result = getPath( from );
                                // A directory file makes its own folder and becomes that folder's
                                // element; any other file contributes only its parent directory,
                                // so every folder that holds a file exists.
                                if ( isDirectory.apply( from ) ) {
                                    folders.get( result).setElement( from );
                                }
                                else {
                                    result = result.parent();
                                }
                                return result;
                            }

                        } ) ),
                        new Function<Path, Folder>() {

                            @Override
                            public Folder apply( Path from )
                            {
                                // Collecting the paths in a HashSet first runs the path function
                                // once per file and drops duplicate paths; this lookup then
                                // creates any missing folder together with its ancestors.
                                return folders.get( from );
                            }} );

            /*
             * Iterate the lazy view so that the folder cache is filled now.
             */
            Iterables.size( forceCache );
        }
        // Includes every folder the cache holds, ancestors included, not only the folders named by
        // files.
        return folders.values();
    }

    @Override
    public void notifyChanged( Notification notification )
    {
        // Any model change forces the folders to be rebuilt on next use. The notification is
        // passed to the superclass.
        folderCacheDirty = true;
        // The root is put back so it stays the single top folder after the rest of the cache is
        // dropped.
        folders.clear();
        if ( root != null ) {
            folders.put( root.getPath(), root );
        }
        super.notifyChanged( notification );
    }

    Path getPrefix( File file )
    {
        return DefaultAttributeAnalyzer.getInstance( model).getPrefix( file );
    }

    Path getPath( File file )
    {
        // The target path wins. Without one, the file's prefix from DefaultAttributeAnalyzer is
        // the path; a relative target is resolved against that prefix made into a directory, so
        // every file yields a full path.
        Path result = file.getTargetPath();
        if ( result == null ) {
            result = getPrefix( file );
        }
        else {
            if ( !result.isAbsolute() ) {
                result = getPrefix( file ).makeDirectory().resolve( result );
            }
        }
        return result;
    }
}
