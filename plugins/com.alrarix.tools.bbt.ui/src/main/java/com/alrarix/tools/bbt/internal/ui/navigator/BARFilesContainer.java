/*
 * Shows a project's BAR files as one navigator node whose child list is kept current from two
 * sources: an InitUI background job that rescans the whole project, and a FileChangeNotifier that
 * reports added and removed BAR files. Both write to the elements map and then call postUpdate.
 * postUpdate folds bursts of changes into a single UI-thread call to provider.resourcesChanged.
 * Alongside the list, the container tracks in updateHint whether it has any BAR files and whether
 * that answer has just flipped. The initializing flag blocks overlapping scans and makes
 * getChildren append a pending item while a scan runs.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.core.packaging.BARContentType;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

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

public class BARFilesContainer implements IBBTNavigatorElement {

	/**
	 * Records whether the container has BAR files (IS_/NOT_CONTRIBUTED). It also records whether
	 * that answer flipped and the flip has not yet been applied (the WAS_ states).
	 */
	enum UpdateHint {
		IS_CONTRIBUTED,
		NOT_CONTRIBUTED,
		WAS_CONTRIBUTED,
		WAS_NOT_CONTRIBUTED;

		/**
		 * Computes the hint associated with a state transition.
		 */
		UpdateHint transition(boolean contributed) {
			// Example starting at NOT_CONTRIBUTED: finding a file gives WAS_NOT_CONTRIBUTED. If
			// the file then vanishes before updated() runs, transition(false) returns
			// NOT_CONTRIBUTED, so the two flips cancel. Any input that matches the current state
			// leaves the hint unchanged.
			UpdateHint result = this;

			switch (this) {
				case IS_CONTRIBUTED: {
					if (!contributed) {
						result = WAS_CONTRIBUTED;
					}
					break;
				}
				case NOT_CONTRIBUTED: {
					if (contributed) {
						result = WAS_NOT_CONTRIBUTED;
					}
					break;
				}
				case WAS_CONTRIBUTED: {
					if (contributed) {
						result = IS_CONTRIBUTED;
					}
					break;
				}
				case WAS_NOT_CONTRIBUTED: {
					if (!contributed) {
						result = NOT_CONTRIBUTED;
					}
					break;
				}
			}
			return result;
		}

		/**
		 * Computes the update hint that is left after the actual update to the model element is complete.
		 */
		UpdateHint normalize() {
			// The WAS_ states settle into the state they point toward; WAS_NOT_CONTRIBUTED becomes
			// IS_CONTRIBUTED. The settled states are returned as they are.
			UpdateHint result = this;

			switch (this) {
				case WAS_CONTRIBUTED: {
					result = NOT_CONTRIBUTED;
					break;
				}
				case WAS_NOT_CONTRIBUTED: {
					result = IS_CONTRIBUTED;
					break;
				}
			}
			return result;
		}

		/**
		 * True only while a flip is pending. The parent must then be refreshed, because the
		 * container has just gained its first BAR file or lost its last one.
		 */
		boolean shouldRefreshParent() {
			return (this == WAS_CONTRIBUTED || this == WAS_NOT_CONTRIBUTED);
		}
	}

	/**
	 * Set while InitUI is scanning. It keeps a second scan from starting and makes getChildren
	 * show the pending item.
	 */
	private final AtomicBoolean initializing = new AtomicBoolean(false);
	/**
	 * True once an updater run has been queued and has not yet started, so further postUpdate
	 * calls queue nothing more.
	 */
	private final AtomicBoolean updating = new AtomicBoolean(false);
	private final Runnable updater = new Runnable() {
		// Clears the flag before notifying the provider, so a change arriving during the refresh
		// queues a new run instead of being lost. The synchronized method locks the same object
		// postUpdate locks.
		public synchronized void run() {
			updating.set(false);
			provider.resourcesChanged(BARFilesContainer.this);
		}
	};

	private Object parent;
	private IProject project;
	/**
	 * A concurrent map, because the scan job writes it off the UI thread while the viewer reads
	 * it. Keying by file means a file reported twice replaces its element rather than duplicating
	 * it.
	 */
	private final Map<IFile, IBBTNavigatorElement> elements = new ConcurrentHashMap<IFile, IBBTNavigatorElement>();
	private BARFilesContentProvider provider;
	private FileChangeNotifier notifier;
	private UpdateHint updateHint = UpdateHint.NOT_CONTRIBUTED;

	public BARFilesContainer(Object parent, IProject project, BARFilesContentProvider provider) {
		this.parent = parent;
		this.project = project;
		this.provider = provider;

		// The initial scan is only scheduled here. The notifier is created and started right
		// after, so file events can arrive while the scan is still filling the map.
		new InitUI().schedule();

		this.notifier = new FileChangeNotifier(project, new FileChangeNotifier.IFileMatcher() {

			public boolean matches(IFile resource) {
				try {
					// A file whose content type cannot be read is logged and treated as not a BAR
					// file, so it is never added.
					return BARContentType.isBARFile(resource);
				} catch (CoreException e) {
					Activator.log(e.getStatus());
					return false;
				}

			}
		});

		notifier.addFilesChangedListener(new IFilesChangedListener() {

			public void filesChanged(FilesChangedEvent event) {
				// Removals alone do not change the hint. Only an empty map does, as checked below.
				elements.keySet().removeAll(event.getRemovedFiles());
				for (IFile next : event.getAddedFiles()) {
					transition(true);
					addElement(next);
				}
				// Covers the case where this event removed the last BAR file. The result may be
				// NOT_CONTRIBUTED, or cancel a flip to contributed that has not yet been applied.
				if (elements.isEmpty()) {
					transition(false);
				}
				postUpdate();
			}
		});
		this.notifier.start();
	}

	private void clearElements() {
		elements.clear();
	}

	private void addElement(IFile barFile) {
		elements.put(barFile, new BARFileElement(provider, this, barFile));
	}

	public Kind kind() {
		return Kind.BAR_CONTAINER;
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
		return "bar_container"; //$NON-NLS-1$
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		Object[] result = elements.values().toArray();
		if (initializing.get()) {
			// The pending item tells the viewer that more children may still come from the running
			// scan.
			result = BARFilesContentProvider.addPendingItem(result);
		}
		return result;
	}

	public boolean hasChildren() {
		return !elements.isEmpty();
	}

	public int getChildrenCount() {
		return elements.size();
	}

	public AtomicBoolean getInitializing() {
		return initializing;
	}

	public void refresh() {
		// If a scan is already running, the new job sees initializing set and ends without doing
		// anything.
		new InitUI().schedule();
	}

	/**
	 * Synchronized because the scan job and the notifier listener both move the hint, and a
	 * read-modify-write between them could lose a step.
	 */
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
		// The notifier is stopped first so that no late event can add elements after the map is
		// cleared.
		notifier.dispose();
		this.elements.clear();
	}

	private void postUpdate() {
		synchronized (updater) {
			// getAndSet both tests and raises the flag in one step. Ten calls before the UI thread
			// runs the updater therefore queue one asyncExec, not ten.
			if (!updating.getAndSet(true)) {
				Display.getDefault().asyncExec(updater);
			}
		}
	}

	private class InitUI extends Job {

		InitUI() {
			super(Messages.BARFilesContainer_refreshJob);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Only the job that changes the flag from false to true scans; a concurrent job skips
			// straight to OK.
			if (!initializing.getAndSet(true)) {
				clearElements();
				// Publishes the cleared list, which holds only the pending item, before the slow
				// search starts.
				postUpdate();
				for (IFile next : BARContentType.findBARFiles(project)) {
					// Skips files that the search returned but that no longer exist.
					if (next.exists()) {
						transition(true);
						addElement(next);
						postUpdate();
					}
				}
				if (elements.isEmpty()) {
					transition(false);
				}
				// The flag is cleared before the last postUpdate, so the final refresh shows the
				// list without the pending item.
				initializing.set(false);
				postUpdate();
			}
			return Status.OK_STATUS;
		}
	}
}
