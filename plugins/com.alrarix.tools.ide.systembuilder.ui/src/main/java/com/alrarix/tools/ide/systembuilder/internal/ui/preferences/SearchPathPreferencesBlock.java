/*
 * Builds a preference block that edits an ordered list of search folders in a one-column table,
 * with buttons to add, remove, reorder and browse for entries, all backed by an ISearchPathStore.
 * The working list `paths` holds MutablePath wrappers so the text cell editor can replace an entry
 * in place. revert() reloads that list from the store's current paths, and apply() converts it
 * back to Path values and saves it, or resets the store to defaults when the block is disabled.
 * While disabled, the table shows the store's defaults instead of `paths`, and updateSelection
 * greys out every editing button. createControl must run before refresh, revert, apply or
 * setEnabled, because those use the viewer and widgets it creates.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

public class SearchPathPreferencesBlock implements IPreferencesBlock {

    /**
     * Ids are stored in each button's data and dispatched by handleButton. Their values only need
     * to be distinct.
     */
    private static final int BUTTON_ADD = 1;
    private static final int BUTTON_REMOVE = 2;
    private static final int BUTTON_UP = 3;
    private static final int BUTTON_DOWN = 4;
    private static final int BUTTON_BROWSE_FILESYSTEM = 5;
    private static final int BUTTON_BROWSE_TARGET = 6;
    private static final int BUTTON_BROWSE_PROJECT = 7;
    private static final int BUTTON_BROWSE_WORKSPACE = 8;

    private TableViewer viewer;

    private Button add;
    private Button remove;
    private Button up;
    private Button down;
    private Button browseFileSystem;
    private Button browseTarget;
    private Button browseProject;
    private Button browseWorkspace;

    private SelectionListener buttonListener;
    /**
     * Working copy shown while enabled. revert fills it, and add, remove, move and cell edits
     * change it in place until apply hands it to the store.
     */
    private List<MutablePath> paths;
    private final IBlockContainer container;
    private final IProject project;
    private final ISearchPathStore store;
    private CLabel infoMessage;
    /**
     * Last selection reported by the viewer, a list of MutablePath rows. Remove and move act on
     * it.
     */
    private List<?> selection;

    /**
     * When false, the table shows the default paths and every editing button is disabled. The
     * constructor decides the starting value.
     */
    private boolean enabled = true;

    /**
     * The MutablePath wraps a {@link Path} object. This enables cell editors to get and set values in place.
     */
    private static class MutablePath {
        /**
         * Not final, because set replaces it after a cell edit.
         */
        private Path path;

        MutablePath(Path path) {
            this.path = path;
        }

        void set(String path) {
            // A null value leaves the current path unchanged.
            if (path != null) {
                this.path = Path.newHostPath(path);
            }
        }

        Path get() {
            return path;
        }

        @Override
        public String toString() {
            return path.toString();
        }

        /**
         * Used with Iterables.transform to wrap the store's Path list into editable rows.
         */
        static Function<Path, MutablePath> fromPath() {
            return new Function<Path, MutablePath>() {
                @Override
                public MutablePath apply(Path from) {
                    return new MutablePath(from);
                }
            };
        }

        /**
         * Used with Lists.transform, which yields a live view of `paths` rather than a copy.
         */
        static Function<MutablePath, Path> toPath() {
            return new Function<MutablePath, Path>() {
                @Override
                public Path apply(MutablePath from) {
                    return from.get();
                }
            };
        }
    }

    /**
     * Serves the only column with one shared TextCellEditor and validator. As the editor's
     * listener, it mirrors the editor's validity onto the container, so the page shows an error
     * and is marked invalid while a duplicate is typed.
     */
    private class PathEditingSupport extends EditingSupport implements ICellEditorListener {
        private TextCellEditor cellEditor;
        private PathCellValidator validator;

        PathEditingSupport(TableViewer viewer) {
            super(viewer);
            this.cellEditor = new TextCellEditor(viewer.getTable());
            this.validator = new PathCellValidator();
            cellEditor.setValidator(validator);
            cellEditor.addListener(this);
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // Tells the validator which row is being edited, so an unchanged value is not reported
            // as a duplicate of itself.
            validator.setCurrentElement((MutablePath) element);
            return cellEditor;
        }

        @Override
        protected Object getValue(Object element) {
            // The editor works on the path's string form.
            return element.toString();
        }

        @Override
        protected void setValue(Object element, Object value) {
            ((MutablePath) element).set((String) value);
            // Redraws only the edited row.
            getViewer().update(element, null);
        }

        @Override
        public void applyEditorValue() {
            // Clears any error left by editorValueChanged once editing ends, whether applied or
            // cancelled.
            container.setErrorMessage(null);
            container.setValid(true);
        }

        @Override
        public void cancelEditor() {
            container.setErrorMessage(null);
            container.setValid(true);
        }

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            // Uses the message of the validator's last result while invalid, and clears it as soon
            // as the text is valid again.
            container.setErrorMessage(newValidState ? null : cellEditor.getErrorMessage());
            container.setValid(newValidState);
        }
    }

    /**
     * Example: rows "a" and "b" while editing "b". Typing "a" gives "Duplicate path". Typing "b"
     * again is valid because it equals the row's own current text.
     */
    private class PathCellValidator implements ICellEditorValidator {
        private MutablePath currentElement;

        @Override
        public String isValid(Object value) {
            if (!value.equals(currentElement.toString())) {
                if (pathExists((String) value)) {
                    return "Duplicate path";
                }
            }
            return null;
        }

        void setCurrentElement(MutablePath path) {
            this.currentElement = path;
        }
    }

    /**
     * The block reads current and default lists, writes the edited list with setSearchPaths, and
     * calls save to commit. revertToDefaults calls revert before save.
     */
    public interface ISearchPathStore {
        boolean isDefaultSearchPaths();

        List<Path> getSearchPaths();

        List<Path> getDefaultSearchPaths();

        void setSearchPaths(List<Path> searchPaths);

        void revert();

        void save();
    }

    public SearchPathPreferencesBlock(IBlockContainer container, IProject project, ISearchPathStore store) {
        this.container = container;
        this.project = project;
        this.store = store;
        // Enabled when there is no project, or when the project's store is not using defaults. For
        // example, a project whose store reports defaults opens disabled and shows the default
        // list.
        enabled = (project == null || !store.isDefaultSearchPaths());
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void refresh() {
        // Shows a fresh copy of the defaults and leaves `paths` untouched, so enabling again
        // brings back the edited list.
        if (!enabled) {
            // Use the inherited search paths
            viewer.setInput(getMutableSearchPaths(true));
        } else {
            viewer.setInput(paths);
        }
        viewer.refresh();
    }

    @Override
    public boolean revert() {
        // Replaces the working list with a new copy of the store's current paths, which drops
        // unapplied edits.
        paths = getMutableSearchPaths(false);
        viewer.setInput(paths);
        return true;
    }

    @Override
    public void revertToDefaults() {
        // Order matters: the store is reset first, the table then reloads from it, and only then
        // is the reset committed.
        this.store.revert();
        revert();
        this.store.save();
    }

    @Override
    public boolean apply() {
        if (enabled) {
            // Passes a live view of `paths`. SimpleSearchPathStore copies it with
            // ImmutableList.copyOf.
            store.setSearchPaths(Lists.transform(paths, MutablePath.toPath()));
            store.save();
        } else {
            // A disabled block discards its edits and commits the store's reset.
            revertToDefaults();
        }
        return true;
    }

    private List<MutablePath> getMutableSearchPaths(boolean defaults) {
        // Lists.newArrayList copies the transformed view into a list that add, remove and move can
        // change.
        return Lists.newArrayList(Iterables.transform((defaults ? store.getDefaultSearchPaths() : store.getSearchPaths()),
                MutablePath.fromPath()));
    }

    @Override
    public Control createControl(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        // Two columns: the table and the button column. The info message spans both.
        result.setLayout(new GridLayout(2, false));

        createTableViewer(result);
        createButtons(result);
        createInfoMessage(result);
        // revert must fill `paths` before updateSelection reads it. The initial selection is
        // empty, so only add and the browse buttons can be enabled.
        revert();
        updateSelection(((IStructuredSelection) viewer.getSelection()).toList());
        return result;
    }

    private void createTableViewer(Composite parent) {
        viewer = new TableViewer(parent);
        viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelection(((IStructuredSelection) event.getSelection()).toList());
            }

        });
        TableViewerColumn col = new TableViewerColumn(viewer, SWT.LEFT);
        col.setEditingSupport(new PathEditingSupport(viewer));
        col.getColumn().setResizable(true);
        col.getColumn().setWidth(350);
        col.getColumn().setText("Search Folder");

        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        // ArrayContentProvider accepts the List input, and LabelProvider shows each row's
        // toString, which is the path text.
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(new LabelProvider());
    }

    private void createButtons(Composite parent) {
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        add = createButton(buttons, "&Add", BUTTON_ADD); //$NON-NLS-1$
        remove = createButton(buttons, "&Remove", BUTTON_REMOVE); //$NON-NLS-1$

        up = createButton(buttons, "Move &Up", BUTTON_UP); //$NON-NLS-1$
        down = createButton(buttons, "Move &Down", BUTTON_DOWN); //$NON-NLS-1$

        browseFileSystem = createButton(buttons, "Browse Folder...", BUTTON_BROWSE_FILESYSTEM); //$NON-NLS-1$
        ((GridData) browseFileSystem.getLayoutData()).verticalIndent = 30;
        browseTarget = createButton(buttons, "Browse Target...", BUTTON_BROWSE_TARGET); //$NON-NLS-1$
        // Only a project page gets this button, so browseProject can stay null. updateSelection
        // checks for that.
        if (getProject() != null)
            browseProject = createButton(buttons, "Search Project...", BUTTON_BROWSE_PROJECT); //$NON-NLS-1$
        browseWorkspace = createButton(buttons, "Search Workspace...", BUTTON_BROWSE_WORKSPACE); //$NON-NLS-1$

    }

    private void createInfoMessage(Composite parent) {
        infoMessage = new CLabel(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        infoMessage.setLayoutData(gd);
        infoMessage.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_INFO_TSK")); //$NON-NLS-1$
        infoMessage.setText("The staging directory of the BSP project is implicitly included in the search path."); //$NON-NLS-1$
        updateInfoMessage();

    }

    private void updateInfoMessage() {
        // Visible only on a project page that is disabled and for which the registry reports an
        // install folder.
        infoMessage.setVisible(project != null && !isEnabled()
                && BSPProjectRegistry.getInstance().getInstallFolder(project) != null);
    }

    /**
     * Remove needs any selection. Up needs exactly one row that is not first. Down needs exactly
     * one row that is not last. Example with 3 paths and index 2 selected: up is enabled and down
     * is not, since 2 < 2 is false.
     */
    private void updateSelection(List<?> selection) {
        this.selection = selection;
        boolean empty = selection.isEmpty();
        boolean single = (selection.size() == 1);
        Object first = (empty ? null : selection.get(0));

        remove.setEnabled(enabled && !empty);
        up.setEnabled(enabled && (single && paths.indexOf(first) > 0));
        down.setEnabled(enabled && single && paths.indexOf(first) < paths.size() - 1);
        add.setEnabled(enabled);
        browseFileSystem.setEnabled(enabled);
        browseTarget.setEnabled(enabled);
        if (browseProject != null)
            browseProject.setEnabled(enabled);
        browseWorkspace.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
        // Disabling the table also blocks selecting and editing cells.
        viewer.getTable().setEnabled(enable);
        updateSelection(((IStructuredSelection) viewer.getSelection()).toList());
        updateInfoMessage();

    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    private Button createButton(Composite parent, String label, int id) {
        Button result = new Button(parent, SWT.PUSH);
        result.setText(label);
        // Each button gets its own GridData, which createButtons casts to adjust the indent.
        result.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // The id is boxed to Integer here and unboxed in the shared listener.
        result.setData(id);
        result.addSelectionListener(getButtonListener());

        return result;

    }

    private void handleButton(int id) {
        // Any pending cell edit is discarded before the list is changed.
        if (viewer.isCellEditorActive()) {
            viewer.cancelEditing();
        }

        switch (id) {
        case BUTTON_ADD:
            addPath();
            break;

        case BUTTON_REMOVE:
            removePaths();
            break;

        case BUTTON_UP:
            moveUp();
            break;

        case BUTTON_DOWN:
            moveDown();
            break;

        case BUTTON_BROWSE_FILESYSTEM:
            browseFileSystem();
            break;

        case BUTTON_BROWSE_TARGET:
            browseTarget();
            break;

        case BUTTON_BROWSE_PROJECT:
            browseProject();
            break;

        case BUTTON_BROWSE_WORKSPACE:
            browseWorkspace();
            break;

        default:
            break;
        }
    }

    private SelectionListener getButtonListener() {
        // Created once and shared by every button.
        if (buttonListener == null) {
            buttonListener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    handleButton((Integer) e.widget.getData());
                }
            };
        }
        return buttonListener;
    }

    private void addPath() {
        // Picks the first free placeholder by string form. If "new path" and "new path 1" exist,
        // the new entry is "new path 2".
        Set<String> pathStrings = Sets.newHashSet(Lists.transform(paths, Functions.toStringFunction()));
        String path = "new path";
        int i = 1;
        while (pathStrings.contains(path)) {
            path = "new path " + i;
            i++;
        }
        addPath(path);
    }

    private void addPath(String path) {
        // Null from a cancelled dialog, or a path already present, adds nothing. Otherwise the new
        // row is shown and its cell editor is opened at once.
        if (path != null && !pathExists(path)) {
            MutablePath newPath = new MutablePath(Path.newHostPath(path));
            paths.add(newPath);
            viewer.refresh();
            viewer.editElement(newPath, 0);
        }
    }

    boolean pathExists(String path) {
        // Compares Path values, not raw text, so a match depends on Path.equals.
        return Lists.transform(paths, MutablePath.toPath()).contains(Path.newHostPath(path));
    }

    private void removePaths() {
        // Removes every selected row.
        paths.removeAll(selection);
        viewer.refresh();
    }

    private void moveUp() {
        // Needs a single selected row with index above 0, which the Up button's enabled state
        // ensures. A row at index 2 is removed and reinserted at 1.
        MutablePath toMove = (MutablePath) selection.get(0);
        int index = paths.indexOf(toMove);
        paths.remove(index);
        paths.add(index - 1, toMove);
        viewer.refresh();
    }

    private void moveDown() {
        // Needs a single selected row that is not last, which the Down button's enabled state
        // ensures. A row at index 0 is removed and reinserted at 1.
        MutablePath toMove = (MutablePath) selection.get(0);
        int index = paths.indexOf(toMove);
        paths.remove(index);
        paths.add(index + 1, toMove);
        viewer.refresh();
    }

    private void browseFileSystem() {
        DirectoryDialog dlg = new DirectoryDialog(viewer.getControl().getShell());
        // open returns null on cancel, and addPath ignores it.
        addPath(dlg.open());
    }

    private void browseTarget() {
        DirectoryDialog dlg = new DirectoryDialog(viewer.getControl().getShell());
        // The dialog starts in the target folder that the core plugin reports.
        Path target = Path.newHostPath(QNXIdePlugin.getQnxTarget(null));
        dlg.setFilterPath(target.toString());
        String pathString = dlg.open();
        if (pathString != null) {
            // A null deresolve result adds nothing. After inferVariables, an absolute result is
            // added as it is, and a relative one is prefixed with the target variable.
            Path path = target.deresolve(Path.newHostPath(pathString));
            if (path != null) {
                path = PathUtil.inferVariables(path);
                if (path.isAbsolute())
                    addPath(path.toString());
                else
                    addPath("${QNX_TARGET}/" + path.toString());
            }
        }
    }

    private void browseProject() {
        // Entries picked here are stored with the ${PROJECT} prefix.
        browseContainer(getProject(), "${PROJECT}", "Select a folder to add to the search path.");
    }

    private void browseWorkspace() {
        browseContainer(ResourcesPlugin.getWorkspace().getRoot(), "${WORKSPACE}",
                "Select a project or folder to add to the search path.");
    }

    private void browseContainer(IContainer root, String variable, String prompt) {
        // Folders are always selectable. Projects are added only when the root is not a project,
        // as with the workspace root.
        int types = IResource.FOLDER;
        // Projects can only be chosen when browsing above project level
        switch (root.getType()) {
        case IResource.PROJECT:
            break;
        default:
            types |= IResource.PROJECT;
            break;
        }
        FilteredResourcesSelectionDialog dlg = new FilteredResourcesSelectionDialog(viewer.getControl().getShell(),
                false, root, types);
        dlg.setMessage(prompt);
        dlg.setBlockOnOpen(true);
        if (dlg.open() == Window.OK) {
            Object result = dlg.getFirstResult();
            IPath path = null;
            if (result instanceof IPath)
                path = (IPath) result;
            else if (result instanceof IResource) {
                // Rebased on the root and made absolute before the variable is prepended. Ignoring
                // inferVariables, /proj/src under project /proj gives "${PROJECT}/src", and under
                // the workspace root gives "${WORKSPACE}/proj/src".
                path = ((IResource) result).getFullPath().makeRelativeTo(root.getFullPath()).makeAbsolute();
                path = PathUtil.inferVariables(Path.newHostPath(path)).toHostPath();

            }
            // Null when the dialog result was neither an IPath nor an IResource.
            if (path != null)
                addPath(variable + path.toString());

        }
    }
}
