/*
 * Collects the external library file for each of two platform variants, device and simulator, plus
 * an ordered list of include directories, and writes every change into the shared
 * AddLibraryWizardModel. Each variant gets a text field and a browse button that push paths into
 * the model. A change to the model's "externalLibraries" property flows back into the text fields
 * through updateLibraryPaths, and any model property change revalidates the page. The
 * include-directory table shows the model's list, and its buttons change the model first and then
 * refresh the table. createControl must run before any handler, because the handlers use
 * includeDirs and libraryTextMap.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.PathUtil;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;
import com.alrarix.tools.utils.ui.jface.ViewerUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class AddLibraryExternalOriginPage extends WizardPage {

    /**
     * These ids are positions in the label list passed to args.buttons, in the order add, edit,
     * remove, up, down, and both buttonPushed and isButtonEnabled switch on them, so the two
     * orders must stay in step.
     */
    private static final int BTN_ADD = 0;
    private static final int BTN_EDIT = 1;
    private static final int BTN_REMOVE = 2;
    private static final int BTN_UP = 3;
    private static final int BTN_DOWN = 4;

    private final AddLibraryWizardModel model;
    /**
     * libraryPathChanged finds the other variant as 1 - indexOf(platform), which only works while
     * this list holds exactly two entries.
     */
    private final List<TargetCPU.Variant> platforms = ImmutableList.of(MBSUtil.DEVICE, MBSUtil.SIMULATOR);

    private Map<TargetCPU.Variant, Text> libraryTextMap = Maps.newHashMap();
    private TableViewer includeDirs;

    public AddLibraryExternalOriginPage(AddLibraryWizardModel model) {
        super("external-library", Messages.AddLibraryExternalOriginPage_pageTitle, null); //$NON-NLS-1$
        this.model = model;
    }

    @Override
    public void createControl(Composite parent) {
        setDescription(Messages.AddLibraryExternalOriginPage_pageBlurb);

        UIFactory args = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
        // Three columns, so each variant row holds a label, a text field and a browse button.
        args.composite(3);

        for (TargetCPU.Variant platform : platforms) {
            args.label(NLS.bind(Messages.AddLibraryExternalOriginPage_libLabel, MBSUtil.getDisplayName(platform)));

            libraryTextMap.put(
                    platform,
                    args.text("", //$NON-NLS-1$
                            UIFactory.callback(this, "libraryPathChanged", platform, String.class))); //$NON-NLS-1$
            args.button(Messages.AddLibraryExternalOriginPage_browse,
                    UIFactory.callback(this, "browseLibraryFile", platform)); //$NON-NLS-1$
        }

        UIFactory.span(3, args.label(Messages.AddLibraryExternalOriginPage_incLabel));

        includeDirs = args.table(
                IDataSource.Array.ofType(IPath.class),
                UIFactory.NO_FILTER,
                UIFactory.MULTI_SELECT);

        // The table spans two columns, which leaves the third column for the vertical button bar.
        UIFactory.span(2, UIFactory.getLayoutControl(includeDirs));

        args.buttons(Arrays.asList(
                Messages.AddLibraryExternalOriginPage_add,
                Messages.AddLibraryExternalOriginPage_edit,
                Messages.AddLibraryExternalOriginPage_remove,
                Messages.AddLibraryExternalOriginPage_up,
                Messages.AddLibraryExternalOriginPage_down),
                SWT.VERTICAL, UIFactory.callback(this, "buttonPushed", Integer.class), //$NON-NLS-1$
                includeDirs, MethodBinding.bind(this, Boolean.class, "isButtonEnabled", IStructuredSelection.class, //$NON-NLS-1$
                        Integer.class));

        // The handlers below change the model's list and then call refresh, rather than setting a
        // new input.
        includeDirs.setInput(model.getExternalIncludeDirectories());

        Block<Iterable<? extends IPath>> removeCallback = UIFactory.callback(this,
                "removeIncludeFolders", Iterable.class); //$NON-NLS-1$

        UIFactory.bindDeleteMulti(
                UIFactory.bindOpenSingle(
                        includeDirs,
                        IPath.class,
                        UIFactory.callback(this, "editIncludeFolder", IPath.class)), //$NON-NLS-1$
                IPath.class,
                removeCallback);

        setControl(args.pop());

        validatePage();

        // This also fires for the counterpart path that libraryPathChanged derives, so both text
        // fields stay in step with the model.
        model.addPropertyChangeListener("externalLibraries", //$NON-NLS-1$
                MethodBinding.bindPropertyChange(this, "updateLibraryPaths")); //$NON-NLS-1$

        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                validatePage();
            }

        });
    }

    /**
     * A blank path clears this variant's library by storing null. For a QNX target path, the path
     * is mirrored to the other variant: the regex matches this variant's key between two identical
     * separators, and the \1 back-reference makes both separators the same. For example, with keys
     * A and B, "/t/A/lib/x.so" becomes "/t/B/lib/x.so". Only the first match is replaced.
     */
    void libraryPathChanged(TargetCPU.Variant platform, String path) {
        IPath libraryPath = StringUtil.isBlank(path) ? null : new Path(path);
        model.setExternalLibrary(platform, libraryPath);

        if (libraryPath != null && model.isQNXTargetPath(libraryPath)) {
            TargetCPU.Variant other = platforms.get(1 - platforms.indexOf(platform));
            String otherPath =
                    path.replaceFirst(
                            "([/\\\\])" + platform.key() + "\\1", //$NON-NLS-1$ //$NON-NLS-2$
                            "$1" + other.key() + "$1"); //$NON-NLS-1$ //$NON-NLS-2$

            // If the key segment is absent, replaceFirst returns the input unchanged, and the
            // other variant's library is left as it was.
            if (!otherPath.equals(path)) {
                model.setExternalLibrary(other, new Path(otherPath));
            }
        }
    }

    /**
     * A field is only set when its text differs from the model. setText on an SWT Text fires its
     * modify listeners, which may call the change callback and write the model again.
     */
    void updateLibraryPaths() {
        for (Map.Entry<TargetCPU.Variant, Text> next : libraryTextMap.entrySet()) {
            IPath path = model.getExternalLibrary(next.getKey());
            String text = (path == null) ? "" : path.toOSString(); //$NON-NLS-1$

            if (!next.getValue().getText().equals(text)) {
                next.getValue().setText(text);
            }
        }
    }

    void browseLibraryFile(TargetCPU.Variant platform) {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);

        // The dialog starts at the current library file when one is set; a cancelled dialog
        // returns null and changes nothing.
        IPath current = model.getExternalLibraries().get(platform);
        if (!PathUtil.isEmpty(current)) {
            dlg.setFileName(current.toOSString());
        }

        dlg.setText(Messages.AddLibraryExternalOriginPage_browseLibDlgTitle);

        String selected = dlg.open();
        if (selected != null) {
            libraryTextMap.get(platform).setText(selected);
            model.setExternalLibrary(platform, Path.fromOSString(selected));
        }
    }

    void buttonPushed(int id) {
        switch (id) {
        case BTN_ADD:
            addIncludeFolder();
            break;

        case BTN_EDIT:
            editIncludeFolder(ViewerUtil.getFirstSelection(includeDirs, IPath.class));
            break;

        case BTN_REMOVE:
            removeIncludeFolders(ViewerUtil.getSelection(includeDirs, IPath.class));
            break;

        case BTN_UP:
            moveIncludeFolderUp();
            break;

        case BTN_DOWN:
            moveIncludeFolderDown();
            break;
        default:
            break;
        }
    }

    /**
     * Returns null unless the selection holds exactly one element and that element is an IPath.
     */
    private IPath getSinglePathSelection(IStructuredSelection selection) {
        IPath result = null;
        if (selection.size() == 1) {
            result = Reflector.tryCast(selection.getFirstElement(), IPath.class);
        }

        return result;
    }

    private int getIndexOfSingleSelection(IStructuredSelection selection) {
        IPath selected = getSinglePathSelection(selection);
        return (selection == null) ? -1 : model.getExternalIncludeDirectories().indexOf(selected);
    }

    /**
     * Works from the selection and the model's list. For example, with three directories and index
     * 2 selected, up is enabled because 2 > 0, and down is disabled because 2 < 2 is false. An
     * unknown id throws IllegalArgumentException.
     */
    boolean isButtonEnabled(IStructuredSelection selection, int id) {
        boolean result;

        switch (id) {
        case BTN_ADD:
            result = true;
            break;
        case BTN_EDIT:
            result = getSinglePathSelection(selection) != null;
            break;
        case BTN_REMOVE:
            result = !selection.isEmpty();
            break;
        case BTN_UP:
            result = getIndexOfSingleSelection(selection) > 0;
            break;
        case BTN_DOWN:
            int index = getIndexOfSingleSelection(selection);
            result = (index >= 0) && (index < model.getExternalIncludeDirectories().size() - 1);
            break;

        default:
            throw new IllegalArgumentException("id"); //$NON-NLS-1$
        }

        return result;
    }

    private void selectIncludeFolder(IPath folder) {
        UIFactory.setSelection(includeDirs, folder);
    }

    /**
     * A path already in the list is not inserted again, but it is still selected and the page is
     * revalidated. A new path is inserted at the index of the first selected directory, which
     * pushes that directory down, or appended when nothing is selected.
     */
    private void addIncludeFolder() {
        List<? extends IPath> existing = model.getExternalIncludeDirectories();
        DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.NONE);
        dlg.setText(Messages.AddLibraryExternalOriginPage_addIncDlgTitle);
        dlg.setMessage(Messages.AddLibraryExternalOriginPage_addIncDlgBlurb);

        String selected = dlg.open();
        if (selected != null) {
            IPath path = Path.fromOSString(selected);
            if (!existing.contains(path)) {
                // Insert at the position of the current selection, if any
                IPath current = ViewerUtil.getFirstSelection(includeDirs, IPath.class);
                if (current != null) {
                    model.addExternalIncludeDirectory(existing.indexOf(current), path);
                } else {
                    model.addExternalIncludeDirectory(path);
                }
            }

            includeDirs.refresh();
            selectIncludeFolder(path);
            validatePage();
        }
    }

    /**
     * current must be non-null, since segmentCount is called on it; the edit button is only
     * enabled when a single path is selected. The dialog opens in the parent folder when the path
     * has more than one segment. If current is no longer in the list (index -1), the model is
     * unchanged, yet the table still tries to select the chosen path.
     */
    private void editIncludeFolder(IPath current) {
        List<? extends IPath> existing = model.getExternalIncludeDirectories();
        DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.NONE);
        dlg.setText(Messages.AddLibraryExternalOriginPage_editIncDlgTitle);
        dlg.setMessage(Messages.AddLibraryExternalOriginPage_editIncDlgBlurb);

        if (current.segmentCount() > 1) {
            dlg.setFilterPath(current.removeLastSegments(1).toOSString());
        }

        String selected = dlg.open();
        if (selected != null) {
            IPath path = Path.fromOSString(selected);
            int index = existing.indexOf(current);

            if (index >= 0) {
                model.setExternalIncludeDirectory(index, path);
            }

            includeDirs.refresh();
            selectIncludeFolder(path);
        }
    }

    private void removeIncludeFolders(Iterable<? extends IPath> folders) {
        model.removeExternalIncludeDirectories(folders);
        includeDirs.refresh();
        selectIncludeFolder(null);
    }

    /**
     * The first value is held in tmp because the first set call overwrites that slot before the
     * second slot is written.
     */
    private void swapIncludeFolders(int index1, int index2) {
        List<? extends IPath> contents = model.getExternalIncludeDirectories();
        IPath tmp = contents.get(index1);
        model.setExternalIncludeDirectory(index1, contents.get(index2));
        model.setExternalIncludeDirectory(index2, tmp);

        includeDirs.refresh();
    }

    /**
     * Up is only enabled when the single selection's index is above zero, so index - 1 is a valid
     * slot. The element is read before the swap so the selection can follow it after the refresh.
     */
    private void moveIncludeFolderUp() {
        IPath current = ViewerUtil.getFirstSelection(includeDirs, IPath.class);
        int index = includeDirs.getTable().getSelectionIndex();

        swapIncludeFolders(index - 1, index);
        selectIncludeFolder(current);
    }

    /**
     * Down is only enabled below the last index, so index + 1 is valid. Swapping (index + 1,
     * index) has the same effect as swapping (index, index + 1).
     */
    private void moveIncludeFolderDown() {
        IPath current = ViewerUtil.getFirstSelection(includeDirs, IPath.class);
        int index = includeDirs.getTable().getSelectionIndex();

        swapIncludeFolders(index + 1, index);
        selectIncludeFolder(current);
    }

    /**
     * IStatus severities are OK=0, INFO=1, WARNING=2, ERROR=4 and CANCEL=8. The page is complete
     * only below 4, so OK, INFO and WARNING allow it, while CANCEL leaves the page incomplete
     * without showing a message.
     */
    private void validatePage() {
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

        setPageComplete(status.getSeverity() < IStatus.ERROR);
    }
}
