/*
 * Eclipse project property page that edits a project's makefile build settings through a
 * configuration pane and a tabbed set of option blocks. createContents checks the licence, makes
 * sure common.mk exists, finds an IMakeInfo model (first from an open editor on common.mk, else
 * from the page element), then puts an MPConfigurator and a TabFolderExOptionBlock side by side in
 * a sash. Each configuration change from the configurator reaches the registered blocks and
 * configChanged, which rebuilds the visible tab set from each block's dependency bits. performOk
 * runs a workspace operation that makes the control files writable, applies the blocks and writes
 * the variant and make info. The blocks share page state through fMakeInfo, changeNotifier, the
 * macro-name map and the general-handler map.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;
import com.alrarix.tools.ide.qde.internal.model.MakeMacro;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.TabFolderEx;
import com.alrarix.tools.utils.ui.controls.TabFolderListener;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

import org.eclipse.cdt.make.ui.dialogs.SettingsBlock;
import org.eclipse.cdt.ui.dialogs.ICOptionContainer;
import org.eclipse.cdt.ui.dialogs.ICOptionPage;
import org.eclipse.cdt.ui.dialogs.TabFolderOptionBlock;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.PropertyPage;


/**
 * Page to configure the build process according to the Smart Makefile Modification
 * specification.
 */
public class MPPropertyPage extends PropertyPage implements ICOptionContainer,IMakeConfigChangeListener{
	
	/**
	 * Shared by the options, variant and library blocks so that a change in one reaches the
	 * others; ChangeObservable marks itself changed before each notify, so every notifyObservers
	 * call reaches the observers.
	 */
	private com.alrarix.tools.ide.qde.internal.ui.pages.ChangeObservable changeNotifier = new com.alrarix.tools.ide.qde.internal.ui.pages.ChangeObservable();
	
	/**
	 * Control returned by options.createContents. While it is the sash's maximized control, the
	 * configurator pane is hidden.
	 */
	Control folder;
	TabFolderExOptionBlock options;
	
	
    /**
     * Tab block whose TabFolderEx items can be removed and re-added at runtime. tabMap maps each
     * tab's control back to its option page so that folder selection events, which carry only the
     * control, can find the page.
     */
    public static class TabFolderExOptionBlock extends TabFolderOptionBlock{
        TabFolderEx folder;
        HashMap tabMap;
        Control lastSelectedControl;
        /**
         * Owning page, which supplies fMakeInfo, configurator and changeNotifier.
         * page.configurator must already exist when createContents runs, because addTabs registers
         * every block with it.
         */
        final MPPropertyPage page;
    	public TabFolderExOptionBlock(MPPropertyPage page, ICOptionContainer parent) {
    		super(parent, false);
    		this.page=page;
    		tabMap=new HashMap();
    	}
    	
    	protected void createFolder(Composite parent) {
    		folder=new TabFolderEx(parent, SWT.NONE);
    		folder.addSelectionListener(new TabFolderListener() {
    			public void tabSelected(TabFolderEx folder, Control tab) {
    				// setCurrentPage also records the selected control for layout();
    				// updateContainer then revalidates the whole page.
    				ICOptionPage page=(ICOptionPage) tabMap.get(tab);
    				setCurrentPage(page);
    				page.getControl().update();
    				fParent.updateContainer();
    			}
    			public void tabUnSelected(TabFolderEx folder, Control tab) {
    				ICOptionPage page=(ICOptionPage) tabMap.get(tab);
    				//TODO: is there a better check to see if the op should be performed?
    				if(page instanceof IMakeConfigChangeListener && page.isValid()) {
    					try {
							page.performApply(new NullProgressMonitor());
						} catch (CoreException e) {
							e.printStackTrace();
						}
    				}
    			}});    		
    	}
    	/**
    	 * The container must be set and the control created before addItem, which needs the
    	 * control. The page is stored under that same control in tabMap.
    	 */
    	protected void addTab(ICOptionPage tab) {
    		tab.setContainer(fParent);
    		tab.createControl(folder.getControl());
    		folder.addItem(tab.getControl(),tab.getTitle(),tab.getImage(),false);
    		addOptionPage(tab);
    		tabMap.put(tab.getControl(),tab);
    	}
    	
