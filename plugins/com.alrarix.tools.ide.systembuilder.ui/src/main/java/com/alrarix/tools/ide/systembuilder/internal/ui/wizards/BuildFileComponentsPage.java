/*
 * Builds a wizard page where the user ticks registered component models and their root components
 * in a checkbox tree, with a description pane below it and, in the add wizard, an element type
 * combo above it. Each model becomes a top-level node whose children are its root components.
 * Ticking a node sets the selected flag on it and all its descendants, and each ticked or unticked
 * component node creates or removes the matching model object through the shared
 * AddComponentsOperation. The viewer's check and gray marks are computed from those flags by a
 * check state provider, and after every check change the page recomputes whether it is complete.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page showing a tree of components to select which should be included
 * in the build file.
 *
 */
public class BuildFileComponentsPage extends WizardPage {

    /**
     * Created only by createElementKindGroup, so it stays null on the build file contents page.
     */
    private ComboViewer elementTypeCombo;
    private CheckboxTreeViewer tree;
    private Text descriptionText;

    /**
     * Shared with the combo, which stores the chosen element type in it, and with the component
     * nodes, which create and destroy model objects through it.
     */
    private final AddComponentsOperation operation;
    /**
     * Controls the titles, whether the element type combo is shown, and whether the page may
     * finish with nothing checked.
     */
    private boolean isAddWizard;

    public BuildFileComponentsPage(AddComponentsOperation operation, boolean isAddWizard) {
        super("componentsPage"); //$NON-NLS-1$

        this.operation = operation;
        this.isAddWizard = isAddWizard;

        if (isAddWizard) {
            setTitle("Add Components"); //$NON-NLS-1$
            setDescription("Add simple files or complex components to the build file."); //$NON-NLS-1$
        } else {
            setTitle("Build File Contents"); //$NON-NLS-1$
            setDescription("Select which QNX Neutrino components to include in the build file."); //$NON-NLS-1$
        }
     }

    @Override
    public void createControl(Composite parent) {
        // Records the font metrics that the later convertVerticalDLUsToPixels and
        // convertHeightInCharsToPixels calls rely on, so it must come before the groups are built.
        initializeDialogUnits(parent);

        Composite contents;

        // The add wizard stacks the combo row above the components sash, and only the sash grows
        // vertically.
        if (isAddWizard) {
            contents = new Composite(parent, SWT.NONE);

            GridLayout grid = new GridLayout();
            grid.verticalSpacing = convertVerticalDLUsToPixels(15);
            contents.setLayout(grid);

            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            createElementKindGroup(contents).setLayoutData(data);

            data = new GridData(SWT.FILL, SWT.FILL, true, true);
            createComponentsGroup(contents).setLayoutData(data);
        } else {
            // Without the combo row, the sash form itself becomes the page control.
            contents = createComponentsGroup(parent);
        }

        // Sets input on the tree, so it can only run after createComponentsGroup has built the
        // viewer.
        initialize();

        setControl(contents);
    }

    private Composite createElementKindGroup(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);

        result.setLayout(new GridLayout(2, false));

        new Label(result, SWT.NONE).setText("Element type:"); //$NON-NLS-1$

