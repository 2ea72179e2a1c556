/*
 * Runs a wizard page that lets the user pick a compiler path container for a CDT project. On
 * initialize it loads the host's default compiler and every "nto" compiler into a three-level map
 * from compiler label to language label to a list of compiler infos. The compiler combo refills
 * the language combo, which refills the variant table, whose selection fills the read-only include
 * and define boxes and sets page completion. The first compiler entry is the system default;
 * choosing it disables the language combo and table, and finish then builds a fixed container path
 * instead of one from the selected variant.
 */
package com.alrarix.tools.ide.qde.ui.wizards;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.QDECompilerPathContainer;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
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

public class QDECompilerPathContainerPage extends WizardPage
		implements
			IPathEntryContainerPage {

	/**
	 * Set by finish or by setSelection(IContainerEntry), returned by getNewContainers, and read by
	 * initializeFromSelection to restore an earlier choice.
	 */
	private IContainerEntry fSelection;
	protected TableViewer listVariants;
	protected Combo cmbCompilers;
	protected Combo cmbLang;
	/**
	 * Keys are compiler labels; values are maps from language label to a List of ICompilerInfo.
	 * Rebuilt as a LinkedHashMap whenever the project changes, so key order is insertion order.
	 */
	protected Map compilerMap;
	protected Text includeList;
	protected Text defineList;
	/**
	 * Compared by identity in initialize to decide whether the compiler data must be reloaded.
	 */
	private IProject fProject;
	/**
	 * Left null when the default lookup fails, which stops initializeFromSelection from filling
	 * any controls.
	 */
	private ICompilerInfo defaultCompiler; 

	public QDECompilerPathContainerPage() {
		super("QDECompilerPathContainerPage"); //$NON-NLS-1$
		setTitle(Messages.getString("QDECompilerPathContainerPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("QDECompilerPathContainerPage.description")); //$NON-NLS-1$
		setImageDescriptor(CPluginImages.DESC_WIZBAN_ADD_LIBRARY);
	}

	/**
	 * Loads the compiler map with compiler names and their available languages
	 * and architectures. 
	 *  
	 * @param compilerMap 
	 */
	protected void initCompilerMap(Map compilerMap) {
		ICompilerInfo[] infos;
		try {
			// Get all of the qnx compilers, for all languages, any variants
			// or architectures, any version and any host.
			infos = CompilerInfoProvider
					.getCompInfoProvider(QNXIdePlugin.getQnxHost(fProject))
					.getCompilers("nto", "*", "*", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (CompInfoException e) {
			// On failure the error is shown and nothing is added, not even the default entry, so
			// the compiler combo stays empty.
			setErrorMessage(e.getLocalizedMessage());
			return;
		}
		
		// Label for the default entry, e.g. id "gcc" and version "4.2" give "System Default [gcc
		// (4.2)]". Because initialize passes a fresh LinkedHashMap, this key is inserted first and
		// becomes index 0 of the compiler combo, which isDefault relies on.
		String qualifedName = "System Default [" //$NON-NLS-1$
			+ defaultCompiler.getIdText() + " (" //$NON-NLS-1$
			+ defaultCompiler.getVersion() + ")]"; //$NON-NLS-1$
		Map langMap = (Map) compilerMap.get(qualifedName);
		if (langMap == null) {
			langMap = new HashMap();
			compilerMap.put(qualifedName, langMap);
		}
		String langName = getLanguageString(defaultCompiler);
		List archList = (List) langMap.get(langName);
		if (archList == null) {
			archList = new ArrayList();
			langMap.put(langName, archList);
		}
		archList.add(defaultCompiler);
		
		// Groups each compiler under its compiler and language labels; infos that share both
		// labels collect in the same list in the order returned.
		for (int i = 0; i < infos.length; i++) {
			qualifedName = getCompilerString(infos[i]);
			langMap = (Map) compilerMap.get(qualifedName);
			if (langMap == null) {
				langMap = new HashMap();
				compilerMap.put(qualifedName, langMap);
			}
			langName = getLanguageString(infos[i]);
			archList = (List) langMap.get(langName);
			if (archList == null) {
				archList = new ArrayList();
				langMap.put(langName, archList);
			}
			archList.add(infos[i]);
		}
	}
	
	/**
	 * Builds the language label, e.g. language "C++" with library "abc" gives "C++ (abc)"; empty
	 * library text leaves just the language.
	 */
	private String getLanguageString(ICompilerInfo info) {
		String langName = info.getLanguageText();
		if (!info.getLibraryText().equals("")) {
			langName += " (" + info.getLibraryText() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return langName;
	}
	
	/**
	 * Builds the compiler label, e.g. id "gcc" and version "4.2" give "gcc (4.2)".
	 */
	private String getCompilerString(ICompilerInfo info) {
		return info.getIdText() + " (" + info.getVersion() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Answer the input for listVariants.  For a current compiler and language,
	 * create a list of compiler info (a list of all values in archList).
	 * @param qualifiedCompilerName
	 * @param qualifiedLanguageName
	 * @return List
	 */
	protected List getVariantInput(String qualifiedCompilerName,
			String qualifiedLanguageName) {
		// Returns a fresh list rather than the stored one, and an empty list when the compiler or
		// language label is unknown.
		ArrayList rows = new ArrayList();
		Map langMap = (Map) compilerMap.get(qualifiedCompilerName);
		if (langMap == null) {
			return new ArrayList(0);
		}
		List archList = (List) langMap.get(qualifiedLanguageName);
		if (archList != null) {
			for (int i = 0; i < archList.size(); i++) {
				rows.add(archList.get(i));
			}
			return rows;
		}
		return rows; // return an empty list
	}

	protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Gives one text per compiler info: CPU, each CPU variant after a space, then endianness
		 * in parentheses, e.g. CPU "x86", variants {"a","b"}, endian "le" give "x86 a b (le)".
		 */
		public String getColumnText(Object object, int column) {
			if (object instanceof ICompilerInfo) {
				ICompilerInfo info = (ICompilerInfo) object;
				StringBuilder result = new StringBuilder();
				result.append(info.getCPUText());
				String[] cpuVariantText = info.getCPUVariantText();
				for (String variant : cpuVariantText) {
					result.append(" ").append(variant); //$NON-NLS-1$
				}
				result.append(" (").append(info.getEndianText()).append(")");  //$NON-NLS-1$//$NON-NLS-2$
				return result.toString();
			}
			return object.toString();			
		}
		
		/**
		 * Every compiler info row shows the same registry image.
		 */
		public Image getColumnImage(Object object, int column) {
			if (object instanceof ICompilerInfo) {
				return QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_PLATFORM_C"); //$NON-NLS-1$
			} else {
				return null;
			}
		}
	}

	protected class TableContentProvider implements IStructuredContentProvider {

		/**
		 * Only List input is expected, which getVariantInput always supplies.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			} else {
				return null;
			}
		}

		public void dispose() {
			// do nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// do nothing
		}
	}

	/**
	 * fill languages based on the selected compiler
	 * fill the architecture list based on languages
	 */
	protected void selectCompiler() {
		// Remembers the current language so it can be reselected after the combo items are
		// replaced.
		String cLang = cmbLang.getText();
		// For the default compiler the language looked up is the default's language text, and the
		// user cannot change language or variant.
		if (isDefault() == true) {
			cmbLang.setEnabled(false);
			cLang = defaultCompiler.getLanguageText();
			listVariants.getControl().setEnabled(false);
		} else {
			cmbLang.setEnabled(true);
			listVariants.getControl().setEnabled(true);
		}
		Map langMap = (Map) compilerMap.get(cmbCompilers.getText());
		int index = 0;
		if (langMap == null) {
			// Fill in a 'helpful' error message in the list
			cmbLang.setItems(new String[] { "*Error* Compiler does not support any language." }); //$NON-NLS-1$
		} else {
			// Languages are sorted alphabetically, so index 0 is the first name in sort order.
			String[] langs = (String[]) langMap.keySet().toArray(new String[0]);
			Arrays.sort(langs);
			cmbLang.setItems(langs);
			// if the old index could be found, then use it, otherwise, use 0
			index = cmbLang.indexOf(cLang);
			if(index < 0){
				index = 0;
			}
		}
		cmbLang.select(index);
		// Called directly so the table is refilled even if selecting the item raises no modify
		// event.
		selectLanguage();
	}

	/**
	 * Update the info arrays based on the selected language
	 */
	protected void selectLanguage() {
		String lang = cmbLang.getText();
		// An empty language text leaves the table input unchanged.
		if (lang != null && !lang.equals("")) { //$NON-NLS-1$
			listVariants.setInput(getVariantInput(cmbCompilers.getText(), cmbLang.getText()));
			if (isDefault() == true) {
				// The table is disabled for the default, so the default compiler is selected here;
				// the resulting selection event runs selectVariant and fills includes and defines.
				listVariants.setSelection(new StructuredSelection(defaultCompiler), true);
			}
		}
	}
		
	/**
	 * Show the includes and defines of the selected variant
	 */
	protected void selectVariant() {
		// Null when no table row is selected, which clears both text boxes and marks the page
		// incomplete.
		ICompilerInfo info = getSelectedCompilerInfo();
		if (info != null) {
			includeList.setText(asList(info.getIncludes()));
			defineList.setText(asList(info.getDefines()));
		} else {
			includeList.setText(""); //$NON-NLS-1$
			defineList.setText(""); //$NON-NLS-1$
		}
		setPageComplete(info != null);
		// Makes the wizard buttons reflect the new completion state at once.
		getContainer().updateButtons();
	}
		
	/**
	 * Joins with newlines and no trailing newline, e.g. {"a","b"} gives "a\nb"; an empty array
	 * gives "".
	 */
	private String asList (String[] strings) {
		StringBuffer str = new StringBuffer();
		for (int i=0;i<strings.length;i++) {
			str.append(strings[i]);
			if (i < (strings.length - 1)) {
				str.append('\n');
			}
		}
		return str.toString();
	}

	/**
	 * To set the default compiler and default language
	 * @param selected
	 */
	protected void setSelection(ICompilerInfo selected) {
		// Writes the labels first so selectCompiler reads this language as the one to keep.
		cmbCompilers.setText(getCompilerString(selected));
		cmbLang.setText(getLanguageString(selected));
		selectCompiler();
		// Must run after selectCompiler, which replaces the table input and would drop an earlier
		// selection.
		listVariants.setSelection(new StructuredSelection(selected), true);
	}
	
	/**
	 * Set the default compiler
	 */
	protected void setUseDefaultCompiler() {
		// Index 0 is the system default entry.
		cmbCompilers.select(0);
		selectCompiler();
	}		
	
	/**
	 * Check whether the current compiler and language is set to the system default
	 * @return
	 */
	protected boolean isDefault() {
		// True only when the first compiler item, the default entry, is selected.
		if (cmbCompilers.getSelectionIndex() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the controls top to bottom; the listeners form the chain compiler, then language,
	 * then variant.
	 */
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		setControl(composite);
		
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.compiler")); //$NON-NLS-1$
		cmbCompilers = ControlFactory.createSelectCombo(composite, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		cmbCompilers.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Ignores text changes without a selected item, such as those caused by clearing
				// the items.
				if (cmbCompilers.getSelectionIndex() >= 0) {
					selectCompiler();
				}
			}
		});
		
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.language")); //$NON-NLS-1$
		cmbLang = ControlFactory.createSelectCombo(composite, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		cmbLang.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (cmbLang.getSelectionIndex() >= 0) {
					selectLanguage();
				}
			}
		});
		
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.architecture")); //$NON-NLS-1$
		listVariants = new TableViewer(composite, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = -1;
		// The table is ten text rows tall; the include and define boxes below are seven.
		data.heightHint = convertHeightInCharsToPixels(10);
		listVariants.getTable().setLayoutData(data);
		listVariants.setContentProvider(new TableContentProvider());
		listVariants.setLabelProvider(new TableLabelProvider());
		listVariants.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectVariant();
			}
		});
		
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.includes")); //$NON-NLS-1$
		includeList = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_BOTH);
        data.widthHint = -1;
		data.heightHint = convertHeightInCharsToPixels(7);
		includeList.setLayoutData(data);
		
		ControlFactory.createLabel(composite, Messages.getString("QDECompilerPathContainerPage.defines"));	 //$NON-NLS-1$
		defineList = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_BOTH);
        data.widthHint = -1;
		data.heightHint = convertHeightInCharsToPixels(7);
		defineList.setLayoutData(data);		
	}
	
	protected ICompilerInfo getSelectedCompilerInfo(){
		IStructuredSelection sel = (IStructuredSelection)listVariants.getSelection();
		if(sel != null && !sel.isEmpty()){
			return (ICompilerInfo) sel.getFirstElement();
		}
		return null;
	}

	/*
	 * @see IPathEntryContainerPage#initialize(ICProject, IPathEntry[])
	 */
	public void initialize(ICProject project, IPathEntry[] currentEntries) {
		// Reloads only for a different project; the same project keeps its map and combo contents.
		if (project.getProject() != fProject) {
			fProject = project.getProject();
			// The combos are null until createControl has run.
			if (cmbCompilers != null) {
				cmbCompilers.removeAll();
			}
			if (cmbLang != null) {
				cmbLang.removeAll();
			}
			compilerMap = new LinkedHashMap();
			try {
				defaultCompiler = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(fProject))
							.getDefaultCompilerInfo();
			} catch (CompInfoException e) {
				// With no default, the map stays empty and initializeFromSelection leaves the
				// controls unfilled.
				defaultCompiler = null;
				setErrorMessage(e.getLocalizedMessage());
				return;
			}
			initCompilerMap(compilerMap);
		}
	}

	public boolean finish() {
		IPath path;
		// The default uses a fixed one-segment path; any other choice derives its path from the
		// selected variant.
		if(isDefault()){
			path = new Path("com.alrarix.tools.ide.qde.QDE_COMPILER_CONTAINER"); //$NON-NLS-1$
		}else{
			path = QDECompilerPathContainer.getPathID(getSelectedCompilerInfo());
		}
		// Stored so getNewContainers can return it.
		fSelection = CoreModel.newContainerEntry(path);
		return true;
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// Refreshes the controls from the stored entry each time the page is shown, before it
			// becomes visible.
			initializeFromSelection();
		}

		super.setVisible(visible);
	}
	
	protected void initializeFromSelection() {
		if (getControl() != null && defaultCompiler != null) {
			// Items follow the map's insertion order, so the default entry comes first.
			cmbCompilers
					.setItems((String[]) compilerMap.keySet().toArray(new String[0]));
			if (fSelection != null) {
				IPath path = fSelection.getPath();
				// A path with more than one segment names a specific compiler; a one-segment path
				// falls through to the default.
				if (path.segmentCount() > 1) {
					try {
						ICompilerInfo selected = QDECompilerPathContainer.getCompilerInfo(fProject, path);
						setSelection(selected);
					} catch (CompInfoException e) {
						setErrorMessage(e.getLocalizedMessage());
					}
					// Returns even after an error, so the default is not applied over a failed
					// restore.
					return;
				}
			}
			setUseDefaultCompiler();
		}
	}

	public boolean isPageComplete() {
		// The default choice is always complete; any other compiler needs a selected variant row.
		if (isDefault() == false && getSelectedCompilerInfo() == null) {
			return false;
		}
		return true;
	}

	public IContainerEntry[] getNewContainers() {
		// Holds a single entry, which is null if neither finish nor setSelection has set one.
		return new IContainerEntry[] {fSelection};
	}	
	
	public void setSelection(IContainerEntry containerEntry) {
		// Only stores the entry; it is applied to the controls the next time the page is shown.
		fSelection = containerEntry;
	}
	
}
