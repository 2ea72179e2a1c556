/*
 * Builds a dialog that turns a user's choice of post-build action into makefile command lines. A
 * radio group picks copy, move, rename or a free-form command, and its listener swaps the matching
 * input block to the top of a stack layout. On OK, okPressed reads the selected value and the
 * visible controls, builds the strings through getDefaultBinaryName and addExtraInfo, and stores
 * them for getCommands. The workspace button opens a nested folder chooser and converts the chosen
 * folder into a make-variable path.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddPostbuildCommand extends Dialog {
	
	/**
	 * Its selected value is one of the S_*_COMMAND strings and decides both the visible block and
	 * the command built in okPressed.
	 */
	private RadioButtonsArea commandTypeSelector;
	
	
	/**
	 * Uses a StackLayout, so only one of copyBlock, renameBlock or otherBlock is shown at a time.
	 */
	Composite commandArea;
	
	/**
	 * Shared by the copy and move choices, so both read ctrlWhatCopy and txtWhere.
	 */
	Composite copyBlock;
	/**
	 * Is a Combo or a Text, depending on what createWhatControl built from the make info type.
	 */
	Control ctrlWhatCopy;
	Text txtWhere;
	
	Composite renameBlock;
	private Control ctrlWhatRename;
	private Text txtNewNameRename;
	
	Composite otherBlock;	
	private Text txtCommand;
	
	
	
	private static final String S_COPY_COMMAND = "copy";//$NON-NLS-1$
	private static final String S_MOVE_COMMAND = "move";//$NON-NLS-1$
	private static final String S_RENAME_COMMAND = "rename";//$NON-NLS-1$
	private static final String S_OTHER_COMMAND = "other";//$NON-NLS-1$
	
	/**
	 * Each row pairs a button label with its value; row 0 is copy, matching the initial selection
	 * and the copy block first put on top.
	 */
	private final String[][] radios = {
					{Messages.getString("AddPostbuildCommand.lblCopy"), S_COPY_COMMAND },//$NON-NLS-1$
					{Messages.getString("AddPostbuildCommand.lblMove"),S_MOVE_COMMAND },//$NON-NLS-1$
					{Messages.getString("AddPostbuildCommand.lblRename"),S_RENAME_COMMAND },//$NON-NLS-1$
					{Messages.getString("AddPostbuildCommand.lblOther"), S_OTHER_COMMAND }//$NON-NLS-1$
				}; 
	

	/**
	 * Stays empty when the dialog is cancelled, because only okPressed assigns it.
	 */
	private String[] asCommand = new String[0];
	private IMakeInfo mkInfo;

	private BuildConfig currentCfg;
	
	public AddPostbuildCommand(Shell parentShell,IMakeInfo mkInfo,BuildConfig cfg) {
		super(parentShell);
		this.mkInfo = mkInfo;
		this.currentCfg = cfg;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridData data = (GridData) composite.getLayoutData();
		// Sizes the dialog area from the parent window, 100 pixels narrower than it.
		data.widthHint = getParentShell().getSize().x - 100;
		
		commandTypeSelector = new 
				RadioButtonsArea(composite,Messages.getString("AddPostbuildCommand.grpTitle"), 1, radios);//$NON-NLS-1$
		
		commandTypeSelector.setSelectedButton(0);
		// The listener reads commandArea when it fires, not when it is added, so the field set
		// below is in place by then; any value other than copy, move or rename falls through to
		// the free-form block.
		commandTypeSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String value = (String)e.widget.getData();				
				StackLayout layout = (StackLayout)commandArea.getLayout();				
				if (S_COPY_COMMAND.equals(value)) {
					layout.topControl = copyBlock;
				} else if (S_MOVE_COMMAND.equals(value)) {
					layout.topControl = copyBlock;					
				} else if (S_RENAME_COMMAND.equals(value)) {
					layout.topControl = renameBlock;
				} else {
					layout.topControl = otherBlock;
				}
				// The stack layout only swaps the visible child after the composite is laid out
				// again.
				commandArea.layout();
			}
		});
		commandArea = ControlFactory.createComposite(composite, 1);
		
		StackLayout stackLayout = new StackLayout();
		commandArea.setLayout(stackLayout);
		
		copyBlock = ControlFactory.createComposite(commandArea, 1);
		// Copy is selected at start, so its block must be on top to match.
		stackLayout.topControl = copyBlock;
		ControlFactory.createLabel(copyBlock, Messages.getString("AddPostbuildCommand.lblWhat"));//$NON-NLS-1$
		ctrlWhatCopy = createWhatControl(copyBlock);		
		
		ControlFactory.createLabel(copyBlock, Messages.getString("AddPostbuildCommand.lblWhere"));//$NON-NLS-1$
		
		Composite cmpWhere = ControlFactory.createCompositeEx(copyBlock, 5, false, GridData.FILL_HORIZONTAL);
		GridLayout gl = (GridLayout)cmpWhere.getLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		txtWhere = ControlFactory.createTextField(cmpWhere);
		GridData gd = (GridData)txtWhere.getLayoutData();
		gd.horizontalSpan = 4;
		gd.verticalAlignment = GridData.BEGINNING;
		
		Composite buttonArea = ControlFactory.createComposite(cmpWhere, 1);
		gl = (GridLayout)buttonArea.getLayout();
		gl.marginHeight = 0;
		gd = (GridData)buttonArea.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;		
				
		Button btnToWorkspace = ControlFactory.createPushButton(buttonArea, Messages.getString("AddPostbuildCommand.lblBtnWS"));//$NON-NLS-1$
		btnToWorkspace.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				String selectedDir = getWSCopyTarget();
				if (selectedDir!=null) {
					// Normalises separators to '/' so the target matches the '/' joined before the
					// binary name, e.g. "$(PROJECT_ROOT_p)/out" becomes
					// "$(PROJECT_ROOT_p)/out/$(BUILDNAME)".
					selectedDir = selectedDir.replace(File.separatorChar, '/');
										
					txtWhere.setText(new StringBuffer(selectedDir).append('/').append(getDefaultBinaryName(ctrlWhatCopy)).toString());
				}
			}
		});
		
		Button btnToFileSystem = ControlFactory.createPushButton(buttonArea, Messages.getString("AddPostbuildCommand.lblButtonFS"));//$NON-NLS-1$
		btnToFileSystem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage(Messages.getString("DirectoryBlock.selDir"));//$NON-NLS-1$
				dialog.setFilterPath(lastDir);
				// DirectoryDialog.open returns null on cancel, so a cancel also clears the
				// remembered start folder for the next dialog.
				lastDir = dialog.open();			
				String selectedDir = lastDir;
				if (selectedDir!=null) {
					selectedDir = selectedDir.replace(File.separatorChar, '/');
				
					txtWhere.setText(new StringBuffer(selectedDir).append('/').append(getDefaultBinaryName(ctrlWhatCopy)).toString());
				}
				
				
			}
		});
		
				
		renameBlock = ControlFactory.createComposite(commandArea, 1);
		ControlFactory.createLabel(renameBlock, Messages.getString("AddPostbuildCommand.lblWhat"));//$NON-NLS-1$
		ctrlWhatRename = createWhatControl(renameBlock);
		ControlFactory.createLabel(renameBlock, Messages.getString("AddPostbuildCommand.lblNewName"));//$NON-NLS-1$
		txtNewNameRename = ControlFactory.createTextField(renameBlock);
		
		
		otherBlock = ControlFactory.createComposite(commandArea, 1);
		ControlFactory.createLabel(otherBlock, Messages.getString("AddPostbuildCommand.lblCommand"));//$NON-NLS-1$
		
		txtCommand = ControlFactory.createTextField(otherBlock);			
		
		
		return composite;
	}
	/**
	 * Copy yields one command; move and rename yield two, a copy and then a removal of the
	 * original. For example, copying with the static option selected to "/out" gives "-$(if
	 * $(filter AR, $(BUILD_TYPE)), @$(CP_HOST) $(BUILDNAME) /out)". The free-form text gets "-@"
	 * in front: in make, '-' ignores a failure and '@' stops the line from being echoed.
	 */
	protected void okPressed() {
		String value = commandTypeSelector.getSelectedValue();
		if (S_COPY_COMMAND.equals(value)) {
			/* let ouput of copy command be suppressed */
			asCommand = new String[] {addExtraInfo(new StringBuffer("@$(CP_HOST) ")//$NON-NLS-1$
					.append(getDefaultBinaryName(ctrlWhatCopy))//$NON-NLS-1$
					.append(' ')
					.append(txtWhere.getText())
					.toString(),ctrlWhatCopy)};//$NON-NLS-1$
		} else if (S_MOVE_COMMAND.equals(value)) {
			// Move uses the copy block's controls, since the move choice shows copyBlock.
			String sBinName = getDefaultBinaryName(ctrlWhatCopy);			
			/* let ouput of copy command be suppressed */
			asCommand = new String[] {addExtraInfo(new StringBuffer("@$(CP_HOST) ").append(sBinName).append(' ').append(txtWhere.getText()).toString(),ctrlWhatCopy),addExtraInfo(new StringBuffer("$(RM_HOST) ").append(sBinName).toString(),ctrlWhatCopy)};//$NON-NLS-1$
		} else if (S_RENAME_COMMAND.equals(value)) {
			String sBinName = getDefaultBinaryName(ctrlWhatRename);
			asCommand = new String[] {addExtraInfo(new StringBuffer("@$(CP_HOST) ").append(sBinName).append(' ').append(txtNewNameRename.getText()).toString(),ctrlWhatRename),addExtraInfo(new StringBuffer("$(RM_HOST) ").append(sBinName).toString(),ctrlWhatRename)};//$NON-NLS-1$
		} else {
			/* let ouput of the command be suppressed */
			asCommand = new String[] {new StringBuffer("-@").append(txtCommand.getText()).toString()};//$NON-NLS-1$
		} 
		// Called last so the dialog closes only after asCommand is set.
		super.okPressed();
	}
	
	public String[] getCommands() {
		return asCommand;
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("AddPostbuildCommand.dlgTitle"));//$NON-NLS-1$
	}
	/**
	 * A type of exactly 1 gives a single option; otherwise bits 2, 4 and 8 each add one, so a type
	 * of 6 offers the binStatic and binShared labels with binStatic preselected. If no option
	 * applies, such as a type of 0, the user gets a plain text field.
	 */
	private Control createWhatControl(Composite area) {
		List whatOptions = new ArrayList();
		int type = mkInfo.getType();
		
		if (type == 1) {
			whatOptions.add(Messages.getString("AddPostbuildCommand.binApp"));//$NON-NLS-1$
		} else {				
			if ((type & 2) != 0)
				whatOptions.add(Messages.getString("AddPostbuildCommand.binStatic"));//$NON-NLS-1$
			if ((type & 4) != 0)
				whatOptions.add(Messages.getString("AddPostbuildCommand.binShared"));//$NON-NLS-1$
			if ((type & 8) != 0)
				whatOptions.add(Messages.getString("AddPostbuildCommand.binStaticForShared"));//$NON-NLS-1$
		}
		
		if (whatOptions.size()>0)
			return ControlFactory.createSelectCombo(area, 
					(String[])whatOptions.toArray(new String[whatOptions.size()]), 
					(String)whatOptions.get(0));
		else
			return ControlFactory.createTextField(area,8);		
	}
	
	/**
	 * Wraps a command in a make conditional when the selected label is binStatic or binShared,
	 * filtering BUILD_TYPE on AR or SO; any other selection just gets a '-' prefix. The comparison
	 * is against localized labels, so it works on the text shown, not on an index.
	 */
	private String addExtraInfo(String command,Control ctrl) {
		String binSelection = ""; //$NON-NLS-1$
		if (ctrl instanceof Text)
			binSelection = ((Text)ctrl).getText();
		else 
			binSelection = ((Combo)ctrl).getText();
		
			if (Messages.getString("AddPostbuildCommand.binStatic").equals(binSelection)) {
				return new StringBuffer("-$(if $(filter AR, $(BUILD_TYPE)), ").append(command).append(')').toString();//$NON-NLS-1$
			} else if (Messages.getString("AddPostbuildCommand.binShared").equals(binSelection)) {
				return new StringBuffer("-$(if $(filter SO, $(BUILD_TYPE)), ").append(command).append(')').toString();//$NON-NLS-1$
			}
		return new StringBuffer("-").append(command).toString();//$NON-NLS-1$
	}
	
	/**
	 * Only the binStaticForShared label maps to $(SAR_BUILDNAME); every other choice, including
	 * any text typed into the fallback field, maps to $(BUILDNAME).
	 */
	final String getDefaultBinaryName(Control ctrl) {
		String binSelection = ""; //$NON-NLS-1$
		if (ctrl instanceof Text)
			binSelection = ((Text)ctrl).getText();
		else 
			binSelection = ((Combo)ctrl).getText();
		
		if (Messages.getString("AddPostbuildCommand.binStaticForShared").equals(binSelection)) {
			return "$(SAR_BUILDNAME)";//$NON-NLS-1$
		}
		return "$(BUILDNAME)";//$NON-NLS-1$
		
	}
	
	
	/**
	 * Returns null when the user cancels, when there are no folders to offer (after an information
	 * box), or when a CoreException occurs.
	 */
	protected String getWSCopyTarget()
	{
		final FindWorkspaceRelocationTargetDlg findWorkSpaceDlg = new FindWorkspaceRelocationTargetDlg(this,getShell(),mkInfo);
        if (!findWorkSpaceDlg.isContentsEmpty()) 
		{
        	findWorkSpaceDlg.setLabel(Messages.getString("LibDirectoryBlock.SelLibMsg")); //$NON-NLS-1$
        	if (findWorkSpaceDlg.open() == Window.OK) 
        	{            
        		IContainer container = (IContainer)findWorkSpaceDlg.getSelectedObject();            		        	
            	String target = null;        	
            	try {
            		
            		boolean bLinked = false;
            		IResource resource = container;
            		// Walks from the chosen folder up to its project. If the folder or any parent
            		// below the project is linked, the project-root variable can't describe its
            		// location, so the absolute file-system location is used instead.
            		while (resource.getType()!=IResource.PROJECT) {
	            		if (resource.isLinked()) {
	            			bLinked = true;
	            			break;
	            		}
	            		resource = resource.getParent();
            		}
            		if (bLinked) {
            			target = container.getLocation().toString();
            			
            		} else {
	            		IProject project = container.getProject();
	            		// A folder /proj/a/b becomes "$(PROJECT_ROOT_proj)" plus the separator
	            		// plus "a/b" in OS form. If the project itself is chosen, the relative
	            		// path is empty and only the variable remains.
	            		target = new StringBuffer("$(PROJECT_ROOT_").append(project.getName()).append(')').toString();//$NON-NLS-1$
	            		String folderPath = container.getFullPath().removeFirstSegments(1).toOSString();
	            		if ((folderPath.length() > 0) ) {
	            			target = new StringBuffer(target)
	            					.append(File.separator)
	            					.append(folderPath)
	            					.toString();	            			
	            		}
            		}
            		// For projects with this nature, a folder holding common.mk gets "$(CPUDIR)"
            		// and "$(VARIANT1)" segments added to the target.
            		if (container.getProject().hasNature("com.alrarix.tools.ide.qde.core.qnxnature")){//$NON-NLS-1$
                		if (container.findMember("common.mk") != null) {//$NON-NLS-1$
                			target = new StringBuffer(target).append(File.separator).append("$(CPUDIR)").append(File.separator).append("$(VARIANT1)").toString();//$NON-NLS-1$ //$NON-NLS-2$                    				
                    	} 
                    }	
    	        	return target;
				} catch (CoreException e) {
					e.printStackTrace();
				}            		
	        	
	        }
		} else  {
			MessageDialog.openInformation(getShell(), Messages.getString("AddPostbuildCommand.DlgTitle"), Messages.getString("AddPostbuildCommand.NoPlacesToCopy"));//$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
	}
	
	/**
	 * Folder chooser that lists only open projects and, in projects with the checked nature, hides
	 * folders that isQNXContainerSuitable rejects. It reads the owner's build configuration for
	 * that test.
	 */
	private static class FindWorkspaceRelocationTargetDlg extends AddFromProjectDlg {
		
		protected String platform;
		final AddPostbuildCommand owner;
		
		public FindWorkspaceRelocationTargetDlg(final AddPostbuildCommand command,Shell shell, IMakeInfo mkInfo) { 
			super(shell, null, mkInfo, null);
			owner = command;
		}
	
		protected void configureShell(Shell newShell) {
			newShell.setText(Messages.getString("AddPostbuildCommand.dlgSelectionTitle"));//$NON-NLS-1$
			super.configureShell(newShell);
		}
		
		/**
		 * Overridden so we can filter for open projects
		 */
		protected Object[] selectProjects(IProject[] projects) {
			ArrayList projectsToDisplay = new ArrayList();
			for (int i = 0; i < projects.length; i++) {
				if (projects[i].isOpen()) {
						projectsToDisplay.add(projects[i]);
				}
			}			
			return projectsToDisplay.toArray();			
		}
		
		/**
		 * Must apply the same filter as getDirChildren, so the tree shows an expand marker only
		 * when visible children exist. It returns false when members() fails.
		 */
		protected boolean checkHasChildren(IContainer container) {
			IResource[] members;
			try {
				members = container.members();
				boolean bIsQNXProject = container.getProject().hasNature("com.alrarix.tools.ide.qde.core.qnxnature");//$NON-NLS-1$
				for (int i = 0; i < members.length; i++) {					
					if (members[i].getType() == IResource.FOLDER) {
						if (!bIsQNXProject || isQNXContainerSuitable((IContainer)members[i]))
							return true;
					}						
				}
			} catch (CoreException e) {				 
				e.printStackTrace();
			}
			return false;
		}
		
		private boolean isQNXContainerSuitable(IContainer container) {
			// Rejects a folder only when the owner's configuration equals a newly built
			// BuildConfig and the folder has no common.mk. With any other configuration, every
			// folder passes.
			if (owner.currentCfg.equals(new BuildConfig()) && container.findMember("common.mk")==null)//$NON-NLS-1$
				return false;
			return true;
		}
		
		/**
		 * Only folders become children; files are skipped. After a CoreException, the folders
		 * collected so far are still returned.
		 */
		protected Object[] getDirChildren(Object parent) {
			IResource[] members;
			ArrayList children = new ArrayList();
			IContainer container = (IContainer) parent;
			try {
				
				members = container.members();
				boolean bIsQNXProject = container.getProject().hasNature("com.alrarix.tools.ide.qde.core.qnxnature");//$NON-NLS-1$
				for (int i = 0; i < members.length; i++) {					
					if (members[i].getType() == IResource.FOLDER) {
						if (!bIsQNXProject || isQNXContainerSuitable((IContainer)members[i]))
							children.add(members[i]);
					}						
				}						
			} catch (CoreException e) {				
				e.printStackTrace();
			}
			return children.toArray();
		}
	}
	
	/**
	 * Static, so the last file-system folder picked is shared by every instance of this dialog and
	 * used as the next start folder.
	 */
	static String lastDir;
}