    	/**
    	 * The order of the addTab calls fixes the tab order. Each block except the last two is
    	 * registered with the configurator. The library tab is left out for executable projects.
    	 * If a compiler or linker container constructor throws a CoreException, an error dialog is
    	 * shown, that tab is skipped and the remaining tabs are still added.
    	 */
    	protected void addTabs() {
    		LibDirectoryBlock libDirBlock=null;
    		OptionsBlock optBlk=new OptionsBlock(page.fMakeInfo);
    		optBlk.setChangeNotifier(page.changeNotifier);
    		addTab(optBlk);
    		page.configurator.addConfigChangedListener(optBlk);
    		
    		VariantBlock varBlk = new VariantBlock(page.fMakeInfo, false);
    		varBlk.setChangeNotifier(page.changeNotifier);
    		addTab(varBlk);
    		page.configurator.addConfigChangedListener(varBlk);
    		
    		
    		// type 1 is an executable project
    		if( page.fMakeInfo.getType() != IMakeInfo.MAKE_FORMAT_EXEC ){
    			LibraryBlock libBlk=new LibraryBlock(page.fMakeInfo);
    			libBlk.setObservable(page.changeNotifier);
    			addTab(libBlk);
    			page.configurator.addConfigChangedListener(libBlk);
    		}
    		GeneralBlock genBlk=new GeneralBlock(page, page.fMakeInfo);   		
    		addTab(genBlk);
    		page.configurator.addConfigChangedListener(genBlk);
    		try{
    		PropertyContainer compilerContainer=new PropertyContainer(Messages.getString("MPPropertyPage.lbl_compiler"),
    				null, new PropertyBlock[]{new COptionsBlock(page, page.fMakeInfo) ,
    						new SrcDirectoryBlock(page, page.fMakeInfo),
    						new IncDirectoryBlock(page, page.fMakeInfo),
    							},false);
    		addTab(compilerContainer);
    		page.configurator.addConfigChangedListener(compilerContainer);
    		}catch (CoreException e) {
    			ErrorDialog.openError(
    	    			 this.page.getShell(),
    	    	    		Messages.getString("MPPropertyPage.ErrorTitle"), //$NON-NLS-1$
    	    	    		Messages.getString("MPPropertyPage.errCompOptions"), //$NON-NLS-1$
    	    	    		e.getStatus());
			}
    		try{
    			// libDirBlock is assigned inside the array initializer. Elements are evaluated
    			// left to right, so ExtraLibsBlock receives the library-directory block created
    			// just before it.
    			PropertyContainer linkerContainer=new PropertyContainer(Messages.getString("MPPropertyPage.lbl_linker"),
    					null, new PropertyBlock[]{new LinkOptionsBlock(page, page.fMakeInfo),
    							libDirBlock=new LibDirectoryBlock(page, page.fMakeInfo),
    									new ExtraLibsBlock(page, page.fMakeInfo,libDirBlock),
    									new ExtraObjsBlock(page, page.fMakeInfo),
    									new PostBuildBlock(page, page.fMakeInfo)},false);
    			addTab(linkerContainer);
    			page.configurator.addConfigChangedListener(linkerContainer);
    		}catch (CoreException e) {
    			ErrorDialog.openError(
    	    			 this.page.getShell(),
    	    	    		Messages.getString("MPPropertyPage.ErrorTitle"), //$NON-NLS-1$
    	    	    		Messages.getString("MPPropertyPage.errLinkerOptions"), //$NON-NLS-1$
    	    	    		e.getStatus());
			}
			// The build settings and error-parser tabs read the core plugin preferences and are
			// not registered with the configurator.
			SettingsBlock settingBlk=new SettingsBlock(QdeCorePlugin.getDefault().getPluginPreferences(),
					"com.alrarix.tools.ide.qde.core.cbuilder");
			settingBlk.setImageDescriptor(QdeUiPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_BUILD_C"));
			addTab(settingBlk);
			addTab(new QdeErrorParserBlock(QdeCorePlugin.getDefault().getPluginPreferences()));
    	}    		
    	public List getAllItems() {
    		return getOptionPages();
    	}
    	public void hideAll() {
    		// Records the current page's control before clearing the folder, so that layout() can
    		// reselect it after showItem re-adds the tabs. page.options is this same block.
    		lastSelectedControl=page.options.getCurrentPage().getControl();
    		folder.removeAll();
    	}
    	public void showItem(ICOptionPage tab) {    		
    		
    		// Re-adds a control created earlier by addTab; the control is not created again.
    		folder.addItem(tab.getControl(),tab.getTitle(),tab.getImage(),false);
    	}
    	public boolean isAvalible(ICOptionPage tab) {
    		// A tab counts as shown only while its control is an item of the folder.
    		if(folder.indexOf(tab.getControl()) >=0)
    			return true;    		
    		return false;
    	}    	
    	public void layout() {
    		folder.update();
    		folder.setSelection(lastSelectedControl);
    		
    	}
    	/**
    	 * Keeps lastSelectedControl in step with the page the superclass now treats as current.
    	 */
    	public void setCurrentPage(ICOptionPage page) {
    		super.setCurrentPage(page);
    		this.lastSelectedControl=this.page.options.getCurrentPage().getControl();    		
    	}
    }
	/**
	 * Macro name to the list of BuildConfig keys recorded for it by addMacroName.
	 */
	private Map macroNames=new HashMap();
	protected Button btnAdvanced;
	protected MPConfigurator configurator;
	protected SashForm sash;
	protected IMakeInfo fMakeInfo;
	protected Composite composite;
	/**
	 * Toggled by the Advanced button. At creation it also sets the composite's width hint: 4/8 of
	 * the display width when on, 5/8 when off.
	 */
	protected boolean bAdvanceOn=false;
	/**
	 * Set in createContents. performDefaults and contributeButtons do nothing while it is false.
	 */
	private boolean isLicensed;
	private Map generalOptionHandlers=new HashMap();
	
