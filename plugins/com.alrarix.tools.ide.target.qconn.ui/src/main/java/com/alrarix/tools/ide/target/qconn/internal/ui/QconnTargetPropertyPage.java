/*
 * Builds a property page for a qconn target connection or target project. The element is resolved
 * to an IQconnConnection, and a QconnTargetBlock editor is seeded from that connection's target
 * configuration. Below it sit two tabbed tables (target attributes and qconn services) filled by
 * content providers that turn the connection into QconnData rows, a status link, and a checkbox
 * for the warning indicator. The page registers as a target registry listener once the connector
 * area is built, and removes itself in dispose; targetChanged refreshes the tables and the message
 * on the display thread. performOk writes the block settings and the inverted checkbox into a
 * working copy and saves it.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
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

public class QconnTargetPropertyPage extends PropertyPage implements
				IWorkbenchPropertyPage, ITargetRegistryListener {
	
	/**
	 * Pairs a column heading with a weight; makeTable multiplies the weight by 10 to get the pixel
	 * width, so a weight of 10 gives a 100-pixel column, and the object is also attached to the
	 * column as its data.
	 */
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

	/**
	 * One table row, held as an array of cell strings indexed by column number.
	 */
	public class QconnData {
		private final String[] strings;
		
		public QconnData(String[] strings) {
			this.strings = strings;
		}
		
		public String getString(int index) {
			// An index past the end gives an empty cell instead of an exception, so a row with
			// fewer strings than the table has columns still renders.
			if(index < strings.length) return strings[index];
			return "";
		}
	}
	
	public class QconnServiceContentProvider implements IStructuredContentProvider {
		
		public QconnServiceContentProvider() {
		}

		/**
		 * Produces one two-cell row per service name: the name, then its version text, or
		 * "Unknown" when getVersion returns null; any input that is not an IQconnConnection gives
		 * an empty table.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof IQconnConnection) {
				IQconnConnection connection = (IQconnConnection)inputElement;
				String[] services = connection.getServices();
				QconnData[] result = new QconnData[services.length];
				
				for(int i = 0; i < result.length; i++) {
					String[] strings = new String[2];
					
					strings[0] = services[i];
					QConnServiceVersion version = connection.getVersion(services[i]);
					strings[1] = version != null ? version.toString() : "Unknown";
					result[i] = new QconnData(strings);
				}
				
				return result;
			}
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
		
	}

	public class QconnAttrbuteContentProvider implements IStructuredContentProvider {
		
		public QconnAttrbuteContentProvider() {
		}

		/**
		 * Produces one row per attribute name, pairing it with the value from getAttribute; a null
		 * value is passed into the row unchanged.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof IQconnConnection) {
				IQconnConnection connection = (IQconnConnection)inputElement;
				String[] names = connection.getAttributeNames();
				QconnData[] result = new QconnData[names.length];
				
				for(int i = 0; i < result.length; i++) {
					String[] strings = new String[2];
					strings[0] = names[i];
					strings[1] = connection.getAttribute(names[i]);
					result[i] = new QconnData(strings);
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
	
	public class QconnDataLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	
		/**
		 * Elements that are not QconnData give null text.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String text = null;
			if (element instanceof QconnData) text = ((QconnData)element).getString(columnIndex);
			return text;
		}
	}
	
	/**
	 * Stays null when createContents shows an error label instead of the editor; performOk and
	 * performDefaults test it to do nothing in that case.
	 */
	QconnTargetBlock targetPage = null;
	IQconnConnection connection;
	private TableViewer tblsrvs;
	private TableViewer tblattr;
	private Link fQconnMessage;
	private Button warningButton;
	
	/**
	 * Must equal the anchor text inside <a> in the out-of-date message, because the link listener
	 * compares the clicked text with this constant.
	 */
	private static final String DOC_LINK = "how to update the target qconn"; //$NON-NLS-1$
	
	private static final String DOC_HREF = "/com.alrarix.doc.ide.userguide/topic/target_Copy_New_Version_Of_QCONN.html"; //$NON-NLS-1$
	
	/**
	 * A connection that adapts to a project is handled as that project, so the connection is then
	 * looked up again through findTargetConnection. Closed projects, projects without the target
	 * nature, and other element types end up with an error message.
	 */
	protected Control createContents(Composite parent) {
		Object element = getElement();
		String errormsg = null;
		
		if(element instanceof IQconnConnection) {
			connection = (IQconnConnection)element;
			IProject project = connection.getAdapter(IProject.class);
			if (project != null) element = project;
		}
		if(element instanceof IProject) {
			IProject project = (IProject)element;
			connection = QConnCorePlugin.getDefault().findTargetConnection(project);
			try {
				if (!project.isOpen())
					errormsg = "Properties not available from a closed project."; //$NON-NLS-1$
				else if (!project.hasNature(QConnCorePlugin.getTargetNature()))
					errormsg = "Project does not have a Target nature."; //$NON-NLS-1$
			} catch (CoreException e) {
				// hasNature throws CoreException; its message is shown in place of the page.
				errormsg = "CheckNature: " + e.getMessage(); //$NON-NLS-1$
			}
		}
		else {
			errormsg = "Property only applicable on Target projects."; //$NON-NLS-1$
		}
		// On any error a label goes into the parent and an empty composite is returned as the page
		// control; targetPage stays null, so OK and Defaults leave the configuration alone.
		if (errormsg != null) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(errormsg);
			return new Composite(parent, SWT.NONE);
		}
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		targetPage = new QconnTargetBlock();
		targetPage.createControl(comp);
		// The same call is reused by performDefaults to reload the block from the saved
		// configuration.
		targetPage.setDefaults(connection.getTargetConfiguration());
		
		createConnectionProperties(comp);
		
		return comp;
	}
	
	private void createConnectionProperties(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("QNX Connector Properties"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		group.setFont(parent.getFont());
		
		TabFolder folder = new TabFolder(group, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
        folder.setLayoutData(gd);
        TabItem attrTab = new TabItem(folder, SWT.NONE);
        attrTab.setText("Target Attributes"); //$NON-NLS-1$
        attrTab.setToolTipText("Properties of the target host"); //$NON-NLS-1$
        ColumnInfo[] attributeColumns = { new ColumnInfo("Name", 10), //$NON-NLS-1$
        								  new ColumnInfo("Value", 10) }; //$NON-NLS-1$
        tblattr = makeTable(folder, new QconnAttrbuteContentProvider(), new QconnDataLabelProvider(), attributeColumns);
        attrTab.setControl(tblattr.getTable());
        
        TabItem serviceTab = new TabItem(folder, SWT.NONE);
        serviceTab.setText("Qconn Services"); //$NON-NLS-1$
        serviceTab.setToolTipText("Services on remote qconn"); //$NON-NLS-1$
        ColumnInfo[] servicesColumns = { new ColumnInfo("Service", 10), //$NON-NLS-1$
        								 new ColumnInfo("Version", 10) }; //$NON-NLS-1$
        tblsrvs = makeTable(folder, new QconnServiceContentProvider(), new QconnDataLabelProvider(), servicesColumns);
        serviceTab.setControl(tblsrvs.getTable());
		
        createQconnMessageArea(group);

        warningButton = new Button(group, SWT.CHECK);
        warningButton.setText("Disable warning indicator on target"); //$NON-NLS-1$
		// The show_warning attribute counts as "true" when absent, and the checkbox shows its
		// inverse. An unset attribute therefore leaves "Disable warning" unchecked, while any
		// value other than a case-insensitive "true" checks it.
		String value = connection.getTargetConfiguration().getAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		warningButton.setSelection(!Boolean.valueOf(value).booleanValue());
        
        // Both viewers already have their providers, so setting the input here fills the tables
        // from the connection.
        tblattr.setInput(connection);
        tblsrvs.setInput(connection);
        
        updateQconnMessage();
        
        // Registration happens only on the successful path; dispose removes the listener in every
        // case.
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
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 400;
		fQconnMessage.setLayoutData(data);
		// Only a click on the anchor whose text equals DOC_LINK opens the help topic.
		fQconnMessage.addListener (SWT.Selection, new Listener () {
			public void handleEvent(Event event) {
				if (DOC_LINK.equals(event.text)) {
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(DOC_HREF);
				}
			}
		});
	}
	
	/**
	 * The foreground is reset to the banner colour first, so the error colour from an earlier
	 * out-of-date state does not remain once the target is up to date or disconnected.
	 */
	private void updateQconnMessage() {
		fQconnMessage.setForeground(JFaceColors.getBannerForeground(fQconnMessage.getDisplay()));
		String text;
		if (!connection.isConnected())
			text = "Target not connected."; //$NON-NLS-1$
		else if (connection.isQconnOutofDate()) {
			// The <a> text here must match DOC_LINK for the help link to work.
			text = "The target qconn appears to be out of date; some functionality of the IDE may be disabled as a result.  Please refer to the documentation on <a>how to update the target qconn</a> for more information."; //$NON-NLS-1$
			fQconnMessage.setForeground(JFaceColors.getErrorText(fQconnMessage.getDisplay()));
		}
		else
			text = "qconn is up to date on the target."; //$NON-NLS-1$
		fQconnMessage.setText(text);
	}
	
	public void dispose() {
		TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
		super.dispose();
	}
	
	public void targetAdded(ITargetConnection connection) {
	}
	
	public void targetRemoved(ITargetConnection connection) {
	}
	
	public void activeTargetChanged(ITargetConnection connection) {
	}
	
	/**
	 * The parameter shadows the field, so the comparison and the refresh use this.connection; only
	 * events for this page's own connection, compared by identity, are handled. The work is posted
	 * with asyncExec so that the widgets are touched on the display thread, and the disposed check
	 * covers a page closed before the runnable runs.
	 */
	public void targetChanged(ITargetConnection connection) {
		if (connection == this.connection) {
			tblattr.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (tblattr.getControl().isDisposed())
						return;
					tblattr.refresh(QconnTargetPropertyPage.this.connection);
					tblsrvs.refresh(QconnTargetPropertyPage.this.connection);
					updateQconnMessage();
					// The link's parent is the message composite, whose parent is the connector
					// Group; the Group is laid out again because a new message can change the
					// wrapped height.
					fQconnMessage.getParent().getParent().layout(true, true);
				}
			});
		}
	}
	
	/**
	 * Builds a bordered, scrollable table with one left-aligned column per ColumnInfo and a
	 * 400-pixel height hint; the caller sets the input afterwards.
	 */
	private TableViewer makeTable(Composite parent, IStructuredContentProvider cProvider, LabelProvider lProvider, ColumnInfo[] cInfo) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		Table table = viewer.getTable();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 400;
		table.setLayoutData(gd);
		
		for (int i = 0; i < cInfo.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.LEFT);
			tc.setText(cInfo[i].getHeading());
			tc.setData(cInfo[i]);
			tc.setWidth(cInfo[i].getWeight() * 10);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		viewer.setLabelProvider(lProvider);
		viewer.setContentProvider(cProvider);
		
		return(viewer);
	}
	
	public void performDefaults() {
		if(targetPage != null) {
			targetPage.setDefaults(connection.getTargetConfiguration());
		}
	}
	
  	/**
  	 * When the page showed an error this returns true without saving. An invalid block shows a
  	 * message and returns false. A save failure shows the status, logs it and returns false, and a
  	 * CoreException with no status also ends with false.
  	 */
  	public boolean performOk() {
  		boolean succeeded = false;
  		
  		if(targetPage == null) return true;
  		
  		if(targetPage.isValid()) {
  			try {
	  			ITargetConfigurationWorkingCopy wcConfig = connection.getTargetConfiguration().getWorkingCopy();
	  			targetPage.setProperties(wcConfig);
	  			boolean disabledWarning = warningButton.getSelection();
	  			// Stores the inverse of the checkbox, matching how createConnectionProperties
	  			// reads the attribute.
	  			wcConfig.setAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", Boolean.toString(!disabledWarning)); //$NON-NLS-1$
	  			IStatus status = wcConfig.save();
	  			if(!status.isOK()) {
	  				// A non-OK save status is turned into an exception so it reaches the same
	  				// dialog-and-log handling as other failures.
	  				throw new CoreException(status);
	  			}
	  			succeeded = true;
  			}
  			catch(CoreException e) {
  				IStatus status = e.getStatus();
  				if(status != null) {
  					ErrorDialog.openError(getShell(), "Target Property", "Error saving target properties", status); //$NON-NLS-1$ //$NON-NLS-2$
  					TargetQconnUIPlugin.log(status);
  					return false;
  				}
  			}
  		}
  		else MessageDialog.openError(getShell(), "Target Property", "You must enter a hostname and port"); //$NON-NLS-1$ //$NON-NLS-2$
  		
  		return succeeded;
  	}

}
