/*
 * Enumerates the component tree views, each pairing a content provider class with a label provider
 * class. configure moves a viewer to a mode: it saves the current selection and disposes the old
 * providers. It then creates new providers through Reflector with the adapter factory as the
 * single argument, and wraps the labels with the workbench decorator manager. Finally it expands
 * the tree and restores the selection.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.BuildFileTreeContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.ComponentTreeContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.ComponentTreeLabelProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.FileSystemContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.FileSystemLabelProvider;
import com.alrarix.tools.utils.Reflector;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchSite;

public enum ComponentTreeDisplayMode {
    CATEGORIZED(ComponentTreeContentProvider.class, ComponentTreeLabelProvider.class),
    FILESYSTEM(FileSystemContentProvider.class, FileSystemLabelProvider.class),
    BUILDFILE(BuildFileTreeContentProvider.class, AdapterFactoryLabelProvider.class),
    ;
    
    private final Class<? extends ITreeContentProvider> contentProviderType;
    private final Class<? extends ILabelProvider> labelProviderType;

    private ComponentTreeDisplayMode(Class<? extends ITreeContentProvider> contentProviderType, Class<? extends ILabelProvider> labelProviderType) {
        this.contentProviderType = contentProviderType;
        this.labelProviderType = labelProviderType;
    }
    
    void configure(final TreeViewer viewer, final IWorkbenchSite site, final AdapterFactory adapterFactory) {
        // The selection is copied into a plain StructuredSelection of elements before the
        // providers change, so it can be applied to the new tree shape afterwards. The cast
        // requires the viewer's selection to be an ITreeSelection.
        ISelection selection = new StructuredSelection(((ITreeSelection)viewer.getSelection()).toList());
        IContentProvider oldContent = viewer.getContentProvider();
        IBaseLabelProvider oldLabels = viewer.getLabelProvider();
        // Old providers are disposed before the new ones are installed; the null checks cover a
        // viewer that has no providers yet.
        if (oldContent != null) {
            oldContent.dispose();
        }
        if (oldLabels != null) {
            oldLabels.dispose();
        }
        viewer.setContentProvider(createContentProvider(adapterFactory));
        viewer.setLabelProvider(new DecoratingLabelProvider(createLabelProvider(adapterFactory), site.getWorkbenchWindow().getWorkbench().getDecoratorManager()));
        viewer.expandToLevel(1);
        viewer.setSelection(selection);
    }
    
    /**
     * The argument array holds only the adapter factory, so every provider class is created from
     * that one value.
     */
    private ITreeContentProvider createContentProvider(AdapterFactory adapterFactory) {
        return ((ITreeContentProvider)Reflector.INSTANCE.create(contentProviderType, new Object[]{adapterFactory}));
    }
    
    private ILabelProvider createLabelProvider(AdapterFactory adapterFactory)  {
        return ((ILabelProvider)Reflector.INSTANCE.create(labelProviderType, new Object[]{adapterFactory}));
    }
}
