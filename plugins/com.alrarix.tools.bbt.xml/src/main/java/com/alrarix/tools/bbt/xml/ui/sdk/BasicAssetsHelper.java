package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.core.packaging.BBTAsset.BBTAssetType;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.EMFOperationWithResult;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Asset operations that need no dialog and no knowledge of the project's build: delete, retype and
 * move assets. Adding assets, editing them through dialogs and reconciling them are left to
 * SDK-specific subclasses.
 */
public class BasicAssetsHelper implements IAssetsHelper {

	private final Supplier<IProject> project;
	public BasicAssetsHelper(Supplier<IProject> project, IPathResolver pathResolver) {
		// the basic helper takes asset paths as given; subclasses resolve them
		this.project = project;
	}

	protected IProject getProject() {
		return project.get();
	}

	public List<? extends BBTAssetType> getAssetTypes() {
		return Arrays.asList(BBTAssetType.values());
	}

	/**
	 * @return the type a new asset of this file gets: the basic helper knows no file types
	 */
	protected BBTAssetType discoverAssetType(File file) {
		return BBTAssetType.OTHER;
	}

	/**
	 * @return how the types of a batch of new assets are adjusted for the container: unchanged here
	 */
	protected Function<BBTAssetType, BBTAssetType> adjustTypeOfNewAsset(Container context) {
		return Functions.identity();
	}

	/**
	 * Adds an asset for the source path to the container; its path in the package is the file name.
	 */
	protected Asset createAsset(Container container, String sourcePath, BBTAssetType type) {
		Asset result = AppDescriptorFactory.eINSTANCE.createAsset();
		result.setSourcePath(sourcePath);
		result.setTargetPath(new Path(sourcePath).lastSegment());
		setType(result, type);
		container.getAssets().add(result);
		return result;
	}

	private static void setType(Asset asset, BBTAssetType type) {
		asset.setEntry(type == BBTAssetType.ENTRY_POINT);
		// binaries are typed as ELF files; other assets have no type
		asset.setType(type == BBTAssetType.OTHER ? null : "Qnx/Elf"); //$NON-NLS-1$
	}

	public IOperationWithResult<Asset> createAsset(Container container, boolean createFolder) {
		return null;
	}

	public IOperationWithResult<Iterable<? extends Asset>> createAssets(Container container, boolean createFolders) {
		return null;
	}

	public IOperationWithResult<Boolean> deleteAsset(final Asset asset) {
		return new EMFOperationWithResult<Boolean>(Messages.IAssetsHelper_deleteAsset) {
			@Override
			public IStatusWithResult<Boolean> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				boolean result = asset.eContainer() != null;
				EcoreUtil.remove(asset);
				return result ? StatusWithResult.TRUE : StatusWithResult.FALSE;
			}
		};
	}

	public IOperationWithResult<Boolean> setAssetType(final Asset asset, final Supplier<? extends BBTAssetType> type) {
		return new EMFOperationWithResult<Boolean>(Messages.IAssetsHelper_setAssetType) {
			@Override
			public IStatusWithResult<Boolean> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				BBTAssetType newType = type.get();
				if (newType == null) {
					return StatusWithResult.FALSE;
				}
				setType(asset, newType);
				return StatusWithResult.TRUE;
			}
		};
	}

	public IOperationWithResult<Boolean> editAsset(Asset asset) {
		return null;
	}

	public IOperationWithResult<String> editSourcePath(Asset asset) {
		return null;
	}

	public IOperationWithResult<Boolean> setTargetPath(final Asset asset, final Supplier<String> path) {
		return new EMFOperationWithResult<Boolean>(Messages.IAssetsHelper_setTargetPath) {
			@Override
			public IStatusWithResult<Boolean> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				String newPath = path.get();
				if (newPath == null || Objects.equal(newPath, asset.getTargetPath())) {
					return StatusWithResult.FALSE;
				}
				asset.setTargetPath(newPath);
				return StatusWithResult.TRUE;
			}
		};
	}

	public IUndoableOperation reconcileAssets(Container container) {
		return null;
	}

	public IOperationWithResult<Iterable<? extends Asset>> addRequiredDependencies(Asset asset, Container container) {
		return null;
	}

	public void dispose() {
	}
}
