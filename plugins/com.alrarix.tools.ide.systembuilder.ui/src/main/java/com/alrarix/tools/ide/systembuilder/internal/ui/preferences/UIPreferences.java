/*
 * Gives static access to the plugin's preferences through one PreferenceManager bound to the
 * plugin's node. Generic string and boolean accessors sit beside typed ones for each key constant.
 * The default editor page can also be set per file as a persistent resource property, and a file
 * without one falls back to the global value. Manager turns the stored strings of the four prompt
 * keys into PromptPreferenceKind, which is why their getters cast the result of get.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.google.common.collect.ImmutableSet;
import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.osgi.service.prefs.Preferences;

public class UIPreferences {

    public static final String DEFAULT_EDITOR_PAGE = "editor.defaultPage";

    public static final String BUILD_OUTLINE_SORTED = "buildEditor.outlineSorted"; //$NON-NLS-1$

    public static final String IMAGE_MAKEFILE_OUTLINE_SORTED = "imageMakefileEditor.outlineSorted"; //$NON-NLS-1$

    public static final String PROJECT_MIGRATION_DELETE = "migrateSBProject.deleteFiles"; //$NON-NLS-1$

    public static final String PROJECT_MIGRATION_STARTUP = "migrateSBProject.onStartup"; //$NON-NLS-1$

    public static final String ADD_PROJECT_NATURE = "projectNature.add"; //$NON-NLS-1$

    public static final String SAVE_BEFORE_BUILD = "build.saveBefore"; //$NON-NLS-1$

    public static final String COPY_BUILDFILE_BEFORE_BUILD = "build.copyBuildfile"; //$NON-NLS-1$

    public static final String ENABLE_COMPONENT_WIZARD = "components.enableWizard"; //$NON-NLS-1$

    /**
     * One manager is created at class load and shared by all static methods.
     */
    private static final PreferenceManager mgr = new Manager();

    private UIPreferences() {
    }

    public static String getString(String key) {
        return mgr.getString(key);
    }

    public static void setString(String key, String value) {
        mgr.put(key, value);
    }

    public static boolean getBoolean(String key) {
        return mgr.getBoolean(key);
    }

    public static void setBoolean(String key, boolean value) {
        mgr.put(key, value);
    }

    public static String getDefaultEditorPage() {
        return mgr.getString(DEFAULT_EDITOR_PAGE);
    }

    public static void setDefaultEditorPage(String pageID) {
        mgr.put(DEFAULT_EDITOR_PAGE, pageID);
    }

    public static String getDefaultEditorPage(IFile file) {
        String result = null;
        try {
            // The qualifier is the plugin id, and the local name reuses the global preference key.
            result = file.getPersistentProperty(new QualifiedName("com.alrarix.tools.ide.systembuilder.ui", DEFAULT_EDITOR_PAGE));
        } catch (CoreException e) {
            // On failure, the error is logged and `result` stays null, so the global value is
            // returned.
            UIPlugin.error("Error reading preference for default editor page.", e);
        }
        // Null when the file has no property of its own.
        return (result != null ? result : getDefaultEditorPage());
    }

    public static void setDefaultEditorPage(IFile file, String pageID) {
        try {
            // A null pageID removes the file's property, so later reads fall back to the global
            // page.
            file.setPersistentProperty(new QualifiedName("com.alrarix.tools.ide.systembuilder.ui", DEFAULT_EDITOR_PAGE), pageID);
        } catch (CoreException e) {
            UIPlugin.error("Error updating preference for default editor page.", e);
        }
    }

    public static boolean isBuildOutlineSorted() {
        return getBoolean(BUILD_OUTLINE_SORTED);
    }

    public static void setBuildOutlineSorted(boolean sorted) {
        setBoolean(BUILD_OUTLINE_SORTED, sorted);
    }

    public static boolean isImageMakefileOutlineSorted() {
        return getBoolean(IMAGE_MAKEFILE_OUTLINE_SORTED);
    }

    public static void setImageMakefileOutlineSorted(boolean sorted) {
        setBoolean(IMAGE_MAKEFILE_OUTLINE_SORTED, sorted);
    }

    public static PromptPreferenceKind getDeleteModelInProjectMigration() {
        // The cast holds because Manager converts this key's stored string to
        // PromptPreferenceKind.
        return (PromptPreferenceKind) mgr.get(PROJECT_MIGRATION_DELETE);
    }

    public static void setDeleteModelInProjectMigration(PromptPreferenceKind prompt) {
        mgr.put(PROJECT_MIGRATION_DELETE, prompt);
    }

    public static boolean isDeleteModelInProjectMigration() {
        // Only ALWAYS gives true. Any other kind, or null, gives false.
        if (getDeleteModelInProjectMigration() == PromptPreferenceKind.ALWAYS) {
            return true;
        }
        return false;
    }

    public static boolean isMigrateProjectsOnStartup() {
        return mgr.getBoolean(PROJECT_MIGRATION_STARTUP);
    }

    public static void setMigrateProjectsOnStartup(boolean migrate) {
        mgr.put(PROJECT_MIGRATION_STARTUP, migrate);
    }

    public static PromptPreferenceKind getAddProjectNature() {
        return (PromptPreferenceKind) mgr.get(ADD_PROJECT_NATURE);
    }

    public static void setAddProjectNature(PromptPreferenceKind prompt) {
        mgr.put(ADD_PROJECT_NATURE, prompt);
    }

    public static PromptPreferenceKind getSaveBeforeBuild() {
        return (PromptPreferenceKind) mgr.get(SAVE_BEFORE_BUILD);
    }

    public static void setSaveBeforeBuild(PromptPreferenceKind save) {
        mgr.put(SAVE_BEFORE_BUILD, save);
    }

    public static PromptPreferenceKind getCopyBuildfileBeforeBuild() {
        return (PromptPreferenceKind) mgr.get(COPY_BUILDFILE_BEFORE_BUILD);
    }

    public static void setCopyBuildfileBeforeBuild(PromptPreferenceKind copy) {
        mgr.put(COPY_BUILDFILE_BEFORE_BUILD, copy);
    }

    public static boolean isComponentWizardEnabled() {
        return mgr.getBoolean(ENABLE_COMPONENT_WIZARD);
    }

    public static void setComponentWizardEnabled(boolean enabled) {
        mgr.put(ENABLE_COMPONENT_WIZARD, enabled);
    }

    public static void addListener(IProject project, IPreferenceListener listener, String... key) {
        mgr.addListener(project, listener, key);
    }

    public static void removeListener(IProject project, IPreferenceListener listener, String... key) {
        mgr.removeListener(project, listener, key);
    }

    /**
     * Package-private access to the manager's default values.
     */
    static Preferences getDefaults() {
        return mgr.getDefaults();
    }

    private static class Manager extends PreferenceManager {
        /**
         * These four keys hold PromptPreferenceKind values, and only they are given the special
         * conversion below.
         */
        private final Set<String> promptPreferences = ImmutableSet.of(PROJECT_MIGRATION_DELETE, ADD_PROJECT_NATURE,
                SAVE_BEFORE_BUILD, COPY_BUILDFILE_BEFORE_BUILD);

        Manager() {
            super("com.alrarix.tools.ide.systembuilder.ui");

        }

        @Override
        protected Object convertFromString(String key, String value) {
            Object result;
            if (promptPreferences.contains(key)) {
                // forValue maps the stored string to a kind, while other keys use the base class's
                // conversion.
                result = PromptPreferenceKind.forValue(value);
            } else {
                result = super.convertFromString(key, value);
            }
            return result;
        }
    }
}
