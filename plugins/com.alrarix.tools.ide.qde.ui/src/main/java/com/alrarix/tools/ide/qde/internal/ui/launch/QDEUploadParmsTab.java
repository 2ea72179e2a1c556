/*
 * Builds the Eclipse launch-configuration tab that chooses between uploading the launched binary
 * to a target directory and running an executable already on the target, and lists the shared
 * libraries to upload with it. createControl builds the widgets once. initializeFrom loads the
 * configuration attributes into them through updatePageContent, and performApply writes them back,
 * storing each library row as indexed attributes plus a count. Every widget listener calls
 * updateLaunchConfigurationDialog, which re-enables the library controls, shows the block for the
 * chosen radio and refreshes the dialog. Library candidates are filtered by CPU name and byte
 * order, taken from a connected target's system data or else from the parsed local executable.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.internal.ui.pages.AddFromProjectDlg;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.DialogTextCellEditor;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class QDEUploadParmsTab extends AbstractLaunchConfigurationTab
{

    /**
     * Stays true until createControl's finally block clears it. Listener callbacks that fire while
     * the widgets are still being built therefore skip updateLaunchConfigurationDialog, which
     * would otherwise touch controls that do not exist yet.
     */
    private boolean fInitializing = true;
    /**
     * Default remote directory. It is used for the binary upload directory in setDefaults and when
     * that attribute is missing, and for each library's remote path when its indexed attribute is
     * missing.
     */
    private static final String REMOTE_TEMPDIR = "/tmp";

    /**
     * Set by updatePageContent. getReferencedLibraries and extractExeFile read the project and
     * program names from it. While it is null, extractExeFile returns null, so the
     * project-specific library buttons stay disabled.
     */
    private ILaunchConfiguration currentConfiguration;
    
    /**
     * One row of the library table, used as the viewer element. The label provider and
     * CellModifier read it, and performApply serializes it. A new row starts with both upload and
     * strip on.
     */
    class UploadLibInfo
    {
        private boolean bUpload = true;
        private boolean bStrip = true;
        private String  targetPath;
        private String  localPath;
        
        /**
         * Copies the current upload-directory text at creation time, so rows added by the buttons
         * start with the binary's upload directory. Rows loaded from a configuration overwrite it
         * with their stored remote path. txtUploadDir must already exist, so rows can only be
         * created after createTabComposite has run.
         */
        public UploadLibInfo() {
            targetPath = txtUploadDir.getText();
            localPath = new String();
        }
        
        public boolean isBStrip() {
            return bStrip;
        }
        
        public boolean isBUpload() {
            return bUpload;
        }

        public String getLocalPath() {
            return localPath;
        }
        
        public String getTargetPath() {
            return targetPath;
        }
        
        public void setBStrip(boolean bStrip) {
            this.bStrip = bStrip;
        }

        public void setBUpload(boolean bUpload) {
            this.bUpload = bUpload;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setTargetPath(String targetPath) {
            this.targetPath = targetPath;
        }
        
        /**
         * Returns the last segment of the local path read as an IPath, for example "libfoo.so"
         * from "/home/u/lib/libfoo.so".
         */
        public String getName() {
        	IPath path = new Path(this.localPath);
        	return path.lastSegment();
        }
    }
	
	
    /**
     * Project browser that offers only shared-library binaries matching the CPU and byte order
     * worked out in its constructor. Projects are filtered by selectProjects and their children by
     * getDirChildren.
     */
    class UploadLibFromProjectDlg extends AddFromProjectDlg {

        String targetCPU;
        boolean isLittleEndian;

        /**
         * The CPU and byte order come from the system data of a connected target model registered
         * under the target project's name. When there is no connected target, they come from
         * parsing exeFile, and they default to "x86" little-endian if that parse gives nothing.
         * Any exception during the parse is swallowed and leaves those defaults.
         */
        protected UploadLibFromProjectDlg(Shell shell, String dlgTitle,
                IProject project, IProject target, IFile exeFile) {
            super(shell, dlgTitle, project, null);
            ITargetModel model = TargetCorePlugin.getDefault()
                    .getTargetRegistry().getTargetModelByName(target.getName());
            ITargetDataElement system = null;
            if (model != null && model.getConnection().isConnected()) {
                system = model.getSystem();
            }
            targetCPU = "x86";
            isLittleEndian = true;
            if (system != null) {
                targetCPU = SystemHelper.getCPU(system);
                // The byte order is taken from the full CPU name before the two-letter suffix is
                // cut. A reported CPU such as "armle" is then compared as "arm".
                isLittleEndian = QDEUploadParmsTab.this.isLittleEndian(targetCPU);
                if (targetCPU.endsWith("le") || targetCPU.endsWith("be"))
                    targetCPU = targetCPU.substring(0, targetCPU.length() - 2);
            } else {
                try {
                	IBinaryParser.IBinaryObject binaryObject = QDEUploadParmsTab.this.getBinaryObject(exeFile);
                    if (binaryObject != null) {
                        targetCPU = binaryObject.getCPU();
                        isLittleEndian = binaryObject.isLittleEndian();
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Keeps only open projects. A project with the nature named first qualifies when it is not
         * thisProject and isAppropriateQNXProject accepts it. A plain C project qualifies when it
         * holds at least one shared library with the same CPU and byte order. Because of the
         * else-if, a project with the first nature is never given the binary check. A
         * CoreException ends the scan early and still returns the projects gathered so far. The
         * error dialog is shown at most once because the flag is cleared after it.
         */
        public Object[] selectProjects(IProject[] projects) {
            ArrayList appropriateProjects = new ArrayList();
            try {
                for (int i = 0; i < projects.length; i++) {
                    if (projects[i].isOpen()) {
                        if (projects[i]
                                .hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) {
                            if (!projects[i].equals(thisProject)
                                    && isAppropriateQNXProject(projects[i],
                                            targetCPU, isLittleEndian))
                                appropriateProjects.add(projects[i]);
                        } else if (projects[i]
                                .hasNature("org.eclipse.cdt.core.cnature")) {
                            ICProject cProject = CoreModel.getDefault().create(
                                    projects[i]);
                            IBinary[] binaries = cProject.getBinaryContainer()
                                    .getBinaries();
                            boolean add = false;
                            for (int j = 0; j < binaries.length; j++) {
                                IBinary binary = binaries[j];
                                if (binary.isSharedLib()
                                        && binary.getCPU().equals(targetCPU)
                                        && binary.isLittleEndian() == isLittleEndian) {
                                    add = true;
                                    break;
                                }
                            }
                            if (add)
                                appropriateProjects.add(projects[i]);
                        }
                    }
                }
            } catch (CoreException e) {
                if (isDisplayErrorMessage()) {
                    MessageDialog
                            .openError(
                                    getShell(),
                                    Messages.getString("QDEUploadParmsTab.Error_while_adding_upload_candidate_7"),
                                    e.getMessage());
                    setDisplayErrorMessage(false);
                }
            }
            return appropriateProjects.toArray();
        }

        /**
         * Reports every container as expandable. What is actually listed under it comes from
         * getDirChildren.
         */
        protected boolean checkHasChildren(IContainer container) {
            return true;
        }

        /**
         * The parent is cast to IProject, so only project nodes are expected here. The children
         * are the project's IBinary elements that are shared libraries with the required CPU and
         * byte order. If reading the binary container fails, the stack trace is printed and
         * whatever was collected is returned.
         */
        protected Object[] getDirChildren(Object parent) {
            ArrayList realChildren = new ArrayList();

            IProject otherProject = (IProject) parent;
            ICProject cProject = CoreModel.getDefault().create(otherProject);
            try {
                IBinary[] binaries = cProject.getBinaryContainer()
                        .getBinaries();
                for (int i = 0; i < binaries.length; i++) {
                    IBinary binary = binaries[i];
                    IFile file = (IFile) binary.getResource();
                    if (binary.isSharedLib()
                            && binary.getCPU().equals(targetCPU)
                            && binary.isLittleEndian() == isLittleEndian) {
                        file.getProjectRelativePath();
                        realChildren.add(binary);
                    }
                }
            } catch (CModelException e) {
                e.printStackTrace();
            }

            return realChildren.toArray();
        }

        /**
         * Every entry in this dialog shows the same library image.
         */
        protected Image getObjImage(Object obj) {
            return iLibraryDirs;
        }

        /**
         * OK is allowed only when the selected object is an IBinary, so selecting a project node
         * alone cannot be confirmed.
         */
        protected boolean validate() {
            return getSelectedObject() instanceof IBinary;
        }

        /**
         * Labels a binary with its name, CPU and byte order, for example "libfoo.so [arm/le]". Any
         * other object gets null.
         */
        protected String getObjLabel(Object obj) {
            if (obj instanceof IBinary) {
                IBinary b = (IBinary) obj;
                String ind = b.isLittleEndian() ? "le" : "be";
                return b.getElementName() + " [" + b.getCPU() + "/" + ind + "]";
            }
            return null;
        }
    }

	
    //---------------------------------            
    
	 protected static final String  COL1_PROPERTY = "download";
	 /**
	  * These names, with COL1_PROPERTY above, are the column properties set in createTabComposite.
	  * CellModifier tells the columns apart by them, so they must stay in the same order as the
	  * table columns and the cell editors.
	  */
	 protected static final String  COL2_PROPERTY = "local_path";
	 protected static final String  COL3_PROPERTY = "remote_path";
	 protected static final String  COL4_PROPERTY = "strip";

	
    
	/**
	 * Image shown for every entry of the from-project dialog. It is fetched from the plugin image
	 * registry when the class loads.
	 */
	public static final Image iLibraryDirs = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_LIBRARY_C");
     

    //---------------------------------------
	public static final String UPLOAD_APP = "upload";
	/**
	 * These values, with UPLOAD_APP, are the data of the two radio buttons. The selected value
	 * decides which block is shown and which attributes performApply writes.
	 */
	public static final String NOT_UPLOAD_APP = "not_upload";

    /**
     * Each row pairs a button label with its value. The upload row comes first, and
     * createTabComposite selects index 0 as the initial choice.
     */
    private static final String[][] radios = {
        {
                Messages.getString("QDEUploadParmsTab.radio_upload"), UPLOAD_APP
        },
        {
                Messages.getString("QDEUploadParmsTab.radio_do_not_upload"), NOT_UPLOAD_APP
        }
    };

	private RadioButtonsArea radioButtonsArea;

    
    
    
	/**
	 * Besides holding the upload directory, its current text seeds the remote path of every new
	 * UploadLibInfo.
	 */
	protected Text txtUploadDir;
	private Button btnFindDir;

	private Button btnStripOn;

	private Button btnUseUniqueName;

    /**
     * The two pages of stackLayout. Only the one set as topControl is visible: binUploadBlock for
     * UPLOAD_APP and binUseOnTargetBlock otherwise.
     */
    protected
	Composite binUseOnTargetBlock, binUploadBlock; 
    protected
	StackLayout stackLayout; 


    /**
     * Path of the executable on the target. performApply writes it only when the do-not-upload
     * radio is selected.
     */
    protected
	Text txtExec; 
	private Button btnFindExec;

    /**
     * Checked means the libraries are uploaded. The value is stored inverted, as
     * ATTR_DO_NOT_UPLOAD_LIBS.
     */
    protected
	Button  btnLibUpload;
	
    /**
     * Rows are added with add() as UploadLibInfo elements. Their table order becomes the index
     * suffix that performApply stores.
     */
    protected
	TableViewer libraries;
	
	private Button btnPopulate;
	private Button btnAddFromProject;

	private Button btnAdd;
	private Button btnDelete;
	
	private Button btnCleanUp;

	private static final Image icon = QdeUiPlugin.getDefault().getImageRegistry().get(
                                                                "IMAGE_UPLOAD_C");
    
	/**
	 * Relative widths of the four columns (upload flag, local path, remote path, strip). The same
	 * array is passed to the table factory and to the resize handler.
	 */
	private int[] columnWeights = new int[]{
			15, 40, 40, 10};
	
	
    /**
     * Resolved by updatePageContent from the project and target names in the configuration. Each
     * is null when its name attribute is empty.
     */
    protected
	IProject currentProject;
    protected
	IProject target;
    
    /**
     * When false, browsing the target, editing remote library paths and the cleanup option are all
     * disabled, and cleanup is stored as false.
     */
    protected boolean bHaveTarget = true;

    
	
	
	public QDEUploadParmsTab() {
		super();
		bHaveTarget = true;
	}

	/**
	 * Lets a caller build the tab with target-dependent features switched off.
	 */
	public QDEUploadParmsTab(boolean haveTarget) {
		super();
		bHaveTarget = haveTarget;
	}

    /**
     * Does nothing while the controls are being built. The cleanup checkbox is enabled only when
     * something will be uploaded. For example, with library upload unchecked and "do not upload"
     * selected, it is disabled. The stacked page is switched and laid out before the base class
     * refreshes the dialog.
     */
    protected void updateLaunchConfigurationDialog() {
		if (!fInitializing) {
		    enableLibUpload(btnLibUpload.getSelection());

		    if (bHaveTarget == true)
		    	btnCleanUp.setEnabled( btnLibUpload.getSelection() || radioButtonsArea.getSelectedValue().equals(UPLOAD_APP));
		    
		    if (radioButtonsArea.getSelectedValue().equals(UPLOAD_APP))
			    stackLayout.topControl = binUploadBlock;
		    else
			    stackLayout.topControl = binUseOnTargetBlock;
		    stackLayout.topControl.getParent().layout();

		    super.updateLaunchConfigurationDialog();
		}
    }

    /**
     * Wraps the tab in a scrolled composite. The minimum size is computed only after
     * createTabComposite has filled the content, so scrollbars appear once the tab is smaller than
     * that. The finally block clears fInitializing even if building fails, and the refresh that
     * follows applies the initial enablement.
     */
    public void createControl(Composite parent) {
		try {
		    ScrolledComposite sc = new ScrolledComposite (parent, SWT.H_SCROLL | SWT.V_SCROLL);
		    sc.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL));
		    	    
			Composite composite = ControlFactory.createComposite(sc, 1);
	
			
			sc.setContent(composite);
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
			setControl(sc);
	
			
			createTabComposite(composite);
	
			sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		} finally {
		    fInitializing = false;
		}
		updateLaunchConfigurationDialog();
    }
	
	/**
	 * Builds three areas in order: the binary group with radios and two stacked pages, the
	 * shared-library group with the table and its buttons, and the cleanup checkbox.
	 */
	protected void createTabComposite(Composite parent) {

	    //----- group top selection
		Group uploadBinGroup = ControlFactory.createGroup(parent, Messages.getString("QDEUploadParmsTab.upload_group_title"), 1);
		
        radioButtonsArea = new RadioButtonsArea(uploadBinGroup, null, 2, radios);
        radioButtonsArea.setSelectedButton(0);
        radioButtonsArea.addSelectionListener(new SelectionAdapter (){
            public void widgetSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        // The cast assumes RadioButtonsArea lays out its buttons with a GridLayout.
        GridLayout rlay = (GridLayout)radioButtonsArea.getLayout();
        rlay.makeColumnsEqualWidth = false;
        rlay.marginHeight = 0;

        
        // The two blocks created below share this stack. Which one is on top is set by
        // updateLaunchConfigurationDialog and by the second radio listener.
        stackLayout = new StackLayout();
        final Composite stackArea = new Composite (uploadBinGroup, 1);
        stackArea.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
        stackArea.setLayout(stackLayout);
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

	    
	    //---------- upload binary block
        binUploadBlock = ControlFactory.createComposite(stackArea, 3, false, GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL);
		
		ControlFactory.createLabel(binUploadBlock, Messages.getString("QDEUploadParmsTab.upload_dir")); //$NON-NLS-1$
		txtUploadDir = ControlFactory.createTextField(binUploadBlock);
		txtUploadDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		btnFindDir = ControlFactory.createPushButton(binUploadBlock, Messages.getString("QDEUploadParmsTab.browse_btn"), 1); //$NON-NLS-1$
		btnFindDir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    // Browses the target file system, starting at the current text. Only a confirmed
			    // result replaces the text, and the modify listener then refreshes the dialog.
			    FsysSelResourceDlg dlg = new FsysSelResourceDlg(getShell(),
					Messages.getString("QDEUploadParmsTab.upload_dir_msg"), Messages.getString("QDEUploadParmsTab.upload_dir_title"), false,
                    target); //$NON-NLS-1$ //$NON-NLS-2$
				dlg.setPath(target, txtUploadDir.getText());
				if (dlg.open() == Window.OK)
				    txtUploadDir.setText(dlg.getResult());
			}
		});

		btnStripOn = ControlFactory.createCheckBox(binUploadBlock, Messages.getString("QDEUploadParmsTab.strip_debug_info")); //$NON-NLS-1$
		((GridData) btnStripOn.getLayoutData()).horizontalSpan = 3;
		btnStripOn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		btnUseUniqueName = ControlFactory.createCheckBox(binUploadBlock, Messages.getString("QDEUploadParmsTab.use_uniq_name")); //$NON-NLS-1$
		((GridData) btnUseUniqueName.getLayoutData()).horizontalSpan = 3;
		btnUseUniqueName.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		
		//-------- run on target block
		binUseOnTargetBlock = ControlFactory.createComposite(stackArea, 3, false, GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL);
		
		ControlFactory.createLabel(binUseOnTargetBlock, Messages.getString("QDEUploadParmsTab.remote_app")); //$NON-NLS-1$
		txtExec = ControlFactory.createTextField(binUseOnTargetBlock);
		txtExec.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		btnFindExec = ControlFactory.createPushButton(binUseOnTargetBlock, Messages.getString("QDEUploadParmsTab.browse_btn"), 1); //$NON-NLS-1$

		 // Same pattern for the remote executable: the dialog starts at the current value and the
		 // text is replaced only on OK.
		 btnFindExec.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
						    FsysSelResourceDlg dlg = new FsysSelResourceDlg(
                                getShell(),
                                Messages.getString("QDEUploadParmsTab.app_file_msg"), Messages.getString("QDEUploadParmsTab.app_file_title"), true,
                                target); //$NON-NLS-1$ //$NON-NLS-2$
							dlg.setPath(target, txtExec.getText());
						if (dlg.open() == Window.OK) {
						    txtExec.setText(dlg.getResult());
					
                            updateLaunchConfigurationDialog();
						}
						}
					});

		// Without a target, both browse buttons start disabled. updatePageContent enables them
		// only when bHaveTarget is true and a target is named, so they stay off in this mode.
		if (bHaveTarget == false){
			btnFindDir.setEnabled(false);
			btnFindDir.setToolTipText("Not available with pdebug");
			btnFindExec.setEnabled(false);
		}

		//---- synchro top selection with radios
        radioButtonsArea.addSelectionListener(new SelectionAdapter (){
            // Reads the radio's value from the widget data, which is the second column of radios.
            // It then lays out the stack area and the newly shown block directly.
            public void widgetSelected(SelectionEvent e) {
                String value = (String)e.widget.getData();
                Composite top = value.equals(UPLOAD_APP)?binUploadBlock:binUseOnTargetBlock;
                stackLayout.topControl = top;
                stackArea.layout();
                top.layout();
            }
        });

		
		//-----------------------------------------------------
		Group uploadSharedGroup = ControlFactory.createGroup(parent, Messages.getString("QDEUploadParmsTab.upload_shared_group_title"), 2);
		// Two columns: the table on the left and the button column on the right.
		GridLayout layout = (GridLayout)uploadSharedGroup.getLayout();
		layout.makeColumnsEqualWidth = false; 
		layout.marginHeight = 5;
		
		btnLibUpload = ControlFactory.createCheckBox(uploadSharedGroup, Messages.getString("QDEUploadParmsTab.lblUploadLibs")); //$NON-NLS-1$
		btnLibUpload.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
			});

		ControlFactory.insertSpace(uploadSharedGroup, 1, 5);

		//--- list of lib to upload with button on the side
		libraries = ControlFactory.createTableViewer(uploadSharedGroup, -1, 200, SWT.FULL_SELECTION, //$NON-NLS-1$ //$NON-NLS-2$
                new String [] {
                    Messages.getString("QDEUploadParmsTab.upload"), Messages.getString("QDEUploadParmsTab.column_local_path"), Messages.getString("QDEUploadParmsTab.column_remote_path"), Messages.getString("QDEUploadParmsTab.column_strip"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                },
					columnWeights);

		Table table = libraries.getTable();

		//----- set centered
		table.getColumn(0).setAlignment(SWT.CENTER);
		table.getColumn(3).setAlignment(SWT.CENTER);
	
		//--- set cell editor
		CellEditor downloadCellEditor= new CheckboxCellEditor(table);
		// Opens a file dialog, preset to the cell's current string value. On OK the chosen text
		// goes through performSubstitute and is returned as the new cell value, which
		// CellModifier.modify then stores as the trimmed local path. On cancel it returns null.
		CellEditor localPathCellEditor= new  DialogTextCellEditor(libraries.getTable())  {
			protected Object openDialogBox(Control cellEditorWindow)	{
			    FileSelectionAdvancedDialog dialog = new FileSelectionAdvancedDialog(getShell(), QdeUiPlugin.getDefault(), QDEUploadParmsTab.class.getName());
				Object val = doGetValue();
				if (val instanceof String) {
				    dialog.setInitial((String)val);
				}
				if (dialog.open() == Window.OK) {
					String selectedLib = FileSelectionAdvancedDialog.performSubstitute(dialog.getStringValue());
					
					int nSelectedIndex = libraries.getTable().getSelectionIndex();
					Object element = libraries.getElementAt(nSelectedIndex);
					libraries.editElement( element, 1 );
	
					return selectedLib;
				}	
				return null;
			}
			};
			
		// Refuses, with an information message, when no target is named or target features are
		// off. Otherwise it browses the target for a directory and returns the chosen path, or
		// null on cancel.
		CellEditor remoteDirectoryCellEditor= new DialogTextCellEditor(libraries.getTable()) {
			protected Object openDialogBox(Control cellEditorWindow)
				{
				if (target == null || bHaveTarget == false) {
				    MessageDialog.openInformation(table.getShell(), "No Target", "Target un-reachable");
					return null;
					}
				
				FsysSelResourceDlg dlg = new FsysSelResourceDlg(table.getShell(),
				    Messages.getString("QDEUploadParmsTab.upload_dir_msg"), Messages.getString("QDEUploadParmsTab.upload_dir_title"), false,
				    target); //$NON-NLS-1$ //$NON-NLS-2$
				if (Window.CANCEL == dlg.open()) {
					return null;
					}
	
				String s = dlg.getResult();
	
				int nSelectedIndex = libraries.getTable().getSelectionIndex();
				Object element = libraries.getElementAt(nSelectedIndex);
				libraries.editElement( element, 2 );
	
				return s;
				}
			};
			
		CellEditor stripCellEditor= new CheckboxCellEditor(table);
	
		// The order must match the table columns and the property names set just below: upload
		// flag, local path, remote path, strip.
		CellEditor[] editors= {downloadCellEditor, localPathCellEditor, remoteDirectoryCellEditor, stripCellEditor};
		libraries.setCellEditors(editors);
		libraries.setCellModifier(new CellModifier());
		libraries.setColumnProperties(new String[] {COL1_PROPERTY, COL2_PROPERTY, COL3_PROPERTY, COL4_PROPERTY});
		
		// Without a sorter, rows stay in insertion order, which is the index order performApply
		// stores.
		libraries.setSorter(null);
	
		libraries.setLabelProvider(new TableLabelProvider());
		// Casts the viewer input to an array. The rows in this tab are added one by one with add()
		// instead.
		libraries.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			});
	
			
			//-------------------buttons area
			Composite buttonArea = ControlFactory.createComposite(uploadSharedGroup, 1, true, SWT.NULL);

			// Appends the libraries found by getReferencedLibraries, which skips paths already in
			// the table. nItems is the count before adding, so it is the index of the first new
			// row. For example, with 3 rows and 2 added, row 3 is selected.
			btnPopulate = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_ref")); //$NON-NLS-1$
			btnPopulate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					QDEUploadParmsTab.UploadLibInfo[] libs = getReferencedLibraries();
					if (libs.length > 0 ) {
						Table table = libraries.getTable();
					 	ControlFactory.deactivateCellEditor(libraries);
					 	int nItems = table.getItemCount();
					 	
					 	libraries.add( libs );
					 	libraries.update(libs, null);

					 	table.setFocus();
					 	table.select(nItems);
					 	updateLaunchConfigurationDialog();
					}
				}
			});

			// Needs a named target. getFromProject returns absolute paths joined by
			// File.pathSeparator, which are split back into one new row each. For example,
			// "/a/libx.so:/b/liby.so" on a Unix host gives two rows. Unlike the populate button,
			// no duplicate check is made here.
			btnAddFromProject = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_from_prj")); //$NON-NLS-1$
			btnAddFromProject.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
				    if (target == null){
                        MessageDialog.openError(getShell(), "Error",
                                "Target is not selected"); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
					ControlFactory.deactivateCellEditor(libraries);
					int nItems = table.getItemCount();
					
					String s = getFromProject();
					if ( s != null && s.length()>0 ) {
                        String[] split = s.split(File.pathSeparator);
                        for (int i = 0; i < split.length; i++) {
                            String l = split[i];
                            UploadLibInfo lib = new UploadLibInfo();
	
                            lib.setLocalPath(l);
                            libraries.add(lib);
                            libraries.update(lib, null);
                        }

						table.setFocus();
						table.select(nItems);						
						updateLaunchConfigurationDialog();
					}
				}
			});

			// Adds a single row from a file dialog. The count is read after the add, so nItems - 1
			// selects the row just added.
			btnAdd = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_new")); //$NON-NLS-1$
			btnAdd.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
			    	FileSelectionAdvancedDialog dialog = new FileSelectionAdvancedDialog(getShell(), QdeUiPlugin.getDefault(), QDEUploadParmsTab.class.getName());
					if (dialog.open() == Window.OK) {
						String selectedLib = FileSelectionAdvancedDialog.performSubstitute(dialog.getStringValue());
						
						UploadLibInfo lib = new UploadLibInfo();
						lib.setLocalPath(selectedLib);
	
						libraries.add(lib);
						libraries.update(lib, null );
						
						Table table = libraries.getTable();
						int nItems = table.getItemCount();
						table.setFocus();
						table.select(nItems - 1);
						updateLaunchConfigurationDialog();
					}
				}
			});
			ControlFactory.insertSpace(buttonArea, 1, 10);

			// Removes the selected item straight from the table. With no selection the index is -1
			// and nothing is removed. If the last row was deleted, the selection moves up one. For
			// example, deleting row 3 of 4 leaves 3 rows and selects row 2.
			btnDelete = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_delete")); //$NON-NLS-1$
			btnDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
				Table table = libraries.getTable();
				
				int nSelRow = table.getSelectionIndex();
				libraries.cancelEditing();
				
				if (nSelRow >= 0) {
					table.remove(nSelRow);
					}

				//---- adjust the selection row
				if (nSelRow == table.getItemCount())
					nSelRow--;
				table.select(nSelRow);

				updateLaunchConfigurationDialog();
				}
			});

		
	    //--------- cleanup
		ControlFactory.insertSpace(parent, 1, 5);
		btnCleanUp = ControlFactory.createCheckBox(parent, Messages.getString("QDEUploadParmsTab.btn_cleanup")); //$NON-NLS-1$
		
		btnCleanUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		// Without a target, cleanup is forced off and disabled. performApply also stores false in
		// this mode.
		if (bHaveTarget == false){
			btnCleanUp.setEnabled(false);
			btnCleanUp.setSelection(false);
			btnCleanUp.setToolTipText("Not available with pdebug");
		}


	    //----------- add table resize handler
		
		ControlFactory.setTableResizeHandler(uploadSharedGroup, libraries.getTable(), buttonArea, columnWeights, 0);
		}

    /**
     * Sets only the binary upload flag and its directory. Every other attribute falls back to the
     * defaults read in updatePageContent: strip on, unique name on, libraries not uploaded, no
     * library rows, and cleanup on.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// set default attributes here
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR);
    }

    /**
     * Clears the project and target first, then resolves them from their stored names. getProject
     * returns a handle whether or not such a project exists. The library table is emptied and
     * rebuilt from the indexed attributes, using the key base plus "." plus the index; row 2, for
     * example, reads ATTR_LIB_LOCAL_NAME + ".2". If a read fails, the method returns with the page
     * only partly filled and without refreshing the dialog.
     */
    private void updatePageContent(ILaunchConfiguration configuration) {
		currentConfiguration = configuration;
		currentProject = null;
		target = null;
		 
		try {
			String sCurrentProject = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$	 //$NON-NLS-2$
	
			if ( sCurrentProject.length() > 0 ) {
		     	currentProject = QdeUiPlugin.getWorkspace().getRoot().getProject(sCurrentProject);
				}
			else{
				currentProject = null;
				}
			
			
			String sTarget = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$	 //$NON-NLS-2$
	
			if ( sTarget.length() > 0 ) {
				target = QdeUiPlugin.getWorkspace().getRoot().getProject(sTarget);
				}
			else{
				target = null;
				}
			
			// The browse buttons are enabled only when target features are on and a target name
			// was found.
			btnFindDir.setEnabled(bHaveTarget && target != null);
			btnFindExec.setEnabled(bHaveTarget && target != null);
		    
		    // The stored flag is the inverse of the checkbox, so a configuration without it shows
		    // library upload unchecked.
		    boolean bDoNotLibUpload= configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);
			btnLibUpload.setSelection(!bDoNotLibUpload);

			   
		    if (configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD,true)) {
	            radioButtonsArea.setSelectValue(UPLOAD_APP);
			    }
			else {
	            radioButtonsArea.setSelectValue(NOT_UPLOAD_APP);
			    }

			
			txtUploadDir.setText(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR));
			btnStripOn.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true));
			
			btnUseUniqueName.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true));
			
			txtExec.setText(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, ""));
			
			libraries.getTable().removeAll();
			int nLibs = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0) ;

			for (int i=0; i<nLibs; i++) {
				UploadLibInfo lib = new UploadLibInfo();
			    lib.setBStrip(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, false));
			    lib.setLocalPath(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, ""));
			    lib.setTargetPath(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, REMOTE_TEMPDIR));
			    lib.setBUpload(configuration.getAttribute(
			    			IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true) );
			    
			    libraries.add(lib);
			    libraries.update(lib, null);
				}
			
			// Cleanup is restored only when a target is available. Otherwise it keeps the
			// disabled, unchecked state set at construction.
			if (bHaveTarget == true){
				btnCleanUp.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true));				
				}

		    updateLaunchConfigurationDialog();
		} catch (CoreException e) {
			return;	
			}
    }

    public void initializeFrom(ILaunchConfiguration configuration) {
		updatePageContent(configuration);
     }

    /**
     * Writes only the attributes of the selected mode, so the other mode's stored values are left
     * as they were. Library rows are replaced in three steps. First, the old indexed attributes
     * are cleared up to the stored count. Then the current rows are written. Finally, the new
     * count is stored. For example, going from 5 stored rows to 3 clears indices 3 and 4 and
     * writes 0 to 2.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        if (radioButtonsArea.getSelectedValue().equals(UPLOAD_APP)) {
		    String sUploadDir = txtUploadDir.getText().trim();
		
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, sUploadDir);
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, btnStripOn.getSelection());
		
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, btnUseUniqueName.getSelection());
        	}
        else {
		    String sExec = txtExec.getText().trim();
		
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
		    configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, sExec);
        	}
	
		boolean bDoNotUploadLibs = !btnLibUpload.getSelection();
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, bDoNotUploadLibs);
		
		int nStoredLibs=0;
		try {
		    // If the old count cannot be read, it is treated as zero, and no old attributes are
		    // cleared.
		    nStoredLibs = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
		} catch (CoreException e) {
		}
		
		for (int i=0; i<nStoredLibs; i++) {
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, (String)null);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, (String)null);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, (String)null);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, (String)null);
		}
		
		TableItem[] items = libraries.getTable().getItems();	
		for (int i=0; i<items.length; i++) {
			// The item data is the UploadLibInfo element that the viewer attached when the row was
			// added.
			UploadLibInfo lib = (UploadLibInfo)items[i].getData();
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, lib.isBStrip());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, lib.getLocalPath());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, lib.getTargetPath());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, lib.isBUpload());
		}
		
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, items.length);
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, bHaveTarget ? btnCleanUp.getSelection() : false);
    }


    public String getName() {
	return Messages.getString("QDEUploadParmsTab.tab_title"); //$NON-NLS-1$
		}

    public Image getImage() {
	return icon;
		}
		

	/**
	 * Looks up the launched program as an IBinary through the configured project and program
	 * names, and takes its needed shared-library names as a filter. It gets the CPU and byte order
	 * from a connected target, or else from the parsed executable. It then scans the binaries of
	 * related projects inside a progress dialog. Afterwards it shows an error if nothing was found
	 * and an information message otherwise, and it returns the rows for the caller to add.
	 */
	protected UploadLibInfo[] getReferencedLibraries() {
		
		IBinary ele = null;
		if (currentConfiguration != null) {
			String projectName = "";
			String programName = "";
			try {
				projectName = currentConfiguration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
				programName = currentConfiguration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
			} catch (CoreException e2) {
				//ignore
			}
			
			ICProject cProject = CoreModel.getDefault().getCModel().getCProject(projectName);
			if ( cProject != null ) {
				try {
					ele = (IBinary) cProject.findElement(new Path(programName));
				} catch (CModelException e2) {
					//ignore
				}
			}
		}

		// Starting values. If neither the target nor the executable yields anything, binaries are
		// compared against an empty CPU name and little-endian order.
		String cpu = "";
		boolean isLittleEndian = true;
		
		ITargetModel model = null;
		ITargetDataElement system = null;
		if (target != null)
			model = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModelByName(target.getName());
		if (model!= null && model.getConnection().isConnected())
			system = model.getSystem();

		if(system != null){
			cpu = SystemHelper.getCPU(system);
			isLittleEndian = isLittleEndian(cpu);
			
			if (cpu.endsWith("le") || cpu.endsWith("be"))
				cpu = cpu.substring(0, cpu.length()-2);		
		}else{
			IFile exeFile = extractExeFile();

			try {
				IBinaryParser.IBinaryObject binaryObject = getBinaryObject(exeFile);
				if (binaryObject != null) {
					cpu = binaryObject.getCPU();
					isLittleEndian = binaryObject.isLittleEndian();
				}
			} catch (Exception e) {
			}

		}

		// Covers a parser that reports no CPU name. The caller gets no rows, and no message is
		// shown.
		if (cpu == null)
			return new UploadLibInfo[0];

		// Final copies, so the anonymous runnable below can read the values.
		final boolean bIsLittleEndian = isLittleEndian;
		final String CPU = cpu;

		final List libs = new ArrayList();
		// Null means the program binary was not found. Every matching shared library is then
		// taken, not only the ones the program needs.
		final String[] usedLibs = (ele == null) ? null : ele.getNeededSharedLibs();

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				IProject[] references;
				try {
					references = getReferencedProjects();
				} catch (CoreException e) {
					MessageDialog.openError(getShell(), 
							Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
							e.getMessage());
					return;
				}
				
				// One unit of work per project. Each project advances the monitor by one,
				// including projects with no matching binaries.
				monitor.beginTask(Messages.getString("QDEUploadParmsTab.load_libraries_info_title"), references.length);
				
				for (int i = 0; i < references.length; i++) {
					IProject project = references[i];
					ICProject cProject = CoreModel.getDefault().create(project);
					if (cProject == null)
						continue;
					IBinary[] binaries;
					try {
						binaries = cProject.getBinaryContainer().getBinaries();
					} catch (CModelException e1) {
						e1.printStackTrace();
						continue;
					}
					for (int j = 0; j < binaries.length; j++) {
						IBinary binary = binaries[j];
						IFile file = (IFile) binary.getResource();
						if (binary.isSharedLib()
								&& binary.getCPU().equals(CPU)
								&& binary.isLittleEndian() == bIsLittleEndian) {
							
							// A library is matched by its soname, or by its file name when the
							// soname is empty. For example, a library with no soname named
							// "libfoo.so" is taken if "libfoo.so" is among the needed libraries.
							boolean bTakeLib = false;
							String fName = binary.getSoname();
							
							if (fName.length() == 0) 
								fName = binary.getElementName();
							
							
							if (usedLibs != null) {
								for (int k=0; k<usedLibs.length; k++) {
									if (fName.equals(usedLibs[k])) {
										bTakeLib = true;
										break;
										}
								}
								}
							else {
								bTakeLib = true;
								}
							
							if (bTakeLib) {
								String sLibName = file.getLocation().toString();

								//-------- check if lib has not been included yet
								if (libHasNotBeenIncludedYet(sLibName)) {
									UploadLibInfo lib = new UploadLibInfo();
									lib.setLocalPath(sLibName);
									libs.add(lib);
								}
							}
						}
					}
					monitor.internalWorked(1);
				}
				
				monitor.done();
			}
			
			// For projects with the nature from getMPNatureId, references come from the make
			// dependencies reported by the IMakeInfo adapter; otherwise they come from the project
			// description. When there are none, every workspace project with a C nature is taken,
			// except that projects with that nature must also pass isAppropriateQNXProject.
			// currentProject must not be null here.
			private IProject[] getReferencedProjects() throws CoreException {
				IProject[] references;
					if (currentProject.hasNature(QNXProjectNature.getMPNatureId())) {
						IMakeInfo mkInfo = currentProject.getAdapter(IMakeInfo.class);
						if (mkInfo == null)
							references = new IProject[0];
						else
							references = MakeInfo.getProjectsDependencies(mkInfo);
					}
					else {
						references = currentProject.getDescription().getReferencedProjects();
					}
				if (references.length == 0) {
					references = QdeUiPlugin.getWorkspace().getRoot().getProjects();
					List aReferences = new ArrayList();
					for (int i = 0; i < references.length; i++) {
						if (CoreModel.hasCNature(references[i])
								&& (!references[i].hasNature(QNXProjectNature.getMPNatureId()) 
								|| isAppropriateQNXProject(references[i], CPU, bIsLittleEndian))) {
							aReferences.add(references[i]);
						}
					}
					references = (IProject[])aReferences.toArray(new IProject[aReferences.size()]);
				}
				return references;
			}
		};

		try {
			// The runnable is neither forked nor cancelable, so it runs on the UI thread, and its
			// error dialog can open directly. An interruption is ignored, and the rows collected
			// up to that point are still reported and returned.
			new ProgressMonitorDialog(getShell()).run(false, false, op);
		} catch (InvocationTargetException  e1) {
			MessageDialog.openError(getShell(), 
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
					e1.getMessage());
			
		} catch (InterruptedException e2) {
		}
		
		if( libs.size() == 0) {
			MessageDialog.openError(getShell(), 
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
				    Messages.getString("QDEUploadParmsTab.no_lib_err"));
		}
		else {
			MessageDialog.openInformation(getShell(), 
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
					Messages.getString("QDEUploadParmsTab.information_msg"));
		}
		
		return (UploadLibInfo[])libs.toArray(new UploadLibInfo[libs.size()]);
	}

	/**
	 * Linear scan of the current table rows. Paths must match exactly as strings, so a difference
	 * in case or separator counts as a new library.
	 */
	private boolean libHasNotBeenIncludedYet(String libFullPath) {
		for (int i=0; i<libraries.getTable().getItemCount(); i++) {
			UploadLibInfo lib = (UploadLibInfo)libraries.getElementAt(i);
			if (lib.getLocalPath().equals(libFullPath)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every cell is editable. Values pass as Boolean for the two checkbox columns and as String
	 * for the two path columns.
	 */
	private class CellModifier implements ICellModifier {

		int nRow;
		public CellModifier() {
			super(); 
		}

		public boolean canModify(Object element, String property) {
			nRow = libraries.getTable().getSelectionIndex();
			return true;
		}

		/**
		 * Any property other than the first three is treated as the strip column.
		 */
		public Object getValue(Object element, String property) {
			UploadLibInfo lib =	(UploadLibInfo)element;
			
			if(property.equals(COL1_PROPERTY) )
				return lib.isBUpload()? Boolean.TRUE : Boolean.FALSE;

			if(property.equals(COL2_PROPERTY) )
				return lib.getLocalPath();

			if(property.equals(COL3_PROPERTY) )
				return lib.getTargetPath();

			return lib.isBStrip() ? Boolean.TRUE : Boolean.FALSE;
		}

		/**
		 * The element arrives as a TableItem, unlike in getValue, so the row object is taken from
		 * its data. The row refresh is posted with asyncExec and skipped if the table was disposed
		 * before it runs. The dialog is refreshed right away.
		 */
		public void modify(Object element, String property, Object value) {
			UploadLibInfo lib =	(UploadLibInfo)((TableItem)element).getData();

			if(property.equals(COL1_PROPERTY)) {
				lib.setBUpload( (Boolean)value );
			}
			else
			if(property.equals(COL2_PROPERTY))
				lib.setLocalPath( ((String)value).trim() );

			else
			if(property.equals(COL3_PROPERTY))
				lib.setTargetPath( ((String)value).trim() );
			
			else 
				lib.setBStrip( (Boolean)value);
			
			
		    Display.getCurrent().asyncExec(new Runnable() {
		        public void run() {
		        	if (! libraries.getTable().isDisposed())
		        		libraries.update(lib, null);
		        }
		    });

		    updateLaunchConfigurationDialog();
		}
	};

	/**
	 * Supplies text for the two path columns and checked or unchecked images for the upload and
	 * strip columns, 0 and 3. The check images are loaded once, from the plugin image registry.
	 */
	private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		private static final Image checked = QdeUiPlugin.getDefault().getImageRegistry().get(
                                                                    "IMAGE_CHECKED_C");

		private static final Image unchecked =	QdeUiPlugin.getDefault().getImageRegistry().get(
                                                                    "IMAGE_UNCHECKED_C");
		
		
		public String getColumnText(Object object, int column) {
			UploadLibInfo lib = (UploadLibInfo)object;

			switch (column) {
				case 0:
					return "";

				case 1:
					return lib.getLocalPath();
		
				case 2:
					return lib.getTargetPath();
		
				case 3:
					return "";
		
				default:
					return "";
			}
		}

		/**
		 * Other columns fall back to LabelProvider's getImage, which returns null unless it is
		 * overridden.
		 */
		public Image getColumnImage(Object object, int column) {
			UploadLibInfo lib = (UploadLibInfo)object;

			switch (column) {
			case 0:
				return lib.isBUpload() ? checked : unchecked;

			case 3:
				return lib.isBStrip() ? checked : unchecked;

			default:
				return super.getImage(object);
			}
		}
	}


	
	/**
	 * Checks the stored configuration, not the widgets, so it reflects what performApply last
	 * wrote. In upload mode the upload directory must be non-empty; otherwise the remote
	 * executable must be. Every library row marked for upload needs a local path, while rows not
	 * marked for upload may leave it empty. A read failure makes the configuration invalid.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		setMessage(null);
	
		if (!super.isValid(launchConfig))
		    return false;
	
		try {
		    boolean bUpload =
				launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
	
	
		    if (bUpload) {
		    	String sUploadDir =
				    launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR);
		    	if (sUploadDir.length() == 0) {
				      setErrorMessage(Messages.getString("QDEUploadParmsTab.upload_dir_err")); //$NON-NLS-1$
				      
				      return false;
		    		
		    		}
		    	}
		    else {
		    	String sExec =
					    launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, "");
		    	if (sExec.length() == 0) {
				      setErrorMessage(Messages.getString("QDEUploadParmsTab.remote_exec_err")); //$NON-NLS-1$
				      
				      return false;
		    		
		    		}
		    	
		    	}		
	
		
		    int nLibs = launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
		    for (int i = 0; i < nLibs; i++) {
	
		    	 if (launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true)) {
	
					if (launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, "").length() == 0 )
						    {
						      setErrorMessage(Messages.getString("QDEUploadParmsTab.lib_not_spec_err")); //$NON-NLS-1$
						      return false;
						    }
		    	 }
	
			    }
	
		   
	
		
		} catch (CoreException e) {
		    e.printStackTrace();
		    return false;
		}
	
		return true;
    }
    

	/**
	 * The adapter must return an IMakeInfo for this project. After the build-type test, the
	 * project qualifies when any active platform starts with the CPU name and has the same byte
	 * order. For example, CPU "arm" matches platform "armle" when little-endian was asked for.
	 */
	private boolean isAppropriateQNXProject(IProject project, String cpu, boolean isLittleEndian) {
		IMakeInfo mkInfo = project.getAdapter(IMakeInfo.class);
		int buildType = mkInfo.getType();
		// only library projects qualify
		if ((buildType & 0x14) == 0)
			return false;
		String[] platforms = mkInfo.getActivePlatforms();
		for (int j = 0; j < platforms.length; j++) {
			if (platforms[j].startsWith(cpu) &&	isLittleEndian == isLittleEndian(platforms[j])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Resolves the program name relative to the configured project. It returns null when there is
	 * no configuration, when the project name is empty, or when the member is not a file. Any
	 * exception, such as a missing project, also gives null.
	 */
	private IFile extractExeFile() {
		IFile exeFile = null;
		
		if (currentConfiguration == null)
			return null;
		try {
			String projectName = currentConfiguration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
			String programName = currentConfiguration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
			
			if (projectName == null || projectName.length() == 0)
				return null;
			
			IProject project = (IProject)ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
			IResource resource = project.findMember(programName);
			if (resource instanceof IFile)
				exeFile = (IFile)resource;
		} catch (Exception e) {}
		return exeFile;
	}
	/**
	 * Returns the absolute locations of the chosen binaries joined by File.pathSeparator. It
	 * returns null when no executable is configured, when the dialog has nothing to offer, or when
	 * the dialog is cancelled. A binary's workspace path begins with its project name, so dropping
	 * the first segment gives a project-relative path. For example, "/libproj/so/libfoo.so"
	 * becomes "so/libfoo.so", which is then resolved to a file-system location.
	 */
	private String getFromProject() {
		IFile exeFile = extractExeFile();
		if (exeFile == null) {
		   MessageDialog.openInformation(getShell(),
                   Messages.getString("QDEUploadParmsTab.select_lib_project"),
                   Messages.getString("QDEUploadParmsTab.no_exe_specified"));
		    return null;
		}
		UploadLibFromProjectDlg addFromProjDlg = new UploadLibFromProjectDlg(getShell(), Messages.getString("LibDirectoryBlock.SelLibMsg"), currentProject, target, exeFile);
		if (addFromProjDlg.isContentsEmpty()) {
			MessageDialog.openInformation(getShell(),
					Messages.getString("QDEUploadParmsTab.select_lib_project"),
					Messages.getString("QDEUploadParmsTab.no_workspace_libs"));
			
			
			return null;
		}
			
		if (addFromProjDlg.open() == Window.OK) {
			IStructuredSelection sel = addFromProjDlg.getSelection();
			StringBuffer  res = new StringBuffer();
			for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
				Object obj = iterator.next();
				if (obj instanceof IBinary) {
					IBinary bin = (IBinary)obj;
					IPath path = bin.getPath().removeFirstSegments(1);
					IPath apath = bin.getCProject().getProject().findMember(path).getLocation();
					if (res.length() > 0) {
						res.append(File.pathSeparator);
					}
					res.append(apath.toString());
				}
			}
			return res.toString();
		}
		return null;
	}
	
	/**
	 * The table, add and delete controls follow the checkbox. The populate and from-project
	 * buttons additionally need an executable resolved from the configuration.
	 */
	private void enableLibUpload(boolean bEnable)
    {
		libraries.getTable().setEnabled(bEnable);
		boolean bEnableProjectSpecificButtons = 
			bEnable & (extractExeFile() != null);
		btnPopulate.setEnabled(bEnableProjectSpecificButtons);
		btnAddFromProject.setEnabled(bEnableProjectSpecificButtons);
		btnAdd.setEnabled(bEnable);
		btnDelete.setEnabled(bEnable);
    }

	/**
	 * Tries each binary parser configured for the project in turn and returns the first non-null
	 * result. A parser that fails with IOException, or returns an object of another type, is
	 * skipped. If none succeeds it returns null, and a CoreException from creating a parser is
	 * passed to the caller.
	 */
	private IBinaryParser.IBinaryObject getBinaryObject(IFile exeFile) throws CoreException {
	   
		IProject project = exeFile.getProject();
		ICExtensionReference[] parserRef = CCorePlugin.getDefault().getBinaryParserExtensions(project);
	    for (int i = 0; i < parserRef.length; ++i) {
		    try {
				IBinaryParser parser = (IBinaryParser)parserRef[i].createExtension();
				IBinaryParser.IBinaryObject exe = (IBinaryParser.IBinaryObject)parser.getBinary(exeFile.getLocation());
				if (exe != null) {
					return exe;
				}

			} catch (ClassCastException e) {
				continue;
			} catch (IOException e) {
				continue;
			}
	    }
	    return null;
	}
	
	/**
	 * Without a usable endian value (blank or "*"), only a name equal to "x86", ignoring case,
	 * counts as little-endian. Any other name is then big-endian. With a value, only "le" means
	 * little-endian.
	 */
	private boolean isLittleEndian(String platform) { // x86 is a special case
		String endian = BuildConfig.getEndian(platform);
		if(StringUtil.isBlank(endian) || "*".equals(endian))
			return "x86".equalsIgnoreCase(platform);
		return "le".equals(endian);
	}
}
