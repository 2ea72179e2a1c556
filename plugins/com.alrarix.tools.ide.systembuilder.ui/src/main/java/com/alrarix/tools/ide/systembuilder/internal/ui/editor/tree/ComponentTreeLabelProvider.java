/*
 * Labels the buckets of the component tree with a fixed text and icon per bucket and leaves every
 * other object to the EMF adapter factory. A small LabelProvider is made for each bucket on first
 * use and kept in the labels cache. Each one owns an SWT image, so every one is also recorded in
 * created and disposed together with this provider.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree;

import com.google.common.base.Function;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.utils.collect.Cache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

public class ComponentTreeLabelProvider
    extends AdapterFactoryLabelProvider
{

    /**
     * Every inner provider created for the cache, so they can be disposed with this provider.
     */
    private final List<ILabelProvider> created = new ArrayList<ILabelProvider>();

    private Cache<ComponentTreeContentProvider.Bucket, ILabelProvider> labels = Cache.strong( new Function<ComponentTreeContentProvider.Bucket, ILabelProvider>()
    {

        @Override
        public ILabelProvider apply( final ComponentTreeContentProvider.Bucket from )
        {
            final Image image = from.getParent();
            final EStructuralFeature feature = from.getFeature();
            // The image's item provider adapter is cast to ResourceLocator to read its localized
            // strings; the key is built from the bucket feature's name.
            final IItemPropertySource source = (IItemPropertySource) getAdapterFactory().adapt( image,
                IItemPropertySource.class );
            final String text = ( (ResourceLocator) source ).getString( String.format(
                "_UI_Image_%s_feature", feature.getName() ) );
            final ImageDescriptor imageDesc = Images.getFileType( feature );
            // The icon is created once per bucket and shared by all later calls; it is released
            // only through the inner provider's dispose.
            final org.eclipse.swt.graphics.Image icon = imageDesc.createImage();
            final ILabelProvider provider = new LabelProvider()
            {
                @Override
                public String getText( Object element )
                {
                    return text;
                }

                @Override
                public org.eclipse.swt.graphics.Image getImage( Object element )
                {
                    return icon;
                }

                @Override
                public void dispose()
                {
                    // SWT images hold native resources, so the icon is destroyed through the
                    // descriptor that created it.
                    imageDesc.destroyResource( icon );
                    super.dispose();
                }
            };
            created.add( provider );
            return provider;
        }
    } );

    public ComponentTreeLabelProvider( AdapterFactory adapterFactory )
    {
        super( adapterFactory );
    }

    @Override
    public void dispose()
    {
        // Disposes each inner provider, which frees its icon, then clears the list so a second
        // dispose does not repeat that work.
        for ( ILabelProvider provider : created )
        {
            provider.dispose();
        }
        created.clear();
        super.dispose();
    }

    @Override
    public String getText( Object object )
    {
        // A bucket gets its cached provider's text; the bucket is passed along, but the inner
        // provider ignores it.
        return object instanceof ComponentTreeContentProvider.Bucket ? labels.get( (ComponentTreeContentProvider.Bucket) object ).getText( object ) : super.getText( object );
    }

    @Override
    public org.eclipse.swt.graphics.Image getImage( Object object )
    {
        return object instanceof ComponentTreeContentProvider.Bucket ? labels.get( (ComponentTreeContentProvider.Bucket) object ).getImage( object ) : super.getImage( object );
    }
}
