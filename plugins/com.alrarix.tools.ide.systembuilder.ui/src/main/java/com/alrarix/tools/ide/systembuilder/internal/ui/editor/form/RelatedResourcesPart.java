package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesFinder.IResourceDescriptor;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesListener;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.RelatedResourcesEvent;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.RelatedResourcesNotifier;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * <p>A view that lists related resources (files) associated with this editor's resource.</p>
 * <p>These related resources are created by {@link IRelatedResourcesFinder finders} run on this editor's resource.</p>
 */
public class RelatedResourcesPart extends SectionPart {

    
    /**Parent form editor*/
    private FormEditor editor;
    /**Manages finding and refreshing of related resources*/
    private IRelatedResourcesFinder finder;
    /**Monitors the workspace and notifies listeners of changes to the set of related resources*/
    private RelatedResourcesNotifier notifier;
    /**Manages link activations*/
    private LinkListener linkListener;
    /**SWT widget helpers*/
    private FormToolkit toolkit;
    /**Contains links to related resources*/
    private Composite body;
    /**
     * Descriptors of the links currently shown, in display order.
     */
    private List<IResourceDescriptor> resourceDescriptors;
    /**Cache of images for the listed resources, keyed by content type id*/
    private final ImageRegistry images = new ImageRegistry();
    
