/*
 * Shows a radio group that picks the library build format and stores the choice as the numeric
 * make type of the project. libraryFormats and radios are parallel arrays, so position i links a
 * numeric id to a radio value and label. A radio change sends an event of type 2 with the new id
 * to the observable, if one was set; doRun writes the id to mkInfo on apply. configChanged enables
 * the group only for the all-wildcard configuration.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import java.util.Observable;

import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LibraryBlock extends AbstractCOptionPage implements
		IMakeConfigChangeListener {
	private final String S_MAKE_FORMAT_A = "Static_library";
	private final String S_MAKE_FORMAT_SO = "Shared_library";
	private final String S_MAKE_FORMAT_A_SO = "Shared_Static";
	private final String S_MAKE_FORMAT_A_ASH = "Static_StaticForShared";
	private final String S_MAKE_FORMAT_DLL = "Dll";

	Observable observable;
	public final Image iEmbedded_builder = QdeUiPlugin.getDefault()
	.getImageRegistryEx().get("IMAGE_EMBEDDED_BUILDER_C"); //$NON-NLS-1$
	/**
	 * The same index links these ids to the rows of radios, for example id 6 to Shared_Static.
	 * Both arrays must keep the same length and order.
	 */
	private final int libraryFormats[] = {
			2, 4,
			6, 10,
			16};
	    
	private final String radios[][] = {
			{ Messages.getString("LibraryBlock.Static_library"), S_MAKE_FORMAT_A }, //$NON-NLS-1$
			{ Messages.getString("LibraryBlock.Shared_library"), S_MAKE_FORMAT_SO }, //$NON-NLS-1$
			{ Messages.getString("LibraryBlock.Shared_Static"), S_MAKE_FORMAT_A_SO }, //$NON-NLS-1$
			{ Messages.getString("LibraryBlock.Static_StaticForShared"), S_MAKE_FORMAT_A_ASH }, //$NON-NLS-1$
			{ Messages.getString("LibraryBlock.Dll"), S_MAKE_FORMAT_DLL } }; //$NON-NLS-1$

	RadioButtonsArea rdoArea;
	/**
	 * Makes sure setVisible picks the starting selection only the first time the page is shown.
	 */
	private boolean defaultSelectionMade = false;
	
    private IMakeInfo mkInfo ; 
    public LibraryBlock(IMakeInfo mkInfo){
		super( Messages.getString("LibraryBlock.Label")); //$NON-NLS-1$
		this.mkInfo = mkInfo;
    }
    
	public Image getImage() {
		return iEmbedded_builder;
	}
	
	public void setObservable(Observable o){
		observable = o;
	}
	
	public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.makeColumnsEqualWidth = true;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			rdoArea = new RadioButtonsArea(composite, 
				Messages.getString("LibraryBlock.Build_target"), 1, radios); //$NON-NLS-1$
			rdoArea.setSelectValue(getLibType(mkInfo.getType()));
			// Changes go to the observable right away, before apply, so other blocks can update
			// while the page is open.
			rdoArea.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					super.widgetSelected(e);
					if(observable != null){
						int newType = getLibTypeId(rdoArea.getSelectedValue());
						observable.notifyObservers(new ChangeObservable.ObservableUpdateEvent
								(2 , new Integer(newType)));
					}
				}
				
			});
			
			setControl(composite);
		}

		/**
		 * On first display an executable project starts with Shared_library selected; other
		 * projects start with the radio matching their current type.
		 */
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!defaultSelectionMade && mkInfo != null ) {
				if (mkInfo.getType() == IMakeInfo.MAKE_FORMAT_EXEC){
					rdoArea.setSelectValue(getLibType(IMakeInfo.MAKE_FORMAT_SO));
				}else
					rdoArea.setSelectValue(getLibType (mkInfo.getType()));
				defaultSelectionMade = true;
			}
		}
		

		/**
		 * A radio value with no matching id stores 0 as the make type.
		 */
		public void doRun(IProgressMonitor monitor) {
		    if (mkInfo != null)
		        mkInfo.setType(getLibTypeId(rdoArea.getSelectedValue()));
		}
		
		public void performApply(IProgressMonitor monitor) {
			doRun(monitor);			
		}

		/**
		 * Example: 10 returns Static_StaticForShared, and an id not in libraryFormats returns an
		 * empty string.
		 */
		private String  getLibType (int libTypeID){
			for (int i = 0; i < libraryFormats.length ; i++){
				if(libTypeID == libraryFormats[i] ) 
					return radios[i][1] ;				
			}
			return "";
		}
		
		/**
		 * Reverse lookup of getLibType: Shared_library returns 4, and an unknown value returns 0.
		 */
		final int getLibTypeId(String libType){
			for (int i = 0; i < libraryFormats.length ; i++){
				if(libType.equals( radios[i][1] ) ) 
					return libraryFormats[i] ;				
			}
			return 0;
		} 

		public void performDefaults() {
			// nothing useful to do here really.
			
		}
		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.qde.internal.ui.pages.IMakeConfigChangeListener#configChanged(com.alrarix.tools.ide.qde.core.BuildConfig)
		 */
		public void configChanged(BuildConfig newKey) {
			// the make type can only be chosen for the all-wildcard configuration
			rdoArea.setEnabled(
				newKey.getCPU().equals("*") //$NON-NLS-1$
				&& newKey.getPlatform().equals("*") //$NON-NLS-1$
				&& newKey.getVariant().equals("*") //$NON-NLS-1$
				&& newKey.getFile().equals("*")); //$NON-NLS-1$
		}

}
