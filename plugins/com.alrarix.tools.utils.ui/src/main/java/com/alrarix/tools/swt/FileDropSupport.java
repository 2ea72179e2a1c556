/*
 * Lets an SWT control accept dropped workspace resources, files and local selections, and passes
 * what was dropped to a callback. The constructor creates a DropTarget on the control and adds a
 * listener that sends each accepted drop to the current DropHandler. One of the on...Drop methods
 * must choose that handler, built with a callback from MethodBinding.bind for the given object and
 * method name. The handler turns the drop data into resources or files, converts between the two
 * where needed, and decides whether to deliver only the first item or all of them.
 */
package com.alrarix.tools.swt;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.Adaptables;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.collect.Block;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ResourceTransfer;

public class FileDropSupport {
	private final Control target;

	/**
	 * Stays null until an on...Drop method runs, and until then every drop is rejected; each later
	 * call replaces the handler, so only the latest registration gets drops.
	 */
	private DropHandler< ?, ?> dropHandler;

	/**
	 * A drop handler that passes all dropped items to the callback as a collection
	 */
	private static class MultipleDropHandler extends DropHandler< Iterable< ? extends IResource >, Iterable< ? extends File > > {


		/**
		 * Create a MultipleDropHandler with a resource callback or a file callback
		 */
		MultipleDropHandler(final Block< Iterable< ? extends IResource > > resourceCallback, final Block< Iterable< ? extends File > > fileCallback) {
			super(resourceCallback, fileCallback);
		}
		

		@Override
		Iterable< ? extends File > convertResourceInput(final Iterable< ? extends IResource > resourceInput) {
			// Iterables.transform returns a lazy view, so the conversion runs again each time the
			// callback iterates; resources whose location is null become null and are filtered out
			// below.
			final Iterable< ? extends File > result = Iterables.transform(resourceInput, new Function< IResource, File >() {

				@Override
				public File apply(final IResource input) {
					return convertResource(input);
				}

			});
			return Iterables.filter(result, Predicates.notNull());
		}

		@Override
		Iterable< ? extends IResource > convertFileInput(final Iterable< ? extends File > fileInput) {
			final Iterable< ? extends IResource > result = Iterables.transform(fileInput, new Function< File, IResource >() {

				@Override
				public IResource apply(final File input) {
					return convertFile(input);
				}

			});
			return Iterables.filter(result, Predicates.notNull());
		}


		private Iterable< ? > asIterable(final Object dropData) {
			// An array, such as the one made from a structured selection, is viewed as a list; any
			// other value becomes a one-element list.
			return dropData instanceof Object[] ? Arrays.asList((Object[]) dropData) : Collections.singletonList(dropData);
		}


		@Override
		Iterable< ? extends IResource > extractResourceInput(final Object dropData) {
			final Iterable< ? > input = asIterable(dropData);
			final Iterable< ? extends IResource > result = Iterables.transform(input, Adaptables.adaptFunction(IResource.class));
			// The class filter drops items that the adapt function did not turn into an IResource;
			// the result is never null, so handleDrop always delivers it, even when empty.
			return Iterables.filter(result, IResource.class);
		}


		@Override
		Iterable< ? extends File > extractFileInput(final Object dropData) {
			final Iterable< ? > input = asIterable(dropData);
			final Iterable< ? extends File > result = Iterables.transform(input, new Function< Object, File >() {

				@Override
				public File apply(final Object item) {
					// FileTransfer data holds path strings, so String items become File objects
					// directly; other items are adapted.
					return item instanceof String ? new File((String) item) : Adaptables.adapt(item, File.class);
				}

			});
			return Iterables.filter(result, Predicates.notNull());
		}

	}

	/**
	 * A drop handler that passes only the first dropped item to the callback
	 */
	private static class SingleDropHandler extends DropHandler< IResource, File > {


		/**
		 * Create a SingleDropHandler with a resource callback or a file callback
		 */
		SingleDropHandler(final Block< IResource > resourceCallback, final Block< File > fileCallback) {
			super(resourceCallback, fileCallback);
		}
		

		@Override
		File convertResourceInput(final IResource resourceInput) {
			return convertResource(resourceInput);
		}

		@Override
		IResource convertFileInput(final File fileInput) {
			return convertFile(fileInput);
		}


		@Override
		IResource extractResourceInput(Object dropData) {
			if(dropData instanceof Object[]) {
				final Object[] array = (Object[]) dropData;
				// Only the first element is used, and an empty array becomes null, which
				// handleDrop treats as nothing extracted.
				dropData = array.length == 0 ? null : array[0];
			}
			return Adaptables.adapt(dropData, IResource.class);
		}


		@Override
		File extractFileInput(Object dropData) {
			if(dropData instanceof Object[]) {
				final Object[] array = (Object[]) dropData;
				dropData = array.length == 0 ? null : array[0];
			}
			return dropData instanceof String ? new File((String) dropData) : Adaptables.adapt(dropData, File.class);
		}


	}


