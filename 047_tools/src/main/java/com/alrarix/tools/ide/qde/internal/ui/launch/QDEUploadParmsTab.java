/*
 * Provides a launch-configuration tab that decides whether the program is uploaded to a target and
 * which shared libraries are sent with it. initializeFrom fills the controls from the
 * configuration while fInitializing stops their listeners from reporting changes, and performApply
 * writes the controls back, storing each table row under index-suffixed attribute keys plus a row
 * count; isValid checks those saved attributes. The library table holds UploadLibInfo rows, edited
 * through CellModifier and drawn by TableLabelProvider. Rows can be added blank, picked from
 * another project's shared-library binaries through UploadLibFromProjectDlg, or gathered from
 * referenced projects by getReferencedLibraries, which matches the CPU and endianness of the
 * target, or of the executable when no target data is available.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.internal.ui.pages.AddFromProjectDlg;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.DialogTextCellEditor;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.launch.ICDTLaunchConfigurationConstants;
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
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class QDEUploadParmsTab extends AbstractLaunchConfigurationTab{

	/**
	 * Column property keys, bound to columns 0 to 3 in this order by setColumnProperties;
	 * CellModifier compares them to choose which UploadLibInfo field a cell reads or writes.
	 */
	protected static final String COL1_PROPERTY = "download";
	protected static final String COL2_PROPERTY = "local_path";
	protected static final String COL3_PROPERTY = "remote_path";
	protected static final String COL4_PROPERTY = "strip"; 
	// determines whether we should hook listeners or not.
	// without this flag we will generate notification during the tables' population
	boolean fInitializing;
	
	/**
	 * Default remote directory, written by setDefaults and used as the fallback when a
	 * configuration lacks the upload directory or a library's remote path.
	 */
	private final static String REMOTE_TEMPDIR = "/tmp"; //$NON-NLS-1$
	
    /**
     * Configuration last passed to initializeFrom; getReferencedLibraries and extractExeFile read
     * the project and program names from it, so they use its attributes rather than anything typed
     * since.
     */
    private ILaunchConfiguration	currentConfiguration;
	
	/**
	 * Icon that the add-from-project dialog shows for each library path string.
	 */
	public static final Image iLibraryDirs = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_LIBRARY_C"); //$NON-NLS-1$
	
	/**
	 * Values carried by the two radio buttons; the selected value picks which stacked block is
	 * shown and which branch performApply writes.
	 */
	public static final String UPLOAD_APP = "upload"; //$NON-NLS-1$
	public static final String NOT_UPLOAD_APP = "not_upload"; //$NON-NLS-1$

	/**
	 * One row of the library table. It is an inner class because its constructor reads
	 * txtUploadDir, so rows can only be created after createControl has built that field; strip
	 * and upload both start as true.
	 */
	class UploadLibInfo {
		
		private String	localPath, targetPath;
		private boolean	bStrip = true;
		private boolean	bUpload = true;
		
		/**
		 * A new row takes the application's upload directory as its remote path, e.g. "/tmp" after
		 * setDefaults; updatePageContent then overwrites it with the stored attribute.
		 */
		public UploadLibInfo() {
			targetPath = txtUploadDir.getText();
			localPath = "";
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
		 * Returns the last path segment, e.g. "/ws/lib/libfoo.so" gives "libfoo.so"; an empty
		 * local path has no segments, so IPath returns null.
		 */
		public String getName() {
			
			IPath		path = new org.eclipse.core.runtime.Path(localPath);
			String		name;
			
			name = path.lastSegment();							
			return name;
		}
	}
	
	
	
	/**
	 * Dialog listing other projects and their shared-library binaries whose CPU and endianness fit
	 * the target or the executable; being static, it keeps its tab in parentTab.
	 */
	static class UploadLibFromProjectDlg extends AddFromProjectDlg {
				
		String		targetCPU;
		boolean		isLittleEndian;
		final QDEUploadParmsTab	parentTab;
		
		/**
		 * Fixes targetCPU and isLittleEndian before the dialog lists anything, because
		 * selectProjects and getDirChildren both filter on them.
		 */
		protected UploadLibFromProjectDlg(final QDEUploadParmsTab tab, Shell		shell, IProject thisProject, IProject _target, IFile		exeFile)
		{						
			super(shell, thisProject, null);
			parentTab = tab;
			
			ISystemData	sysData = TargetCorePlugin.getTargetManager().getTarget(_target);
			
			// A missing or not-alive target makes the executable itself the source of CPU and
			// endianness; any failure while reading it, including a project with no binary parser,
			// falls back to "x86" little-endian.
			if ((sysData  == null) || (!sysData.isAlive())) {
				try {
					// Only the first binary parser of the executable's project is consulted; an
					// empty parser array throws inside the try and lands in the fallback.
					IBinaryParser[]				binaryParsers = CCorePlugin.getDefault().getBinaryParser(exeFile.getProject());
					IBinaryParser.IBinaryObject	binaryObject  = (IBinaryParser.IBinaryObject)binaryParsers[0].getBinary(exeFile.getLocation());
		
					targetCPU = binaryObject.getCPU();
					isLittleEndian = binaryObject.isLittleEndian();
				}
				catch(Exception e) {
					targetCPU = "x86";
					isLittleEndian = true;
				}
			} else {
				targetCPU = sysData.getCPU();
				// drop the endian suffix from the CPU name
				if(targetCPU.endsWith("le") || targetCPU.endsWith("be")) {
					targetCPU = targetCPU.substring(0, targetCPU.length()-2);
				}
				isLittleEndian = sysData.isLittleEndian();
			}
		}
		
		/**
		 * Chooses the projects shown at the top level: it skips this project and closed ones, then
		 * keeps projects with the nature checked below whose make type passes the mask and which
		 * have an active platform that starts with targetCPU and, unless the CPU is "x86", ends in
		 * the matching "le" or "be". Example: targetCPU "arm", little-endian, platforms
		 * {"armbe","armle"} gives a match on "armle".
		 */
		public Object[] selectProjects(IProject[] projects) {
		    ArrayList qnxProjects = new ArrayList();
		    
		    String targetEndian = isLittleEndian?"le":"be";
		    
		    try {
	            for (int i = 0; i < projects.length; i++) {
	    		    if(projects[i].equals(thisProject)) {
	    		        continue;
	    		    }
	    		    if(!projects[i].isOpen()) {
	    		        continue;
	    		    }
	                if(projects[i].hasNature("com.alrarix.tools.ide.qde.core.qnxnature")){ //$NON-NLS-1$
	            		IProject otherProject = projects[i];
	    				IMakeInfo otherMkInfo = (IMakeInfo)otherProject.getAdapter(IMakeInfo.class);
	            		int otherMakeType = otherMkInfo.getType();
	            		// Only make types with at least one of the mask's bits set are considered;
	            		// others are dropped without looking at platforms.
	            		if( (otherMakeType & 0x14) != 0)
	            		{
	                        String []others = otherMkInfo.getActivePlatforms();
	                        for (int j = 0; j < others.length; j++) {
	                            if (others[j].startsWith(targetCPU) 
	                                && ("x86".equals(targetCPU) ||
	                                        others[j].endsWith(targetEndian))) {
	                                qnxProjects.add(projects[i]);
	                                // One matching platform is enough, so the project is added
	                                // once and the platform loop stops.
	                                break;
	                            }
	                        }
	            		}
	                }
	            }
	        }
	        catch (CoreException e) {
	            // A CoreException ends the whole scan, returning the projects found before it; the
	            // error is shown, then the display flag is turned off so a later failure stays
	            // silent.
	            if(isDisplayErrorMessage()) {
	                MessageDialog.openError(getShell(),
	                                Messages.getString("QDEUploadParmsTab.Error_while_adding_upload_candidate_7"), //$NON-NLS-1$
	                                e.getMessage());
	                setDisplayErrorMessage(false);
	            };
	        }
	            	    	
	        return qnxProjects.toArray();
		}
		/**
		 * Always true, so every listed project counts as expandable whether or not getDirChildren
		 * later finds a library in it.
		 */
		protected boolean checkHasChildren(IContainer container) {
			return true;
		}

		/**
		 * A project's children are the location strings of its shared-library binaries whose CPU
		 * equals the suffix-free targetCPU exactly and whose endianness matches; these strings are
		 * what getObjImage, getObjLabel and validate recognise. A CModelException prints the trace
		 * and yields no children.
		 */
		protected Object[] getDirChildren(Object parent) {
											
			ArrayList	realChildren = new ArrayList();			
		    IProject otherProject = (IProject) parent;			    
			ICProject icp = CoreModel.getDefault().create(otherProject);			
			try {				
				IBinary[] bins = icp.getBinaryContainer().getBinaries();				            	
				for (int j = 0; j < bins.length; ++j) {
					IBinary	bin = bins[j];
					IFile	file = (IFile) bin.getResource();
					if(bin.isSharedLib()&& bin.getCPU().equals(targetCPU) && bin.isLittleEndian() == isLittleEndian){
						realChildren.add(file.getLocation().toString());
					}
				}
			} catch (CModelException e) {
				e.printStackTrace();
			}
			return realChildren.toArray();
		}
		
		protected Image getObjImage(Object obj) {
			
			if (obj instanceof String)
				return QDEUploadParmsTab.iLibraryDirs;
			else
				return null;			    		    	
		}

		/**
		 * OK is allowed only when a library string is selected, not a project row.
		 */
		protected boolean validate() {
			
			return (getSelectedObject() instanceof String);
		}

		/**
		 * Shows the file name of a library path; any other object gets a null label here.
		 */
		protected String getObjLabel(Object obj) {
	    	
		    if (obj instanceof String) {
		    	String	s = (String) obj;
		    	IPath	path = new org.eclipse.core.runtime.Path(s);
	    		return path.lastSegment();
	    	}
	    	return null;
		}
		
	}
	
	/**
	 * Label and value pairs for the radio area, in the order the buttons appear.
	 */
	private static final String [][] radios = {{Messages.getString("QDEUploadParmsTab.radio_upload"), UPLOAD_APP}, //$NON-NLS-1$
											   {Messages.getString("QDEUploadParmsTab.radio_do_not_upload"), NOT_UPLOAD_APP} //$NON-NLS-1$
	};
	
	private RadioButtonsArea		radioButtonsArea;
	/**
	 * Also read by every new UploadLibInfo to seed its remote path.
	 */
	protected Text					txtUploadDir;
	private Button					btnFindDir;
	private Button					btnStripOn;
	private Button					btnUseUniqueName;
	protected Composite				notUploadBlock;
	protected Composite				uploadBlock;
	/**
	 * Switches uploadBlock and notUploadBlock inside one area; only topControl is visible.
	 */
	protected StackLayout			stackLayout;
	protected Text					 txtExec;
	private Button					btnFindExec;
	/**
	 * When checked, enableLibUpload disables the table and its buttons, and performApply stores
	 * the flag.
	 */
	protected Button				btnDoNotLibUpload;
	protected TableViewer			libraries;
	private Button 					btnPopulate;
	private Button					btnAddFromProject;
	private Button					btnAdd;
	private Button					btnDelete;
	/**
	 * Exists only when bHaveTarget is true, so it stays null otherwise and every use checks for
	 * null.
	 */
	private Button					btnCleanUp;
	
	
	private static final Image icon = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_UPLOAD_C");
	
	/**
	 * Relative widths for the upload, local path, remote path and strip columns, used both when
	 * the table is built and by its resize handler.
	 */
	private int[] columnWeights = { 15, 40, 40, 10 }; 
	
	protected IProject				currentProject;
	/**
	 * Project handle named by the target-name attribute, or null when the name is empty; passed to
	 * the target browsing dialogs and the target manager.
	 */
	protected IProject				target;
	private IProject				oldTarget;
	/**
	 * Must be fixed before createControl, which uses it to decide whether the browse buttons are
	 * enabled, which editor the remote-path column gets and whether the cleanup checkbox is built.
	 */
	protected boolean				bHaveTarget = true;

	public QDEUploadParmsTab()
	{
	    this.bHaveTarget = true;
	}
	public QDEUploadParmsTab(boolean haveTarget)
	{
	    this.bHaveTarget = haveTarget;
	}
		
	/**
	 * Builds the upload group with its two stacked blocks, the shared-library table with its
	 * button column and, with a target, the cleanup checkbox. Listeners that report changes return
	 * early while fInitializing is set, so filling the controls does not mark the configuration
	 * dirty.
	 */
	public void createControl(Composite parent) {
		Composite	composite = ControlFactory.createComposite(parent, 1);    		

    	setControl(composite);
		final Group		uploadBinGroup = ControlFactory.createGroup(composite, Messages.getString("QDEUploadParmsTab.upload_group_title"), 1);
		radioButtonsArea = new RadioButtonsArea(uploadBinGroup, null, 2, radios);

		radioButtonsArea.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
               if(fInitializing)
                  return;
                updateLaunchConfigurationDialog();
            }
        });		


    	stackLayout = new StackLayout();
    	
    	// Both blocks are children of this area, and the StackLayout decides which one is visible.
    	final Composite	stackArea = new Composite(uploadBinGroup, 1);
    	stackArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stackArea.setLayout(stackLayout);
		
		Label	label;	
		
		uploadBlock = ControlFactory.createComposite(stackArea, 2);
		
		label = ControlFactory.createLabel(uploadBlock, Messages.getString("QDEUploadParmsTab.upload_dir")); //$NON-NLS-1$
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		
		Composite		uploadDirArea = ControlFactory.createComposite(uploadBlock, 2);
		((GridData)uploadDirArea.getLayoutData()).horizontalSpan = 2;
		((GridLayout)uploadDirArea.getLayout()).makeColumnsEqualWidth = false;
		
		txtUploadDir = ControlFactory.createTextField(uploadDirArea);
		txtUploadDir.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(fInitializing)
					return;
				updateLaunchConfigurationDialog();
			}
		});
		
		btnFindDir = ControlFactory.createPushButton(uploadDirArea, Messages.getString("QDEUploadParmsTab.browse_btn")); //$NON-NLS-1$
		((GridData)btnFindDir.getLayoutData()).horizontalAlignment = 2;
				
		btnFindDir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The directory dialog browses the target, starting at the current text; only on
				// OK does its result replace the text, and that setText fires the modify listener,
				// which updates the launch dialog.
				FsysSelResourceDlg		dlg = new FsysSelResourceDlg(getShell(), Messages.getString("QDEUploadParmsTab.upload_dir_msg"), Messages.getString("QDEUploadParmsTab.upload_dir_title"), false, target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
				dlg.setPath(target, txtUploadDir.getText());
				if (dlg.open() == Window.OK)
					txtUploadDir.setText(dlg.getResult());
			}
		});
									
		btnStripOn = ControlFactory.createCheckBox(uploadBlock, Messages.getString("QDEUploadParmsTab.strip_debug_info")); //$NON-NLS-1$
		((GridData)btnStripOn.getLayoutData()).horizontalSpan = 2;
		
		btnStripOn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				if(fInitializing)
					return;
				updateLaunchConfigurationDialog();
			}
		});
		
		btnUseUniqueName = ControlFactory.createCheckBox(uploadBlock, Messages.getString("QDEUploadParmsTab.use_uniq_name")); //$NON-NLS-1$
		((GridData)btnUseUniqueName.getLayoutData()).horizontalSpan = 2;
		
		btnUseUniqueName.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				if(fInitializing)
					return;
				updateLaunchConfigurationDialog();
			}
		});
		
		//=======================================================================================
		notUploadBlock = ControlFactory.createComposite(stackArea, 2);
		((GridLayout)notUploadBlock.getLayout()).makeColumnsEqualWidth = false;
		
		label = ControlFactory.createLabel(notUploadBlock, Messages.getString("QDEUploadParmsTab.remote_app")); //$NON-NLS-1$
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		
		txtExec = ControlFactory.createTextField(notUploadBlock);
		txtExec.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(fInitializing)
					return;
				updateLaunchConfigurationDialog();				
			}
		});
		
		btnFindExec = ControlFactory.createPushButton(notUploadBlock, Messages.getString("QDEUploadParmsTab.browse_btn")); //$NON-NLS-1$
		((GridData)btnFindExec.getLayoutData()).horizontalAlignment = 2;
				
		btnFindExec.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FsysSelResourceDlg		dlg = new FsysSelResourceDlg(getShell(), Messages.getString("QDEUploadParmsTab.app_file_msg"), Messages.getString("QDEUploadParmsTab.app_file_title"), true, target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$			
				
				dlg.setPath(target, txtExec.getText());
				// Besides the modify listener fired by setText, the launch dialog is updated
				// directly here.
				if (dlg.open() == Window.OK) {
					txtExec.setText(dlg.getResult());
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		// Without a target there is nothing to browse, so both browse buttons stay disabled; the
		// text fields remain editable.
		if(!bHaveTarget){
		    btnFindDir.setEnabled(false);
		    btnFindExec.setEnabled(false);
		}							
		
		// Flips the stacked block on every radio selection, even while fInitializing is set; the
		// button's data holds the radio value, and anything other than UPLOAD_APP shows the
		// remote-executable block.
		radioButtonsArea.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {											
											 
			Composite			top;
			
			String data = (String)e.widget.getData();
			
			if (data.equals(UPLOAD_APP))
				top = uploadBlock;
			else
				top = notUploadBlock;
			
			stackLayout.topControl = top;
			// Both the stack area and the newly shown block are laid out again so the block shows
			// its controls at the current size.
			stackArea.layout();
			top.layout();				
			}
		});
		//------------------------------------------------------------------------------
		Group	uploadSharedGroup;
		
		uploadSharedGroup = ControlFactory.createGroup(composite, Messages.getString("QDEUploadParmsTab.upload_shared_group_title"), 2); //$NON-NLS-1$
		GridLayout	layout = (GridLayout)uploadSharedGroup.getLayout();
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 5;
		
		btnDoNotLibUpload = ControlFactory.createCheckBox(uploadSharedGroup, Messages.getString("QDEUploadParmsTab.lblDoNotUploadLibs")); //$NON-NLS-1$
			
		btnDoNotLibUpload.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				if(fInitializing)
					return;
				enableLibUpload(!btnDoNotLibUpload.getSelection());							
				updateLaunchConfigurationDialog();
			}
		});
		
		
		ControlFactory.insertSpace(uploadSharedGroup, 1, 5);

				
		// Columns in order: upload checkbox, local path, remote path and strip checkbox, matching
		// COL1 to COL4 and columnWeights.
		libraries = ControlFactory.createTableViewer(uploadSharedGroup, SWT.DEFAULT, SWT.DEFAULT, SWT.FULL_SELECTION, 
													new String[] {Messages.getString("QDEUploadParmsTab.upload"), Messages.getString("QDEUploadParmsTab.column_local_path"), Messages.getString("QDEUploadParmsTab.column_remote_path"), Messages.getString("QDEUploadParmsTab.column_strip")},columnWeights);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				
		
		final Table			table = libraries.getTable();
		table.getColumn(0).setAlignment(SWT.CENTER);
		table.getColumn(3).setAlignment(SWT.CENTER);
		// Editor positions match the columns. Local path gets a local file chooser; remote path
		// gets a target browser when a target exists, and plain text otherwise.
		CellEditor[]	editors = new CellEditor[] { 
								new CheckboxCellEditor(table),
								new DialogTextCellEditor(libraries.getTable()) {
									// Returns the chosen file path, or null when the SWT file
									// dialog is cancelled; before returning, it starts editing
									// column 1 of the selected row again.
									protected Object openDialogBox(Control cellEditorWindow) {
										FileDialog		dlg = new FileDialog(table.getShell(), SWT.OPEN);
										String			s = dlg.open();
										int				nSelectedIndex = libraries.getTable().getSelectionIndex();
										Object			element = libraries.getElementAt(nSelectedIndex);
										libraries.editElement(element, 1);										
										return s;
									}
								},
								bHaveTarget?new DialogTextCellEditor(libraries.getTable()) {
								    protected Object openDialogBox(Control cellEditorWindow) {
										FsysSelResourceDlg		dlg = new FsysSelResourceDlg(table.getShell(), Messages.getString("QDEUploadParmsTab.upload_dir_msg"), Messages.getString("QDEUploadParmsTab.upload_dir_title"), false, target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										
										// On cancel it returns null and leaves editing alone;
										// otherwise it starts editing column 2 of the selected row
										// again and returns the chosen target path.
										if (Window.CANCEL != dlg.open()) {											
											String	s = dlg.getResult();								    										    
											int		nSelectedIndex = libraries.getTable().getSelectionIndex();
											Object	element = libraries.getElementAt(nSelectedIndex);
											libraries.editElement(element, 2);
											return s;
										}
										else
										    return null;
										
										
								    }
								}:
								new TextCellEditor(table),
								new CheckboxCellEditor(table)
		};
		
		libraries.setCellEditors(editors);	
		libraries.setCellModifier(new CellModifier());
		libraries.setColumnProperties(new String[] {COL1_PROPERTY, COL2_PROPERTY, COL3_PROPERTY, COL4_PROPERTY});
		// No sorter, so rows keep insertion order; performApply uses each row's position as its
		// attribute index.
		libraries.setSorter(null);
		
		libraries.setLabelProvider(new TableLabelProvider());
		// Any input set on the viewer must already be an Object[]; rows here are added one at a
		// time with add.
		libraries.setContentProvider(new IStructuredContentProvider() {
											public Object[] getElements(Object  obj) {
												return (Object[])obj;
											}
											public void dispose() {}
											public void inputChanged(Viewer  newViewer, Object  oldInput, Object   newInput) {}
												});

		
		Composite		buttonArea = ControlFactory.createCompositeEx(uploadSharedGroup, 1, true, 0);
		
		btnPopulate = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_ref")); //$NON-NLS-1$
				
		btnPopulate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Appends the libraries found and selects the first new row, whose index is the
				// old row count, e.g. 3 existing rows plus 2 found selects row 3.
				UploadLibInfo[]		libs = getReferencedLibraries();
				
				if(libs.length > 0) {
					Table 			table = libraries.getTable();
					// Ends any active cell edit before rows are added.
					ControlFactory.deactivateCellEditor(libraries);
					
					int				nItems;
					
						nItems = table.getItemCount();
						libraries.add(libs);
						libraries.update(libs, null);						
						table.setFocus();
						table.select(nItems);							
						updateLaunchConfigurationDialog();
				}
			}
		});

		btnAddFromProject = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_from_prj")); //$NON-NLS-1$
		
		// Does nothing while the last row still has an empty local path, such as a blank row left
		// by Add; otherwise it appends the library picked in the project dialog.
		btnAddFromProject.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				ControlFactory.deactivateCellEditor(libraries);
				
				int				nItems = table.getItemCount();
				
				if(nItems > 0) {
				    UploadLibInfo	lib = (UploadLibInfo) table.getItem(nItems - 1).getData();
					if(lib.getLocalPath().length() == 0)
					    return;
				}

				String sLibName = getFromProject();
				
				if( (sLibName != null) && (sLibName.length() > 0)) {
			    	UploadLibInfo	lib;
				
					lib = new UploadLibInfo();
					lib.setLocalPath(sLibName);
					
					// A name ending in "_g." plus its own extension, e.g. "libfoo_g.so", gets
					// strip set. A path without an extension yields null, which StringBuffer
					// appends as "null", so only a name ending in "_g.null" would match.
					org.eclipse.core.runtime.Path p = new Path(sLibName);
					String libExt = p.getFileExtension();
					StringBuffer s = new StringBuffer("_g.");
			    	s.append(libExt);
					if(sLibName.endsWith(s.toString())){
						lib.setBStrip(true);
					}
					
					
					
					libraries.add(lib);
					libraries.update(lib, null);												
					table.setFocus();
					// The new row's index equals the row count taken before it was added.
					table.select(nItems);							
					
					updateLaunchConfigurationDialog();														
				}
			}
		});

		btnAdd = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_add_new")); //$NON-NLS-1$
				
		// Appends a blank row and starts editing its local path. When the last row is already
		// blank nothing is added, so there is never more than one trailing blank row.
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table			table = libraries.getTable();
				
				ControlFactory.deactivateCellEditor(libraries);
				
				int				nItems = table.getItemCount();
				if(nItems > 0) {

					UploadLibInfo	lib = (UploadLibInfo) table.getItem(nItems - 1).getData();
				
					if (lib.getLocalPath().length() != 0) {   	
						UploadLibInfo	lib1 = new UploadLibInfo();
						
						libraries.add(lib1);
						libraries.update(lib1, null);
						table.setFocus();
						table.select(nItems);
						libraries.editElement(lib1, 1);

					}
					return;
				}
				
				UploadLibInfo	 lib1 = new UploadLibInfo();
				libraries.add(lib1);
				libraries.update(lib1, null);
				table.setFocus();
				table.select(nItems);
				libraries.editElement(lib1, 1);									
			
			}
		});
		
		ControlFactory.insertSpace(buttonArea, 1, 10);
		btnDelete = ControlFactory.createPushButton(buttonArea, Messages.getString("QDEUploadParmsTab.btn_delete")); //$NON-NLS-1$
		
		// Removes the selected row straight from the table, then selects the same index, or the
		// one before it when the last row was removed, e.g. deleting index 2 of 3 rows selects
		// index 1.
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table		table = libraries.getTable();
				int			nSelRow = table.getSelectionIndex();						
				libraries.cancelEditing();
				if (nSelRow >= 0)
					table.remove(nSelRow);
								
					if (nSelRow == table.getItemCount())
						nSelRow--;
							
					table.select(nSelRow);
					
				updateLaunchConfigurationDialog();

				}
		});
		
		// The cleanup checkbox only makes sense with a target, so it is built only then;
		// performApply stores false when it is absent.
		if(bHaveTarget){
    		ControlFactory.insertSpace(composite, 1, 5);
    			
      		btnCleanUp = ControlFactory.createCheckBox(composite, Messages.getString("QDEUploadParmsTab.btn_cleanup")); //$NON-NLS-1$
    		btnCleanUp.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent e) {
    				if(fInitializing)
    					return;
    				updateLaunchConfigurationDialog();	
    			}
    		});
		}
		// Resizes the table columns by columnWeights when the group changes size, with room left
		// for the button area.
		ControlFactory.setTableResizeHandler(uploadSharedGroup, libraries.getTable(), buttonArea, columnWeights);
				
	}
	
	/**
	 * Sets only the upload flag and directory; every other attribute falls back to the defaults
	 * that updatePageContent and isValid pass when reading it.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config){
	    config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);    
	    config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR);
	}
	
	/**
	 * Loads every control from the configuration. currentConfiguration is set first because
	 * enableLibUpload, called below, resolves the executable from it. A CoreException stops the
	 * load where it happened and leaves later controls as they were.
	 */
	private void updatePageContent(ILaunchConfiguration	configuration){
	    currentConfiguration = configuration;
	    currentProject = null;
	    target = null;
        boolean bDoNotLibUpload;
	    try {
	        String	sCurrentProject = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			if (sCurrentProject.length() > 0) {
			    // getProject returns a handle even for a project that does not exist, so
			    // currentProject is non-null whenever a name is stored.
			    currentProject = QdeUiPlugin.getWorkspace().getRoot().getProject(sCurrentProject);
			}
			else
			{
			    currentProject = null;
			}			    
						
			String	sTarget = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
			if (sTarget.length() > 0) {
			    target = QdeUiPlugin.getWorkspace().getRoot().getProject(sTarget);
			}
			else
			    target = null;
						
			// Defaults to true, so libraries are not uploaded unless the configuration says
			// otherwise.
			bDoNotLibUpload = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);
			btnDoNotLibUpload.setSelection(bDoNotLibUpload);
			enableLibUpload(!bDoNotLibUpload);
												
			if (configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true)) {
				radioButtonsArea.setSelectValue(UPLOAD_APP);
				// topControl is set directly because the radio listener that flips the stack is
				// only called on user selection.
				stackLayout.topControl = uploadBlock;
			}
			else {
				radioButtonsArea.setSelectValue(NOT_UPLOAD_APP);
				stackLayout.topControl = notUploadBlock;
			}
						
			txtUploadDir.setText(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR));
			btnStripOn.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true));
			btnUseUniqueName.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true));
			

			txtExec.setText(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, "")); //$NON-NLS-1$
				
			// The table is rebuilt from keys "<attribute>.<i>" for i from 0 to the stored count
			// minus one, e.g. a count of 2 reads the ".0" and ".1" keys; a missing strip key here
			// means false.
			libraries.getTable().removeAll();
			int nLibs = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
			for (int i = 0; i < nLibs; ++i) {
			    UploadLibInfo		lib;
			    
			    	lib = new UploadLibInfo();
					lib.setBStrip(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, false));
					lib.setLocalPath(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, ""));
					lib.setTargetPath(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, REMOTE_TEMPDIR));
					lib.setBUpload(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true));
					
					libraries.add(lib);			    
					libraries.update(lib, null);
			}
			if(btnCleanUp != null)
			    btnCleanUp.setSelection(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true));
			
	    }
	    catch (CoreException e) {
		}		
	    
	    
	    
	}
	public void initializeFrom(ILaunchConfiguration	configuration) {
        // Set around the load and cleared in finally, so an exception during loading cannot leave
        // the listeners muted.
        fInitializing = true;
        try {
        	updatePageContent(configuration);
        }
        finally {
            fInitializing = false;
        }
    }
		
	/**
	 * Writes only the attributes of the selected radio branch; the other branch's attributes keep
	 * their previous values. Library rows are then rewritten by index from scratch.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		
		if (radioButtonsArea.getSelectedValue().equals(UPLOAD_APP)) {
			
			String	sUploadDir = txtUploadDir.getText().trim();
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, sUploadDir);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, btnStripOn.getSelection());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, btnUseUniqueName.getSelection());
		}
		else {
			String	  sExec = txtExec.getText().trim();
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, sExec);
		}
		
		boolean bDoNotUploadLibs = btnDoNotLibUpload.getSelection();
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, bDoNotUploadLibs);
		
		// The previous count decides how many old indexed keys to clear; if it cannot be read,
		// nothing is cleared.
		int nStoredLibs = 0;
		try {
			nStoredLibs = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
		}
		catch (CoreException e) {
			
		}
		for (int i = 0; i < nStoredLibs; ++i) {

			// Setting a working-copy attribute to null removes it. Example: 3 stored rows and 2 in
			// the table removes keys .0 to .2, writes .0 and .1 again, and sets the count to 2.
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, (String)null);//$NON-NLS-1$
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, (String)null); //$NON-NLS-2$
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, (String)null);//$NON-NLS-3$
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, (String)null);//$NON-NLS-4$
		}
		TableItem[]		items = libraries.getTable().getItems();
		// Rows are stored in table order, so index i here is the same i that updatePageContent
		// reads back.
		for (int i = 0; i < items.length; ++i) {
			UploadLibInfo		lib = (UploadLibInfo) items[i].getData();
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, lib.isBStrip());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, lib.getLocalPath());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, lib.getTargetPath());
			configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, lib.isBUpload());					
		}
		
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, items.length);
		configuration.setAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, btnCleanUp!=null?btnCleanUp.getSelection():false);
	}
		
	public String getName() {
		
		return Messages.getString("QDEUploadParmsTab.tab_title"); //$NON-NLS-1$
	}

	public Image getImage() {
		return icon;
	}
	
    /**
     * Finds the executable's binary to get the sonames it needs, works out the CPU and endianness,
     * then scans the projects referenced by currentProject for matching shared libraries that are
     * not yet in the table. It reports the outcome in an information or error dialog and returns
     * the new rows without adding them.
     */
    protected UploadLibInfo[] getReferencedLibraries() {
    	IBinary	ele = null;
    	if(currentConfiguration != null){
    	    String projectName = "";
    	    String programName = "";
    	    try {
                projectName = currentConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME,""); //$NON-NLS-1$
    	        programName = currentConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
                
            } catch (CoreException e2) {
            }
    	    ICProject newProject = CoreModel.getDefault().getCModel().getCProject(projectName);
    	    if(newProject != null){
    	        try {
                    // A failed lookup leaves ele null, which later means every matching library is
                    // taken rather than only the needed ones.
                    ele = (IBinary)newProject.findElement(new org.eclipse.core.runtime.Path(programName));
                } catch (CModelException e2) {
                   ele = null;
                }
    	    }
    	}
    	
    	
    	String cpu = "";
    	boolean isLittleEndian = true;
    	ISystemData sysData = TargetCorePlugin.getTargetManager().getTarget(target);
    	
    	if(sysData != null){
    	    String targetCPU = sysData.getCPU();
    	    // drop the endian suffix from the CPU name
    	    if(targetCPU.endsWith("le") || targetCPU.endsWith("be"))
            {
                targetCPU = targetCPU.substring(0,targetCPU.length()-2);
            }
    	    cpu = targetCPU;
    	    isLittleEndian = sysData.isLittleEndian();
    	}
    	else{
    	    // With no target data, each binary parser extension of the executable's project is
    	    // tried in turn until one parses it; IOException and CoreException move on to the
    	    // next, and cpu stays "" if none works.
    	    IFile exeFile = extractExeFile();
		  
			try {
				ICExtensionReference[]	binaryReferences = CCorePlugin.getDefault().getBinaryParserExtensions(exeFile.getProject());
				for (int i = 0; i < binaryReferences.length; ++i) {
					try {
						IBinaryParser parser = (IBinaryParser) binaryReferences[i].createExtension();
						IBinaryParser.IBinaryObject	binaryObject  = (IBinaryParser.IBinaryObject)parser.getBinary(exeFile.getLocation());
						
						cpu = binaryObject.getCPU();
						isLittleEndian = binaryObject.isLittleEndian();
						break;							
					}
					catch(IOException e2) {
					}
					catch(CoreException e2) {
					}		
				}
			}
			catch(CoreException e2) {		    	    	
			}				
    	}
    	
    	// cpu is null only when a parser reported a null CPU; then no rows are returned and no
    	// dialog is shown.
    	if (cpu == null)
    		return new UploadLibInfo[0];
    	
    	final List	libs = new ArrayList();
		// Copies into finals so the anonymous runnable can read them.
		final boolean bIsLittleEndian = isLittleEndian;
		final String CPU = cpu;
		final String[] usedLibs = ele == null ? null : ele.getNeededSharedLibs();
    	IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				IProject[] references;
				
				try{
					// On failure the error is shown and the runnable ends with no libraries, so
					// the empty-result error dialog below follows it.
					references = currentProject.getDescription().getReferencedProjects();
				}catch(CoreException e){
					MessageDialog.openError(getShell(),
							Messages.getString("QDEUploadParmsTab.load_libraries_info_title"), //$NON-NLS-1$
							e.getMessage());
					return;
				}
				
				monitor.beginTask(Messages.getString("QDEUploadParmsTab.load_libraries_info_title"), references.length);//$NON-NLS-1$
				for(int i = 0; i < references.length; i++){
					int j;
					IProject icr=references[i];
					
					ICProject icp = CoreModel.getDefault().create(icr);			
					if(icp == null) continue;
					IBinary[] bins=null;
					try {
						bins = icp.getBinaryContainer().getBinaries();
					} catch (CModelException e1) {
						e1.printStackTrace();
						continue;						
					}
					for ( j = 0; j < bins.length; ++j) {
						IBinary	bin = bins[j];
						IFile	file = (IFile)bin.getResource();
						// The CPU must equal the suffix-free name exactly, and the endianness must
						// match.
						if(bin.isSharedLib()&& bin.getCPU().equals(CPU) && bin.isLittleEndian() == bIsLittleEndian){
							boolean bTakeLib = false;
							
							String fName = bin.getSoname();
							// With a needed-library list, a library is taken only if its soname is
							// listed, e.g. needed {"libfoo.so.1"} takes a binary with soname
							// "libfoo.so.1" and skips "libbar.so.1"; with no list every matching
							// library is taken.
							if(usedLibs != null) {
								for (int k = 0; k < usedLibs.length; ++k) {
									if (fName.equals(usedLibs[k])) {
										bTakeLib = true;
										break;
									}
								}
							}
							else
							    bTakeLib = true;
							
							if (bTakeLib) {
								String	sLibName = file.getLocation().toString();
								// Duplicates are checked against the table's current rows by local
								// path, not against libraries collected earlier in this scan.
								if(libHasNotBeenIncludedYet(sLibName))
								{
									UploadLibInfo		lib = new UploadLibInfo();
									lib.setLocalPath(sLibName);
									libs.add(lib);
								}
							}
						}
					}
					// One unit of work per referenced project, matching the total given to
					// beginTask.
					monitor.internalWorked(1.0);
				}
				monitor.done();	
		   }
		};
		
		try {
			// Not forked and not cancelable, so the runnable runs in the UI thread, where it may
			// open dialogs and read the table.
			new ProgressMonitorDialog(getShell()).run(false, false, op);
		}catch(InvocationTargetException e1){
			MessageDialog.openError(getShell(),
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"), //$NON-NLS-1$
					e1.getMessage());
		}catch(InterruptedException e2){
		}
		
		if(libs.size() == 0)
			MessageDialog.openError(getShell(), 
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
					Messages.getString("QDEUploadParmsTab.no_lib_err"));
		else
			MessageDialog.openInformation(getShell(),
					Messages.getString("QDEUploadParmsTab.load_libraries_info_title"),
					Messages.getString("QDEUploadParmsTab.information_msg"));
		return (UploadLibInfo[])libs.toArray(new UploadLibInfo[libs.size()]);
	}
	
	/**
	 * Linear scan of the table rows, comparing local paths as exact strings.
	 */
	private boolean libHasNotBeenIncludedYet(String libFullPath) {
		for(int i = 0; i < libraries.getTable().getItemCount(); i++) {
			UploadLibInfo lib = (UploadLibInfo)libraries.getElementAt(i);
			if(lib.getLocalPath().equals(libFullPath))
				return false;
		}
		return true;
	}

	/**
	 * Maps table cells to UploadLibInfo fields. Every cell is editable, and any property other
	 * than the first three is treated as the strip column.
	 */
	private class CellModifier implements ICellModifier {
			            
    	int nRow;
	    
	    CellModifier() {
	    }
		
		public boolean canModify(Object element, String property) {
			nRow = libraries.getTable().getSelectionIndex();
			return true;	    
	    }
	    
		public Object getValue(Object element, String property) {
			UploadLibInfo		lib = (UploadLibInfo) element;
			
			if (property.equals(COL1_PROPERTY))
				return lib.isBUpload()?Boolean.TRUE:Boolean.FALSE;
			else
				if (property.equals(COL2_PROPERTY))
					return lib.getLocalPath();
				else
					if (property.equals(COL3_PROPERTY))
						return lib.getTargetPath();
					else
						return lib.isBStrip()?Boolean.TRUE:Boolean.FALSE;
	    }
	    
	    /**
	     * The element passed in is the TableItem, so the row object is taken from its data. Paths
	     * are trimmed before they are stored.
	     */
	    public void modify(Object element, String property, Object value) {
	    	final UploadLibInfo lib = (UploadLibInfo)((TableItem)element).getData();
	    	
	    	if (property.equals(COL1_PROPERTY))
	    		lib.setBUpload(((Boolean)value).booleanValue());
	    	else
	    		if (property.equals(COL2_PROPERTY))
	    			lib.setLocalPath(((String)value).trim());	    		
				else
					if (property.equals(COL3_PROPERTY))
						lib.setTargetPath(((String)value).trim());
					else
						lib.setBStrip(((Boolean)value).booleanValue());
			
	    	
	    	// The row refresh runs later in the UI thread, and it is skipped if the table has been
	    	// disposed by then.
	    	Display.getCurrent().asyncExec(new Runnable() {
	    		public void run() {
	    			if (!libraries.getTable().isDisposed())
	    				libraries.update(lib, null);    			
	    		}    	
	    	});
	    	updateLaunchConfigurationDialog();
	    }
	}

	/**
	 * Columns 0 and 3 show a checked or unchecked image with empty text; columns 1 and 2 show the
	 * paths.
	 */
	private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		TableLabelProvider() {
		}
		
		private static final Image checked = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_CHECKED_C"); //$NON-NLS-1$
		private static final Image unchecked = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_UNCHECKED_C"); //$NON-NLS-1$
		
		public String getColumnText(Object object, int column) {
			UploadLibInfo lib = (UploadLibInfo) object;	    	
			
			switch(column) {
				case 0: return ""; //$NON-NLS-1$	    		
				case 1: return lib.getLocalPath();
				case 2: return lib.getTargetPath();
				case 3: return ""; //$NON-NLS-1$	    		
			}
			return ""; //$NON-NLS-1$
		}
		
	    public Image getColumnImage(Object object, int column) {
	    	UploadLibInfo		lib = (UploadLibInfo) object;
	    	
	    	switch(column) {
				case 0: return lib.isBUpload()?checked:unchecked;
				case 3: return lib.isBStrip()?checked:unchecked;
	    	}
	    	return super.getImage(object);
		}
	}
	
	/**
	 * Checks the saved attributes, not the controls: the upload directory must be non-empty when
	 * uploading, the remote executable name when not, and every row marked for upload needs a
	 * local path. Any CoreException makes the configuration invalid.
	 */
	public boolean isValid(ILaunchConfiguration	launchConfig) {	
		
		// Earlier messages are cleared first so a now-valid configuration shows none.
		setErrorMessage(null);
		setMessage(null);
		
		if (!super.isValid(launchConfig))
				return false;
		
		try {
			boolean bUpload = launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			String	sUploadDir;
			
			if (bUpload) {
				sUploadDir = launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, REMOTE_TEMPDIR);
				if (sUploadDir.length() == 0) {
					setErrorMessage(Messages.getString("QDEUploadParmsTab.upload_dir_err")); //$NON-NLS-1$
					return false;
				}				
			}
			else {
				String	sExec = launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, ""); //$NON-NLS-1$
				if (sExec.length() == 0) {
					setErrorMessage(Messages.getString("QDEUploadParmsTab.remote_exec_err")); //$NON-NLS-1$
					return false;
				}
			}
			int nLibs = launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
			// Rows marked not to upload may keep an empty local path; a missing upload flag counts
			// as true.
			for (int i = 0; i < nLibs; ++i)
				if(launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true) &&
						launchConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, "").length() == 0){ //$NON-NLS-1$ //$NON-NLS-2$
					setErrorMessage(Messages.getString("QDEUploadParmsTab.lib_not_spec_err")); //$NON-NLS-1$
					return false;					
				}
		
		}
		catch (CoreException e) {
		    e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
								   
     	
	/**
	 * Resolves the program name inside the configured project; any exception, such as from an
	 * unknown project or a missing configuration, yields null, and so does a program that is not a
	 * file.
	 */
	private IFile extractExeFile() {
		IFile exeFile= null;
		try {
			String projectName = currentConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			String programName = currentConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
			
			IProject project= (IProject) ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
			IResource resource= project.findMember(programName);
			if (resource instanceof IFile) {
				exeFile= (IFile) resource;
			}
		} catch(Exception e){        
	    };
	    return exeFile;
	}
	
	/**
	 * Returns the library path chosen in the project dialog, or null when there is no executable,
	 * nothing to list, or the dialog is cancelled; the first two cases show an information message
	 * first.
	 */
	final String getFromProject() {
		IFile exeFile = extractExeFile();
		if (exeFile == null) {
			MessageDialog.openInformation(getShell(),
	                Messages.getString("QDEUploadParmsTab.select_lib_project"), //$NON-NLS-1$
	                Messages.getString("QDEUploadParmsTab.no_exe_specified") //$NON-NLS-1$
	                );
            return null;
        }

		// The dialog takes its CPU and endianness from the target or the executable when it is
		// built, before its contents are checked.
		UploadLibFromProjectDlg	addFromProjDlg = new UploadLibFromProjectDlg(this, getShell(), currentProject, target, exeFile);
		
		if (addFromProjDlg.isContentsEmpty()) {
			MessageDialog.openInformation(getShell(),
	                Messages.getString("QDEUploadParmsTab.select_lib_project"), //$NON-NLS-1$
	                Messages.getString("QDEUploadParmsTab.no_workspace_libs") //$NON-NLS-1$
	                );

			return null;
		}
		
		addFromProjDlg.setLabel(Messages.getString("LibDirectoryBlock.SelLibMsg")); //$NON-NLS-1$
		
		if(addFromProjDlg.open() == Window.OK)						{
			String		sObjLibName = (String) addFromProjDlg.getSelectedObject();
			return sObjLibName;
		}
		else
		    return null;
	}
	
      	
	/**
	 * The table and the Add and Delete buttons follow bEnable; the two project-based buttons also
	 * need the executable to resolve, and the non-short-circuit & means extractExeFile runs every
	 * time. The cleanup checkbox, when present, follows the same flag.
	 */
	final void enableLibUpload(boolean	bEnable) {
	    libraries.getTable().setEnabled( bEnable );
	    
		boolean		bEnableProjectSpecificButtons = bEnable & (extractExeFile() != null) ;	  	    		
	    
		btnPopulate.setEnabled(bEnableProjectSpecificButtons);
		btnAddFromProject.setEnabled(bEnableProjectSpecificButtons);
	    btnAdd.setEnabled(bEnable);
	    btnDelete.setEnabled(bEnable);
	    
	    if(btnCleanUp != null)
	        btnCleanUp.setEnabled(bEnable);
	}
				  			  
}