	/**
	 * Shown when no project or make info is available. It also removes the Default and Apply
	 * buttons, since there is nothing to apply.
	 */
	private void contentForOtherProject(Composite parent) {
		final Label label = new Label(parent, SWT.LEFT);
		label.setText(Messages.getString("MPPropertyPage.Label")); //$NON-NLS-1$
		label.setFont(parent.getFont());
		noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) {
		
		isLicensed = QNXLicenseCheck.isValid(getShell(), QdeUiPlugin.getDefault().getBundle());
		// Without a licence the page shows only the no-licence block and is marked invalid;
		// fMakeInfo, configurator and options stay unset.
		if(!isLicensed){
			Composite block = QNXLicenseCheck.createNoLicensingBlock(parent);
			setValid(false);
			return block;
		}

		IProject project = getProject();
		fMakeInfo = null;
		IFile mkFile=project.getFile("common.mk");
		// A missing common.mk is generated before the model is looked up. A failure is only
		// logged, and the page carries on.
		if(!mkFile.exists()){
			try {
				IAddVariant addVariant=QdeCorePlugin.getAddVariant(project, null, null);
				addVariant.createCommonMK();
			} catch (CoreException e) {
				QdeUiPlugin.log(e);
			}
		}
		// Prefers the model of an editor already open on common.mk, so the page and the editor
		// work on the same data.
		IWorkbenchPage wPage=QdeUiPlugin.getActiveWorkbenchWindow().getActivePage();
		IEditorReference editors[]=wPage.getEditorReferences();
		//get document details
		for(int i=0;i<editors.length;i++){
			// getEditor(false) does not restore editors that have not been instantiated; such
			// editors are skipped.
			IEditorPart ep=editors[i].getEditor(false);
			if(ep==null)
				continue;
			IEditorInput ei=ep.getEditorInput();
			if(ei instanceof IFileEditorInput){
				IFileEditorInput fei=(IFileEditorInput)ei;
				if(fei.getFile().equals(mkFile)){
					if(editors[i] instanceof IAdaptable){
						IAdaptable a=(IAdaptable)editors[i];
						MakeDocumentModel mdm=a.getAdapter(MakeDocumentModel.class);
						if(mdm!=null)
							fMakeInfo=mdm.getAdapter(IMakeInfo.class);
					}				
					// The loop stops at the first editor on common.mk even if it yields no model;
					// the element adapter below then supplies it.
					break;
				}
			}				
		}
		if(fMakeInfo==null){
			IAdaptable element=getElement();		
			fMakeInfo=element.getAdapter(IMakeInfo.class);			
		}
		// Create composite for controls and layout.		
		Rectangle rc = Display.getDefault().getBounds();				
		// Sizes come from the whole display. On a 1920x1080 display with advanced mode off, the
		// width hint is 1920*5/8 = 1200 and the height hint is 1080*4/5 = 864; multiplication
		// comes before the integer division.
		composite=ControlFactory.createManagedCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL,rc.width*(bAdvanceOn?4:5)/8, rc.height*4/5);
		sash=new SashForm(composite, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		if (project != null&&fMakeInfo!=null) {
			// The configurator is built before the option block because addTabs reads
			// page.configurator.
			configurator=new MPConfigurator(sash, SWT.NONE, project,fMakeInfo);
			GridData gd=new GridData(GridData.FILL_VERTICAL);			
			configurator.setLayoutData(gd);			
			options=new TabFolderExOptionBlock(this,this);			
			folder = options.createContents(sash);			
			gd=new GridData(GridData.FILL_BOTH);			
			folder.setLayoutData(gd);
			options.layout();
			// The first configuration event fills the registered blocks. The page registers itself
			// only afterwards, so configChanged does not run for this event.
			configurator.fireConfigChanged(new BuildConfig());
			configurator.addConfigChangedListener(this);			
			sash.setWeights(new int[]{30,70});
		}else
			contentForOtherProject(composite);
		// The page opens in simple mode with the configurator pane hidden.
		sash.setMaximizedControl(folder);
		return composite;
	}

