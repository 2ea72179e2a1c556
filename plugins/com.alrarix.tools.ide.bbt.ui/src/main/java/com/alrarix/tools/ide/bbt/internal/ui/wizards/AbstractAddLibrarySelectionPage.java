package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.utils.Duck;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.concurrent.Hysteresis;
import com.alrarix.tools.utils.ui.core.UIExecutors;
import com.alrarix.tools.utils.ui.jface.CheckState;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;
import com.alrarix.tools.utils.ui.jface.ViewerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Common base class for "Add Library" wizard pages that allow the user to
 * select items from some tree.
 */
abstract class AbstractAddLibrarySelectionPage extends WizardPage {

    private final AddLibraryWizardModel model;
    /**
     * Dispatches the two-argument filterElement calls made by the tree filter, with the node and
     * the current filterPattern.
     */
    private final MultiMethod<Boolean> filterElement = MultiMethod.on(this, "filterElement", 2); //$NON-NLS-1$
    private CheckboxTreeViewer tree;
    private Text descriptionText;
    private Hysteresis filterDelay;

    private Predicate<Object> treeFilter;
    private Pattern filterPattern;

    /**
     * When true, nodes for libraries already in the project are meant to be hidden; it starts
     * false, matching the unchecked "hide current" box.
     */
    private boolean filterCurrentLibs = false;
    private Collection<String> currentLibnames;
    private Collection<String> currentIncludeDirs;

    public AbstractAddLibrarySelectionPage(String name, String title, AddLibraryWizardModel model) {
        super(name, title, null);
        this.model = model;
    }

    /**
     * Implemented by sub-classes to initialise the wizard page description.
     */
    protected abstract void initDescription();

    /**
     * Gets the name of the tree model view.
     */
    protected abstract String getTreeLabel();

    /**
     * Whether the tree nodes (selected) have descriptions. If this method
     * returns {@code false}, then it is assumed that sub-classes provide their
     * own descriptive widgetry.
     */
    protected boolean hasElementDescriptions() {
        return true;
    }

    protected boolean needsGreyStates() {
        return true;
    }

    protected final AddLibraryWizardModel getModel() {
        return model;
    }

    @Override
    public void createControl(Composite parent) {

        // Runs first so the description is set before any widget is created.
        initDescription();

        UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
        // Two columns, so every full-width widget below is spanned across 2.
        factory.composite(2);

        factory.label(Messages.AbstractAddLibrarySelectionPage_filterLabel);
        final Text searchField = factory.searchField(
                Messages.AbstractAddLibrarySelectionPage_filterPrompt,
                UIFactory.callback(this, "filterTextChanged"), //$NON-NLS-1$
                UIFactory.callback(this, "doSearch", String.class)); //$NON-NLS-1$

        UIFactory.span(2, factory.label(getTreeLabel()));

        Block<Object> nodeSelectionCallback = hasElementDescriptions()
                ? UIFactory.callback(this, "nodeSelected", Object.class) //$NON-NLS-1$
                : UIFactory.DEFAULT_CALLBACK;

        tree = factory.checkTree(
                createSelectionTreeDataSource(),
                getTreeFilter(),
                UIFactory.callback(this, "nodeChecked", Object.class, CheckState.class), //$NON-NLS-1$
                nodeSelectionCallback);
        if (needsGreyStates()) {
            UIFactory.autoGrey(tree);
        }

        UIFactory.span(2, UIFactory.getLayoutControl(tree));
        // The input must be set before expandFirstNode, which asks the content provider for the
        // top-level elements of this input.
        tree.setInput(getTopLevelElements());

        UIFactory.span(2, UIFactory.tooltip(
                factory
                        .checkbox(
                                Messages.AbstractAddLibrarySelectionPage_hideCurrentLabel,
                                false,
                                UIFactory.callback(this, "toggleShowAll", Boolean.class)), //$NON-NLS-1$
                Messages.AbstractAddLibrarySelectionPage_hideCurrentTip));

        if (hasElementDescriptions()) {
            UIFactory.span(2,
                    factory.label(Messages.AbstractAddLibrarySelectionPage_descLabel));

            descriptionText = UIFactory.span(
                    2,
                    UIFactory.rows(
                            factory.textArea(
                                    Messages.AbstractAddLibrarySelectionPage_noSelection,
                                    true,
                                    UIFactory.DEFAULT_CALLBACK),
                            4));
        }

        // The column count passed here must match the composite(2) above.
        createAdditionalControls(factory, 2);

        setControl(factory.pop());

        // Set up the UI delay to pace the filter when the user types
        Runnable filterRunnable = new Runnable() {
            public void run() {
                doSearch(searchField.getText());
            }
        };

        // Typing reposts the delay, so the search runs 1000 ms after the last keystroke, on the UI
        // thread of the parent.
        filterDelay = Hysteresis.Builder.on(filterRunnable)
                .delayedBy(1000)
                .executingWith(UIExecutors.async(parent)).build();

        expandFirstNode();
        validatePage();

        // A new project invalidates the cached library names and include directories.
        model.addPropertyChangeListener("project", //$NON-NLS-1$
                MethodBinding.bindPropertyChange(this, "projectChanged")); //$NON-NLS-1$

        // Registered without a property name, so any model change revalidates the page.
        model.addPropertyChangeListener(
                MethodBinding.bindPropertyChange(this, "validatePage")); //$NON-NLS-1$
    }

