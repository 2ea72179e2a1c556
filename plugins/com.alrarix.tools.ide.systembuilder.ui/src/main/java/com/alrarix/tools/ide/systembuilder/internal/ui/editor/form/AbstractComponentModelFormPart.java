/*
 * Abstract form section titled Components that shows a tree of model elements, with optional
 * add/remove buttons and a header toolbar. createContents must run before refresh, because refresh
 * uses the viewer that createContents builds. Subclasses plug in through hooks:
 * createToolbarActions, createAddRemoveButtons, hookContextMenu and the provider factories.
 * getEditingDomain supplies the EMF domain whose adapter factory feeds those providers. refresh
 * reinstalls fresh providers, takes the input from the managed form and selects the first root
 * element.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.ComponentTreeContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.tree.ComponentTreeLabelProvider;
import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractComponentModelFormPart extends SectionPart {
    private TreeViewer viewer;

    public AbstractComponentModelFormPart(Composite parent, FormToolkit toolkit, int sectionStyle) {
        super(parent, toolkit, sectionStyle);
        getSection().setText("Components");
    }

    /**
     * Providers are set before setInput so the new input is read through them; each call builds
     * new provider instances.
     */
    public void refresh() {
        viewer.setLabelProvider(createLabelProvider());
        viewer.setContentProvider(createContentProvider());
        viewer.setInput(getViewerInput());
        initialSelection();
        super.refresh();
    }
    
    /**
     * Selects just the first top-level element from the content provider; nothing happens with no
     * viewer, no input or no elements. The cast requires the content provider to be an
     * ITreeContentProvider.
     */
    protected void initialSelection() {
        TreeViewer viewer = getViewer();
        if (viewer != null && viewer.getInput() != null) {
            Object[] elements = ((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput());
            if (elements != null && elements.length > 0) {
                viewer.setSelection(new StructuredSelection(elements[0]));
            }
        }
    }

    protected final TreeViewer getViewer() {
        return this.viewer;
    }

    protected ILabelProvider createLabelProvider() {
        return new ComponentTreeLabelProvider(getAdapterFactory());
    }

    protected ITreeContentProvider createContentProvider() {
        return new ComponentTreeContentProvider(getAdapterFactory());
    }

    public void createContents(FormToolkit toolkit) {

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        getSection().setLayoutData(gd);
        Composite body = toolkit.createComposite(getSection());
        getSection().setClient(body);
        GridLayout layout = new GridLayout(1, false);
        body.setLayout(layout);

        // SWT.MULTI allows several selected elements, which setSelectionToViewer uses when it
        // selects a whole collection.
        viewer = new TreeViewer(toolkit.createTree(body, SWT.BORDER | SWT.MULTI));
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.getTree().setLayoutData(gd);

        // The body grid starts with one column; a subclass that returns a button composite makes
        // it two, with the buttons beside the tree and aligned to the top.
        Composite buttons = createAddRemoveButtons(body, toolkit);
        if (buttons != null) {
            layout.numColumns = 2;
            gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
            buttons.setLayoutData(gd);
        }

        // The toolbar is built only when at least one item is contributed, and it is placed in the
        // section title area.
        List<? extends IContributionItem> actions = createToolbarActions();
        if (!actions.isEmpty()) {
            createToolbar(getSection(), toolkit, actions);
        }

        hookContextMenu();
    }

    private void createToolbar(Section section, FormToolkit toolkit, List<? extends IContributionItem> actions) {

        ToolBarManager mgr = new ToolBarManager(SWT.FLAT);
        ToolBar toolbar = mgr.createControl(section);
        for (IContributionItem next : actions) {
            mgr.add(next);
        }
        // update(true) makes the items create their tool items before the toolbar becomes the
        // section's text client.
        mgr.update(true);
        section.setTextClient(toolbar);
    }

    protected List<? extends IContributionItem> createToolbarActions() {
        return Collections.<IContributionItem>emptyList();
    }

    /**
     * @param action
     * @return the list on which the action is inserted.
     */
    protected Collection<? super IContributionItem> contribute(Collection<? super IContributionItem> contributions,
            IAction... action) {
        // Each action gets its own ActionContributionItem, appended in argument order; the same
        // collection is returned so calls can follow one another, as in ComponentModelFormPart.
        for (IAction next : action) {
            contributions.add(new ActionContributionItem(next));
        }
        return contributions;
    }

    protected Collection<? super IContributionItem> separator(Collection<? super IContributionItem> contributions) {
        // On an empty collection nothing is added, so a toolbar never begins with a separator.
        if (!contributions.isEmpty()) {
            contributions.add(new Separator());
        }
        return contributions;
    }

    /**
     * The default returns null, which keeps the body at one column with no button area.
     */
    protected Composite createAddRemoveButtons(final Composite parent, FormToolkit toolkit) {
        return null;
    }

    public abstract EditingDomain getEditingDomain();

    protected Object getViewerInput() {
        return getManagedForm().getInput();
    }

    /**
     * The cast requires getEditingDomain to return an AdapterFactoryEditingDomain, or a
     * ClassCastException is thrown.
     */
    protected AdapterFactory getAdapterFactory() {
        return ((AdapterFactoryEditingDomain) getEditingDomain()).getAdapterFactory();
    }

    public ISelectionProvider getSelectionProvider() {
        return viewer;
    }

    public void hookContextMenu() {}

    /**
     * Null or empty collections are ignored. theSelection is final so the anonymous Runnable can
     * capture it; the runnable copies it into a list and is handed to DisplayUtil.run together
     * with the viewer's control.
     */
    public void setSelectionToViewer(Collection<?> collection) {
        final Collection<?> theSelection = collection;
        if (theSelection != null && !theSelection.isEmpty()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    viewer.setSelection(new StructuredSelection(Lists.newArrayList(theSelection)));
                }
            };
            DisplayUtil.run(viewer.getControl(), runnable);
        }
    }
}