	/**
	 * java.util.Observable ignores notifyObservers until setChanged has been called, so every
	 * notification is marked changed first.
	 */
	class ChangeObservable extends Observable{
		public void notifyObservers(Object data){
			setChanged();
			super.notifyObservers(data);
		}
		
	}
	/**
	 * Returns false when the element has no project. A closed project only gets an information
	 * dialog and still returns true. The operation runs on the UI thread (fork false) and can be
	 * cancelled; failures arrive wrapped in InvocationTargetException and are shown, and
	 * cancellation returns false.
	 */
	public boolean performOk() {
		
		IAdaptable adaptable = getElement();
		final IProject project = (IProject) adaptable.getAdapter(IResource.class);
		if (project == null)
			return false;
		if (!project.isOpen()){
			MessageDialog.openInformation(getShell(),Messages.getString("MPPropertyPage.Title"), Messages.getString("MPPropertyPage.Message")); //$NON-NLS-1$;
		}else{			
			WorkspaceModifyOperation op = new WorkspaceModifyOperation()
			{
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
					
					// If the user cancels the read-only prompt, nothing is written, but the
					// operation still ends normally, so performOk returns true.
					if (!checkControlFiles())
						return;
					// Fixed order: reset the macro assignments, apply every block, refresh the
					// configurator, apply the executable block for executable projects, then
					// create the variant and save. Any exception in the last two steps is wrapped
					// in a CoreException.
					fMakeInfo.resetMacroAssignmentsNewData("");
					options.performApply(null);
					configurator.refresh();
					// type 1 is an executable project
					if(fMakeInfo.getType()==IMakeInfo.MAKE_FORMAT_EXEC){
						ExecutableBlock executableBlock=new ExecutableBlock(fMakeInfo);
						executableBlock.performApply(null);
					}
					
					try{
						IAddVariant addVariant=QdeCorePlugin.getAddVariant(project, project.getLocation(), monitor);						
						addVariant.create(fMakeInfo,true);
						fMakeInfo.save();					
	                    }catch(Exception e){
	                    	e.printStackTrace();
	                    	throw new CoreException(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.ui", -1, e.getMessage(),e));
	                    }

					
				}
				// Collects the read-only files among .project, .cdtproject and common.mk and
				// passes them to the workspace's validateEdit. A CANCEL status aborts with a
				// CoreException. Any other non-OK status aborts too, unless every child status has
				// code 279.
				boolean checkControlFiles() throws CoreException{
					final String[] fileNames=new String[]{".project",".cdtproject","common.mk"};
					Vector vFiles=new Vector();
					boolean bChangeStatus=false;
					for(int i=0;i<fileNames.length;i++){
						IFile file=getProject().getFile(fileNames[i]);
						if(file==null)
							continue;
						if(file.isReadOnly())
							vFiles.add(file);
					}
					IFile[] files=(IFile[])vFiles.toArray(new IFile[vFiles.size()]);
					// allow the user to edit the project files if underlying repository supports it
					IStatus status=getProject().getWorkspace().validateEdit(files, getShell());
					if (IStatus.CANCEL == status.getSeverity()) {
						throw new CoreException(status);
					}
					if (!status.isOK()) {
						IStatus[] validations = null;
						if (status instanceof MultiStatus)
							validations = ((MultiStatus)status).getChildren();
						else
							validations = new IStatus[] {status};
						for(int i=0; i<validations.length; i++) {
							// 279: file is read-only locally
							if (validations[i].getCode() == 279)
									continue;
							throw new CoreException(status);
						}
					}
					//for those files that user didn't change status yet
					for(int i=0;i<files.length;i++){
						if(files[i].isReadOnly()){
							if(!bChangeStatus){
								MessageDialog dialog = new MessageDialog(getShell(), Messages.getString("MPPropertyPage.msgModTitle"), null, //$NON-NLS-1$
										Messages.getString("MPPropertyPage.msgChangeStat_1")+files[i].getName()+Messages.getString("MPPropertyPage.msgChangeStat_2"),  //$NON-NLS-1$ //$NON-NLS-2$
										MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
								dialog.open();
								int returnValue = dialog.getReturnCode();
								// Cancel (2) and closing the dialog (-1) both return false without
								// changing the remaining files.
								if (returnValue < 0 || 1 < returnValue ) {
									return false;
								}
								if (1==returnValue) {
									bChangeStatus = true;
								}
							}
							files[i].setReadOnly(false);
						}
					}
					return true;
				}
			};		

			try {				
				new ProgressMonitorDialog(getShell()).run(false, true, op);
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(),Messages.getString("MPPropertyPage.Text_Label"),
						e.getTargetException().toString());
				return false;
			} catch (InterruptedException e) {
				return false;
			} 						

		}		
		return true;
	}
	
