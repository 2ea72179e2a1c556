/*
 * Builds the system model open in an editor, using one of several build strategies that is picked
 * once, when the action is created. The constructor takes the first strategy (in list order) whose
 * matches() is true, and uses its label and description for the action's text and tooltip. run()
 * calls the strategy's init on the caller's thread, which may ask the user to save the editor or
 * to copy the model file. If init returns true, run() schedules a user WorkspaceJob under the
 * strategy's scheduling rule; that job calls build, then cleanup, then dispose. If no job is
 * scheduled, run() calls dispose itself. A strategy keeps state between init and build, and the
 * same instance is reused on every run.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.parser.MakefileParsingFacade;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.build.BuildImages;
import com.alrarix.tools.ide.systembuilder.core.build.BuildProblemMarker;
import com.alrarix.tools.ide.systembuilder.core.build.Make;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.PromptPreferenceKind;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;

public class BuildAction extends Action {
    private IEditorSite site;
    /**
     * Assigned only in the constructor, so isEnabled and run always use this one instance, even if
     * the model changes later.
     */
    private BuildStrategy buildStrategy;
    
    public BuildAction(IEditorSite site, IFileEditorInput editorInput, IComponentModelDocument document) {
        this.site = site;
        // The strategy must be found before the next lines, because the label, tooltip and
        // enablement all come from it.
        this.buildStrategy = findBuildStrategy(editorInput, document);
        setText(buildStrategy.getLabel());
        setToolTipText(buildStrategy.getDescription());
        setImageDescriptor(UIPlugin.getImageDescriptor("icons/full/ctool16/build.gif")); //$$NON-NLS-1$
    }
    
    /**
     * Delegates on every call; for makefile strategies this can re-run the makefile search until a
     * makefile is found.
     */
    @Override
    public boolean isEnabled() {
        return buildStrategy.isEnabled();
    }
    
    @Override
    public void run() {
        boolean scheduled = false;
        try {
            // init may prompt to save or copy, and returning false cancels without scheduling a
            // job. A scheduled job disposes the strategy when it is done; otherwise the finally
            // does.
            if (buildStrategy.init((IEditorPart) site.getPart())) {
                // The instance initializer sets the rule and user flag before schedule() is
                // called, because a job's rule must be set before it is scheduled.
                Job job = new WorkspaceJob(getText()) {
                    {
                        // The default rule is the workspace build rule, so this job does not run
                        // at the same time as other workspace builds.
                        setRule(buildStrategy.getRule());
                        setUser(true);
                    }
                    
                    @Override
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                        // Nested finally blocks make cleanup run even if build throws, and dispose
                        // run even if cleanup throws; any CoreException still ends the job, so
                        // OK_STATUS is returned only on success.
                        try {
                            buildStrategy.build(monitor);
                        } finally {
                            try {
                                buildStrategy.cleanup();
                            } finally {
                                buildStrategy.dispose();
                            }
                        }
                        return Status.OK_STATUS;
                    }
                };
                
                job.schedule();
                // Set only after schedule() returns; if schedule() throws, the outer finally still
                // disposes the strategy.
                scheduled = true;
                // Shows the job's progress in a dialog on the editor's shell while the job runs.
                site.getWorkbenchWindow().getWorkbench().getProgressService().showInDialog(site.getShell(), job);
            }
        } finally {
            // Reached without a job when init returned false or threw; the strategy is disposed
            // here instead.
            if (!scheduled) {
                buildStrategy.dispose();
            }
        }
    }
    
    /**
     * Creates a fresh instance of every strategy for each action. NullBuildStrategy is last and
     * always matches, so the search always finds a strategy. All the others are instantiated but
     * are then discarded.
     */
    private static Iterable<? extends BuildStrategy> availableBuildStrategies(SystemModel model, IFile file) {
        return Arrays.asList(
                new MakefileBuildStrategy(model, file),
                new ImageBuildStrategy(model, file),
                new BSPBuildStrategy(model, file),
                new CombinationBuildStrategy(model, file),
                new NullBuildStrategy());
    }

    /**
     * Searches in list order, so a makefile rule that depends on the model file is chosen before a
     * direct mkxfs build. In the same way, a BSP project build is chosen before making the model
     * file's own default target.
     */
    private static BuildStrategy findBuildStrategy(
            IFileEditorInput editorInput, IComponentModelDocument document) {
        
        return Iterables2.any(availableBuildStrategies(document
                .getComponentModel(), editorInput.getFile()),
                new Predicate<BuildStrategy>() {
                    public boolean apply(BuildStrategy input) {
                        return input.matches();
                    }
                });
    }
    
    /**
     * Lifecycle: matches/isEnabled, then init (on the calling thread, may open dialogs), then
     * build and cleanup (in the job), then dispose. Label, description, model and file are fixed
     * at construction.
     */
    private abstract static class BuildStrategy {
        private final String label;
        private final String description;
        private final SystemModel model;
        private final IFile file;
        
        BuildStrategy(String label, String description, SystemModel model, IFile file) {
            this.label = label;
            this.description = description;
            this.model = model;
            this.file = file;
        }
        
        final String getLabel() {
            return label;
        }
        
        final String getDescription() {
            return description;
        }
        
        protected SystemModel getModel() {
            return model;
        }
        
        protected IFile getFile() {
            return file;
        }
        
        protected IProject getProject() {
            return getFile().getProject();
        }
        
        ISchedulingRule getRule() {
            return getFile().getWorkspace().getRuleFactory().buildRule();
        }
        
        /**
         * By default a strategy is chosen only if it can run now; NullBuildStrategy overrides
         * this.
         */
        boolean matches() {
            return isEnabled();
        }
        
        abstract boolean isEnabled();
        
        /**
         * A clean editor proceeds straight away; a dirty one goes through promptToSave. A false
         * result cancels the run.
         */
        boolean init(IEditorPart editor) {
            boolean result = !editor.isDirty();
            
            if (!result) {
                // prompt to save if required
                result = promptToSave(editor);
            }
            
            return result;
        }
        
        /**
         * With the ALWAYS preference the editor is saved silently. With NEVER this returns false,
         * so a dirty editor cancels the build. Otherwise the user is asked, and ticking the toggle
         * stores the answer as ALWAYS or NEVER.
         */
        private boolean promptToSave(IEditorPart editor) {
            boolean result;
            
            switch (UIPreferences.getSaveBeforeBuild()) {
            case ALWAYS:
                result = true;
                break;
            case NEVER:
                result = false;
                break;
            default: // prompt
                MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(
                        editor.getEditorSite().getShell(), getLabel(),
                        "The current editor must be saved before building.  Save it now?", null, false, null, null);

                // Any return code other than Yes counts as No, including closing the dialog.
                result = dlg.getReturnCode() == IDialogConstants.YES_ID;
                
                if (dlg.getToggleState()) {
                    UIPreferences.setSaveBeforeBuild(result? PromptPreferenceKind.ALWAYS : PromptPreferenceKind.NEVER);
                }
                break;
            }
            
            if (result) {
                // Saving happens before the job is scheduled, so build reads the saved file; no
                // progress monitor is passed.
                editor.doSave(null);
            }
            
            return result;
        }
        
        abstract void build(IProgressMonitor monitor) throws CoreException;

        /**
         * Runs in the job after build, even when build threw.
         */
        void cleanup() throws CoreException {
            // default behaviour does nothing
        }

        /**
         * Called whether or not build ran, so overrides must cope with a failed or skipped init.
         */
        void dispose() {
            // default behaviour does nothing
        }
    }
    
    /**
     * Fallback strategy: it always matches but is never enabled, so the action shows as disabled.
     * init skips the save prompt, and build does nothing.
     */
    private static class NullBuildStrategy extends BuildStrategy {
        public NullBuildStrategy() {
            super("Build", "Build is currently not available", null, null);
        }
        
        @Override
        boolean matches() {
            return true;
        }
        
        @Override
        boolean isEnabled() {
            return false;
        }
        
        @Override
        boolean init(IEditorPart editor) {
            return true;
        }
        
        @Override
        void build(IProgressMonitor monitor) throws CoreException {
            // nothing to build
        }
        
        @Override
        void cleanup() throws CoreException {
            // do nothing
        }
    }
    
    /**
     * Enabled when the model has an image. init creates a builder for that image; build clears old
     * problem markers on the model file and runs the builder; cleanup turns the builder's problems
     * into markers and refreshes the project.
     */
    private static class ImageBuildStrategy extends BuildStrategy {
        private BuildImages build;

        ImageBuildStrategy(SystemModel model, IFile file) {
            super("Build Image", "Build the image using the mkxfs tool", model, file);
        }
        
        @Override
        boolean isEnabled() {
            return getModel().getImage() != null;
        }

        @Override
        boolean init(IEditorPart editor) {
            boolean result = super.init(editor);
            
            if (result) {
                // initialise the embedded image builder
                build = new BuildImages(getModel().getImage(), getFile());
                build.setBuildForced(true);
            }
            
            return result;
        }

        @Override
        void build(IProgressMonitor monitor) throws CoreException {
            // Removes markers of this type and its subtypes from the model file only (depth zero),
            // so problems from earlier runs do not pile up before cleanup adds the new ones.
            getFile().deleteMarkers("com.alrarix.tools.ide.systembuilder.core.problem", true,
                    IResource.DEPTH_ZERO);

            build.build(monitor, true);
        }

        @Override
        void cleanup() throws CoreException {
            // The map directs problems reported against the model's EMF resource onto the editor's
            // file.
            BuildProblemMarker.createMarkers(build.getProblems(), Collections
                    .singletonMap(getModel().eResource(), getFile()));

            // refresh the project
            getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        }
        
        @Override
        void dispose() {
            // build is still null if init returned false or was never called.
            if (build != null) {
                build.dispose();
            }
        }
    }
    
    /**
     * Finds a makefile lazily from isEnabled and caches it; no code here sets it back to null.
     * init creates a Make for the cached makefile and target, and build runs it.
     */
    private static abstract class AbstractMakefileBuildStrategy extends BuildStrategy {
        private IFile makefile;
        private String target;
        private Make make;
        
        AbstractMakefileBuildStrategy(String label, String description, SystemModel model, IFile file) {
            super(label, description, model, file);
        }
        
        @Override
        boolean isEnabled() {
            // The search runs only while no makefile is cached and the model qualifies; a search
            // that finds nothing is repeated on the next call.
            if ((makefile == null) && matches(getModel())) {
                initMakefile();
            }
            
            return makefile != null;
        }
        
        abstract boolean matches(SystemModel model);
        
        abstract void initMakefile();
        
        protected void setMakefile(IFile makefile) {
            this.makefile = makefile;
        }
        
        protected void setTarget(String target) {
            this.target = target;
        }
        
        @Override
        boolean init(IEditorPart editor) {
            boolean result = super.init(editor);
            
            // A new Make is created for each run, from the makefile and target as they are at init
            // time.
            if (result) {
                // initialise the embedded make builder
                make = new Make(makefile, target);
            }
            
            return result;
        }
        
        @Override
        void build(IProgressMonitor monitor) throws CoreException {
            make.build(monitor);
        }
        
        protected IFile getMakefile() {
            return makefile;
        }
    }
    
    /**
     * Finds a project makefile with a rule that depends on the model file, and builds that rule's
     * first target. Before building it may copy the model file into the makefile's folder, under
     * the name the rule uses.
     */
    static class MakefileBuildStrategy extends AbstractMakefileBuildStrategy {
        private String copyFileName;
        private IFile copyFile;
        
        MakefileBuildStrategy(SystemModel model, IFile file) {
            super("Build Image", "Build the image by making its target in the makefile", model, file);
        }
        
        @Override
        boolean matches(SystemModel model) {
            return model.getImage() != null;
        }
        
        @Override
        protected void initMakefile() {
            // Candidates are the project's files that are not of the system builder build-file
            // content type.
            Iterable<IFile> candidates = SystemBuilderFileFinder.getInstance()
                    .notMatching(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)
                    .find(getProject());
            Predicate<StringPart> endsWith = endsWith(getFile().getName());
            
            // The labelled continue stops scanning this makefile's rules at the first match, but
            // moves on to later candidates. A later match overwrites the earlier one, so the last
            // matching makefile is used.
            iterateCandidates:
            for (IFile next : candidates) {
                // Files that fail to parse give a null model and are skipped.
                MakefileModel model = MakefileParsingFacade.parse(
                        URI.createPlatformResourceURI(next.getFullPath().toString(), true))
                        .getResult();
                
                if (model != null) {
                    // look for a rule that depends on the model's file
                    for (Rule rule : Iterables.filter(model.getDefinition(), Rule.class)) {
                        // Only rules with at least one target qualify, and only the first target
                        // is used.
                        if (!rule.getTarget().isEmpty()
                                && Iterables2.exists(rule.getDepend(), endsWith)) {
                            
                            setTarget(rule.getTarget().get(0).resolveText());
                            setMakefile(next);
                            // Keeps the dependency text as written, which may include folders;
                            // init resolves it against the makefile's folder.
                            copyFileName = Iterables2.any(rule.getDepend(), endsWith).resolveText();
                            continue iterateCandidates;
                        }
                    }
                }
            }
        }
        
        /**
         * Matches a dependency whose last path segment equals the file name or ends with "." plus
         * the file name. For "foo.build", "out/foo.build" and "a.foo.build" match, but
         * "xfoo.build" does not.
         */
        private Predicate<StringPart> endsWith(final String filename) {
            return new Predicate<StringPart>() {
                public boolean apply(StringPart input) {
                    String value = input.resolveText();
                    // A dependency with no text never matches.
                    Path path = (value == null)? null : Path.newHostPath(value);
                    value = (path == null)? null : path.lastSegment();
                    
                    if ((value != null) &&
                            ((value.equals(filename)) || value.endsWith("." + filename))) { //$$NON-NLS-1$
                        
                        return true;
                    }
                    
                    return false;
                }
            };
        }
        
        @Override
        boolean init(IEditorPart editor) {
            boolean result;
            
            // reset this each time because initialisation may change it
            copyFile = null;
            
            // copyFile was cleared just above, so a copy decision from an earlier run cannot carry
            // over into this one.
            result = super.init(editor);
            
            if (result) {
                // where does the makefile want to take its input?
                if (copyFileName == null) {
                    // just assume the file name
                    copyFileName = getFile().getName();
                }

                // The copy target is resolved against the makefile's folder. For example, a
                // makefile in /p/build with copyFileName "foo.build" gives /p/build/foo.build.
                // copyFileName is kept between runs once it is set.
                IFile destFile = getMakefile().getParent().getFile(
                        Path.newHostPath(copyFileName).toHostPath());
                
                // The model file is already where the makefile expects it, so no copy is needed.
                if (destFile.equals(getFile())) {
                    result = true;
                } else {
                    // prompt whether to copy
                    result = promptToCopy(editor.getEditorSite().getShell(), getFile(), destFile);
                }
            }
            
            return result;
        }
        
        /**
         * The return value says whether to proceed; the copy decision is stored in copyFile.
         * ALWAYS copies and NEVER proceeds without copying. In the dialog, Yes copies, No proceeds
         * without copying, and Cancel stops; the toggle is stored only when the user did not
         * cancel.
         */
        private boolean promptToCopy(Shell shell, IFile source, IFile dest) {
            boolean result; // proceed
            
            switch (UIPreferences.getCopyBuildfileBeforeBuild()) {
            case ALWAYS:
                result = true;
                copyFile = dest;
                break;
            case NEVER:
                result = true;
                break;
            default: // prompt
                MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoCancelQuestion(shell,
                        getLabel(), NLS.bind("The {0} file should be copied to the {1} folder before building.  Copy it now?",
                                source.getName(), dest.getParent().getName()),
                        null, false, null, null);

                boolean copy = dlg.getReturnCode() == IDialogConstants.YES_ID;
                
                result = dlg.getReturnCode() != IDialogConstants.CANCEL_ID;
                
                if (result && dlg.getToggleState()) {
                    UIPreferences.setCopyBuildfileBeforeBuild(
                            copy? PromptPreferenceKind.ALWAYS : PromptPreferenceKind.NEVER);
                }
                
                if (copy) {
                    copyFile = dest;
                }
                break;
            }
            
            return result;
        }
        
        @Override
        void build(IProgressMonitor monitor) throws CoreException {
            // copyFile is set only when the user answered Yes, or Yes is remembered, during this init.
            if (copyFile != null) {
                // If the target is missing, the file is copied with force set; otherwise the
                // target's contents are replaced with force and history kept.
                if (!copyFile.exists()) {
                    // just copy to that location
                    getFile().copy(copyFile.getFullPath(), true, null);
                } else {
                    InputStream contents = getFile().getContents();
                    
                    try {
                        copyFile.setContents(contents, true, true, monitor);
                    } finally {
                        try {
                            // The close failure is dropped because the contents have already been
                            // written or the write has already thrown.
                            contents.close();
                        } catch (IOException e) {
                            // discard
                        }
                    }
                }
            }
            
            // make runs after the copy, so it sees the current model file.
            super.build(monitor);
        }
    }
    
    /**
     * Enabled when the model has an image combination; it treats the model file itself as the
     * makefile and makes "all".
     */
    private static class CombinationBuildStrategy extends AbstractMakefileBuildStrategy {
        
        CombinationBuildStrategy(SystemModel model, IFile file) {
            super("Build Images", "Build the image(s) by making the default target of the makefile", model, file);
        }
        
        @Override
        boolean matches(SystemModel model) {
            return model.getImageCombination() != null;
        }
        
        @Override
        protected void initMakefile() {
            // assume that the file is a makefile
            setMakefile(getFile());
            // default target
            setTarget("all"); //$$NON-NLS-1$
        }
    }
    
    /**
     * Enabled for image-combination models in projects registered as BSP; it runs an incremental
     * build of the whole project, and init only asks about saving.
     */
    private static class BSPBuildStrategy extends BuildStrategy {
        
        BSPBuildStrategy(SystemModel model, IFile file) {
            super("Build Images", "Build the image(s) by building the BSP project", model, file);
        }
        
        @Override
        boolean isEnabled() {
            return (getModel().getImageCombination() != null) &&
                    BSPProjectRegistry.getInstance().isBSP(getProject());
        }
        
        @Override
        void build(IProgressMonitor monitor) throws CoreException {
            getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                    monitor);
        }
    }
}
