/*
 * Supplies the direct children of a workspace container to a viewer, keeping only those of one
 * resource type, and labels and images them through a decorating workbench label provider. Any
 * input that is not a container gives an empty list. dispose releases the label provider, so the
 * owner must call it once the data source is no longer used.
 */
package com.alrarix.tools.ide.ui.resources;

import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.jface.IDataSource;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * An {@link IDataSource} implementation for displaying a list of workspace resources.
 */
public class ResourceDataSource<T extends IResource> extends IDataSource.Abstract<T> implements
        IDataSource.Disposable {

    private ILabelProvider labels = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();

    @SuppressWarnings("unchecked")
    private ResourceDataSource(Class<? extends T> elementType) {
        // The unchecked cast only widens the class token; getElements filters by it, so elements
        // of other types never pass.
        super((Class<T>) elementType);
    }

    public static <R extends IResource> ResourceDataSource<R> of(Class<R> elementType) {
        return new ResourceDataSource<R>(elementType);
    }

    @Override
    public Iterable<? extends T> getElements(Object input) {
        Iterable<? extends T> result;

        if (!(input instanceof IContainer)) {
            result = Collections.emptyList();
        } else {
            IContainer container = (IContainer) input;
            try {
                // Iterables.filter keeps only instances of elementType: of(IFile.class) over a
                // folder with two files and one subfolder yields the two files.
                result = Iterables.filter(Arrays.asList(container.members()), elementType());
            } catch (CoreException e) {
                StatusUtil.errorDialog(NLS.bind("Failed to retrieve children of \"{0}\"", container.getFullPath()),
                        e.getStatus());
                // After the failure is reported with the container's path, an empty result lets
                // the viewer show nothing instead of propagating the exception.
                result = Collections.emptyList();
            }
        }
        return result;
    }

    @Override
    public String getLabel(T element) {
        return labels.getText(element);
    }

    @Override
    public Object getImage(T element) {
        return labels.getImage(element);
    }

    @Override
    public void dispose() {
        labels.dispose();
    }
}