    /**
     * Sub-classes may override to add controls to the additionl controls area
     * of the page. The default implementation does nothing.
     * 
     * @param factory
     *            the UI factory on which the extra controls can be placed
     * @param columnCount
     *            the number of columns that the page has. All widgets must
     *            consume the whole row width
     */
    protected void createAdditionalControls(UIFactory factory, int columnCount) {
    }

    /**
     * Gets an object representing the tree data model and providing the means
     * to bind the model to a tree view.
     */
    abstract IDataSource.Tree<Object> createSelectionTreeDataSource();

    /**
     * Gets the top-level elements to be shown by the tree that is presented to
     * the user.
     */
    abstract Collection<?> getTopLevelElements();

    /**
     * Response to checking a/some node(s) in the tree viewer.
     * 
     * @param node
     *            a tree node that has been checked
     * @param state
     *            the check state after the change
     */
    abstract void nodeChecked(Object node, CheckState state);

    /**
     * Response to selection of a tree node.
     * 
     * @param node
     *            a tree node, or {@code null} if no node is currently selected
     */
    void nodeSelected(Object node) {
        // The description area exists only when hasElementDescriptions() is true, which is also
        // the only case in which this callback is bound.
        if (node == null) {
            descriptionText
                    .setText(Messages.AbstractAddLibrarySelectionPage_noSelection);
        } else {
            // Any node type with a getDescription method works; a null result shows the "no
            // description" text.
            String desc = (String) new Duck(node)
                    .invoke("getDescription"); //$NON-NLS-1$
            descriptionText
                    .setText(desc != null ? desc
                            : Messages.AbstractAddLibrarySelectionPage_noDesc);
        }
    }

    /**
     * Filter text change response.
     */
    void filterTextChanged() {
        // Pace it with a delay
        filterDelay.post();
    }

    /**
     * Response for starting the search after the user stops for a little
     * while.
     */
    void doSearch(String search) {
        // A null search becomes blank, so clearing the field removes the filter.
        search = StringUtil.safeBlank(search).trim();

        // Immediately cancel any pending delayed search because by now, we
        // know that the UI thread is free
        filterDelay.cancel();

        if (StringUtil.isBlank(search)) {
            filterPattern = null;
        } else {
            // Words are separated by commas, semicolons or whitespace; the set drops duplicates,
            // so "gl gl, ssl" gives two alternatives.
            ImmutableSet<String> words = ImmutableSet.copyOf(search
                    .split("[,;\\s]+")); //$NON-NLS-1$

            // Each word goes through Functions2.regexQuote() and the results are joined with '|',
            // so a node matches if any word matches, ignoring case.
            filterPattern = Pattern.compile(
                    Joiner.on('|').join(
                            Iterables.transform(words, Functions2.regexQuote())),
                    Pattern.CASE_INSENSITIVE);
        }

        updateTree();
    }