        elementTypeCombo = new ComboViewer(result, SWT.READ_ONLY | SWT.DROP_DOWN);
        elementTypeCombo.setContentProvider(new ArrayContentProvider());
        elementTypeCombo.setLabelProvider(new ElementTypeLabelProvider());
        elementTypeCombo.setInput(ElementType.values());
        // Starts from the operation's current element type, and the second argument reveals it in
        // the combo.
        elementTypeCombo.setSelection(new StructuredSelection(operation.getElementType()), true);
        elementTypeCombo.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                // An empty selection is ignored, so the operation always keeps its last real
                // element type.
                if (!sel.isEmpty()) {
                    operation.setElementType((ElementType) sel.getFirstElement());
                    updateElementTypeSelection();
                }
            }

        });

        return result;
    }

    /**
     * Only disables or enables the tree widget; nodes already ticked, and the model objects they
     * created, are left as they are.
     */
    private void updateElementTypeSelection() {
        boolean isComponent = operation.getElementType().isComponent();

        tree.getTree().setEnabled(isComponent);
    }

    private Composite createComponentsGroup(Composite parent) {
        SashForm result = new SashForm(parent, SWT.VERTICAL);

        Composite inSash = new Composite(result, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 9;
        inSash.setLayout(layout);

        Label label = new Label(inSash, SWT.NONE);
        label.setText("&Components:"); //$NON-NLS-1$

        // SWT.SINGLE means the selection listener below only ever sees one element, which it reads
        // with getFirstElement.
        tree = new CheckboxTreeViewer(inSash, SWT.BORDER | SWT.SINGLE);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        tree.getControl().setLayoutData(gd);

        tree.setContentProvider(new ComponentContentProvider());
        tree.setLabelProvider(new ComponentLabelProvider());
        // The provider derives every check and gray mark from the nodes, so the viewer never
        // stores check state of its own.
        tree.setCheckStateProvider(new ComponentCheckStateProvider());
        tree.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                componentChecked((AbstractComponentNode) event.getElement(), event.getChecked());
            }

        });

        tree.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                if (!sel.isEmpty()) {
                    AbstractComponentNode selected = (AbstractComponentNode) sel.getFirstElement();
                    componentSelected(selected);
                }
            }
        });



        inSash = new Composite(result, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.verticalSpacing = 9;
        inSash.setLayout(layout);

        label = new Label(inSash, SWT.NONE);
        label.setText("&Description:"); //$NON-NLS-1$

        // Kept disabled so the text serves as read-only output of componentSelected.
        descriptionText = new Text(inSash, SWT.MULTI | SWT.BORDER | SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The minimum height keeps about four text lines visible even when the sash gives most of
        // the space to the tree.
        gd.minimumHeight = convertHeightInCharsToPixels(4);
        descriptionText.setLayoutData(gd);
        descriptionText.setEnabled(false);
        descriptionText.setText("Select a component to show its description.");

        // weight the tree so it's the dominant pane
        result.setWeights(new int[] { 2, 1 });

        return result;
    }

    /**
     * Builds a fresh two-level tree on each call: one unselected model node per registered model,
     * with one child node per root component. Deeper component levels are not added.
     */
    private Collection<AbstractComponentNode> getComponents() {
        List<AbstractComponentNode> result = new ArrayList<AbstractComponentNode>();
        for (ComponentModelRegistry.Descriptor model : ComponentModelRegistry.INSTANCE.getRegisteredComponentModels()) {
            ComponentModelNode node = new ComponentModelNode(model);
            result.add(node);

            for (ComponentModelRegistry.ComponentDescriptor next : model.getRootComponents()) {
                node.add(next);
            }
        }

        return result;
    }

    private void initialize() {
        // The new nodes all start unselected, so no component is ticked when the page first opens.
        tree.setInput(getComponents());

        if (!isAddWizard) {
            // force at least one child to be checked
            setPageComplete(false);
        }
    }

    /**
     * Works in three steps. It cascades the flag down to the subtree and refreshes those items,
     * then updates every ancestor, whose gray state depends on the new flags, and finally
     * re-checks completeness.
     */
    private void componentChecked(AbstractComponentNode component, boolean checked) {
        component.select(checked);
        // A refresh of the node also redraws its descendants, whose flags were changed by select.
        tree.refresh(component);

        // refresh tree items for all parents to update their check status
        AbstractComponentNode parent = component.parent();
        while (parent != null) {
            // A null property list makes the viewer fetch the check and gray state for the parent
            // again.
            tree.update(parent, null);
            parent = parent.parent();
        }

        dialogChanged();
    }

    /**
     * Both node kinds return a non-null description, falling back to placeholder text when the
     * descriptor has none.
     */
    private void componentSelected(AbstractComponentNode component) {
        if (component != null) {
            descriptionText.setText(component.getDescription());
        }
    }

    private void dialogChanged() {
        // The viewer's checked elements include grayed parents, so a single ticked component keeps
        // this count above zero.
        if (tree.getCheckedElements().length == 0) {
            // The add wizard may still add a simple file, so only the build file contents page is
            // held back.
            setErrorMessage("At least one component must be selected.");
            // Shows the error in both wizards, but only the build file contents page is marked
            // incomplete.
            setPageComplete(isAddWizard);
        } else {
            updateStatus(null);
        }
    }

    /**
     * Passing null clears the error and completes the page, while any message both shows it and
     * blocks the page.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    //---- Tree viewer model

    private static class ComponentContentProvider implements ITreeContentProvider {

        /**
         * Set in inputChanged and returned as the top-level elements, which here are the model
         * nodes.
         */
        private List<?> components;

        @Override
        public Object[] getChildren(Object parentElement) {
            return ((AbstractComponentNode) parentElement).children().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((AbstractComponentNode) element).parent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((AbstractComponentNode) element).children().isEmpty();
        }

        @Override
        public Object[] getElements(Object inputElement) {
            return components.toArray();
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // The input must be a List, which holds for the ArrayList that initialize passes in.
            components = (List<?>) newInput;
        }

    }

    private class ComponentLabelProvider extends LabelProvider {

        /**
         * Caches the images created from node descriptors and releases them all when the viewer
         * disposes the provider.
         */
        private ResourceManager images = new LocalResourceManager(JFaceResources.getResources());

        @Override
        public String getText(Object element) {
            return ((AbstractComponentNode) element).getName();
        }

        @Override
        public Image getImage(Object element) {
            ImageDescriptor desc = ((AbstractComponentNode) element).getImage();

            // Model nodes return no descriptor, so they are shown without an icon.
            return desc == null? null : images.get(desc);
        }

        @Override
        public void dispose() {
            images.dispose();
        }

    }

    private class ComponentCheckStateProvider implements ICheckStateProvider {

        @Override
        public boolean isChecked(Object element) {
            AbstractComponentNode component = (AbstractComponentNode) element;

            // A partly selected parent counts as checked too, so the viewer draws it as checked
            // and grayed.
            return component.isSelected() || isGrayed(component);
        }

        @Override
        public boolean isGrayed(Object element) {
            return isGrayed((AbstractComponentNode) element);
        }

        /**
         * Counts the node's own flag together with its children's flags and returns true on any
         * mix. Example: an unselected parent with one selected child and one unselected child
         * gives selected=1 and unselected=2, so it is grayed. If the same parent has both children
         * selected, selected=2 and unselected=1, so it is still grayed. Only a selected parent
         * with every child selected, for example selected=3 and unselected=0, shows a plain check.
         */
        private boolean isGrayed(AbstractComponentNode component) {
            if (component.children().isEmpty()) {
                // Leaves are never grayed, because their state is fully given by their own flag.
                return false;
            }

            int selected = component.isSelected()? 1 : 0;
            int unselected = 1 - selected;

            for (AbstractComponentNode next : component.children()) {
                if (isGrayed(next)) {
                    // One grayed descendant is enough to gray every ancestor above it.
                    return true;
                }

                if (next.isSelected()) {
                    selected++;
                } else {
                    unselected++;
                }
            }

            if (selected > 0 && unselected > 0) {
                // We have a mix of selected and not-selected children
                return true;
            }

            return false;
        }

    }

    //---- Component model infrastructure

    private abstract class AbstractComponentNode {

        private boolean selected;
        private AbstractComponentNode parent;
        /**
         * Left null until the first add, so a leaf node allocates no list.
         */
        private List<AbstractComponentNode> children;

        AbstractComponentNode() {
            super();
        }

        /**
         * Cascades downward only, so ancestors keep their own flags and show partial state through
         * the gray computation.
         */
        void select(boolean newSelected) {
            selected = newSelected;

            for (AbstractComponentNode next : children()) {
                next.select(newSelected);
            }
        }

        abstract String getName();
        abstract String getDescription();
        abstract ImageDescriptor getImage();

        boolean isSelected() {
            return selected;
        }

        AbstractComponentNode parent() {
            return parent;
        }

        List<AbstractComponentNode> children() {
            // Leaf nodes share the immutable empty list, so callers must only read from
            // children().
            return (children == null) ? Collections.<AbstractComponentNode>emptyList()
                : children;
        }

        void add(AbstractComponentNode child) {
            if (children == null) {
                children = new ArrayList<AbstractComponentNode>(4);
            }

            children.add(child);
            // The back pointer is what getParent and the ancestor updates in componentChecked rely
            // on.
            child.parent = this;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    private class ComponentModelNode extends AbstractComponentNode {

        private final ComponentModelRegistry.Descriptor model;

        ComponentModelNode(ComponentModelRegistry.Descriptor model) {
            super();

            this.model = model;
        }

        @Override
        String getName() {
            return model.getDisplayName();
        }

        @Override
        String getDescription() {
            // Falls back to placeholder text so that componentSelected never passes null to the
            // Text widget.
            return (model.getDescription() == null) ? "(no description)" : model.getDescription();
        }

        @Override
        ImageDescriptor getImage() {
            return null;
        }

        /**
         * Wraps each root component descriptor in a ComponentNode and links it into this node
         * through the inherited add.
         */
        void add(ComponentModelRegistry.ComponentDescriptor component) {
            add(new ComponentNode(component));
        }

    }

    private class ComponentNode extends AbstractComponentNode {

        private final ComponentModelRegistry.ComponentDescriptor component;
        /**
         * Built once per node from the component's icon URL and asked for the descriptor on each
         * getImage call.
         */
        private final Supplier<ImageDescriptor> image;

        ComponentNode(ComponentModelRegistry.ComponentDescriptor component) {
            super();

            this.component = component;
            this.image = Images.lazyDescriptor(component.getIconURL());
        }

        @Override
        String getName() {
            return component.getDisplayName();
        }

        @Override
        String getDescription() {
            return (component.getDescription() == null) ? "(no description)" : component.getDescription();
        }

        @Override
        ImageDescriptor getImage() {
            return image.get();
        }

        @Override
        void select(boolean newSelected) {
            // Cascades first, then adds or removes this component's model object in the operation,
            // so ticking a model node also creates objects for all of its component children.
            super.select(newSelected);

            if (newSelected) {
                createComponent();
            } else {
                destroyComponent();
            }
        }

        private EObject getComponent() {
            // Looks in the operation's components for the first object whose type matches this
            // component's EClass, and returns null when there is none.
            return (EObject) EcoreUtil.getObjectByType(operation.getComponents(), getComponentType());
        }

        private EClass getComponentType() {
            return component.resolveComponentType();
        }

        /**
         * Reuses an object of the same type if one already exists, so ticking a component again
         * does not create a duplicate.
         */
        private void createComponent() {
            EObject component = getComponent();
            if (component == null) {
                component = operation.instantiateComponent(getComponentType());
            }
        }

        /**
         * Does nothing when no object of this type exists, so unticking a component that never had
         * an object is harmless.
         */
        private void destroyComponent() {
            EObject component = getComponent();
            if (component != null) {
                operation.destroyComponent(component);
            }
        }

    }

    private static class ElementTypeLabelProvider extends LabelProvider {

        /**
         * Holds the icons for the element types and releases them when the combo disposes its
         * label provider.
         */
        private ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

        @Override
        public String getText(Object element) {
            return ((ElementType) element).displayName();
        }

        @Override
        public Image getImage(Object element) {
            return resources.get(((ElementType) element).getIcon());
        }

        @Override
        public void dispose() {
            // Frees the cached icons before the superclass disposes its own state.
            resources.dispose();
            super.dispose();
        }

    }

}
