/*
 * Builds an SWT block that lists the targets of an IBaseTargetManager in a two-column table, with
 * add, edit, remove, set-default and debug-token buttons beside it. fillComposite must run first.
 * It creates the viewer and buttons that setContents and refreshButtons use, gives the manager to
 * the viewer as input, and registers a manager listener. That listener refreshes the table and
 * button states on the UI thread when targets are added, changed or removed, or when the default
 * changes. Most button handlers just open a dialog or call the manager, and leave redrawing to
 * that listener. The default target sorts first and is shown in bold with a suffix.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class BaseTargetsBlock {

    private TableViewer viewer;
    private Button addButton;
    private Button editButton;
    private Button removeButton;
    private Button setDefaultButton;
    private Button debugTokenDetailsButton;
    /**
     * Source of the table rows. setContents may replace it. The comparator, label providers and
     * button handlers read this field each time they run, so they always use the current manager.
     */
    private IBaseTargetManager targetManager;
    /**
     * Passed unchanged to every BaseTargetDialog opened from this block: add, edit and
     * double-click.
     */
    private boolean includeDebugHostIP;
    /**
     * Stays null until fillComposite creates it; setContents uses that to tell whether there is a
     * listener to move to a new manager.
     */
    private IBaseTargetManager.Listener targetManagerListener;

    public BaseTargetsBlock(IBaseTargetManager settingsManager, boolean includeDebugHostIP) {
        targetManager = settingsManager;
        this.includeDebugHostIP = includeDebugHostIP;
    }

    /**
     * Lays out a two-column grid. On the left is a composite holding the table and the
     * secure-storage link; on the right is a top-aligned column of buttons. Each call builds new
     * widgets and overwrites the widget fields and the listener field, so call it once per block.
     */
    public void fillComposite(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        contents.setLayoutData(gridData);
        contents.setLayout(new GridLayout(2, false));
        Composite comp = new Composite(contents, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gridData);
        // SWT.MULTI lets remove act on several rows at once; edit, set-default and debug-token
        // require exactly one.
        viewer = new TableViewer(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        viewer.setContentProvider(new BaseTargetContentProvider());
        // titles and bounds are parallel arrays. The loop index becomes the label provider's
        // column index: 0 for the name, 1 for the host name.
        String[] titles = { Messages.BaseTargetsBlock_deviceName, Messages.BaseTargetsBlock_hostName };
        int[] bounds = { 200, 200 };

        for (int i = 0; i < titles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
            column.setLabelProvider(new BaseTargetLabelProvider(i));
            column.getColumn().setText(titles[i]);
            column.getColumn().setWidth(bounds[i]);
            column.getColumn().setResizable(true);
        }

        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setHeaderVisible(true);
        // Puts the default target ahead of all others, then orders the rest by String.compareTo on
        // the name, which is case-sensitive. Example: with "beta" as default, "beta", "Alpha" and
        // "alpha" sort as beta, Alpha, alpha, because 'A' (65) is less than 'a' (97). The default
        // is fetched on every comparison, so a new default takes effect on the next refresh.
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                IBaseTarget t1 = (IBaseTarget) e1;
                IBaseTarget t2 = (IBaseTarget) e2;
                IBaseTarget defaultTarget = targetManager.getDefaultTarget();
                if (t1.equals(defaultTarget)) {
                    return -1;
                } else if (t2.equals(defaultTarget)) {
                    return 1;
                }
                return t1.getName().compareTo(t2.getName());
            }
        });

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // heightHint and minimumHeight are both 200, so the table keeps room for several rows even
        // inside a short parent.
        gridData.heightHint = 200;
        gridData.minimumHeight = 200;
        viewer.getTable().setLayoutData(gridData);

        Composite buttonComp = new Composite(contents, SWT.NONE);
        gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        buttonComp.setLayout(gl);
        buttonComp.setBackground(contents.getBackground());
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        buttonComp.setLayoutData(gd);

        addButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
        addButton.setText(Messages.BaseTargetsBlock_add);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        addButton.setLayoutData(gd);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null target opens the dialog in create mode. The table is not refreshed here;
                // it relies on the manager listener registered below.
                BaseTargetDialog dlg = new BaseTargetDialog(viewer.getControl().getShell(), targetManager, null, includeDebugHostIP);
                dlg.open();
            }
        });

        editButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
        editButton.setText(Messages.BaseTargetsBlock_edit);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        editButton.setLayoutData(gd);
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<IBaseTarget> targets = getTableSelection();
                // Does nothing unless exactly one row is selected, which matches the enabled rule
                // in refreshButtons.
                if (targets.size() == 1) {
                    BaseTargetDialog dlg = new BaseTargetDialog(viewer.getControl().getShell(), targetManager, targets.get(0), includeDebugHostIP);
                    dlg.open();
                }
            }
        });

        removeButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
        removeButton.setText(Messages.BaseTargetsBlock_remove);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        removeButton.setLayoutData(gd);
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<IBaseTarget> targets = getTableSelection();
                // Removes each selected target through the manager. There is no viewer refresh
                // here; updates come through the manager listener.
                if (!targets.isEmpty()) {
                    for (IBaseTarget target : targets) {
                        targetManager.removeTarget(target);
                    }
                }
            }
        });

        setDefaultButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
        setDefaultButton.setText(Messages.BaseTargetsBlock_setDefault);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        setDefaultButton.setLayoutData(gd);
        setDefaultButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<IBaseTarget> targets = getTableSelection();
                // The new default moves to the top in bold once the listener refreshes the viewer.
                if (targets.size() == 1) {
                    targetManager.setDefaultTarget(targets.get(0));
                }
            }
        });

        debugTokenDetailsButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
        debugTokenDetailsButton.setText(Messages.BaseTargetsBlock_debugTokenDetailsButton);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        debugTokenDetailsButton.setLayoutData(gd);
        debugTokenDetailsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<IBaseTarget> targets = getTableSelection();
                // Needs exactly one target and a usable SDK. If getSDK(null, null) finds no SDK or
                // its validator reports a non-OK status, an error dialog with a link to SDK
                // configuration is shown first.
                if (targets.size() == 1) {
                    IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
                    if (sdk == null || !sdk.getValidator().validate().isOK()) {
                        // Final copy so the anonymous dialog can capture it. It may be null here,
                        // when no SDK was found.
                        final IBlackBerryTabletSDKDescriptor fSdk = sdk;
                        AbstractMessageDialogWithLink dlg = new AbstractMessageDialogWithLink(debugTokenDetailsButton.getShell(),
                                Messages.BaseTargetsBlock_invalidBlackBerryTabletOSSDK, Messages.BaseTargetsBlock_pleaseConfigureSDK, MessageDialog.ERROR,
                                Messages.BaseTargetsBlock_configureSDKLink) {
                            @Override
                            protected void handleLink(SelectionEvent event) {
                                ISDKUIProviderRegistry.INSTANCE.getProvider(fSdk).openSDKConfigurationUI(debugTokenDetailsButton.getShell(), false);
                            }
                        };
                        dlg.open();
                        // Fetched and validated again after the error dialog closes, since the
                        // link may have let the user configure an SDK. If it is still missing or
                        // invalid, the handler returns without opening the details dialog.
                        sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
                        if (sdk == null || !sdk.getValidator().validate().isOK()) {
                            return;
                        }
                    }

                    final IBlackBerryTabletSDKDescriptor finalSDK = sdk;
                    Dialog dlg = new TargetDebugTokenDetailsDialog(debugTokenDetailsButton.getShell(), targets.get(0), finalSDK);
                    dlg.open();
                    // Button states are recomputed once the details dialog closes.
                    refreshButtons();
                }
            }
        });

        // Keeps button enablement in step with every selection change in the table.
        viewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshButtons();
            }
        });

        // Acts like edit, but also refreshes the viewer and buttons directly once the dialog
        // closes, in addition to any asynchronous refresh from the manager listener.
        viewer.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                List<IBaseTarget> targets = getTableSelection();
                if (targets.size() == 1) {
                    BaseTargetDialog dlg = new BaseTargetDialog(viewer.getControl().getShell(), targetManager, targets.get(0),
                            includeDebugHostIP);
                    dlg.open();
                    viewer.refresh();
                    refreshButtons();
                }
            }
        });

        // The manager itself is the input; BaseTargetContentProvider turns it into rows by asking
        // it for its targets.
        viewer.setInput(targetManager);

        // Placed under the table. It opens the workbench preference dialog filtered to the single
        // page whose id is given twice below: once as the page to show and once as the only page
        // listed.
        final Link link = new Link(comp, SWT.NONE);
        link.setText(Messages.BaseTargetsBlock_secureStorageLink);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(link.getShell(), "org.eclipse.equinox.security.ui.storage", //$NON-NLS-1$
                        new String[] { "org.eclipse.equinox.security.ui.storage" }, //$NON-NLS-1$
                        null);
                dlg.open();
            }
        });

        // Nothing is selected yet, so edit, remove, set-default and debug-token all start
        // disabled; only add is enabled.
        refreshButtons();

        // All four callbacks do the same thing: queue a full viewer refresh and a button update.
        targetManagerListener = new IBaseTargetManager.Listener() {
            @Override
            public void targetRemoved(IBaseTarget target) {
                refresh();
            }

            @Override
            public void targetChanged(IBaseTarget target) {
                refresh();
            }

            @Override
            public void targetAdded(IBaseTarget target) {
                refresh();
            }

            @Override
            public void defaultTargetChanged(IBaseTarget target) {
                refresh();
            }

            private void refresh() {
                // asyncExec runs the refresh later on the display's UI thread, so a callback can
                // fire from any thread and return without waiting for the redraw.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        viewer.refresh();
                        refreshButtons();
                    }
                });
            }
        };
        targetManager.addListener(targetManagerListener);
        // Unregisters when the contents composite is disposed, so the manager stops calling back
        // into disposed widgets. It reads the targetManager field at disposal time, so after
        // setContents it removes the listener from the current manager.
        contents.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                targetManager.removeListener(targetManagerListener);
            }
        });

    }

    /**
     * Switches the block to another manager. It requires fillComposite to have run, because viewer
     * is used without a null check. The listener is moved before the field is replaced, because
     * removal needs the old manager's reference.
     */
    public void setContents(IBaseTargetManager targetManager) {
        if (targetManagerListener != null) {
            this.targetManager.removeListener(targetManagerListener);
            targetManager.addListener(targetManagerListener);
        }
        this.targetManager = targetManager;
        viewer.setInput(targetManager);
        viewer.refresh();
        refreshButtons();
    }

    /**
     * Does nothing if fillComposite has not yet created the viewer.
     */
    public void setFocus() {
        if (viewer != null) {
            viewer.getControl().setFocus();
        }
    }

    /**
     * Returns the targets of an IBaseTargetManager input as an array. Any other input, including
     * null, yields an empty array.
     */
    public class BaseTargetContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof IBaseTargetManager) {
                IBaseTargetManager manager = (IBaseTargetManager) inputElement;
                return manager.getTargets().toArray();
            }
            return new Object[0];
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

    /**
     * One instance per table column. index picks the text: 0 gives the name, with a bracketed
     * default suffix for the default target; 1 gives the host name; any other value gives an empty
     * string.
     */
    public class BaseTargetLabelProvider extends ColumnLabelProvider {

        int index;
        /**
         * Created lazily and owned by this provider; released in dispose.
         */
        Font boldFont;

        public BaseTargetLabelProvider(int index) {
            this.index = index;
        }

        @Override
        public String getText(Object element) {
            IBaseTarget target = (IBaseTarget) element;
            switch (index) {
            case 0:
                if (target.equals(targetManager.getDefaultTarget())) {
                    return target.getName() + Messages.BaseTargetsBlock_defaultInBrackets;
                }
                return target.getName();
            case 1:
                return target.getHostname();
            }
            return ""; //$NON-NLS-1$
        }

        @Override
        public Font getFont(Object element) {
            IBaseTarget target = (IBaseTarget) element;
            if (target.equals(targetManager.getDefaultTarget())) {
                // Built once, on first need: each FontData from the JFace default font is set to
                // bold, then a Font is created on the table's display.
                if (boldFont == null) {
                    Font defaultFont = JFaceResources.getDefaultFont();
                    FontData[] data = defaultFont.getFontData();
                    for (int i = 0; i < data.length; i++) {
                        data[i].setStyle(SWT.BOLD);
                    }
                    boldFont = new Font(viewer.getTable().getDisplay(), data);
                }
                return boldFont;
            }
            // Targets other than the default use the inherited font.
            return super.getFont(element);
        }

        @Override
        public void dispose() {
            // An SWT Font holds an operating-system resource and must be disposed explicitly. It
            // exists only if a default target was drawn.
            if (boldFont != null) {
                boldFont.dispose();
            }
            super.dispose();
        }
    }

    /**
     * Collects the selected IBaseTarget elements in selection order and skips any other objects.
     * It returns an empty list, never null, when nothing is selected or the selection is not
     * structured.
     */
    private List<IBaseTarget> getTableSelection() {
        List<IBaseTarget> results = new ArrayList<IBaseTarget>();
        ISelection selection = viewer.getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            for (Object obj : structuredSelection.toArray()) {
                if (obj instanceof IBaseTarget) {
                    results.add((IBaseTarget) obj);
                }
            }
            return results;
        }
        return results;
    }

    /**
     * Edit, set-default and debug-token need exactly one selected target; remove needs at least
     * one. Set-default is also disabled when the selected target is already the default. Example:
     * with two rows selected, only remove and add are enabled.
     */
    private void refreshButtons() {
        List<IBaseTarget> targets = getTableSelection();
        editButton.setEnabled(targets.size() == 1);
        setDefaultButton
                .setEnabled(targets.size() == 1 ? !targetManager.getDefaultTarget().equals(targets.get(0)) : false);
        removeButton.setEnabled(targets.size() > 0);
        debugTokenDetailsButton.setEnabled(targets.size() == 1);
    }

}
