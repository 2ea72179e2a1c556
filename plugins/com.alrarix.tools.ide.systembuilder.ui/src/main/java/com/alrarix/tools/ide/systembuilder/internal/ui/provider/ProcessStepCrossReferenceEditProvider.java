/*
 * Supplies the add, remove and set commands for the file references of process steps: the output
 * file, the input files of objcopy, mkimage and mkrec, the build file of mkxfs and the files of
 * cleanup. Before it builds its command, the add path opens a selection dialog. A chosen workspace
 * path becomes a new file element in the step's model, while a chosen existing file is used as is.
 * The file is then attached either as the output or through a switch on the step's concrete type.
 * Remove and set detach files, then delete any that nothing else still references. Each command is
 * a DiagnosticChangeCommand on the step's root container.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.emf.edit.util.EObjects;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.SourceFileSelectionDialog;
import com.alrarix.tools.ide.systembuilder.model.provider.ICrossReferenceEditProvider;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProcessStepCrossReferenceEditProvider extends AdapterImpl implements ICrossReferenceEditProvider {

    private final AdapterFactory adapterFactory;

    /**
     * isSupportedFeature checks only membership in this set, so the object argument plays no part
     * in the answer.
     */
    private final Set<EReference> supportedFeatures = ImmutableSet.of(
            SystemPackage.Literals.PROCESS_STEP__OUTPUT_FILE,
            SystemPackage.Literals.OBJCOPY__INPUT_FILE,
            SystemPackage.Literals.MKIMAGE__INPUT_FILE,
            SystemPackage.Literals.MKXFS__BUILD_FILE,
            SystemPackage.Literals.MKREC__INPUT_FILE,
            SystemPackage.Literals.CLEANUP__FILE);


    public ProcessStepCrossReferenceEditProvider(AdapterFactory factory) {
        super();
        this.adapterFactory = factory;
    }

    @Override
    public boolean isSupportedFeature(Object object, Object feature) {
        return supportedFeatures.contains(feature);
    }

    @Override
    public boolean isMany(Object object, Object feature) {
        boolean result = false;
        // The object is unwrapped to an EObject before FeatureMapUtil inspects the feature; a
        // feature that is not an EStructuralFeature yields false.
        EObject eobject = EObjects.unwrap(object);
        if (feature instanceof EStructuralFeature) {
            EStructuralFeature efeature = (EStructuralFeature) feature;
            result = FeatureMapUtil.isMany(eobject, efeature);
        }
        return result;
    }

    @Override
    public Command getAddCommand(Object object, Object feature) {
        final ProcessStep step = (ProcessStep) object;
        final EReference reference = (EReference) feature;
        // The dialog opens when the command is requested, not when it executes; a cancelled dialog
        // returns null and the result is UnexecutableCommand.
        final Object toAdd = openAddSourceFileDialog(step, reference);
        if (toAdd == null) return UnexecutableCommand.INSTANCE;
        Command addCommand = new DiagnosticChangeCommand(EcoreUtil.getRootContainer(step)) {
            @Override
            public String getLabel() {
                return "Add " + getFeatureName(step, reference);
            }

            @Override
            protected void doExecute() {
                doExecute(step);
            }

            protected void doExecute(ProcessStep step) {
                SourceFile file;
                if (toAdd instanceof IPath) {
                    IPath path = (IPath) toAdd;
                    // The class of the new element follows the reference: an Mkxfs input becomes a
                    // SourceBuildFile, and any other input or output becomes a SourceFile. For
                    // example, picking the path a/b/boot.bin for an Objcopy input creates a
                    // SourceFile named "boot.bin" with that host path.
                    EClass fileType = isOutputFile(reference)
                            ? getOutputFileType(step)
                            : getInputFileType(step);
                    file = (SourceFile) SystemFactory.eINSTANCE.create(fileType);
                    file.setPath(Path.newHostPath(path));
                    file.setName(path.lastSegment());
                    // Adding the new file to the model's element list gives it a container in the
                    // same model before the step refers to it.
                    step.getModel().getElement().add(file);
                    ChoiceOfValuesUpdater.processPendingUpdates();
                } else {
                    // Any result that is not an IPath is cast to SourceFile, so the dialog's first
                    // result must be one of these two kinds.
                    file = (SourceFile)toAdd;
                }
				// This runs for both branches, so an existing file and a newly created one are
				// attached the same way.
				addSourceFile(step, reference, file);
            }
        };
        return addCommand;
    }

    @Override
    public Command getRemoveCommand(Object object, Object feature,
            Iterable<?> values) {
        final ProcessStep step = (ProcessStep) object;
        final EReference reference = (EReference) feature;
        // Values that are not SourceFiles are dropped; if none remain, the command cannot execute.
        final List<SourceFile> files = Lists.newArrayList(Iterables.filter(values, SourceFile.class));
        if (files.isEmpty()) return UnexecutableCommand.INSTANCE;
        Command removeCommand = new DiagnosticChangeCommand(EcoreUtil.getRootContainer(step)) {
            @Override
            public String getLabel() {
                return "Remove " + getFeatureName(step, reference);
            }

            @Override
            protected void doExecute() {
                doExecute(step);
            }

            protected void doExecute(ProcessStep step) {
                // The output reference is cleared through its setter, a many-valued list loses
                // every given file, and any other single reference is unset.
                if (isOutputFile(reference)) {
                    step.setOutputFile(null);
                } else if (isMany(step, reference)) {
                    EList<SourceFile> list = (EList<SourceFile>) step.eGet(reference);

                    list.removeAll(files);

                } else {
                    step.eUnset(reference);
                }
                // Every given file is checked, not only those this step referenced; a file still
                // used elsewhere survives.
                deleteIfUnused(files);
            }
        };
        return removeCommand;
    }

    @Override
    public Command getSetCommand(Object object, Object feature, Object value) {
        // A null or non-SourceFile value gives an unexecutable command, so clearing a reference
        // goes through the remove command instead.
        if (!(value instanceof SourceFile))
            return UnexecutableCommand.INSTANCE;
        final ProcessStep step = (ProcessStep) object;
        final EReference reference = (EReference) feature;
        final SourceFile file = (SourceFile) value;
        Command removeCommand = new DiagnosticChangeCommand(EcoreUtil.getRootContainer(step)) {
            @Override
            public String getLabel() {
                return "Set " + getFeatureName(step, reference);
            }

            @Override
            protected void doExecute() {
                doExecute(step);
            }

            protected void doExecute(ProcessStep step) {
                SourceFile oldValue = null;
                if (isOutputFile(reference)) {
                    oldValue = step.getOutputFile();
                    step.setOutputFile(file);
                } else if (isMany(step, reference)) {
                    // Many-valued references such as the Mkimage and Cleanup lists are rejected at
                    // execution; they are changed through add and remove.
                    throw new IllegalArgumentException("Reference is many: "
                            + reference.getName());
                } else {
                    oldValue = (SourceFile) step.eGet(reference);
                    step.eSet(reference, file);
                }
                // The old file is checked only after the new one is set, so setting a file that is
                // already the value keeps it, because it is still referenced.
                if (oldValue != null)
                    deleteIfUnused(Collections.singletonList(oldValue));
            }
        };
        return removeCommand;
    }

    /**
     * Requires a non-empty list, and usages are searched only under the root container of the
     * first file. A setting keeps a file alive only if its reference is not container, containment
     * or derived and its holder is not the file itself. For example, a file held only by the
     * model's element list is removed, while one still named as another step's input file stays.
     */
    private void deleteIfUnused(List<? extends SourceFile> files) {
        Map<EObject, Collection<EStructuralFeature.Setting>> usages = EcoreUtil.UsageCrossReferencer
                .findAll(files, EcoreUtil.getRootContainer(files.get(0)));
        for (SourceFile file : files) {
            boolean delete = true;
            if (usages.containsKey(file)) {
                for (EStructuralFeature.Setting useInfo : usages.get(file)) {
                    EReference ref = (EReference) useInfo.getEStructuralFeature();
                    if (ref.isContainer() || ref.isContainment() || ref.isDerived()) continue;
                    if (useInfo.getEObject() == file) continue;
                    delete = false;
                    break;
                }
            }
            if (delete) EcoreUtil.remove(file);
        }
    }

    /**
     * This is an identity test against the PROCESS_STEP__OUTPUT_FILE literal, so every other
     * supported reference is treated as an input.
     */
    boolean isOutputFile(EReference ref) {
        if (ref == SystemPackage.Literals.PROCESS_STEP__OUTPUT_FILE) {
            return true;
        }
        return false;
    }


    /**
     * The dialog is given the expected file class, the active shell and the project of the step's
     * resource. It returns the first selection, or null when it is not confirmed with OK.
     */
    protected Object openAddSourceFileDialog(ProcessStep step, EReference reference) {
        Object result = null;
        EClass fileType = isOutputFile(reference) ? getOutputFileType(step) : getInputFileType(step);
        SourceFileSelectionDialog dlg = new SourceFileSelectionDialog(getShell(), step,
                getProject(step), fileType, adapterFactory);
        if (dlg.open() == Window.OK) {
            result = dlg.getFirstResult();
        }
        return result;
    }

    private void addSourceFile(ProcessStep step, EReference reference, SourceFile file) {
        if (isOutputFile(reference)) {
            step.setOutputFile(file);
        } else {
            // Single-valued inputs are replaced, while Mkimage and Cleanup append the file to
            // their lists.
            new AddInputFileSwitch(file).doSwitch(step);
        }
    }


    private EClass getInputFileType(ProcessStep step) {
        // Only Mkxfs takes a SourceBuildFile, matching the cast in the switch's Mkxfs case.
        return step instanceof Mkxfs ? SystemPackage.Literals.SOURCE_BUILD_FILE :
            SystemPackage.Literals.SOURCE_FILE;
    }

    private EClass getOutputFileType(ProcessStep step) {
        return SystemPackage.Literals.SOURCE_FILE;
    }

    private Shell getShell() {
        // Must run on the UI thread, since Display.getCurrent returns null on any other thread.
        return Display.getCurrent().getActiveShell();
    }

    private IProject getProject(ProcessStep step) {
        IProject result = null;
        // The step must belong to a resource; the project is null when its URI does not map to a
        // workspace file.
        Resource res = step.eResource();
        IFile file = PathUtil.toIFile(res.getURI());
        if (file != null) result = file.getProject();
        return result;
    }

    /**
     * The feature name serves as the property id; without a property source or descriptor, the raw
     * name is returned and appears in labels such as "Remove file".
     */
    protected String getFeatureName(EObject object, EStructuralFeature feature) {
        String result = feature.getName();
        IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object, IItemPropertySource.class);
        if (source != null) {
            IItemPropertyDescriptor desc = source.getPropertyDescriptor(object, result);
            if (desc != null) {
                result = desc.getDisplayName(object);
            }
        }
        return result;
    }

    /**
     * Dispatches on the step's concrete class and attaches the one file held in inputFile to that
     * class's input reference.
     */
    private static class AddInputFileSwitch extends SystemSwitch<Object> {

        private SourceFile inputFile;

        AddInputFileSwitch(SourceFile file) {
            this.inputFile = file;
        }

        @Override
        public Object caseMkrec(Mkrec object) {
            object.setInputFile(inputFile);
            return inputFile;
        }

        @Override
        public Object caseObjcopy(Objcopy object) {
            object.setInputFile(inputFile);
            return inputFile;
        }

        @Override
        public Object caseMkxfs(Mkxfs object) {
            object.setBuildFile((SourceBuildFile) inputFile);
            return inputFile;
        }

        @Override
        public Object caseMkimage(Mkimage object) {
            object.getInputFile().add(inputFile);
            return inputFile;
        }

        @Override
        public Object caseCleanup(Cleanup object) {
            object.getFile().add(inputFile);
            return inputFile;
        }
    }

}
