package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.core.packaging.BARContentType;
import com.alrarix.tools.bbt.ui.Activator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Represents the root of the BAR object files within the
 * {@link BARFileNavigator BAR file navigator}
 */
@SuppressWarnings ( "rawtypes" )
public class BARFilesContainer implements IBBTNavigatorElement {

	// Records whether the container was empty or non-empty at the last viewer refresh. The content
	// provider only shows the container node while it has children, so a change in emptiness needs
	// the parent refreshed as well.
	enum UpdateHint {
		/** Is currently non-empty; no refresh from parent needed. */
		IS_CONTRIBUTED,
		/** Not be refreshed from parent and is currently empty. */
		NOT_CONTRIBUTED,
		/** Should refresh from parent and was previously non-empty. */
		WAS_CONTRIBUTED,
		/** Was previously empty, no longer is, should refresh from parent. */
		WAS_NOT_CONTRIBUTED;

		/**
		 * Returns the next {@link UpdateHint hint} for the given hint
		 * and contributed state.
		 * <table>
		 * <tr>
		 * <td>Hint</td> <td>Contributed?</td> <td>Next</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #IS_CONTRIBUTED}</td> <td>Yes</td>
		 * <td>{@link #IS_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #IS_CONTRIBUTED}</td> <td>No</td>
		 * <td>{@link #WAS_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WAS_CONTRIBUTED}</td> <td>No</td>
		 * <td>{@link #WAS_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WAS_CONTRIBUTED}</td> <td>Yes</td>
		 * <td>{@link #IS_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #NOT_CONTRIBUTED}</td> <td>Yes</td>
		 * <td>{@link #WAS_NOT_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #NOT_CONTRIBUTED}</td> <td>No</td>
		 * <td>{@link #NOT_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WAS_NOT_CONTRIBUTED}</td> <td>No</td>
		 * <td>{@link #NOT_CONTRIBUTED}</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WAS_NOT_CONTRIBUTED}</td> <td>Yes</td>
		 * <td>{@link #WAS_NOT_CONTRIBUTED}</td>
		 * </tr>
		 * </table>
		 * @param contributed whether the container currently has elements.
		 * @return The next {@link UpdateHint hint}.
		 */
		UpdateHint transition(boolean contributed) {
			UpdateHint result = this;
			switch (result) {
			case IS_CONTRIBUTED: {
				if (!contributed) {
					result = WAS_CONTRIBUTED;
				}
			}
				break;
			case NOT_CONTRIBUTED: {
				if (contributed) {
					result = WAS_NOT_CONTRIBUTED;
				}
			}
				break;
			case WAS_CONTRIBUTED: {
				if (contributed) {
					result = IS_CONTRIBUTED;
				}
			}
				break;
			case WAS_NOT_CONTRIBUTED: {
				if (!contributed) {
					result = NOT_CONTRIBUTED;
				}
			}
				break;
			}
			return result;
		}

		/**
		 * Called once the viewer has been refreshed, to settle a pending change: WAS_CONTRIBUTED
		 * becomes NOT_CONTRIBUTED and WAS_NOT_CONTRIBUTED becomes IS_CONTRIBUTED. Settled hints
		 * stay as they are.
		 */
		UpdateHint normalize() {
			UpdateHint result = this;
			switch (result) {
			case WAS_CONTRIBUTED: {
				result = NOT_CONTRIBUTED;
			}
				break;
			case WAS_NOT_CONTRIBUTED: {
				result = IS_CONTRIBUTED;
			}
			}
			return result;
		}

		boolean shouldRefreshParent() {
			boolean result = this == WAS_CONTRIBUTED || this == WAS_NOT_CONTRIBUTED;
			return result;
		}
	}

	private final AtomicBoolean initializing = new AtomicBoolean(false);

	private final AtomicBoolean updating = new AtomicBoolean(false);

	// Clears the flag before asking the provider, so a change that arrives during the call
	// schedules another update instead of being lost.
	private final Runnable updater = new Runnable() {

		public synchronized void run() {
			updating.set(false);
			provider.resourcesChanged(BARFilesContainer.this);
		}
	};

	private Object parent;

	private IProject project;

	private BARFilesContentProvider provider;

