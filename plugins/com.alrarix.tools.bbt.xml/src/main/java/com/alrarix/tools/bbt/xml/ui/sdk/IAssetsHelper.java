/*
 * Declares the asset operations that the descriptor editor's assets page offers. Apart from
 * getAssetTypes and dispose, each method returns an operation for the caller to run instead of
 * changing the model itself. Delegator implements every method except dispose by asking a subclass
 * for the real helper on each call. One delegator can therefore follow a project whose helper
 * changes.
 */
package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.core.packaging.BBTAsset.BBTAssetType;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;

import com.google.common.base.Supplier;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;

/**
 * The operations of the descriptor editor's assets page. An operation that is null is not
 * offered for that asset.
 */
public interface IAssetsHelper {

	/**
	 * These interface constants copy the Messages fields when this interface is first initialized.
	 * Reading those fields first runs the Messages static block, so the bundle text is already
	 * loaded.
	 */
	String OP_LABEL__ADD_ASSET = Messages.IAssetsHelper_addAsset;
	String OP_LABEL__ADD_ASSETS = Messages.IAssetsHelper_addAssets;
	String OP_LABEL__RECONCILE_ASSETS = Messages.IAssetsHelper_reconcileAssets;

	List<? extends BBTAssetType> getAssetTypes();

	IOperationWithResult<Asset> createAsset(Container container, boolean createFolder);

	IOperationWithResult<Iterable<? extends Asset>> createAssets(Container container, boolean createFolders);

	IOperationWithResult<Boolean> deleteAsset(Asset asset);

	/**
	 * The new type is a Supplier, so it is read only when the operation executes. In the basic
	 * helper a null type makes the operation return FALSE and change nothing.
	 */
	IOperationWithResult<Boolean> setAssetType(Asset asset, Supplier<? extends BBTAssetType> type);

	IOperationWithResult<Boolean> editAsset(Asset asset);

	IOperationWithResult<String> editSourcePath(Asset asset);

	/**
	 * The basic helper returns FALSE without a change when the supplied path is null or equals the
	 * current target path.
	 */
	IOperationWithResult<Boolean> setTargetPath(Asset asset, Supplier<String> path);

	IUndoableOperation reconcileAssets(Container container);

	IOperationWithResult<Iterable<? extends Asset>> addRequiredDependencies(Asset asset, Container container);

	/**
	 * Delegator does not implement this, so each concrete subclass must.
	 */
	void dispose();

	/**
	 * Hands each operation on to the helper chosen for the project at the time of the call.
	 */
	abstract class Delegator implements IAssetsHelper {

		private final Supplier<IProject> project;

		public Delegator(Supplier<IProject> project) {
			this.project = project;
		}

		/**
		 * Receives whatever the project supplier returns at the moment of the forwarded call.
		 */
		protected abstract IAssetsHelper getDelegate(IProject project);

		/**
		 * The delegate is looked up afresh for each call. An operation already returned stays with
		 * the helper that built it, even if a later call picks another helper.
		 */
		private IAssetsHelper delegate() {
			return getDelegate(project.get());
		}

		public List<? extends BBTAssetType> getAssetTypes() {
			return delegate().getAssetTypes();
		}

		public IOperationWithResult<Asset> createAsset(Container container, boolean createFolder) {
			return delegate().createAsset(container, createFolder);
		}

		public IOperationWithResult<Iterable<? extends Asset>> createAssets(Container container, boolean createFolders) {
			return delegate().createAssets(container, createFolders);
		}

		public IOperationWithResult<Boolean> deleteAsset(Asset asset) {
			return delegate().deleteAsset(asset);
		}

		public IOperationWithResult<Boolean> setAssetType(Asset asset, Supplier<? extends BBTAssetType> type) {
			return delegate().setAssetType(asset, type);
		}

		public IOperationWithResult<Boolean> editAsset(Asset asset) {
			return delegate().editAsset(asset);
		}

		public IOperationWithResult<String> editSourcePath(Asset asset) {
			return delegate().editSourcePath(asset);
		}

		public IOperationWithResult<Boolean> setTargetPath(Asset asset, Supplier<String> path) {
			return delegate().setTargetPath(asset, path);
		}

		public IUndoableOperation reconcileAssets(Container container) {
			return delegate().reconcileAssets(container);
		}

		public IOperationWithResult<Iterable<? extends Asset>> addRequiredDependencies(Asset asset, Container container) {
			return delegate().addRequiredDependencies(asset, container);
		}
	}
}
