package com.alrarix.tools.ide.tests.utilsui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * JFND-37: the UI library's shared images and the grouped field editor of preference pages.
 */
public class UtilsUiTest {

	@Test
	public void imagesAreLoadedOnceFromThePlugin() throws Exception {
		UiSupport.sync(() -> {
			assertNotNull(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png")); //$NON-NLS-1$
			assertSame(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png"), //$NON-NLS-1$
					UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png")); //$NON-NLS-1$
			return null;
		});
	}

	@Test
	public void groupedEditorsLoadAndStoreThroughThePage() throws Exception {
		PreferenceStore store = new PreferenceStore();
		store.setDefault("assets", true); //$NON-NLS-1$
		UiSupport.sync(() -> {
			FieldEditorPreferencePage page = new FieldEditorPreferencePage(FieldEditorPreferencePage.GRID) {
				@Override
				protected void createFieldEditors() {
					FieldEditorPreferencePage self = this;
					addField(new GroupFieldEditor("", "Packaging", getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						protected void createFieldEditors() {
							addField(new BooleanFieldEditor("assets", "Create an assets folder", getFieldEditorParent()), self); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			};
			page.setPreferenceStore(store);
			Shell shell = new Shell();
			try {
				page.createControl(shell);
				Group group = UiSupport.find(page.getControl(), Group.class).get(0);
				Button check = UiSupport.find(group, Button.class).get(0);
				assertTrue(check.getSelection());
				check.setSelection(false);
				check.notifyListeners(org.eclipse.swt.SWT.Selection, null);
				assertTrue(page.performOk());
				assertFalse(store.getBoolean("assets")); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}
}
