/*
 * Lets the user pick project files or folders in a selection dialog and turns the chosen paths
 * into assets of a container, as operations for the undo framework. createAssetSelectionDialog
 * builds the dialog. createAsset and createAssets each open one when executed and pass the
 * selected paths to the model, along with the type from adjustTypeOfNewAsset. Both return a cancel
 * status when the dialog is not confirmed. Neither offers undo, and their redo and undo return OK
 * without doing anything.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.xml.core.commands.AbstractOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.ui.sdk.BasicAssetsHelper;
import com.alrarix.tools.ide.bbt.internal.core.model.AppDescriptorModel;
import com.alrarix.tools.utils.Duck;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;

/**
 * Adds dialog-driven asset creation to BasicAssetsHelper. New assets go through a separate
 * AppDescriptorModel for the same project and path resolver.
 */
public class IDEAssetsHelper extends BasicAssetsHelper {

	/**
	 * Used only by the execute steps below to build the new assets. The same path resolver is also
	 * handed to the base constructor.
	 */
	final AppDescriptorModel model;
	
	/**
	 * Parent for every selection dialog this helper opens.
	 */
	protected final IShellProvider shellProvider;
	protected final IPathResolver pathResolver;
	
	public IDEAssetsHelper(Supplier<IProject> project, IShellProvider shellProvider,
			IPathResolver pathResolver) {
	
		super(project, pathResolver);
		this.model = new AppDescriptorModel(project, pathResolver);
		this.shellProvider = shellProvider;
		this.pathResolver = pathResolver;
	}

	/**
	 * The dialogs are driven by method name through Duck. Both dialog classes must keep
	 * "setAllowMultiSelection", "open" and "getPaths" under exactly those names.
	 */
	private Duck createAssetSelectionDialog(boolean selectFolders, boolean multiSelection) {
		// Folder mode picks AssetFolderSelectionDialog and file mode AssetSelectionDialog. Each
		// gets the project from getProject at the moment the dialog is built.
		Duck result = new Duck( (selectFolders) ?
				new AssetFolderSelectionDialog(shellProvider, getProject()) :
				new AssetSelectionDialog(shellProvider, getProject()) );
		// The flag is passed in a one-element argument array. createAsset passes false and
		// createAssets passes true.
		result.invoke("setAllowMultiSelection", new Object[] { multiSelection } );
		return result;
	}
	
	public IOperationWithResult<Asset> createAsset(final Container container,
			final boolean createFolder) {
		
		IOperationWithResult<Asset> result = new AbstractOperationWithResult<Asset>(OP_LABEL__ADD_ASSET) {

			@Override
			public IStatusWithResult<Asset> execute(IProgressMonitor monitor,
					IAdaptable info) throws ExecutionException {
				
				IStatusWithResult<Asset> result = null;
				// A new single-selection dialog is built on every execute, so no selection carries
				// over between runs.
				Duck dlg = createAssetSelectionDialog(createFolder, false);
				
				// Any result of open other than Window.OK, such as the user cancelling, skips
				// asset creation.
				if (dlg.invokeInt("open") == Window.OK) {
					@SuppressWarnings("unchecked")
					List<IPath> selected = (List<IPath>) dlg.invoke("getPaths");

					// A null or empty list leaves result null, which the check below turns into
					// cancel.
					if ((selected != null) && !selected.isEmpty()) {
						// Multi-selection is off, so only the first path is used.
						result = model.createAsset(container, selected.get(0).toString(), adjustTypeOfNewAsset(container));
					}
				}
				
				// Closing the dialog or selecting nothing gives a cancel status rather than null.
				if (result == null) {
					result = StatusWithResult.cancel();
				}

				return result;
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				// Returns OK without reopening the dialog or recreating the asset.
				return Status.OK_STATUS;
			}

			@Override
			public boolean canUndo() {
				// No need for undo
				return false;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				return Status.OK_STATUS;
			}
		};

		return result;
	}

	public IOperationWithResult<Iterable<? extends Asset>> createAssets(final Container container,
			final boolean createFolders) {
		
		IOperationWithResult<Iterable<? extends Asset>> result =
				new AbstractOperationWithResult<Iterable<? extends Asset>>(
						OP_LABEL__ADD_ASSETS) {

			@Override
			public IStatusWithResult<Iterable<? extends Asset>> execute(IProgressMonitor monitor,
					IAdaptable info) throws ExecutionException {
				
				IStatusWithResult<Iterable<? extends Asset>> result = null;
				// Multi-selection is on, so every selected path is handed to the model.
				Duck dlg = createAssetSelectionDialog(createFolders, true);
				
				if (dlg.invokeInt("open") == Window.OK) {
					@SuppressWarnings("unchecked")
					List<IPath> selected = (List<IPath>) dlg.invoke("getPaths");

					// An empty selection still goes to the model. Only a null selection counts as
					// cancel.
					if (selected != null) {
						// Iterables.transform gives a lazy view: each path is turned into a string
						// with toString only when the model iterates it.
						result = model.createAssets(container,
								Iterables.transform(selected, Functions.toStringFunction()),
								adjustTypeOfNewAsset(container));
					}
				}
				
				if (result == null) {
					result = StatusWithResult.cancel();
				}

				return result;
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				// As in createAsset, redo returns OK and adds nothing.
				return Status.OK_STATUS;
			}

			@Override
			public boolean canUndo() {
				// No need for undo
				return false;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				// Never reached through normal undo, since canUndo returns false.
				return Status.OK_STATUS;
			}
		};

		return result;
	}
}
