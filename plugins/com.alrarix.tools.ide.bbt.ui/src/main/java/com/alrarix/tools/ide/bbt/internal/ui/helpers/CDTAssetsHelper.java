/*
 * Adapts the generic IDE assets helper to C/C++ projects. In managed build projects, an asset
 * flagged as entry refuses deletion and every edit: each of those methods returns null instead of
 * an operation, and the entry-point type is hidden from the offered types. New executables may be
 * promoted to entry point, and shared libraries are created directly by the model. Reconciling and
 * dependency work are wrapped as operations that call the model only when executed.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.packaging.BBTAsset.BBTAssetType;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.AppDescriptorUtil;
import com.alrarix.tools.bbt.xml.core.model.EMFOperationWithResult;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.IShellProvider;

/**
 * Assets helper for C/C++ projects; the entry point of a managed build project cannot be edited.
 */
public class CDTAssetsHelper extends IDEAssetsHelper {

    /**
     * The list of supported asset types; computed once needed & then cached for subsequent calls
     */
    private List<? extends BBTAsset.BBTAssetType> assetTypes;

    /**
     * Creates an assets helper for the specified shell provider and project.
     * 
     * @param project
     *            the project to instantiate the assets helper for
     * @param shellProvider
     *            the shell provider
     * @param pathResolver
     *            the folder path resolver to use
     */
    public CDTAssetsHelper(Supplier<IProject> project, IShellProvider shellProvider, IPathResolver pathResolver) {
        super(project, shellProvider, pathResolver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BBTAssetType discoverAssetType(File file) {
        return model.discoverAssetType(file);
    }

    @Override
    protected Function<BBTAssetType, BBTAssetType> adjustTypeOfNewAsset(final Container context) {
        // Each returned function keeps its own flag, so only the first EXECUTABLE it sees is
        // considered, and it becomes ENTRY_POINT only if the container has no entry point at that
        // moment. For example, inputs EXECUTABLE, EXECUTABLE on a container without an entry point
        // yield ENTRY_POINT, then EXECUTABLE.
        return new Function<BBTAssetType, BBTAssetType>() {
            // Can only have one entry point asset
            private boolean hasEntryPoint = false;

            /**
             * {@inheritDoc}
             */
            @Override
            public BBTAssetType apply(BBTAssetType input) {
                BBTAssetType result = input;
                if (!hasEntryPoint && input == BBTAssetType.EXECUTABLE) {
                    // Set even when an entry point already exists, so later executables are never
                    // promoted by this function.
                    hasEntryPoint = true;
                    if (AppDescriptorUtil.getEntryPoint(context) == null) {
                        result = BBTAssetType.ENTRY_POINT;
                    }
                }
                return result;
            }
        };
    }

    ICProjectDescription getProjectDescription() {
        // The false argument asks CDT for a read-only description rather than a writable one.
        return CoreModel.getDefault().getProjectDescription(this.getProject(), false);
    }

    @Override
    public List<? extends BBTAssetType> getAssetTypes() {
        // Computed once per helper; the managed-build check is not repeated on later calls.
        if (assetTypes == null) {
            assetTypes = super.getAssetTypes();
            if (model.isManagedBuildProject()) {
                // Copies the filtered types into an immutable list without ENTRY_POINT, keeping
                // the superclass order.
                assetTypes = ImmutableList.copyOf(Iterables.filter(assetTypes, Predicates.not(Predicates
                        .equalTo(BBTAssetType.ENTRY_POINT))));
            }
        }
        return assetTypes;
    }

    /**
     * Predicate checking if given asset is an entry point for a managed build project
     * 
     * @param asset
     *            the asset to check if it is the entry point for a managed build project
     * @return true if the asset is entry point for a managed build project; false otherwise
     */
    private boolean isManagedBuildEntryPoint(Asset asset) {
        // Requires both the asset's entry flag and the project's managed-build status; an entry
        // asset in a non-managed project stays editable.
        if (asset.isEntry() && model.isManagedBuildProject()) {
            return true;
        }
        return false;
    }

    @Override
    protected Asset createAsset(Container container, String sourcePath, BBTAssetType type) {
        Asset result;
        // Shared libraries go straight to the model, skipping whatever the superclass does when
        // creating an asset.
        if (type != BBTAssetType.SHARED_LIBRARY) {
            result = super.createAsset(container, sourcePath, type);
        } else {
            result = model.createAsset(container, sourcePath, type);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOperationWithResult<Boolean> deleteAsset(Asset asset) {
        // A null result means no operation is offered, so callers must check for null before
        // executing; the same guard covers the type, edit, source path and target path methods
        // below.
        return isManagedBuildEntryPoint(asset) ? null : super.deleteAsset(asset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOperationWithResult<Boolean> setAssetType(Asset asset, Supplier<? extends BBTAssetType> type) {
        return isManagedBuildEntryPoint(asset) ? null : super.setAssetType(asset, type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOperationWithResult<Boolean> editAsset(Asset asset) {
        return isManagedBuildEntryPoint(asset) ? null : super.editAsset(asset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOperationWithResult<String> editSourcePath(Asset asset) {
        return isManagedBuildEntryPoint(asset) ? null : super.editSourcePath(asset);
    }

    @Override
    public IOperationWithResult<Boolean> setTargetPath(Asset asset, Supplier<String> path) {
        return isManagedBuildEntryPoint(asset) ? null : super.setTargetPath(asset, path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IUndoableOperation reconcileAssets(final Container container) {
        // Returns null when the model reports nothing to reconcile, so no operation is created.
        OneWayOperation o = null;
        if (model.needToReconcileAssets(container)) {
            o = new OneWayOperation(OP_LABEL__RECONCILE_ASSETS) {

                @Override
                public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                    // Reconciliation happens only when the operation is executed, not when it is
                    // built.
                    model.reconcileAssets(container);
                    return Status.OK_STATUS;
                }

            };
        }
        return o;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOperationWithResult<Iterable<? extends Asset>> addRequiredDependencies(final Asset asset, final Container container) {
        return new EMFOperationWithResult<Iterable<? extends Asset>>("Add Required Libraries") {

            /**
             * {@inheritDoc}
             */
            @Override
            public IStatusWithResult<Iterable<? extends Asset>> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                // Finds the asset's missing dependencies against the container, using a fresh
                // empty map on each execution. It then adds them to the container and reports the
                // resulting assets in an OK status.
                Iterable<? extends Asset> result = model.addRequiredDependencies(
                        model.getAssetDependencyAnalyzer().findMissingDependencies(asset, container, Maps.newHashMap()), container);
                return StatusWithResult.ok(result);
            }

        };
    }

}