    protected void updateTree() {
        // Null until createControl has run; calls before that do nothing.
        if (tree != null) {
            tree.refresh();
            // Check states are reapplied from the subclass model after the refresh, then grey
            // states are derived from them, so this order matters.
            tree.setCheckedElements(Iterables.toArray(getCheckedObjects(),
                    Object.class));
            if (needsGreyStates()) {
                ViewerUtil.updateGreyStates(tree);
            }
            expandFirstNode();
            validatePage();
        }
    }

    /**
     * Gets the checked tree elements.
     */
    protected abstract Iterable<?> getCheckedObjects();

    protected void check(Object element, CheckState state) {
        // nodeChecked is called only when setCheckState returns true.
        if (ViewerUtil.setCheckState(tree, element, state)) {
            nodeChecked(element, state);
        }
    }

    private void expandFirstNode() {
        ITreeContentProvider cp = (ITreeContentProvider) tree
                .getContentProvider();
        Object[] elements = cp.getElements(tree.getInput());
        if (elements.length > 0) {
            // -1 expands every level below the first element; an empty tree expands nothing.
            tree.expandToLevel(elements[0], -1);
        }
    }

    private Predicate<Object> getTreeFilter() {
        if (treeFilter == null) {
            // Created once and reused; it reads filterPattern at apply time, so a new pattern
            // takes effect on the next refresh without replacing the filter.
            treeFilter = new Predicate<Object>() {
                @Override
                public boolean apply(Object element) {
                    return filterElement.invoke(AbstractAddLibrarySelectionPage.this,
                            element, filterPattern);
                }
            };
        }

        return treeFilter;
    }

    /**
     * Decides whether an object in the tree remains visible. When this method
     * is called, the current pattern is already changed.
     * 
     * @param element
     *            a tree node to test for current visibility
     * @param pattern
     *            a current filter pattern, or {@code null} if none currently
     *            defined
     * @return {@code true} if the node should remain visible;
     *         {@code false} if it should be removed
     */
    boolean filterElement(Object element, Pattern pattern) {
        // The default keeps every node whatever the pattern.
        return true;
    }

    protected boolean isFilterCurrentLibs() {
        return filterCurrentLibs;
    }

    void toggleShowAll(boolean value) {
        filterCurrentLibs = value;
        updateTree();
    }

    protected Collection<String> getCurrentLibnames() {
        // Computed once per project; projectChanged clears it. With no project the set is empty.
        if (currentLibnames == null) {
            IProject project = model.getProject();
            currentLibnames = project == null ? Collections.<String> emptySet()
                    : MBSUtil.getLibraries(MBSUtil.getActiveConfiguration(project));
        }

        return currentLibnames;
    }

    protected Collection<String> getCurrentIncludeDirs() {
        // Cached the same way as getCurrentLibnames.
        if (currentIncludeDirs == null) {
            IProject project = model.getProject();
            currentIncludeDirs = project == null ? Collections.<String> emptySet()
                    : MBSUtil.getIncludePath(MBSUtil
                            .getActiveConfiguration(project));
        }

        return currentIncludeDirs;
    }

    void projectChanged() {
        currentLibnames = null;
        currentIncludeDirs = null;

        updateTree();
    }

    void validatePage() {
        IStatus status = model.validate();

        switch (status.getSeverity()) {
        case IStatus.OK:
            setMessage(null, DialogPage.NONE);
            break;
        case IStatus.INFO:
            setMessage(status.getMessage(), DialogPage.INFORMATION);
            break;
        case IStatus.WARNING:
            setMessage(status.getMessage(), DialogPage.WARNING);
            break;
        case IStatus.CANCEL:
            // Don't show cancellations
            setMessage(null, DialogPage.NONE);
            break;
        default:
            setMessage(status.getMessage(), DialogPage.ERROR);
            break;
        }

        // With OK=0, INFO=1, WARNING=2, ERROR=4 and CANCEL=8, only OK, INFO and WARNING complete
        // the page; a cancellation shows no message but still blocks completion.
        setPageComplete(status.getSeverity() < IStatus.ERROR);
    }
}
