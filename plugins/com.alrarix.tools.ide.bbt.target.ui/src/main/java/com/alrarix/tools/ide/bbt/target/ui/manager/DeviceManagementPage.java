/*
 * Shows the targets of a target provider as a scrolling list of large items, leaving out
 * simulators, with a button underneath that opens the device setup wizard. The constructor creates
 * fonts and a highlight color, then wires a content provider, label provider and control provider
 * into a CListViewer whose input is the provider. The page registers itself as a target change
 * listener, and each add, remove, change or active-target change refreshes the whole list through
 * DisplayUtil. Dispose listeners free the fonts and color made here and unregister the listener.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetChangeListener;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.internal.ui.actions.RemoveTarget;
import com.alrarix.tools.ide.target.ui.TargetUIManager;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;
import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.controls.DefaultListItem;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.core.CommandUtil;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.jface.CListViewer;
import com.alrarix.tools.utils.ui.jface.IControlFeedback;
import com.alrarix.tools.utils.ui.jface.IControlProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("deprecation")
public class DeviceManagementPage extends Composite implements ITargetChangeListener {

    /**
     * Turns the provider input into the viewer's elements: it collects every target the provider
     * reports, then drops the simulators; a non-null input of any other type is reported as an
     * error and yields an empty array.
     */
    static class TargetContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            List<ITarget> targets = new ArrayList<ITarget>();
            if (inputElement instanceof ITargetProvider2) {
                ITargetProvider2 targetRegistry = (ITargetProvider2) inputElement;
                // getTargets fills the list and returns a status; a non-OK status is only logged,
                // so whatever the list holds after the call is still shown.
                IStatus result = targetRegistry.getTargets(targets, new NullProgressMonitor());
                if (!result.isOK()) {
                    BBTTargetUI.log(result);
                }
            } else {
                BBTTargetUI.error(new RuntimeException(NLS.bind(
                        "{0}{1}", "Expected ITargetProvider2, got ", inputElement.getClass()))); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Remove all simulators.
            List<ITarget> nonSimulatorTargets = new ArrayList<ITarget>();
            // Filters by type alone, e.g. a provider reporting one device and one simulator gives
            // a one-element array.
            for (ITarget target : targets) {
                if (target.getType() != TargetType.SIMULATOR) {
                    nonSimulatorTargets.add(target);
                }
            }

            return nonSimulatorTargets.toArray();
        }

        @Override
        public void dispose() {
            // Nothing to do.
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Nothing to do.
        }
    }

    /**
     * Builds and refills one LargeListItem per target and handles its hover feedback; the fonts
     * and color it holds are created and disposed by the page, not by this class.
     */
    static private class TargetControlProvider implements IControlProvider<ITarget, LargeListItem>, IControlFeedback<Control> {
        private final Color highlightColor;
        private final LabelProvider labelProvider;
        private final Font bigFont;
        private final Font italicFont;

        public TargetControlProvider(final Font bigFont, final Font smallItalicFont, final LabelProvider labelProvider, final Color highlightColor) {
            this.bigFont = bigFont;
            this.italicFont = smallItalicFont;
            this.highlightColor = highlightColor;
            this.labelProvider = labelProvider;
        }

        @Override
        public LargeListItem createControl(Composite parent, ITarget target) {
            // The white background is set once at creation; updateControl then fills in the
            // content, so creation and later updates share the same path.
            LargeListItem control = new LargeListItem(parent, SWT.NONE);
            control.setTitleFont(bigFont);
            control.setDescriptionFont(italicFont);
            control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            updateControl(control, target);
            return control;
        }

        @Override
        public void updateControl(LargeListItem control, ITarget target) {
            control.setTitle(labelProvider.getText(target));

            // Assumes every target from the provider is a BBTTargetDescriptor; any other ITarget
            // makes this cast throw ClassCastException.
            BBTTargetDescriptor targetDescriptor = (BBTTargetDescriptor) target;

            String description = targetDescriptor.getDescription();
            // A null description is shown as "Unknown" rather than left blank.
            if (description != null) {
                control.setDescription(description);
            } else {
                control.setDescription("Unknown"); //$NON-NLS-1$
            }

            control.setIcon(labelProvider.getImage(target));

            // Properties runs the edit command for this target's connection; Remove deletes that
            // connection.
            control.addButton("Properties", new TargetPropertiesRunnable(targetDescriptor, control.getShell())); //$NON-NLS-1$

            control.addButton("Remove", new DeleteTargetRunnable(targetDescriptor)); //$NON-NLS-1$
        }

        @Override
        public void applyStyle(Control control, boolean mouseOver, boolean selected, boolean click) {
            // Only the hover state matters here; selected and click are ignored, and leaving the
            // item restores the parent's background.
            if (mouseOver) {
                control.setBackground(highlightColor);
            } else {
                control.setBackground(control.getParent().getBackground());
            }
        }

    }

    /**
     * Set once in the constructor and handed out by getContentProvider.
     */
    private TargetContentProvider contentProvider;
    private final CListViewer<ITarget, TargetType, LargeListItem, DefaultListHeader, DefaultListItem> deviceList;

    /**
     * Deletes a target by passing its descriptor's connection to RemoveTarget.delete.
     */
    static final class DeleteTargetRunnable implements Runnable {

        private final BBTTargetDescriptor targetDescriptor;

        public DeleteTargetRunnable(BBTTargetDescriptor targetDescriptor) {
            this.targetDescriptor = targetDescriptor;
        }

        @Override
        public void run() {
            RemoveTarget.delete(targetDescriptor.getTargetConnection());
        }

    }

    /**
     * Looks up the edit command registered for the target's connection and runs it with a "name"
     * parameter set to that connection's name.
     */
    static final class TargetPropertiesRunnable implements Runnable {
        private final BBTTargetDescriptor targetDescriptor;
        private final Shell shell;

        public TargetPropertiesRunnable(BBTTargetDescriptor targetDescriptor, Shell shell) {
            this.targetDescriptor = targetDescriptor;
            this.shell = shell;
        }

        @Override
        public void run() {
            ITargetConnection connection = targetDescriptor.getTargetConnection();
            String commandId = TargetUIManager.getInstance().getEditCommandId(connection);
            CommandUtil.runCommand(commandId, new String[] { "name", connection.getName() }); //$NON-NLS-1$
        }
    }

    /**
     * Connects to a target in a background job while showing a progress indicator for the
     * duration.
     */
    static final class ConnectTargetRunnable implements Runnable {

        final BBTTargetDescriptor target;
        final ProgressIndicator progress;

        public ConnectTargetRunnable(BBTTargetDescriptor target, ProgressIndicator progress) {
            this.target = target;
            this.progress = progress;
        }

        @Override
        public void run() {
            Job job = new Job("Connecting to " + target.getName()) { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    IStatus status = Status.OK_STATUS;
                    // The wrapper, built from both the indicator and the job's monitor, is what
                    // connect receives in place of the bare job monitor.
                    final MonitorWrapper monitorWrapper = new MonitorWrapper(progress, monitor);

                    DisplayUtil.run(progress, true, new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisible(true);
                        }
                    });

                    try {
                        // A CoreException from connect becomes the job's ERROR status carrying the
                        // exception's message, so the failure is reported through the job rather
                        // than thrown.
                        target.getTargetConnection().connect(monitorWrapper, 10000);
                    } catch (CoreException e) {
                        status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", e.getMessage(), e); //$NON-NLS-1$
                    }
                    return status;
                }
            };

            // done runs whether the job succeeds, fails or is cancelled, so the indicator is
            // hidden in every case.
            job.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    DisplayUtil.run(progress, true, new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisible(false);
                        }
                    });
                }
            });

            job.schedule();
        }

    }

    public DeviceManagementPage(final DeviceTab deviceTab, Composite parent, int style) {
        super(parent, style);
        final Display display = getDisplay();
        setBackground(parent.getBackground());
        setLayout(new FormLayout());

        // The first FontData of the system font is the template for both derived fonts.
        FontData systemFont = display.getSystemFont().getFontData()[0];

        // Heights are scaled then truncated to int, e.g. a 9-point system font gives 11 (11.7)
        // here and 8 (8.1) for the italic font; the italic font uses SWT.ITALIC alone, dropping
        // the system font's own style.
        final Font bigFont = new Font(display, new FontData(systemFont.getName(), (int) (systemFont.getHeight() * 1.3), systemFont.getStyle()));
        final Font smallItalicFont = new Font(display, new FontData(systemFont.getName(), (int) (systemFont.getHeight() * 0.9), SWT.ITALIC));

        Image connectedIcon = BBTTargetUI.getDefault().getImageRegistry().get("connected"); //$NON-NLS-1$
        Image disconnectedIcon = BBTTargetUI.getDefault().getImageRegistry().get("disconnected"); //$NON-NLS-1$

        // Created here, so it must be disposed by this page along with the two fonts.
        final Color highlightColor = new Color(display, new RGB(0xf0, 0xf3, 0xe3));

        // Frees only what this constructor created; the icons come from the plug-in's image
        // registry, which owns and disposes them.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                bigFont.dispose();
                smallItalicFont.dispose();
                highlightColor.dispose();
            }
        });

        // The item type is LargeListItem, built by TargetControlProvider, while DefaultListHeader
        // and DefaultListItem fill the viewer's remaining type slots.
        deviceList = new CListViewer<ITarget, TargetType, LargeListItem, DefaultListHeader, DefaultListItem>(this, SWT.V_SCROLL | SWT.H_SCROLL, SWT.NONE);
        TargetLabelProvider labelProvider = new TargetLabelProvider(connectedIcon, disconnectedIcon);
        TargetControlProvider controlProvider = new TargetControlProvider(bigFont, smallItalicFont, labelProvider, highlightColor);
        deviceList.setContentProvider(contentProvider = new TargetContentProvider());
        deviceList.setLabelProvider(labelProvider);
        deviceList.setItemControlProvider(controlProvider);
        // The same provider is installed as item feedback so that applyStyle receives the hover
        // calls for each item.
        deviceList.getControl().setItemFeedback(controlProvider);

        // The input must be the ITargetProvider2 that TargetContentProvider expects; the same
        // provider is the one this page listens to below.
        deviceList.setInput(deviceTab.getProvider());
        deviceList.getControl().setBackground(parent.getBackground());

        // The list takes the top 80% of the page and the centering composite the bottom 20%, which
        // holds the setup button.
        FormData fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.top = new FormAttachment(0);
        fd.bottom = new FormAttachment(80);
        deviceList.getControl().setLayoutData(fd);

        Composite centering = new Composite(this, SWT.NONE);
        centering.setBackground(parent.getBackground());
        centering.setLayout(new CenteredLayout());
        fd = new FormData();
        fd.top = new FormAttachment(80);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.bottom = new FormAttachment(100);
        centering.setLayoutData(fd);

        Button setupNewDeviceButton = new Button(centering, SWT.FLAT);
        setupNewDeviceButton.setImage(BBTTargetUI.getDefault().getImageRegistry().get("qdevice")); //$NON-NLS-1$
        setupNewDeviceButton.setText(Messages.DeviceTab_Setup_New_Device);
        setupNewDeviceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deviceTab.openWizard();
            }
        });

        // Paired with the removal on dispose so the provider stops calling back into a disposed
        // page.
        deviceTab.getProvider().addTargetChangeListener(this);
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                deviceTab.getProvider().removeTargetChangeListener(DeviceManagementPage.this);
            }
        });
    }

    public TargetContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * All four listener callbacks end here; each ignores its target argument and has the viewer
     * re-query the provider and rebuild every item.
     */
    private void refresh() {
        DisplayUtil.run(this, false, new Runnable() {
            @Override
            public void run() {
                deviceList.refresh();
            }
        });
    }

    @Override
    public void targetRemoved(ITarget target) {
        refresh();
    }

    @Override
    public void targetChanged(ITarget target) {
        refresh();
    }

    @Override
    public void targetAdded(ITarget target) {
        refresh();
    }

    @Override
    public void activeTargetChanged(ITarget activeTarget) {
        refresh();
    }
}
