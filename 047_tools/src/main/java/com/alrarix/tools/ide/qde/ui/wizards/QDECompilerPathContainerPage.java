/*
 * Lets the user pick a compiler path container for a C project, using a compiler combo, a language
 * combo, a table of compiler variants, and read-only include and define lists for the chosen
 * variant. initialize loads the host's default compiler and builds compilerMap, a three-level
 * index from compiler label to language label to a list of ICompilerInfo. The system-default entry
 * goes in first, so it always sits at combo index 0, and isDefault depends on that. A change of
 * compiler refills the languages in selectCompiler, which calls selectLanguage to set the table
 * rows; a table selection then runs selectVariant, which fills the text areas and sets
 * completeness. finish turns the choice into a container entry, and setVisible(true) restores the
 * combos from that entry.
 */
package com.alrarix.tools.ide.qde.ui.wizards;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.QDECompilerPathContainer;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfo;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.cdt.ui.wizards.IPathEntryContainerPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class QDECompilerPathContainerPage extends WizardPage implements IPathEntryContainerPage {
	/**
	 * Holds the container entry given through setSelection(IContainerEntry) or built by finish;
	 * getNewContainers returns it, and initializeFromSelection reads it to preselect a compiler.
	 */
	private IContainerEntry fSelection;	    
	   
	protected TableViewer listVariants;
	protected Combo cmbCompilers;
	protected Combo cmbLang;
	/**
	 * Maps a compiler label to a Map from language label to a List of ICompilerInfo variants;
	 * initialize creates it as a LinkedHashMap so the compiler combo keeps insertion order.
	 */
	protected Map compilerMap;
	protected Text includeList, defineList;
	private IProject fProject;
	/**
	 * Set to null when loading fails in initialize, and initializeFromSelection then leaves the
	 * page empty.
	 */
	private ICompilerInfo defaultCompiler;

	/**
	 * Constructor
	 *
	 */
	public QDECompilerPathContainerPage() {
		super("QDECompilerPathContainerPage"); //$NON-NLS-1$
		setTitle(Messages.getString("QDECompilerPathContainerPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("QDECompilerPathContainerPage.description")); //$NON-NLS-1$
		setImageDescriptor(CPluginImages.DESC_WIZBAN_ADD_LIBRARY);
	}

	//Create map of compilers->[languages/libraries]->[Compilers list]
	protected void initCompilerMap(Map compilerMap) {
		ICompilerInfo[] compilers;
		try {
			// If the provider throws, only the error message is set and the method returns before
			// anything is added, so the map stays empty, with no default entry either.
			compilers = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(fProject)).getCompilers("nto", "*", "*");
		} catch (CompInfoException e) {
			setErrorMessage(e.getLocalizedMessage());
			return;
		}

		//Add default compiler first
		String qualifedName = "System Default [" + defaultCompiler.getIdText() + " (" + defaultCompiler.getVersion() + ")]";
		Map langMap =(Map) compilerMap.get(qualifedName); 
		if (langMap == null) {
			langMap = new HashMap();
			compilerMap.put(qualifedName, langMap);
		}
		String langName = getLanguageString(defaultCompiler);
		List archList = (List)langMap.get(langName); 
		if (archList == null) {
			archList = new ArrayList();
			langMap.put(langName, archList);
		}
		archList.add(defaultCompiler);

		//for each compiler
		for (int i = 0; i < compilers.length; i++) {
			qualifedName = getCompilerString(compilers[i]);
			langMap =(Map) compilerMap.get(qualifedName); 
			if (langMap == null) {
				langMap = new HashMap();
				compilerMap.put(qualifedName, langMap);
			}
			
			//for each language-library pair
			langName = getLanguageString(compilers[i]);
			archList = (List)langMap.get(langName); 
			if (archList == null) {
				archList = new ArrayList();
				langMap.put(langName, archList);
			}
			// Compilers with the same label and language string build up in one list; these become
			// the table rows, shown by CPU and endian.
			archList.add(compilers[i]);			
		}
	}

	private String getLanguageString(ICompilerInfo info) {
		String langName = info.getLanguageText(); 
		// A non-empty library is appended in parentheses, so language "C++" with library "std"
		// gives "C++ (std)"; an empty library leaves just the language text.
		if (!info.getLibraryText().equals("")) langName += (" (" + info.getLibraryText() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ 
		return langName;
	}

	private String getCompilerString(ICompilerInfo info) {
		return info.getIdText() + " (" + info.getVersion() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	//Return a filter result, a List, given a compiler and a language
	protected List getVariantInput(String qualifiedCompilerName, String qualifiedLanguageName)
	{
		//Retrieve from compilerMap
		ArrayList rows = new ArrayList();
		Map langMap = (Map)compilerMap.get(qualifiedCompilerName);
		// An unknown compiler label yields an empty list rather than null, so the table is
		// cleared.
		if (langMap == null) return new ArrayList(0);
	
		List archList = (List)langMap.get(qualifiedLanguageName);
		if (archList != null)
		{
			// Copies the rows into a new list instead of handing the map's own list to the viewer.
			for (int i = 0; i < archList.size(); i++)
			{
				rows.add(archList.get(i));
			}
		}		
		
		return rows;
	}
	/**
	 * LabelProvider with cells corresponding to CPU and endian
	 */
	protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object object, int column) {
			if (object instanceof ICompilerInfo) {
				ICompilerInfo info = ((ICompilerInfo) object);
				// The column index is ignored, so every column shows the same CPU and endian text.
				return info.getCPUText() + " (" + info.getEndianText() + ") ";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			}
			return object.toString();
		}

		public Image getColumnImage(Object object, int column) {
			if (object instanceof ICompilerInfo) {
				return QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_PLATFORM_C"); //$NON-NLS-1$
			}
			return null;
		}
	}

	protected class TableContentProvider implements IStructuredContentProvider {
		
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			}
			return null;
		}

		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	protected void selectCompiler() {
		// Reads the current language before the items are replaced, so the same language can stay
		// selected under the new compiler.
		String cLang = cmbLang.getText(); 

		if (isDefault())
		{
			cmbLang.setEnabled(false);
			// For the default, the language is taken from defaultCompiler; if that text is not one
			// of the keys, indexOf gives -1 and the first language is chosen.
			cLang = defaultCompiler.getLanguageText();
			listVariants.getControl().setEnabled(false);
		}
		else {
			cmbLang.setEnabled(true);
			listVariants.getControl().setEnabled(true);
		}
		Map langMap = (Map)compilerMap.get(cmbCompilers.getText());
		int index = 0;					
		if (langMap == null)
			cmbLang.setItems(new String[] { "*Error* Compiler does not support any language." }); //$NON-NLS-1$
		else {
			String langs[] = {};
			langs = (String[])langMap.keySet().toArray(langs);
			// Languages appear in alphabetical order, not in the map's order.
			Arrays.sort(langs);
			cmbLang.setItems(langs);
			index = cmbLang.indexOf(cLang);
			if (index < 0) index = 0;
		}
		cmbLang.select(index);
		// Called directly so the table rows follow the language just selected.
		selectLanguage();
	}

	protected void selectLanguage() {
		String lang = cmbLang.getText();
		// Empty language text leaves the table input as it was.
		if ((lang != null) && (!lang.equals("")))  //$NON-NLS-1$ 
		{
			listVariants.setInput(getVariantInput(cmbCompilers.getText(), cmbLang.getText()));
			if (isDefault())
			{
				// The table is disabled for the default, so the default compiler is selected in
				// code; that selection change runs selectVariant.
				listVariants.setSelection(new StructuredSelection(defaultCompiler), true);
			}
		}
	}
	
	protected void selectVariant() {
		ICompilerInfo info = getSelectedCompilerInfo();
		if (info != null)
		{
			includeList.setText(asList(info.getIncludes()));
			defineList.setText(asList(info.getDefines()));
		} else {
			includeList.setText("");  //$NON-NLS-1$
			defineList.setText("");  //$NON-NLS-1$
		}
	
		// Without a variant the page is incomplete; updateButtons lets the wizard refresh Finish
		// at once.
		setPageComplete(info != null);
        getContainer().updateButtons();
	}

	/**
	 * Joins with newlines and no trailing one, so {"a","b"} gives "a\nb" and an empty array gives
	 * "".
	 */
	private String asList(String[] strings) {
		StringBuffer str = new StringBuffer();
		for (int i=0;i<strings.length;i++) {
			str.append(strings[i]);
			if (i<strings.length-1) str.append('\n');
		}
		return str.toString();
	}

	protected void setSelection(ICompilerInfo selected) {
		// Uses the same label builders as the map keys, so selectCompiler finds the language map
		// and keeps this language before the variant row is selected.
		cmbCompilers.setText(getCompilerString(selected));
		cmbLang.setText(getLanguageString(selected));
		selectCompiler();
		listVariants.setSelection(new StructuredSelection(selected), true);
	}

	protected void setUseDefaultCompiler(){
		//Select the 'system default'
		cmbCompilers.select(0); 
		// Index 0 is the System Default key because initCompilerMap inserts it first.
		selectCompiler();
	}

	protected boolean isDefault(){
		if (cmbCompilers.getSelectionIndex() == 0) {
			return true;
		}
		return false;
	}

	public void createControl(Composite parent) {
		Composite composite= ControlFactory.createComposite(parent, 1);
		setControl(composite);

		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.compiler"));			 //$NON-NLS-1$

		//Compiler
		cmbCompilers = ControlFactory.createSelectCombo(composite, "", "");  //$NON-NLS-1$//$NON-NLS-2$
		cmbCompilers.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A negative index means no item is chosen, for example after removeAll, so
				// nothing is refreshed.
				if ( cmbCompilers.getSelectionIndex()>=0 )
				{
					selectCompiler();
				}
			}
		});

		//Language
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.language"));			 //$NON-NLS-1$
		cmbLang = ControlFactory.createSelectCombo(composite, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		cmbLang.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (cmbLang.getSelectionIndex()>=0) {
					selectLanguage();
				}
			}
		});

		//Architecture
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.architecture"));			 //$NON-NLS-1$
		listVariants = new TableViewer(composite, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = -1;
		data.heightHint = convertHeightInCharsToPixels(10);
		listVariants.getTable().setLayoutData(data);
		listVariants.setContentProvider(new TableContentProvider());
		listVariants.setLabelProvider(new TableLabelProvider());

		listVariants.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Fires on every selection change, including those made in code by selectLanguage
				// and setSelection.
				selectVariant();
			}
		});

		//Include
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.includes"));			 //$NON-NLS-1$
		includeList = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.widthHint = -1;
		data.heightHint = convertHeightInCharsToPixels(7);
		includeList.setLayoutData(data);

		//Defines
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.defines"));			 //$NON-NLS-1$
		defineList = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.widthHint = -1;
		data.heightHint = convertHeightInCharsToPixels(7);
		defineList.setLayoutData(data);
	}
	
	/**
	 * Returns the current selection of the table.
	 */
	protected ICompilerInfo getSelectedCompilerInfo() {
		// The table is SWT.SINGLE, so the first element is the only one.
		IStructuredSelection sel= (IStructuredSelection)listVariants.getSelection();
		if (sel != null && !sel.isEmpty()) {
			return (ICompilerInfo) sel.getFirstElement();
		}
		return null;
	}

	/*
	 * Initialize the tables.
	 * @see IPathEntryContainerPage#initialize
	 */
	public void initialize(ICProject project, IPathEntry [] currentEntries) {
		// The map and default are rebuilt only when the project changes; currentEntries is not
		// used.
		if (project.getProject() != fProject) {
			fProject = project.getProject();
			if (cmbCompilers != null)
				cmbCompilers.removeAll();
			if (cmbLang != null)
				cmbLang.removeAll();
			compilerMap = new LinkedHashMap();
			try {
				// Loaded before initCompilerMap, which reads it to build the first key.
				defaultCompiler = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(fProject)).getDefaultCompilerInfo();
			} catch (CompInfoException e) {
				defaultCompiler = null;
				setErrorMessage(e.getLocalizedMessage());
				return;
			}
			initCompilerMap(compilerMap);
		}
	}

	/*
	 * Finish selection of values.
	 * @see IPathEntryContainerPage#finish
	 */
	public boolean finish() {
		IPath path = null;
		if (isDefault())
		{
			// The default uses this fixed single-segment path; initializeFromSelection resolves
			// only paths with more than one segment, so this path brings back the default choice.
			path = new Path("com.alrarix.tools.ide.qde.QDE_COMPILER_CONTAINER"); //$NON-NLS-1$
			
		} else {
			path = QDECompilerPathContainer.getPathID(getSelectedCompilerInfo());
		}
		fSelection = CoreModel.newContainerEntry(path);
		// Always reports success; completeness is checked separately by isPageComplete.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Rebuilt each time the page is shown, so the combos match the map and the current
			// fSelection.
			initializeFromSelection();
		}
		super.setVisible(visible);
	}

	protected void initializeFromSelection() {
		// Does nothing before createControl or when the default compiler failed to load.
		if ((getControl() == null) || (defaultCompiler ==null)) return;
		
		cmbCompilers.setItems((String[])compilerMap.keySet().toArray(new String[]{}));

		if (fSelection != null) {
			IPath path = fSelection.getPath();
			// A multi-segment path names a specific compiler; whether resolving it succeeds or
			// throws, the method returns without selecting the default.
			if (path.segmentCount() > 1) {
				try {
					ICompilerInfo selected = QDECompilerPathContainer.getCompilerInfo(fProject, path);
					setSelection(selected); 
				} catch (CompInfoException e) {
					setErrorMessage(e.getLocalizedMessage());
				}
				return;
			}
		}
		// No entry, or a single-segment path, selects the system default.
		setUseDefaultCompiler();
	}

	public boolean isPageComplete() {
		// The default counts as complete without a table selection.
		if (isDefault() || (getSelectedCompilerInfo() != null)) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.ui.wizards.IPathEntryContainerPage#getNewContainers()
	 */
	public IContainerEntry[] getNewContainers() {
		// The array holds whatever fSelection is, which is null if neither finish nor
		// setSelection(IContainerEntry) has run.
		return new IContainerEntry[] {fSelection};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.ui.wizards.IPathEntryContainerPage#setSelection(org.eclipse.cdt.core.model.IContainerEntry)
	 */
	public void setSelection(IContainerEntry containerEntry) {
		fSelection = containerEntry;
	}

}