	public FileDropSupport(final Control target) {
		// The default allows move, copy and link.
		this(target, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
	}

	public FileDropSupport(final Control target, final int operations) {
		this.target = target;

		target.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

		// Create the DropTarget
		DropTarget drop = new DropTarget(target, operations);
		// Set the transfers that this target accepts
		drop.setTransfer(new Transfer[] { //
				ResourceTransfer.getInstance(), //
				FileTransfer.getInstance(), //
				LocalSelectionTransfer.getTransfer()//
				});
		// Now listen to deal with dragged items
		drop.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				// If the control is enabled and no operation was offered, DROP_LINK is set so the
				// drag is not refused.
				if (FileDropSupport.this.target.isEnabled() && (e.detail == DND.DROP_NONE)) {
					e.detail = DND.DROP_LINK;
				}
			}

			public void dragOperationChanged(DropTargetEvent e) {
				if (FileDropSupport.this.target.isEnabled() && (e.detail == DND.DROP_NONE)) {
					e.detail = DND.DROP_LINK;
				}
			}

			public void drop(DropTargetEvent e) {
				// Setting detail to DROP_NONE tells the drag source that nothing was done with the
				// drop.
				if (!FileDropSupport.this.target.isEnabled() || e.data == null) {
					e.detail = DND.DROP_NONE;
				} else {
					// The drop is rejected when no handler is registered or no callback accepted
					// the data.
					if (dropHandler == null || !dropHandler.handleDrop(e)) {
						e.detail = DND.DROP_NONE;
					}
				}
			}
		});

	}

	public void dispose() {
	}

	public void onFileDrop(final Object target, final String methodName) {
		// Only a file callback is set, so a dropped resource reaches it through its local
		// location.
		dropHandler = new SingleDropHandler(null, MethodBinding.< File > bind(target, methodName, File.class));
	}

	public void onResourceDrop(final Object target, final String methodName) {
		dropHandler = new SingleDropHandler(MethodBinding.< IResource > bind(target, methodName, IResource.class), null);
	}

	public void onMultiFilesDrop(final Object target, final String methodName) {
		// The method is bound with an Iterable parameter; the element type is not checked at
		// binding time.
		dropHandler = new MultipleDropHandler(null, MethodBinding.< Iterable< ? extends File > > bind(target, methodName, Iterable.class));
	}

	public void onMultiResourcesDrop(final Object target, final String methodName) {
		dropHandler = new MultipleDropHandler(MethodBinding.< Iterable< ? extends IResource > > bind(target, methodName, Iterable.class), null);
	}

	private static abstract class DropHandler< R, F > {

		private Block< R > resourceCallback;

		private Block< F > fileCallback;

		/**
		 * Either callback may be null; each on...Drop method passes exactly one non-null callback.
		 */
		DropHandler(final Block< R > resourceCallback, final Block< F > fileCallback) {
			this.resourceCallback = resourceCallback;
			this.fileCallback = fileCallback;
		}
		
		abstract F convertResourceInput(final R resourceInput);

		abstract R convertFileInput(final F fileInput);

		File convertResource(final IResource resource) {
			File result = null;
			// getLocation can return null, and the result is then null, so callers must handle a
			// missing file.
			final IPath path = resource.getLocation();
			if(path != null) {
				result = path.toFile();
			}
			return result;
		}

		IResource convertFile(final File file) {
			IResource result = null;
			// Files are searched first and containers only if no file matches; the first match
			// wins, and the result is null when the location maps to no workspace resource.
			IResource[] resources = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
			if(resources.length == 0) {
				resources = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(file.toURI());

			}
			if(resources.length > 0) {
				result = resources[0];
			}
			return result;
		}


		private boolean resourceCallBack(final R resource) {
			boolean result = false;
			// The resource callback takes resources directly; otherwise the file callback is used
			// only if the resource has a non-null File form.
			if(resourceCallback != null) {
				resourceCallback.apply(resource);
				result = true;
			} else if(fileCallback != null) {
				final F fileInput = convertResourceInput(resource);
				if(fileInput != null) {
					fileCallback.apply(fileInput);
					result = true;
				}
			}
			return result;
		}
		
		private boolean fileCallBack(final F file) {
			boolean result = false;
			// Conversion to a resource is tried first; if it gives null, the file callback is used
			// instead. With only a resource callback and a file outside the workspace, this
			// returns false and the drop is rejected.
			if(resourceCallback != null) {
				final R resourceInput = convertFileInput(file);
				if(resourceInput != null) {
					resourceCallback.apply(resourceInput);
					result = true;
				}
			} 
			if(!result && fileCallback != null) {
				fileCallback.apply(file);
				result = true;
			}
			return result;
		}

		abstract R extractResourceInput(final Object dropData);
			
		abstract F extractFileInput(final Object dropData);

		/**
		 * The resource transfer, file transfer and local selection are tried in that order; each
		 * later stage runs only if no earlier one delivered the data, and currentDataType decides
		 * which stages apply.
		 */
		private boolean handleDrop(final DropTargetEvent drop) {
			boolean result = false;
			Object data = drop.data;
			// A resource has been dropped
			if(!result && ResourceTransfer.getInstance().isSupportedType(drop.currentDataType)) {
				final R resourceInput = extractResourceInput(data);
				if(resourceInput != null) {
					result = resourceCallBack(resourceInput);
				}
			}
			// A file has been dropped
			if(!result && FileTransfer.getInstance().isSupportedType(drop.currentDataType)) {
				final F fileInput = extractFileInput(data);
				if(fileInput != null) {
					result = fileCallBack(fileInput);
				}
			}
			// A structured selection has been dropped
			if(!result && LocalSelectionTransfer.getTransfer().isSupportedType(drop.currentDataType) && (data instanceof IStructuredSelection)) {
				// The selection becomes an array so the extract methods treat it like multi-item
				// drop data; the resource form is tried before the file form.
				data = ((IStructuredSelection) data).toArray();
				if(!result) {
					final R resourceInput = extractResourceInput(data);
					if(resourceInput != null) {
						result = resourceCallBack(resourceInput);
					}
				}
				if(!result) {
					final F fileInput = extractFileInput(data);
					if(fileInput != null) {
						result = fileCallBack(fileInput);
					}
				}
			}
			return result;
		}
		
		
	}

}