	// Concurrent map because the init job and the file-change listener write to it while the UI
	// thread reads it in getChildren.
	private final Map<IFile, IBBTNavigatorElement> elements = new ConcurrentHashMap<IFile, IBBTNavigatorElement>();

	private FileChangeNotifier notifier;

	private UpdateHint updateHint = UpdateHint.NOT_CONTRIBUTED;

	public BARFilesContainer(Object parent, IProject project, BARFilesContentProvider provider) {
		this.parent = parent;
		this.project = project;
		this.provider = provider;
		new InitUI().schedule();
		notifier = new FileChangeNotifier(project, new FileChangeNotifier.IFileMatcher() {

			public boolean matches(IFile resource) {
				try {
					// If the content type cannot be read, the error is logged and the file is
					// treated as not a BAR file.
					return BARContentType.isBARFile(resource);
				}
				catch (CoreException e) {
					Activator.log(e.getStatus());
					return false;
				}
			}
		});
		notifier.addFilesChangedListener(new IFilesChangedListener() {

			public void filesChanged(FilesChangedEvent anEvent) {
				// Removals are applied first, and each added file moves the hint to contributed
				// before it is put in the map. If nothing is left afterwards, the hint moves to
				// empty.
				elements.keySet().removeAll(anEvent.getRemovedFiles());
				for (IFile eachAdd : anEvent.getAddedFiles()) {
					transition(true);
					addElement(eachAdd);
				}
				if (elements.isEmpty()) {
					transition(false);
				}
				// Many events between UI runs collapse into a single queued update.
				postUpdate();
			}
		});
		notifier.start();
	}

	private void clearElements() {
		elements.clear();
	}

	private void addElement(IFile resource) {
		elements.put(resource, new BARFileElement(this, resource));
	}

	public Kind kind() {
		return IBBTNavigatorElement.Kind.BAR_CONTAINER;
	}

	public String getLabel() {
		return Messages.BARFilesContainer_label;
	}

	public String getQualifier() {
		return null;
	}

	public String getDetail() {
		return Messages.BARFilesContainer_detail;
	}

	public Object getIcon() {
		return "bar_container";
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		Object[] result = elements.values().toArray();

		// While a scan is running, a pending String goes first. The label provider draws Strings
		// in italic qualifier style.
		if (initializing.get()) {
			Object[] newResult = new Object[result.length + 1];
			newResult[0] = Messages.BARFilesContainer_pending;
			System.arraycopy(result, 0, newResult, 1, result.length);
			result = newResult;
		}

		return result;
	}

	public boolean hasChildren() {
		// Ignores the pending entry, so during a scan that has found nothing yet the provider
		// hides this container.
		return !elements.isEmpty();
	}

	public void refresh() {
		new InitUI().schedule();
	}

	// Synchronized because the init job and the notifier thread both call it.
	private synchronized void transition(boolean contributed) {
		updateHint = updateHint.transition(contributed);
	}

	synchronized boolean shouldRefreshParent() {
		return updateHint.shouldRefreshParent();
	}

	synchronized void updated() {
		updateHint = updateHint.normalize();
	}

	public void dispose() {
		notifier.dispose();
		elements.clear();
	}

	private void postUpdate() {
		synchronized (updater) {
			// getAndSet keeps at most one updater queued on the display; later calls before it
			// runs are merged into it.
			if (!updating.getAndSet(true)) {
				Display.getDefault().asyncExec(updater);
			}
		}
	}

	private class InitUI extends Job {

		InitUI() {
			super(Messages.BARFilesContainer_refreshJob);
		}

		@ Override
		protected IStatus run(IProgressMonitor aMonitor) {
			// Only one scan runs at a time. A refresh requested during a scan returns without
			// rescanning.
			if (!initializing.getAndSet(true)) {
				// Clearing first drops stale entries, and the update then shows the pending
				// placeholder with no files.
				clearElements();
				postUpdate();
				for (IFile eachAdd : BARContentType.findBARFiles(project)) {
					// skip files that do not exist
					if (eachAdd.exists()) {
						transition(true);
						addElement(eachAdd);
						postUpdate();
					}
				}
				if (elements.isEmpty()) {
					transition(false);
				}
				// The flag is cleared before the last update so that refresh removes the pending
				// placeholder.
				initializing.set(false);
				postUpdate();
			}
			return Status.OK_STATUS;
		}
	}
}
