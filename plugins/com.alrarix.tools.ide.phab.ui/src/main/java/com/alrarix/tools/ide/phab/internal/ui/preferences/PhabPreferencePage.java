/*
 * A preference page for choosing the Photon Appbuilder executable, either a host-specific default
 * or a user-entered path. initDefaults checks the OS name, sets the shared defaultPath and
 * isValidHost, and seeds the store defaults. createFieldEditors reads isValidHost, so initDefaults
 * has to run first for the checkbox layout to appear; otherwise only a read-only text field is
 * shown. updatePathEditor disables the path controls while the checkbox is selected, and it runs
 * after loading, after restoring defaults and on each checkbox click. phabPath gives callers the
 * effective path for a project.
 */
package com.alrarix.tools.ide.phab.internal.ui.preferences;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.phab.ui.PhabUIPlugin;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PhabPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	public static final String PHAB_PATH = "phabPath"; //$NON-NLS-1$
	public static final String PHAB_USE_DEFAULT = "useDefaultPath"; //$NON-NLS-1$
	/**
	 * Shared by all page instances and set true only by initDefaults, on Windows or QNX hosts.
	 */
	private static boolean isValidHost = false;
	private FileFieldEditor2 pathEditor;
	private BooleanFieldEditor2 useDefault;
	/**
	 * Unexpanded template that stays null on other hosts, which makes phabPath fall back to the
	 * stored path.
	 */
	private static String defaultPath;

	public PhabPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PhabUIPlugin.getDefault().getPreferenceStore());
		setDescription(PhabUIPlugin
				.getResourceString("PhabPreferencePage.Photon_Appbuilder_preferences_2")); //$NON-NLS-1$
	}

	public static void initDefaults() {
		// For example, "Windows 10" becomes "windows 10" and matches the "win" prefix, while QNX
		// must equal "qnx" exactly.
		String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		// On unsupported hosts this localized message itself becomes the default path value.
		String path = PhabUIPlugin
				.getResourceString("PhabPreferencePage.appbuilder_not_supported_on_the_platform_4"); //$NON-NLS-1$
		if (os.startsWith("win")) { //$NON-NLS-1$
			defaultPath = "$(QNX_HOST)/usr/bin/appbuilder.bat"; //$NON-NLS-1$
			// Expanded with no project here, whereas phabPath expands it again for each project.
			path = substituteEnvironmentVariables(null, defaultPath);
			isValidHost = true;
		} else if (os.equals("qnx")) { //$NON-NLS-1$
			defaultPath = "$(QNX_HOST)/usr/photon/appbuilder/ab"; //$NON-NLS-1$
			path = substituteEnvironmentVariables(null, defaultPath);
			isValidHost = true;
		}
		IPreferenceStore prefs = PhabUIPlugin.getDefault().getPreferenceStore();
		prefs.setDefault(PHAB_PATH, path);
		prefs.setDefault(PHAB_USE_DEFAULT, true);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// The enabled state depends on the loaded checkbox value, so it can only be computed after
		// super.initialize.
		updatePathEditor();
	}

	public void createFieldEditors() {
		if (isValidHost) {
			useDefault = new BooleanFieldEditor2(
					PhabPreferencePage.PHAB_USE_DEFAULT,
					PhabUIPlugin
							.getResourceString("PhabPreferencePage.&Use_default"), getFieldEditorParent()); //$NON-NLS-1$
			useDefault.getChangeControl(getFieldEditorParent())
					.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							updatePathEditor();
						}
					});
			addField(useDefault);
			pathEditor = new FileFieldEditor2(
					PhabPreferencePage.PHAB_PATH,
					PhabUIPlugin
							.getResourceString("PhabPreferencePage.&Path_to_Appbuilder_11"), getFieldEditorParent()); //$NON-NLS-1$
			addField(pathEditor);
		} else {
			StringFieldEditor fe = new StringFieldEditor(
					PhabPreferencePage.PHAB_PATH,
					PhabUIPlugin
							.getResourceString("PhabPreferencePage.&Path_to_Appbuilder_11"), getFieldEditorParent()); //$NON-NLS-1$
			fe.getTextControl(getFieldEditorParent())
					.setEditable(false);
			addField(fe);
		}
	}

	protected void updatePathEditor() {
		// The editors only exist on supported hosts
		if (useDefault == null || pathEditor == null) {
			return;
		}
		// Because FileFieldEditor2 caches its button, this changes the button that is displayed
		// rather than a new one.
		Button b = useDefault.getChangeControl(getFieldEditorParent());
		pathEditor.getTextControl(getFieldEditorParent()).setEnabled(
				!b.getSelection());
		pathEditor.getLabelControl(getFieldEditorParent()).setEnabled(
				!b.getSelection());
		pathEditor.getChangeControl(getFieldEditorParent()).setEnabled(
				!b.getSelection());
	}

	@Override
	protected void performDefaults() {
		// Restoring defaults may reselect the checkbox, so the enabled state is recomputed.
		super.performDefaults();
		updatePathEditor();
	}

	/*
	 * @see IWorkbenchPreferencePage#init()
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Substitute environment variables into a path
	 */
	private static String substituteEnvironmentVariables(IProject project,
			String string) {
		// Each pass replaces the first $(NAME) with its environment value minus one trailing
		// separator. For example, with QNX_HOST=C:/qnx/host/, "$(QNX_HOST)/usr/bin/appbuilder.bat"
		// becomes "C:/qnx/host/usr/bin/appbuilder.bat".
		int nPos;
		while ((nPos = string.indexOf("$(")) >= 0) { //$NON-NLS-1$
			int nEndPos = string.indexOf(')', nPos + 2);
			if (nEndPos > 0) {
				String macroName = string.substring(nPos + 2, nEndPos);
				Map env = QNXIdePlugin.getSpawnEnvironmentMap(project);
				String substitution = (String) env.get(macroName);
				if (substitution != null) {
					// Dropping the trailing slash or backslash avoids a doubled separator, since
					// the template continues with "/".
					if (substitution.endsWith("\\") || substitution.endsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
						substitution = substitution.substring(0, substitution
								.length() - 1);
					}
					string = string.substring(0, nPos) + substitution
							+ string.substring(nEndPos + 1);
					continue;
				}
			}
			// Unterminated or unknown macro: leave the rest unchanged
			break;
		}

		return string;
	}

	public static String phabPath(IProject project) {
		IPreferenceStore store = PhabUIPlugin.getDefault()
				.getPreferenceStore();
		// defaultPath is null on unsupported hosts or before initDefaults runs, and in that case
		// the stored path is returned as it stands, unexpanded.
		if (store.getBoolean(PHAB_USE_DEFAULT) && defaultPath != null) {
			String result = substituteEnvironmentVariables(project,
					defaultPath);
			return result;
		}
		return store.getString(PhabPreferencePage.PHAB_PATH);
	}
}
