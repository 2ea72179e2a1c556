/*
 * Base property page for qconn targets that can open on a connection, a target project or a target
 * model element, each resolved to a project and its qconn connection. createContents rejects
 * closed or non-target projects, then builds a subclass-supplied QconnTargetBlock filled from the
 * target configuration. Unless a subclass turns them off, it also adds tables of target attributes
 * and qconn services, a qconn status message and a checkbox for the out-of-date warning, and
 * registers for registry events so these views refresh. performOk copies the block's edits and the
 * warning choice into a configuration working copy, saves it, then calls the updateComplete hook.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;
import com.alrarix.tools.utils.target.QConnServiceVersion;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractTargetPropertyPage extends PropertyPage implements IWorkbenchPropertyPage,
        ITargetRegistryListener {

    /**
     * Shows QconnData rows as plain text selected by column index, with no images; elements of
     * other types get null text.
     */
    public class QconnDataLabelProvider extends LabelProvider implements ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof QconnData) {
                return ((QconnData) element).getString(columnIndex);
            }
            return null;
        }
    }

    public class ColumnInfo {
        private final String heading;
        private final int weight;

        public ColumnInfo(String heading, int weight) {
            this.heading = heading;
            this.weight = weight;
        }

        public String getHeading() {
            return heading;
        }

        public int getWeight() {
            return weight;
        }
    }

    public class QconnData {
        private final String[] strings;

        public QconnData(String[] strings) {
            this.strings = strings;
        }

        /**
         * An index past the end yields an empty string, so a row shorter than the column count
         * shows blank cells instead of throwing.
         */
        public String getString(int index) {
            if (index < strings.length) {
                return strings[index];
            }
            return "";
        }
    }

    public class QconnServiceContentProvider implements IStructuredContentProvider {

        /**
         * Builds one two-cell row per service, holding the name and then its version text, or
         * "Unknown" when getVersion returns null. Any input that is not a qconn connection
         * produces no rows.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof IQconnConnection) {
                IQconnConnection connection = (IQconnConnection) inputElement;
                String[] services = connection.getServices();
                QconnData[] result = new QconnData[services.length];
                for (int i = 0; i < result.length; i++) {
                    String s[] = new String[2];
                    s[0] = services[i];
                    QConnServiceVersion serviceVersion = connection.getVersion(services[i]);
                    s[1] = serviceVersion != null ? serviceVersion.toString() : "Unknown";
                    result[i] = new QconnData(s);
                }
                return result;
            }
            return new Object[0];
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    public class QconnAttrbuteContentProvider implements IStructuredContentProvider {

        /**
         * Builds one two-cell row per attribute name, holding the name and its value read from the
         * connection at refresh time.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof IQconnConnection) {
                IQconnConnection connection = (IQconnConnection) inputElement;
                String[] attrnames = connection.getAttributeNames();
                QconnData[] result = new QconnData[attrnames.length];
                for (int i = 0; i < result.length; i++) {
                    String s[] = new String[2];
                    s[0] = attrnames[i];
                    s[1] = connection.getAttribute(attrnames[i]);
                    result[i] = new QconnData(s);
                }
                return result;
            }
            return new Object[0];
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Stays null when createContents shows an error instead of the form; performOk and
     * performDefaults then have nothing to save or reset.
     */
    protected QconnTargetBlock targetBlock = null;
    protected IQconnConnection connection;
    private TableViewer tblsrvs;
    private TableViewer tblattr;
    /**
     * This widget, the two tables and the checkbox exist only when showConnectionProperties
     * returned true while the page was built.
     */
    private Link fQconnMessage;
	private Button warningButton;

    /**
     * Must equal the anchor text in the out-of-date message. With no href on the anchor, SWT
     * reports the anchor text in event.text, and the selection listener compares against it.
     */
    private static final String DOC_LINK = "how to update the target qconn";
    private static final String DOC_HREF = "/com.alrarix.doc.ide.userguide/topic/target_Copy_New_Version_Of_QCONN.html";

    protected Control createContents(Composite parent) {
        Object element = getElement();
        String errormsg = null;
        // A connection that adapts to a project is rerouted through the project branch, so the
        // open and nature checks run for it too.
        if (element instanceof IQconnConnection) {
            connection = (IQconnConnection) element;
            IProject project = connection.getAdapter(IProject.class);
            if (project != null) {
                element = project;
            }
        }
        if (element instanceof IProject) {
            IProject project = (IProject) element;
            // The connection is looked up again from the project, replacing any connection taken
            // from the element above.
            connection = QConnCorePlugin.getDefault().findTargetConnection(project);
            try {
                if (!project.isOpen()) {
                    errormsg = "Properties not available from a closed project.";
                } else if (!project.hasNature(QConnCorePlugin.getTargetNature())) {
                    errormsg = "Project does not have a Target nature.";
                }
            } catch (CoreException e) {
                // A failed nature check is shown as an error rather than thrown, e.g.
                // "CheckNature: " followed by the exception message.
                errormsg = new StringBuilder("CheckNature: ").append(e.getMessage()).toString();
            }
        } else if (element instanceof ITargetElement) {
            ITargetElement targetElement = (ITargetElement) element;
            // Target model elements are mapped to their connection's project and skip the open and
            // nature checks.
            element = targetElement.getTargetModel().getConnection().getAdapter(IProject.class);
            connection = QConnCorePlugin.getDefault().findTargetConnection((IProject) element);
        } else {
            errormsg = "Property only applicable on Target projects.";
        }
        // On any error the page shows only the message and returns an empty composite, leaving
        // targetBlock null.
        if (errormsg != null) {
            Label label = new Label(parent, SWT.NULL);
            label.setText(errormsg);
            return new Composite(parent, SWT.NULL);
        }

        Composite comp = new Composite(parent, SWT.NULL);
        comp.setLayout(new GridLayout());

        targetBlock = createQconnTargetBlock();
        targetBlock.createComposite(comp);
        targetBlock.addListener(new Listener() {
            public void handleEvent(Event event) {
                // Each block event recomputes page validity; the block's error message is shown
                // while invalid and cleared once valid.
                boolean valid = targetBlock.isValid();
                AbstractTargetPropertyPage.this.setValid(valid);
                AbstractTargetPropertyPage.this.setErrorMessage(valid ? null : targetBlock.getErrorMessage());
            }
        });
        // Fills the block from the saved configuration; performDefaults repeats this to discard
        // unsaved edits.
        targetBlock.setDefaults(connection.getTargetConfiguration());

        if (showConnectionProperties()) {
            createConnectionProperties(comp);
        }
        return comp;
    }

    public abstract QconnTargetBlock createQconnTargetBlock();
    
    private void createConnectionProperties(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("QNX Connector Properties");
        GridLayout layout = new GridLayout();
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(data);
        group.setFont(parent.getFont());

        TabFolder folder = new TabFolder(group, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        folder.setLayoutData(gd);

        TabItem t = new TabItem(folder, SWT.NONE);
        t.setText("Target Attributes");
        t.setToolTipText("Properties of the target host");

        // Each weight becomes a width in makeTable, so both columns are 100 pixels wide.
        ColumnInfo[] cInfo = { new ColumnInfo("Name", 10), new ColumnInfo("Value", 10) };
        tblattr = makeTable(folder, new QconnAttrbuteContentProvider(), new QconnDataLabelProvider(), cInfo);
        t.setControl(tblattr.getTable());

        t = new TabItem(folder, SWT.NONE);
        t.setText("Qconn Services");
        t.setToolTipText("Services on remote qconn");
        ColumnInfo[] servicesInfo = { new ColumnInfo("Service", 10), new ColumnInfo("Version", 10) };
        tblsrvs = makeTable(folder, new QconnServiceContentProvider(), new QconnDataLabelProvider(), servicesInfo);
        t.setControl(tblsrvs.getTable());

        createQconnMessageArea(group);
        
        warningButton = new Button(group, SWT.CHECK);
        warningButton.setText("Disable warning indicator on target");
        String value = connection.getTargetConfiguration().getAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", "true");
        // The checkbox is the inverse of show_warning: an unset attribute defaults to "true", so
        // the box starts unchecked and the warning stays on.
        warningButton.setSelection(!Boolean.valueOf(value));

        // Setting the input makes each viewer call its content provider's getElements with the
        // connection.
        tblattr.setInput(connection);
        tblsrvs.setInput(connection);
        updateQconnMessage();

        // Registration happens only here, so a page built without connection properties never
        // receives change events; dispose removes the listener either way.
        TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
    }

    private void createQconnMessageArea(Group parent) {
        Composite group = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(data);
        group.setFont(parent.getFont());

        fQconnMessage = new Link(group, SWT.WRAP);
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        data2.widthHint = 400;
        fQconnMessage.setLayoutData(data2);
        fQconnMessage.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (DOC_LINK.equals(event.text)) {
                    PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(DOC_HREF);
                }
            }
        });
    }

    private void updateQconnMessage() {
        // The colour is reset on every call so that the error colour from an earlier out-of-date
        // state does not remain after the target is updated.
        fQconnMessage.setForeground(JFaceColors.getBannerForeground(fQconnMessage.getDisplay()));
        String text;
        // A disconnected target takes priority, so the out-of-date check only runs for a connected
        // target.
        if (!connection.isConnected()) {
            text = "Target not connected.";
        } else if (connection.isQconnOutofDate()) {
            text = "The target qconn appears to be out of date; some functionality of the IDE may be disabled as a result.  Please refer to the documentation on <a>how to update the target qconn</a> for more information.";
            fQconnMessage.setForeground(JFaceColors.getErrorText(fQconnMessage.getDisplay()));
        } else {
            text = "qconn is up to date on the target.";
        }
        fQconnMessage.setText(text);
    }

    @Override
    public void dispose() {
        TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
        super.dispose();
    }

    public void targetAdded(ITargetConnection connection) {
    }

    public void targetRemoved(ITargetConnection connection) {
    }

    public void targetChanged(ITargetConnection connection) {
        // Only events for this page's own connection instance (compared by identity) trigger a
        // refresh, and only when the tables were built.
        if (showConnectionProperties() && connection == this.connection) {
            // The refresh is posted with asyncExec to run on the display thread; the page may have
            // been closed before it runs, hence the disposed check.
            tblattr.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (tblattr.getControl().isDisposed()) {
                        return;
                    }
                    tblattr.refresh(AbstractTargetPropertyPage.this.connection);
                    tblsrvs.refresh(AbstractTargetPropertyPage.this.connection);
                    updateQconnMessage();
                    // The message text can change length and wrap differently, so the enclosing
                    // properties group is laid out again.
                    fQconnMessage.getParent().getParent().layout(true, true);
                }
            });
        }
    }

    public void activeTargetChanged(ITargetConnection connection) {
    }

    private TableViewer makeTable(Composite parent, IStructuredContentProvider cProvider, LabelProvider lProvider,
            ColumnInfo[] cInfo) {
        TableViewer viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        Table table = viewer.getTable();
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 400;
        table.setLayoutData(gd);
        for (int i = 0; i < cInfo.length; i++) {
            TableColumn tc = new TableColumn(table, SWT.LEFT);
            tc.setText(cInfo[i].getHeading());
            tc.setData(cInfo[i]);
            // Width is the weight times ten pixels, e.g. a weight of 10 gives 100.
            tc.setWidth(cInfo[i].getWeight() * 10);
        }
        table.setHeaderVisible(true); // Makes column headers visible
        table.setLinesVisible(true); // Makes lines visible
        viewer.setLabelProvider(lProvider);
        viewer.setContentProvider(cProvider);
        return viewer;
    }

    public void performDefaults() {
        if (targetBlock != null) {
            targetBlock.setDefaults(connection.getTargetConfiguration());
        }
    }

    public boolean performOk() {
        boolean succeeded = false;
        // No block means the page showed only an error, so there is nothing to save and OK is
        // accepted.
        if (targetBlock == null)
            return true;
        if (targetBlock.isValid()) {
            try {
                QconnTargetConfigurationWorkingCopy wcConfig = (QconnTargetConfigurationWorkingCopy) connection.getTargetConfiguration()
                        .getWorkingCopy();
                setTargetConfigurationChanges(wcConfig);
                // Without connection properties there is no checkbox, so show_warning is saved as
                // "true" here.
                boolean disabledWarning = showConnectionProperties() ? warningButton.getSelection() : false;
				wcConfig.setAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", Boolean.toString(!disabledWarning));
                IStatus status = wcConfig.save();
                // A failed save is turned into a CoreException so that it takes the same
                // dialog-and-log path as other save errors.
                if (!status.isOK()) {
                    throw new CoreException(status);
                }
                // Called only after a successful save, with whether the block reports user
                // changes.
                updateComplete(wcConfig.getDescriptor(), targetBlock.hasChanged());
                succeeded = true;
            } catch (CoreException e) {
                IStatus status = e.getStatus();
                // A CoreException without a status skips the dialog and log, and the method still
                // returns false.
                if (status != null) {
                    ErrorDialog.openError(getShell(), "Target Property", "Error saving target properties", status);
                    TargetQconnUIPlugin.log(status);
                    return false;
                }
            }
        } else {
            // An invalid block shows its error and returns false, so the page stays open.
            MessageDialog.openError(getShell(), "Target Property", targetBlock.getErrorMessage());
        }
        return succeeded;
    }

    public abstract void setTargetConfigurationChanges(QconnTargetConfigurationWorkingCopy configuration)
            throws CoreException;

    /**
     * Hook for subclasses to react after the configuration is saved; does nothing by default.
     */
    public void updateComplete(QconnTargetDescriptor descriptor, boolean changed) {
    }

    /**
     * Subclasses return false to omit the attribute and service tables, the qconn message and the
     * warning checkbox.
     */
    protected boolean showConnectionProperties() {
        return true;
    }
}
