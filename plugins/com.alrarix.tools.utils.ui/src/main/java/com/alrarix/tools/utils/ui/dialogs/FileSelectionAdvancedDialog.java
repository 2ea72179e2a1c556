/*
 * Lets the user pick one or more file-system locations through a browse field, and remembers the
 * last choice across sessions. An in-memory PreferenceStore sits between the browse editor and the
 * caller. The constructor seeds its default from the plugin's dialog settings, the editor loads
 * from and stores into it, and the getters read it back, splitting on semicolons and resolving
 * workspace_loc variables. Pressing OK, or a browse that changes the text, writes the editor value
 * into the store and then saves it to the dialog settings under the dialog id.
 */
package com.alrarix.tools.utils.ui.dialogs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.collect.PathFunctions;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FileSelectionAdvancedDialog extends Dialog {
	/**
	 * Key of the single store entry that holds the raw, possibly semicolon-separated selection.
	 */
	private static final String FILE_SELECT = "fileSelect";

	/**
	 * Fallback settings key when no dialog id is given, so all callers without an id share one
	 * remembered value.
	 */
	private static final String DIALOG_ID = FileSelectionAdvancedDialog.class.getName();
	
	private final PreferenceStore store;
	private MultiBrowseFieldEditor multiBrowseFieldEditor;
	private boolean directoryOnly;
	private boolean fileOnly;
	private String[] exts;
	private boolean allowMultiSelection = true;
	private String id;

	private AbstractUIPlugin plugin;

	private String title = "File Selection";

	protected String getId() {
		return id;
	}

	/**
	 * Sets the value rather than the default, so it overrides the remembered choice when the
	 * editor loads.
	 */
	public void setInitial(String item) {
		store.setValue(FILE_SELECT, item);
	}

	public FileSelectionAdvancedDialog(Shell parentShell) {
		this(parentShell, null, null);
	}

	public FileSelectionAdvancedDialog(Shell parentShell, AbstractUIPlugin plugin,
			String dialogId) {
		super(parentShell);
		store = new PreferenceStore();
		// plugin and id must be set before restoreWidgetValues, which reads both through getPlugin
		// and getId.
		this.plugin = (plugin==null)?UtilsUIPlugin.getDefault():plugin;
		this.id = (dialogId==null)?DIALOG_ID:dialogId;
		restoreWidgetValues();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStringValue() {
		return store.getString(FILE_SELECT);
	}

	public IPath getPath() {
		String path = getStringValue();
		// An empty selection yields null rather than an empty path.
		if (path.length()>0) {
			path = performSubstitute(path);
			return new Path(path);
		}
		return null;
	}

	public List<IPath> getPaths() {
		// For example, "a; ;b" splits into "a", " " and "b"; the blank piece is dropped after
		// trimming, which leaves two paths.
		String[] paths = getStringValue().split(";");
		ImmutableList.Builder<IPath> result = ImmutableList.builder();
		
		for (String next: paths) {
			next = next.trim();
			if (next.length() > 0) {
				result.add(new Path(performSubstitute(next.trim()))); 
			}
		}
		return result.build();
	}

	public File getFile() {
		IPath path = getPath();
		if(path!=null) {
			return new File(path.toOSString());
		}
		return null;
	}

	public List<File> getFiles() {
		return ImmutableList.copyOf(Iterables.transform(getPaths(), PathFunctions.toFile()));
	}

	public String getResolvedString() {
		String path = getStringValue();
		if (path.length()>0) {
			path = performSubstitute(path);
		}
		return path;
	}

	public static String performSubstitute(String path) {
		// Only strings that begin with a workspace_loc variable are substituted. Any other string,
		// and any string the variable manager fails on, comes back unchanged.
		if(path.startsWith("${workspace_loc:")) {
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();		
			try { 
				path= manager.performStringSubstitution(path, false);
			} catch(CoreException e) {
				//Ignore, return path as is 
			}
		}
		return path;
	}

	@Override
	protected Control createDialogArea(Composite x) {
		getShell().setText(title);
		Control parent = super.createDialogArea(x);
		createFileGroup((Composite)parent, 1);
		// The editor copies the current store value into its text field, which createFileGroup
		// must build first.
		multiBrowseFieldEditor.load();
		return x;
	}

	protected void createFileGroup(Composite parent, int colSpan) {		
		Composite mainComp = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		mainComp.setLayout(mainLayout);							
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);		
		gd.horizontalSpan = colSpan;
		mainComp.setLayoutData(gd);

		multiBrowseFieldEditor = new MultiBrowseFieldEditor(
				FILE_SELECT,
				"Location:",
				isDirectoryOnly(),
				isFileOnly(),				
				mainComp) {
			@Override
			protected void editorWidgetSelected(SelectionEvent e) {
				String original=getTextControl().getText();
				super.editorWidgetSelected(e);				
				String newtext=getTextControl().getText();
				// A browse that leaves the text unchanged, such as a cancelled chooser, keeps the
				// dialog open; any change accepts the dialog at once.
				if(!original.equals(newtext)) {
					closeOnSelection();
				}
			};
		};
		multiBrowseFieldEditor.setPreferenceStore(store);
		multiBrowseFieldEditor.setFileExtensions(exts);
		multiBrowseFieldEditor.setAllowMultiSelection(isAllowMultiSelection());
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// OK and Cancel go into the composite the editor supplies instead of a separate bar.
		Composite composite = multiBrowseFieldEditor.getButtonsBar(parent);
		createButtonsForButtonBar(composite);
		return composite;
	}
	
	protected void updatePageCompletion() {
		// nothing to do
	}

	@Override
	protected void okPressed() {
		// Order matters: store() copies the editor text into the store, and saveWidgetValues then
		// reads it through getStringValue.
		multiBrowseFieldEditor.store();
		saveWidgetValues();
		super.okPressed();
	}

	protected void restoreWidgetValues() {
		try {
			IDialogSettings dialogSettings = getPlugin().getDialogSettings();
			String file = dialogSettings.get(getId());
			if (file != null) {
				store.setDefault(FILE_SELECT, file);
			}
			File initial=getFile();
			// getFile reads the default just set. A remembered location that no longer exists is
			// cleared to empty, so the dialog starts blank.
			if(file!=null && (initial==null || !initial.exists())) {
				store.setDefault(FILE_SELECT, "");
			}
		} catch (Exception e) {
			log(e);
		}	
	}
	
	protected void log (Throwable t) {
		getPlugin().getLog().log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, "Error", t));
	}

	protected String getPluginId() { 
		return getPlugin().getBundle().getSymbolicName();
	}
	
	protected AbstractUIPlugin getPlugin() {
		return plugin;
	}
	
	protected void saveWidgetValues() {
		try {
			IDialogSettings dialogSettings = getPlugin().getDialogSettings();
			dialogSettings.put(getId(), getStringValue());
		} catch (Exception e) {
			log(e);
		}
	}

	public final boolean isDirectoryOnly() {
		return directoryOnly;
	}

	public final void setDirectoryOnly(boolean directoryOnly) {
		this.directoryOnly = directoryOnly;
	}

	public final boolean isFileOnly() {
		return fileOnly;
	}

	public final void setFileOnly(boolean fileOnly) {
		this.fileOnly = fileOnly;
	}

	public void setFileExtensions(String[] exts) {
		this.exts = exts;
	}

	public void setAllowMultiSelection(boolean allowMultiSelection) {
		this.allowMultiSelection = allowMultiSelection;
		// Before the dialog area is built the editor is still null; in that case createFileGroup
		// applies the flag later.
		if (multiBrowseFieldEditor != null) {
			multiBrowseFieldEditor.setAllowMultiSelection(allowMultiSelection);
		}
	}

	public boolean isAllowMultiSelection() {
		return allowMultiSelection;
	}

	protected void closeOnSelection() {
		okPressed();
		close();
	}
}