	/**
	 * Skipped without a licence because options was never created.
	 */
	protected void performDefaults(){
		if(!isLicensed)
			return;
		options.performDefaults();
		super.performDefaults();		
	}
	public void init(IWorkbench workbench) {		
	}
	
	/**
	 * Lists are created on first use. The contains check relies on BuildConfig.equals, and a clone
	 * is stored rather than the caller's object.
	 */
	public void addMacroName(String name,BuildConfig subKey){		
		List list=(List)macroNames.get(name);
		if(list==null){
			list=new ArrayList();
			macroNames.put(name,list);
		}
		if(!list.contains(subKey))
			list.add(subKey.clone());
	}
	
	/**
	 * Returns null for a name that was never added; otherwise the stored list itself.
	 */
	public List getMacros(String name){
		return (List)macroNames.get(name);
	}
	
	
	/**
	 * Adds the Advanced button only to standard project types. The column count grows by three to
	 * make room for the button and the spacer placed before the superclass's buttons. The button
	 * width is the larger of the standard dialog width and the width its text needs.
	 */
	protected void contributeButtons(Composite parent) {
		if(!isLicensed)
			return;
		IAddVariant addVariant=QdeCorePlugin.getAddVariant(getProject(), null, null);
		if(addVariant.getQNXProjectType() != IAddVariant.QNX_PROJECT_TYPE.STANDARD_QNX_PROJECT)
			return;
		((GridLayout)parent.getLayout()).numColumns += 3;
		int heightHint = convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		// Add in an advance button.
		btnAdvanced = new Button(parent,SWT.PUSH);
		btnAdvanced.setText(Messages.getString("MPPropertyPage.AdvBtnAdv")); //$NON-NLS-1$		
		btnAdvanced.setFont(parent.getFont());
		GridData data = new GridData(GridData.GRAB_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment=GridData.FILL;
		data.heightHint = heightHint;
		data.widthHint = Math.max(widthHint,btnAdvanced.computeSize (SWT.DEFAULT, SWT.DEFAULT, true).x);		
		btnAdvanced.setLayoutData(data);		
		btnAdvanced.setToolTipText(Messages.getString("MPPropertyPage.btn_text1")+Messages.getString("MPPropertyPage.btn_text2")+Messages.getString("MPPropertyPage.btn_text3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnAdvanced.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	bAdvanceOn=!bAdvanceOn;            	
            	// A non-null maximized control means the page is in simple mode, so this click
            	// opens the configurator pane.
            	boolean visible=sash.getMaximizedControl()!=null;
            	if(!visible){
            		sash.setMaximizedControl(folder);
            		btnAdvanced.setText(Messages.getString("MPPropertyPage.AdvBtnAdv")); //$NON-NLS-1$
                	btnAdvanced.setToolTipText(Messages.getString("MPPropertyPage.btn_text1")+Messages.getString("MPPropertyPage.btn_text2")+Messages.getString("MPPropertyPage.btn_text3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            	
            		// Going back to simple mode resets the configuration to all wildcards and
            		// fires it. configChanged then shows every PropertyBlock again, along with the
            		// other tabs that appear only for the all-wildcard key.
            		final BuildConfig cfg = new BuildConfig("*","*","*","*");
					configurator.changeConfiguration(cfg);
					//notify the configuration of change
					configurator.fireConfigChanged(cfg);
            	}else{
            		sash.setMaximizedControl(null);
            		btnAdvanced.setText(Messages.getString("MPPropertyPage.AdvBtnReg")); //$NON-NLS-1$
                	btnAdvanced.setToolTipText(Messages.getString("MPPropertyPage.btn_text4")); //$NON-NLS-1$
            	}
            }
        });
		ControlFactory.insertSpace(parent,2,10);
        super.contributeButtons(parent);
        
	}

	/**
	 * Works out which tabs should be visible for the new key. Example: a block with dependency
	 * level 2 (variant bit only), and a key with file "*", variant "g" and platform "x86", passes
	 * the file and variant checks but fails the platform check, so it is hidden. OS is not checked
	 * for PropertyBlocks. Pages that are neither blocks nor containers are shown only when all
	 * four fields are "*".
	 */
	public void configChanged(BuildConfig newKey) {

		final String OS = newKey.getOs();
		final String platform = newKey.getPlatform();
		final String debugMode = newKey.getVariant();
		final String fileName = newKey.getFile();

		List activeBlocks=new ArrayList();
		//check if folder should be reconfigured and make a list of active blocks
		boolean reconfigFolder =false;
		Iterator items=options.getAllItems().iterator();
		while(items.hasNext()){
			ICOptionPage item=(ICOptionPage)items.next();
			boolean bAddToFolder=false;
			if ( item instanceof PropertyBlock ) {
				// dependency bits: 4 = file, 2 = variant, 1 = platform
				int nDependOn =	((PropertyBlock) item).getDependencyLevel();
				bAddToFolder =true;
				if ( !fileName.equals("*") && (nDependOn & 4) == 0)
					bAddToFolder =false;
				if ( !debugMode.equals("*") && (nDependOn & 2) == 0)
					bAddToFolder =false;
				if ( !platform.equals("*") && (nDependOn & 1) == 0)
					bAddToFolder =false;				
			} else if (item instanceof PropertyContainer) {
				bAddToFolder = ((PropertyContainer)item).isVisible();
			} else {
				if ( OS.equals("*") && platform.equals("*") && debugMode.equals("*") && fileName.equals("*") )
					bAddToFolder =true;
			}
			if ( bAddToFolder )
				activeBlocks.add(item);				
			// Becomes true at the first page whose wanted state differs from its current presence
			// in the folder. The folder is then fully rebuilt in option-page order.
			if(!reconfigFolder){
				boolean bInFolder=options.isAvalible(item);
				reconfigFolder=bAddToFolder^bInFolder;				
			}			
		}
		//tab folders is to be reconfigured
		if(reconfigFolder){
			options.hideAll();
			Iterator i=activeBlocks.iterator();
			while(i.hasNext()){
				ICOptionPage tab=(ICOptionPage)i.next();
				options.showItem(tab);
			}
			options.layout();
		}
	}

	/**
	 * Called by the tabs through their container. The page's validity and error message mirror
	 * those of the option block.
	 */
	public void updateContainer() {
		options.update();
		setValid(options.isValid());
		setErrorMessage(options.getErrorMessage());
	}
	// (in ICOptionContainer)
	public IProject getProject() {		
		IAdaptable adaptable = getElement();
		return (IProject) adaptable.getAdapter(IResource.class);
	}
	// (in ICOptionContainer)
	public Preferences getPreferences() {
		return QdeCorePlugin.getDefault().getPluginPreferences();
	}
	/**
	 * Keys are reduced to their major macro name on both put and get, so names with the same major
	 * name share one entry and a later put replaces an earlier one.
	 */
	public void addGeneralHandler(String key, Object handler){
		key=MakeMacro.getMajorName(key);
		generalOptionHandlers.put(key,handler);
	}
	public Object getGeneralHandler(String key){
		key=MakeMacro.getMajorName(key);
		return generalOptionHandlers.get(key);
	}
	/**
	 * Package-level access to the notifier shared with the option blocks.
	 */
	Observable getObservable(){
		return changeNotifier;
	}
	
}
