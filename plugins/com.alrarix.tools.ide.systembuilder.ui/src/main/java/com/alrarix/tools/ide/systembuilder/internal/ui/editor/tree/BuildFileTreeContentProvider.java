/*
 * Shapes a model tree for a build-file view. The model shows its single image. The image shows its
 * leading File atoms followed by every Defaults atom, and each Defaults shows the files that
 * DefaultAttributeAnalyzer reports after it. getParent mirrors that grouping by placing a file
 * under its first applicable Defaults, so revealing an element and expanding the tree stay
 * consistent with getChildren. Any other object falls back to the EMF adapter factory.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree;

import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;

public class BuildFileTreeContentProvider extends AdapterFactoryContentProvider
{

    public BuildFileTreeContentProvider( AdapterFactory adapterFactory )
    {
        super( adapterFactory );
    }

    @Override
    public Object[] getChildren( Object object )
    {
        if ( object instanceof Image ) {
            final Image image = (Image) object;
            // Only the File atoms at the head of the atom list, as cut by Iterables2.head at the
            // Defaults type, sit directly under the image; files after a Defaults are shown under
            // that Defaults instead.
            Iterable<File> initial = Iterables.filter( Iterables2.head( image.getModel().getAtom(), Defaults.class, false ),
                    File.class );
            Iterable<Defaults> defaultses = Iterables.filter( image.getModel().getAtom(), Defaults.class );
            Iterable<Atom> result = Iterables.concat( initial, defaultses );
            // Leading files come first, then the Defaults atoms in model order; the array type
            // Atom fits both.
            return Iterables.toArray( result, Atom.class );
        }
        else if ( object instanceof Defaults ) {
            final Defaults defaults = (Defaults) object;
            return Iterables.toArray( DefaultAttributeAnalyzer.getInstance( defaults.getModel() ).getFilesAfter(
                    defaults, false ), File.class );
        }
        else if ( object instanceof File ) {
            // Files are always leaves here, whatever the adapter factory would report for them.
            return new Object[] {};
        }
        if ( object instanceof SystemModel ) {
            return new Object[] { ( (SystemModel) object ).getImage() };
        }
        return super.getChildren( object );
    }

    @Override
    public Object[] getElements( Object object )
    {
        if ( object instanceof SystemModel ) {
            return new Object[] { ( (SystemModel) object ).getImage() };
        }

        return super.getElements( object );
    }

    @Override
    public boolean hasChildren( Object object )
    {
        boolean result;
        if ( object instanceof Image ) {
            // Reported true without counting, so an image with no atoms still shows an expand
            // arrow and then an empty list.
            result = true;
        }
        else if ( object instanceof Defaults ) {
            final Defaults defaults = (Defaults) object;
            // Uses the same analyzer query as getChildren so the expand arrow matches what
            // expansion will show.
            result = !Iterables.isEmpty( DefaultAttributeAnalyzer.getInstance( defaults.getModel() ).getFilesAfter(
                    defaults, false ) );
        }
        else if ( object instanceof File ) {
            result = false;
        }
        else if ( object instanceof SystemModel ) {
            final SystemModel model = (SystemModel) object;
            result = model.getImage() != null;
        }
        else {
            result = super.hasChildren( object );
        }
        return result;
    }

    @Override
    public Object getParent( Object element )
    {
        if ( element instanceof File ) {
            /*
             * Return the applicable defaults object. If there is none, return the model's image.
             */
            final File file = (File) element;
            // Must agree with getChildren: a file listed under a Defaults needs that Defaults as
            // its parent, or the viewer cannot reveal it.
            final Defaults defaults = DefaultAttributeAnalyzer.getInstance( file.getModel() ).getFirstApplicableDefaults(
                    file );
            return defaults != null ? defaults : file.getModel() != null ? file.getModel().getImage() : null;
        }
        Object result = super.getParent( element );
        // The model node itself is not shown below the input, so an element the adapter factory
        // parents to the model is reparented to the image.
        if ( result instanceof SystemModel ) {
            result = ( (SystemModel) result ).getImage();
        }
        return result;
    }
}
