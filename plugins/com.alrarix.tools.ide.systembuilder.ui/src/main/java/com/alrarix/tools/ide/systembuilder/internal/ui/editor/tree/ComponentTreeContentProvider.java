/*
 * Groups an image's files into buckets, one for each image reference whose type is File or a
 * subtype, and shows the model's components unwrapped. Buckets are built once per image from the
 * image's item provider and kept in imageBuckets. While they are built, each bucket is also
 * registered in bucketsByKind under a binary or type kind, so notifyChanged can map a file's kind
 * change to the buckets it leaves and enters. Both maps are dropped on dispose and whenever the
 * viewer input changes. Bucket children are read live from the image feature on each call.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.emf.edit.util.ElementWrapper;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.provider.ImageItemProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.utils.collect.Cache;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ComponentTreeContentProvider
    extends AdapterFactoryContentProvider
{
    /*
     * NOTE WRT CACHING:
     * 
     * We cache the mapping of Image->Buckets. The children below the Buckets
     * are not cached as the file list for a particular bucket can change.
     * Thus, the children for an individual bucket are computed at the point
     * that the bucket is expanded.
     */
    private Map<Image, Bucket[]> imageBuckets
        = Cache.strong( new Function<Image, Bucket[]>()
          {
            @Override
            public Bucket[] apply( Image from )
            {
                return createBuckets( from );
            }
          } );

    /**
     * Maps a kind key to its bucket and is written only as a side effect of createBuckets; until
     * an image's buckets have been built it is empty, so getBucket finds nothing.
     */
    private Map<Object, Bucket> bucketsByKind = new MapMaker().makeMap();

    /**
     * A tree node for one File-typed reference of an image; it has no model object of its own, so
     * getEObject and getParent both answer the owning image.
     */
    class Bucket
        implements ElementWrapper
    {
        private Image image;
        private EStructuralFeature feature;

        Bucket( Image image, EStructuralFeature feature )
        {
            this.image = image;
            this.feature = feature;
        }

        @Override
        public EObject getEObject()
        {
            return image;
        }

        Image getParent()
        {
            return image;
        }

        EStructuralFeature getFeature()
        {
            return feature;
        }

        @SuppressWarnings("unchecked")
        private List<Object> getValue()
        {
            // The feature is a multi-valued reference chosen by createBuckets, so eGet returns a
            // list; each call reads the current value, so added or removed files appear on the
            // next expansion.
            return (List<Object>) image.eGet( feature );
        }

        boolean hasChildren()
        {
            return !getValue().isEmpty();
        }

        Object[] getChildren()
        {
            return getValue().toArray();
        }
    }

    public ComponentTreeContentProvider( AdapterFactory adapterFactory )
    {
        super( adapterFactory );
    }

    @Override
    public Object[] getChildren( Object object )
    {
        if ( object instanceof Image ) {
            // Returns the cached array itself, so the viewer sees the same buckets on every call.
            return imageBuckets.get( (Image) object );
        }
        else if ( object instanceof Bucket ) {
            return ( (Bucket) object ).getChildren();
        }
        else if ( object instanceof File ) {
            return new Object[] {};
        }
        else if ( object instanceof SystemModel ) {
            /*
             * The unwrapped components, preceded by the image and the image
             * combination if present.
             */
            SystemModel model = (SystemModel) object;

            // Components are shown unwrapped, which is why getParent maps a Component parent back
            // to its container.
            Iterable<EObject> result = Iterables.transform(
                                            model.getComponent(),
                                            ASTFunctions.unwrapComponent() );

            if ( model.getImage() != null ) {
                // Each concat prepends, and the image combination is added last, so the order is
                // combination, image, then components.
                result = Iterables.concat(
                                            Collections.singleton( (EObject) model.getImage() ),
                                            result );
            }
            if ( model.getImageCombination() != null ) {
                result = Iterables.concat(
                                            Collections.singleton( (EObject) model.getImageCombination() ),
                                            result );
            }

            return Iterables.toArray( result, EObject.class );
        }

        return super.getChildren( object );
    }

    @Override
    public Object[] getElements( Object object )
    {
        // The input's top-level elements are exactly its children, so a model input shows the same
        // list as expanding the model.
        return getChildren( object );
    }

    @Override
    public boolean hasChildren( Object object )
    {
        boolean result;
        if ( object instanceof Image ) {
            // Answered without building buckets, which keeps this check cheap for an image that
            // has not been expanded yet.
            result = true;
        }
        else if ( object instanceof SystemModel ) {
            final SystemModel model = (SystemModel) object;
            result = model.getImage() != null || !model.getComponent().isEmpty();
        }
        else if ( object instanceof Bucket ) {
            result = ( (Bucket) object ).hasChildren();
        }
        else if ( object instanceof File ) {
            result = false;
        }
        else {
            result = super.hasChildren( object );
        }
        return result;
    }

    @Override
    public Object getParent( Object element )
    {
        Object result;
        if ( element instanceof Bucket ) {
            result = ( (Bucket) element ).getParent();
        }
        else {
            result = super.getParent( element );
            if ( result instanceof Component ) {
                // The wrapping Component is skipped because components are displayed unwrapped, so
                // its container becomes the parent.
                result = ( (Component) result ).eContainer();
            }
            else if ( result instanceof SystemModel ) {
                final Image image = ( (SystemModel) result ).getImage();
                if ( image != null ) {
                    // Files whose EMF parent is the model are shown inside a bucket, so the parent
                    // is the first bucket whose current list holds the element; if none does, the
                    // model is returned.
                    for ( final Bucket next : imageBuckets.get( image) ) {
                        if ( next.getValue().contains( element ) ) {
                            return next;
                        }
                    }
                }
            }
        }
        return result;
    }

    Bucket[] createBuckets( final Image image )
    {
        // The cast expects the factory to supply an ImageItemProvider for images; its children
        // features decide which buckets exist and in what order.
        final ImageItemProvider provider = (ImageItemProvider) adapterFactory.adapt( image, ITreeItemContentProvider.class );
        return Iterables.toArray(
                Iterables.transform(
                    Iterables.filter( provider.getChildrenFeatures( image),
                        new Predicate<EStructuralFeature>()
                        {
                            @Override
                            public boolean apply( EStructuralFeature input )
                            {
                                // only create buckets for files
                                if ( input instanceof EReference
                                     && SystemPackage.Literals.FILE.isSuperTypeOf( ( (EReference) input ).getEReferenceType() ) ) {
                                    return true;
                                }
                                return false;
                            }
                        } ),
                    new Function<EStructuralFeature, Bucket>()
                    {

                        @Override
                        public Bucket apply( EStructuralFeature from )
                        {
                            final Bucket result = new Bucket( image, from );
                            // The numeric feature id picks the kind key the bucket is registered
                            // under; an id without a case registers nothing, so getBucket can
                            // never return that bucket.
                            switch ( from.getFeatureID() ) {
                                case 16 : {
                                    bucketsByKind.put( BinaryKind.EXECUTABLE, result );
                                    break;
                                }
                                case 17 : {
                                    bucketsByKind.put( BinaryKind.SHLIB, result );
                                    break;
                                }
                                case 18 : {
                                    bucketsByKind.put( BinaryKind.DLL, result );
                                    break;
                                }
                                case 19 : {
                                    bucketsByKind.put( TypeKind.LINK, result );
                                    break;
                                }
                                case 20 : {
                                    bucketsByKind.put( TypeKind.FIFO, result );
                                    break;
                                }
                                case 21 : {
                                    bucketsByKind.put( BinaryKind.NONE, result );
                                    break;
                                }
                                case 22 : {
                                    bucketsByKind.put( TypeKind.DIR, result );
                                    break;
                                }
                                default : {
                                    break;
                                }
                            }
                            return result;
                        }

                    } ),
                    Bucket.class );
    }

    @Override
    public void dispose()
    {
        imageBuckets.clear();
        bucketsByKind.clear();
        super.dispose();
    }

    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
        // A new input brings new images, so the cached buckets and kind registrations from the old
        // model are discarded before super.inputChanged runs.
        if ( oldInput != newInput ) {
            bucketsByKind.clear();
            imageBuckets.clear();
        }
        super.inputChanged( viewer, oldInput, newInput );
    }

    @Override
    public void notifyChanged( Notification notification )
    {
        // Touch notifications change nothing, so they skip the bucket check and go straight to the
        // superclass.
        if ( !notification.isTouch() ) {
            final Object feature = notification.getFeature();

            /*
             * If the file type or binary kind has changed the file may move
             * between buckets. In that case:
             * 
             * 1. Get the file that was changed.
             * 2. Compute the bucket that the file belonged to before the
             *    change and the new bucket after the change.
             * 3. Send a refresh notification only if the buckets are
             *    different.
             */

            if ( feature == SystemPackage.Literals.FILE__BINARY || feature == SystemPackage.Literals.FILE__TYPE ) {
                // FILE__BINARY and FILE__TYPE are both File features, so the notifier is a File.
                final File file = (File) notification.getNotifier();
                // Each lookup combines the changed value with the file's current value of the
                // other attribute, which this notification did not change.
                final Bucket oldBucket = getBucket( notification.getOldValue(), file );
                final Bucket newBucket = getBucket( notification.getNewValue(), file );
                // Example: a file of type FILE whose binary changes from EXECUTABLE to SHLIB maps
                // to two different buckets, so both are refreshed. A file of type DIR whose binary
                // changes maps to the DIR bucket both times, so the notification falls through
                // unchanged.
                if ( oldBucket != newBucket ) {
                    /*
                     * Refresh both the old and the new bucket so that the
                     * file moves from one to the other.
                     */
                    if ( oldBucket != null ) {
                        // A content refresh without a label update makes the viewer re-read that
                        // bucket's children, which drops or adds the file.
                        super.notifyChanged( new ViewerNotification( notification, oldBucket, true, false ) );
                    }
                    if ( newBucket != null ) {
                        super.notifyChanged( new ViewerNotification( notification, newBucket, true, false ) );
                    }
                    // Once the buckets have been refreshed, the original notification is not
                    // passed on.
                    return;
                }
            }
        }
        super.notifyChanged( notification );
    }

    private Bucket getBucket( Object changedKind, File changedFile )
    {
        /*
         * Get the bucket that the changed file kind would belong to.
         */
        Bucket result = null;
        // A BinaryKind decides the bucket only for plain files; for any other type, the type
        // itself is the key.
        if ( changedKind instanceof BinaryKind ) {
            if ( changedFile.getType() == TypeKind.FILE ) {
                result = bucketsByKind.get( changedKind );
            }
            else {
                result = bucketsByKind.get( changedFile.getType() );
            }
        }
        else if ( changedKind == TypeKind.FILE ) {
            // A type changed to FILE is bucketed by the file's binary kind, matching the
            // BinaryKind branch.
            result = bucketsByKind.get( changedFile.getBinary() );
        }
        else {
            // Any other type kind, such as LINK, FIFO or DIR, is its own key; the result is null
            // if no bucket was registered for it.
            result = bucketsByKind.get( changedKind );
        }
        return result;
    }
}