    /**
     * <p>Create a related resources view part with the given finder and parent composite. </P>
     *
     * @param parent the parent composite
     * @param editor the parent form editor
     * @param finder the finder that creates this view's content
     */
    public RelatedResourcesPart(Composite parent, FormEditor editor, IRelatedResourcesFinder finder) {
        super(parent, editor.getToolkit(), Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        this.editor = editor;
        this.finder = finder;
        this.notifier = new RelatedResourcesNotifier(getProject(),finder);
        getSection().setText("Related Resources");
    }

    /**
     * <p>Creates the resource views and begins monitoring changes to the workspace that affect the view content.</P>
     */
    public void createContents(FormToolkit toolkit) {
        this.toolkit = toolkit;
        this.linkListener = new LinkListener();

        Section section = getSection();

        // The empty body is there because SharedScrolledComposite is abstract.
        ScrolledComposite scroll = new SharedScrolledComposite(section, SWT.V_SCROLL) {};
        scroll.setExpandVertical(true);
        toolkit.adapt(scroll);
        section.setClient(scroll);

        body = toolkit.createComposite(scroll);
        scroll.setContent(body);
        body.setLayout(new GridLayout(1, false));

        createHyperlinks();

        notifier.addRelatedResourcesListener(new IRelatedResourcesListener() {
            public void relatedResourcesChanged(final RelatedResourcesEvent event) {
                // Change events are handed to the UI thread. The part may be disposed before the
                // runnable runs, hence the check.
                body.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (!body.isDisposed())
                            updateHyperlinks(event.getAddedFiles(), event.getRemovedFiles());
                    }
                } );
            }
        });
        // The listener is registered before monitoring starts.
        notifier.start();
    }

    private void createHyperlinks() {
        List<? extends Hyperlink> links;
        List<? extends IResourceDescriptor> descriptors;
        List<Hyperlink> hyperlinks = Lists.newArrayList();
        descriptors = Lists.newArrayList(finder.findRelatedResources(editor.getEditorInput()));
        // Links appear in the finder's resource ordering, not in the order found.
        descriptors = new IRelatedResourcesFinder.ResourceOrdering().sortedCopy(descriptors);
        for (IResourceDescriptor desc: descriptors) {
            hyperlinks.add(createHyperlink(desc));
        }
        links = hyperlinks;
        // This is a live view over the link list, reading each descriptor back from its link's
        // href, so it always matches the links shown. Clearing it empties the backing link list
        // but does not dispose the widgets.
        this.resourceDescriptors = Lists.transform(links, new Function<Hyperlink, IResourceDescriptor>() {
            public IResourceDescriptor apply(Hyperlink from) {
                return (IResourceDescriptor)from.getHref();
            }});
    }

    @Override
    public void dispose() {
        // The finally block makes sure the section is disposed even if disposing the images or the
        // notifier throws.
        try {
            images.dispose();
            notifier.dispose();
        } finally {
            super.dispose();
        }
    }

    private Hyperlink createHyperlink(IResourceDescriptor resourceDesc) {
        IWorkbenchWindow window = editor.getEditorSite().getPage().getWorkbenchWindow();
        IEditorRegistry reg = window.getWorkbench().getEditorRegistry();
        ImageHyperlink result = toolkit.createImageHyperlink(body, SWT.WRAP);
        result.setText(resourceDesc.getName());
        result.setToolTipText(resourceDesc.getDescription());
        // look for an image for this resource's content type. If it's already cached, use it
        // otherwise, get one from the editor registry and cache it
        String imageKey = resourceDesc.getContentType().getId();
        // Images are cached per content type id, so every resource of one content type shows the
        // image found for the first such resource.
        Image image = images.get(imageKey);
        if (image == null) {
            ImageDescriptor imgDesc = reg.getImageDescriptor(resourceDesc.getName(), resourceDesc.getContentType());
            // With no descriptor the link gets no image and nothing is cached, so later links of
            // that type look it up again.
            if (imgDesc != null) {
                images.put(imageKey, imgDesc);
                image = images.get(imageKey);
            }
        }
        result.setImage(image);
        result.setHref(resourceDesc);
        result.addHyperlinkListener(linkListener);
        return result;
    }

    /**
     * Links are rebuilt only when an added file is described by no current descriptor, or a
     * removed file is described by at least one. Adding a file an existing descriptor already
     * covers leaves the links untouched.
     */
    private void updateHyperlinks(Set<IFile> added, Set<IFile> removed) {
        // is there an added file that no existing resource descriptor describes
        boolean changed = false;
        for (IFile next: added) {
            changed = true;
            for (IResourceDescriptor desc: resourceDescriptors) {
                if (desc.describes(next)) {
                    changed = false;
                    break;
                }
            }
            // One uncovered added file is enough to force a rebuild.
            if (changed) break;
        }
        if (!changed) {
            // is a removed file a member of at least one resource descriptor.
            OUTER: for (IFile next: removed) {
                for (IResourceDescriptor desc: resourceDescriptors) {
                    if (desc.describes(next)) {
                        changed = true;
                        break OUTER;
                    }
                }
            }
        }
        if (changed) {
            // recreate links
            resourceDescriptors.clear();
            // The widgets must be disposed by hand. The snapshot keeps iteration stable while
            // children are removed.
            for (Control next: Lists.newArrayList(body.getChildren())) {
                next.dispose();
            }
            // The links are recreated from a fresh finder query, not from the event's file sets.
            createHyperlinks();
            ((SharedScrolledComposite)getSection().getClient()).reflow(true);
        }
    }

    /**
     * Returns null when the editor input is not file-based. The constructor passes this result to
     * the notifier.
     */
    IProject getProject() {
        IProject result = null;
        IEditorInput input = editor.getEditorInput();
        if (input instanceof IFileEditorInput) {
            result = ((IFileEditorInput)input).getFile().getProject();
        }
        return result;
    }

    private final class LinkListener extends HyperlinkAdapter {
        private IWorkbenchPage page;
        private IEditorRegistry reg;

        private LinkListener() {
            page = editor.getEditorSite().getPage();
            reg = page.getWorkbenchWindow().getWorkbench().getEditorRegistry();
        }

        public void linkActivated(HyperlinkEvent event) {
            IResourceDescriptor desc = (IResourceDescriptor)event.getHref();
            IEditorInput input = desc.getResourceInput();
            // is the resource already open in an editor?
            IEditorPart openAlready = page.findEditor(input);
            // An editor already open on the resource is brought forward rather than a second one
            // opened.
            if (openAlready != null) page.activate(openAlready);
            else {
                IEditorDescriptor editor = reg.getDefaultEditor(desc.getName(), desc.getContentType());
                // Without a default editor for the name and content type, activating the link does
                // nothing.
                if (editor != null) {
                    try {
                        page.openEditor(input, editor.getId());
                    } catch (PartInitException e) {
                        StatusUtil.errorDialog("Open Editor", "Could not open resource in an editor.", e.getStatus());
                    }
                }
            }
        }
    }
}
